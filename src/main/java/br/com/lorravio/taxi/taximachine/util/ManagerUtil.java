/*
 * Plays the app's sound effects through one shared SoundPool, raising the music stream volume for
 * each effect and restoring the user's level afterwards. It also drives a repeating call alert on
 * a main-looper Handler. prepareFXSound must run before any play method, since it creates audioMgr
 * and soundPool and loads every sound id; tocarSomDisponivel calls it itself. The alert loop runs
 * activateSoundRunnable, which plays the call sound on a new thread and, while repetition is on,
 * schedules playSoundRunnable, which in turn schedules activateSoundRunnable again;
 * eliminarLoopSom breaks this cycle. The remaining methods are independent helpers for vibration,
 * keyboard, window flags, device and app info, notifications and mock-location checks.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.PreferencesObj;

import java.util.List;

public class ManagerUtil {
    /**
     * Delay between one alert play and the scheduling of the next repetition.
     */
    private static final long CINCO_SEGUNDOS = 5000;
    private static AudioManager audioMgr = null;
    private static SoundPool soundPool = null;
    private static PreferencesObj prefs;
    private static Context context;
    private static Handler handler;

    /**
     * Sound ids returned by SoundPool.load. The value -1 means not loaded yet, so prepareFXSound
     * loads each sound only once.
     */
    private static int clickon = -1;
    private static int clickoff = -1;
    private static int heyTaxi = -1;
    private static int alternateHeyTaxi = -1;
    private static int mudaArea = -1;
    private static int bubblePop = -1;
    private static int blimblom = -1;
    private static int solicitacaoPendente = -1;
    /**
     * The user's music volume, saved by prepareVolume and restored by returnNormalVolume.
     */
    private static int currentMusicVolume = 0;
    /**
     * The volume last set by prepareVolume, or -1 after returnNormalVolume. It lets prepareVolume
     * tell a stream it already raised apart from the user's own setting.
     */
    private static int volumeAplicado = -1;
    private static int maxMusicVolume = 0;
    /**
     * Maximum music volume divided by maximum ring volume, used to turn the ring level into a
     * music level. The value 0 means it has not been computed.
     */
    private static float proporcaoMaxVolumeMusicRingtone = 0;
    /**
     * Cleared by eliminarLoopSom so that an alert run already under way does not schedule another
     * one.
     */
    private static boolean shouldPlaySound;

    /**
     * Stops the alert loop by clearing the flag and removing both pending runnables. The handler
     * is created here as well because this may be called before any alert was started.
     */
    public static void eliminarLoopSom() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        shouldPlaySound = false;
        handler.removeCallbacks(activateSoundRunnable);
        handler.removeCallbacks(playSoundRunnable);
    }

    /**
     * Starts the alert: it stores the context and prefs that the runnables read, loads the sounds,
     * and schedules the first play.
     */
    public static void tocarSomDisponivel(Context contexto) {
        context = contexto;
        prefs = PreferencesObj.getInstance(contexto);
        prepareFXSound(contexto);
        shouldPlaySound = true;
        prepararSomDisponivel();
    }

    private static void prepararSomDisponivel() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Both runnables are removed first so at most one cycle is pending, and repeated starts do
        // not stack alerts.
        handler.removeCallbacks(activateSoundRunnable);
        handler.removeCallbacks(playSoundRunnable);

        // The first play comes after 400 ms. With repetition on, plays start about every 5.4 s:
        // 5000 ms until playSoundRunnable, then this 400 ms delay.
        handler.postDelayed(activateSoundRunnable, 400);

    }

    private static final Runnable playSoundRunnable = new Runnable() {
        public void run() {
            prepararSomDisponivel();
        }
    };

    private static final Runnable activateSoundRunnable = new Runnable() {
        public void run() {
            // callTaxiSound blocks for at least a second, longer when it vibrates, so it runs on
            // its own thread rather than on the handler's main looper.
            Thread playSoundThread = new Thread(new Runnable() {
                public void run() {
                    callTaxiSound(context);
                }
            });
            playSoundThread.start();
            // The repeat is scheduled right after the thread starts, not after the sound ends. A
            // false shouldPlaySound means eliminarLoopSom has run.
            if (prefs != null && prefs.isRepeatedSound() && shouldPlaySound) {
                handler.postDelayed(playSoundRunnable, CINCO_SEGUNDOS);
            }
        }
    };

    /**
     * Plays clickon on press and clickoff on release. Returning false leaves the event unconsumed,
     * so the view's own click handling still runs.
     */
    public static final View.OnTouchListener touchListenerSoundButton = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickOn();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                clickOff();
            }
            return false;
        }
    };

    /**
     * Uses the application context for the cached services and loaded sounds. Each field is filled
     * only while still unset, so repeated calls do little work. SoundPool loads in the background,
     * so an id is assigned at once but the sound can only be played after its load completes.
     */
    public static void prepareFXSound(Context contexto) {
        Context ctx = contexto.getApplicationContext();
        if (audioMgr == null) {
            audioMgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        }
        if (soundPool == null) {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        if (clickon < 0) {
            clickon = soundPool.load(ctx, R.raw.clickon, 1);
        }
        if (clickoff < 0) {
            clickoff = soundPool.load(ctx, R.raw.clickout, 1);
        }

        if (heyTaxi < 0) {
            heyTaxi = soundPool.load(ctx, R.raw.passageirochamou, 1);
        }
        if (alternateHeyTaxi < 0) {
            alternateHeyTaxi = soundPool.load(ctx, R.raw.passageirochamou2, 1);
        }
        if (bubblePop < 0) {
            bubblePop = soundPool.load(ctx, R.raw.popmessage, 1);
        }
        if (blimblom < 0) {
            blimblom = soundPool.load(ctx, R.raw.blimblom, 1);
        }
        if (mudaArea < 0) {
            mudaArea = soundPool.load(ctx, R.raw.mudaarea, 1);
        }
        if (solicitacaoPendente < 0) {
            solicitacaoPendente = soundPool.load(ctx, R.raw.solicitacaopendente, 1);
        }

        if (maxMusicVolume == 0) {
            maxMusicVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        if (proporcaoMaxVolumeMusicRingtone == 0) {
            try {
                // For example, a music maximum of 15 and a ring maximum of 7 give 15/7 ≈ 2.14.
                proporcaoMaxVolumeMusicRingtone = (float) audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / audioMgr.getStreamMaxVolume(AudioManager.STREAM_RING);
            } catch (Exception e) {
                //tudo bem
                proporcaoMaxVolumeMusicRingtone = 0;
            }
        }
    }

    /**
     * Plays at full music volume, then sleeps 700 ms on the calling thread so the sound is heard
     * before the volume goes back. prepareVolume sits outside the try, so prepareFXSound must have
     * run first.
     */
    public static void bubblePop() {
        prepareVolume(true);
        try {
            soundPool.play(bubblePop, 1, 1, 1, 0, 1);
            SystemClock.sleep(700);
        } catch (Exception e) {
            //tudo bem
        }
        returnNormalVolume();
    }

    /**
     * Works like bubblePop but uses the ring-derived volume and waits 800 ms. A failure in any
     * step is swallowed.
     */
    public static void blimblom() {
        try {
            prepareVolume();
            soundPool.play(blimblom, 1, 1, 1, 0, 1);
            SystemClock.sleep(800);
        } catch (Exception e) {
            //tudo bem
        }
        try {
            returnNormalVolume();
        } catch (Exception e) {
            //tudo bem
        }
    }

    /**
     * There is no wait here: the volume is put back as soon as play returns.
     */
    public static void clickOn() {
        try {
            prepareVolume();
            soundPool.play(clickon, 1, 1, 1, 0, 1);
        } catch (Exception e) {
            //tudo bem
        }
        try {
            returnNormalVolume();
        } catch (Exception e) {
            //tudo bem
        }
    }

    public static void clickOff() {
        try {
            prepareVolume();
            soundPool.play(clickoff, 1, 1, 1, 0, 1);
        } catch (Exception e) {
            //tudo bem
        }
        try {
            returnNormalVolume();
        } catch (Exception e) {
            //tudo bem
        }
    }

    /**
     * Waits 1000 ms on the calling thread before restoring the volume.
     */
    public static void playMudaArea() {
        try {
            prepareVolume();
            soundPool.play(mudaArea, 1, 1, 1, 0, 1);
            SystemClock.sleep(1000);
        } catch (Exception e) {
            //tudo bem
        }
        try {
            returnNormalVolume();
        } catch (Exception e) {
            //tudo bem
        }
    }

    /**
     * Same pattern as playMudaArea, with the pending-request sound.
     */
    public static void playBipSolicitacaoPendente() {
        try {
            prepareVolume();
            soundPool.play(solicitacaoPendente, 1, 1, 1, 0, 1);
            SystemClock.sleep(1000);
        } catch (Exception e) {
            //tudo bem
        }
        try {
            returnNormalVolume();
        } catch (Exception e) {
            //tudo bem
        }
    }

    /**
     * With the loud-sound preference, it plays at full volume and vibrates five times (100 ms
     * pulses, 300 ms apart, about 1.5 s of blocking), then waits another second. Otherwise it uses
     * the ring-derived volume and only the 1 s wait. It also refreshes the shared prefs field.
     */
    public static void callTaxiSound(Context ctx) {
        prefs = PreferencesObj.getInstance(ctx);
        prepareVolume(prefs.isLoudSound());
        try {
            if (prefs.isAlternativeSound()) {
                soundPool.play(alternateHeyTaxi, 1, 1, 1, 0, 1);
            } else {
                soundPool.play(heyTaxi, 1, 1, 1, 0, 1);
            }
            if (prefs.isLoudSound()) {
                vibrate(ctx, 100, 5, 300);
            }
            SystemClock.sleep(1000);
        } catch (Exception e) {
            //tudo bem
        }
        try {
            returnNormalVolume();
        } catch (Exception e) {
            //tudo bem
        }
    }

    public static int prepareVolume() {
        return prepareVolume(false);
    }

    /**
     * Synchronized with returnNormalVolume because sounds play from different threads. Worked
     * example with a ratio of 15/7: ring level 3 gives (int)(3 × 2.14) = 6. Since 6/15 = 0.4 is
     * under half, the level becomes 15/2 + 1 = 8. A ring-derived level above maxMusicVolume is
     * clamped to it, and maxVolume true always gives 15. Returns the level applied.
     */
    public static synchronized int prepareVolume(boolean maxVolume) {
        int volumeAtual = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // ja elevado por outro som (ex.: o toque repetido na sua thread): guarda so o volume do usuario
        if (volumeAtual != volumeAplicado) {
            currentMusicVolume = volumeAtual;
        }
        int currentRingVolume = audioMgr.getStreamVolume(AudioManager.STREAM_RING);
        int volMusicFromRing = (int) (currentRingVolume * proporcaoMaxVolumeMusicRingtone);
        if (volMusicFromRing > maxMusicVolume) {
            volMusicFromRing = maxMusicVolume;
        }
        // This floor keeps effects at just over half of the music range or louder.
        if ((float) volMusicFromRing / (float) maxMusicVolume < 0.5) {
            volMusicFromRing = (maxMusicVolume / 2) + 1;
        }
        if (maxVolume) {
            volMusicFromRing = maxMusicVolume;
        }
        volumeAplicado = volMusicFromRing;
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volMusicFromRing, 0);
        return volMusicFromRing;
    }

    /**
     * Resets volumeAplicado so the next prepareVolume saves the user's level afresh.
     */
    public static synchronized void returnNormalVolume() {
        volumeAplicado = -1;
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume, 0);
    }

    /**
     * Blocks the calling thread for repeat × pauseBetweenVibrates ms. Each vibrate call starts one
     * pulse, and the sleep spaces it from the next.
     */
    public static void vibrate(Context ctx, long time, int repeat, int pauseBetweenVibrates) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        for (int i = 0; i < repeat; i++) {
            vibrator.vibrate(time);
            SystemClock.sleep(pauseBetweenVibrates);
        }
    }

    /**
     * One pulse of the given length. The no-duration overload below gives one 200 ms pulse.
     */
    public static void vibrate(Context ctx, long time) {
        vibrate(ctx, time, 1, 300);
    }

    public static void vibrate(Context ctx) {
        vibrate(ctx, 200, 1, 300);
    }

    private static ConnectivityManager getConnectivityManager(Context ctx) {
        return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static String getDeviceId(Context ctx) {
        return InstallationUUID.id(ctx);
    }

    /**
     * Returns false when there is no active network; otherwise returns whether it is connected.
     */
    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager cm = getConnectivityManager(ctx);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
            return false;
        return ni.isConnected();
    }

    /**
     * Works by setting the input type to TYPE_NULL, which stays on the view until another input
     * type is set.
     */
    public static void hideSoftKeyboard(TextView edit) {
        edit.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Does nothing for a non-Activity context. When no view has focus, the call fails and the
     * exception is swallowed.
     */
    public static void hideSoftKeyboard(Context ctx) {
        if (ctx instanceof Activity) {
            try {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                //tudo bem mesmo
            }
        }
    }

    public static void showSoftKeyboard(Context ctx) {
        if (ctx instanceof Activity) {
            try {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(((Activity) ctx).getCurrentFocus(), 0);
            } catch (Exception e) {
                //tudo bem mesmo
            }
        }
    }

    public static void showSoftKeyboard(Context ctx, View v) {
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        } catch (Exception e) {
            //tudo bem mesmo
        }
    }

    /**
     * Sets the soft-input mode for the whole window, not for one view.
     */
    public static void hideSoftKeyboard(Window w) {
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void showSoftKeyboard(Window w) {
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * All four flags are set together so a disabled field can take neither focus nor clicks.
     */
    public static void setEditTextEnabled(TextView editText, boolean enabled) {
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setClickable(enabled);
        editText.setEnabled(enabled);
    }

    /**
     * requestWindowFeature must be called before the activity sets its content view.
     */
    public static void hideStatusBar(Activity ctx) {
        ctx.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ctx.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns versionName prefixed with "A", for example "A2.3", or "" if the package lookup
     * fails.
     */
    public static String getAppVersion(Context ctx) {
        String version = "";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = "A" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Adds the keyguard-dismiss, show-when-locked and turn-screen-on flags; any failure is
     * swallowed.
     */
    public static void unlockPhone(final Window wind) {
        try {
            wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Throwable t) {
        }
    }

    /**
     * Avoids repeating the manufacturer: manufacturer "abc" with model "abc 1" gives "Abc 1", and
     * with model "Z1" gives "Abc Z1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character changes; null or empty input gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getIMEI(Context ctx) {
        TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getDeviceId();
    }

    public static String getSOVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void cancelAllNotification(Context ctx) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Cancels only the notification with id Util.NOTIF_MSG.
     */
    public static void cancelMessageNotification(Context ctx) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(Util.NOTIF_MSG);
    }

    /**
     * True whenever the ALLOW_MOCK_LOCATION setting is anything other than "0".
     */
    public static boolean isMockLocationOn(Context context) {
        return !Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    /**
     * An instance method, unlike the rest of the class. It counts installed packages other than
     * this app that request ACCESS_MOCK_LOCATION, and skips a package that vanishes between
     * listing and lookup.
     */
    public boolean isAnyAppCanCreateMockLocation(Context context) {
        int count = 0;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return count > 0;
    }

}
