/*
 * Gathers static helpers for the driver app, plus a few lazily cached settings. The helpers cover
 * plate filling and validation, hex and hash conversion, and null-tolerant string, number and
 * boolean parsing. They also cover date parsing and formatting in fixed patterns, money, distance
 * and elapsed-time text, alert dialogs, notifications, local broadcasts and a point-in-polygon
 * area check. Many conversions swallow parse errors and return null, an empty string or a
 * placeholder, so callers must check results rather than catch exceptions. The settings getters
 * read the raw url properties resource once and keep values in static fields for the life of the
 * process, while every date and number formatter is created inside the method that uses it.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoBandeiraEnum;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Util {

    /**
     * Compile-time switch for dlog(String): while it is false that overload logs nothing, and only
     * dlog(msg, true) reaches the log.
     */
    public final static boolean DEBUG = false;

    /**
     * Log tag shared by log and by the XML parser's error messages.
     */
    public static final String TAG = "(TXM)";

    // Extras para informar a Activity Principal do status da corrida
    public final static String INTENT_PARAM = "br.com.lorravio.taximachine";
    public final static String INTENT_CORRIDAS_DISP = "br.com.lorravio.taximachine.corridas.disponiveis";
    public final static String INTENT_TIPO_CORRIDAS = "br.com.lorravio.taximachine.tipo.corridas";

    /**
     * Action strings are plain identifiers; senders and receivers must use the same constant for
     * their intents to match.
     */
    public final static String INTENT_GOTO_MAP_SCREEN = "br.com.lorravio.taximachine.MainTaxistaActivity";
    public final static String INTENT_PUSH = "br.com.lorravio.taximachine.message_chat_push";
    public final static String INTENT_CALLBACK_LOCATION = "br.com.lorravio.taxi.taximachine.CALLBACK_LOCATION";

    /**
     * Actions for in-process broadcasts sent through LocalBroadcastManager by
     * sendBroadcastForceLogout and sendBroadcastTaxistasAtivos; receivers must register for these
     * exact strings.
     */
    public static final String FORCE_LOGOUT_BROADCAST_ACTION = "br.com.lorravio.taxi.taximachine.FORCE_LOGOUT_BROADCAST_ACTION";
    public static final String TAXISTAS_ATIVOS_BROADCAST_ACTION = "br.com.lorravio.taxi.taximachine.TAXISTAS_ATIVOS_BROADCAST_ACTION";

    /**
     * Notification ids; showNotification always posts under NOTIF_STATUS, so a new status message
     * replaces the previous one instead of stacking.
     */
    public static final int NOTIF_PEND = 4;
    public static final int NOTIF_STATUS = 3;
    public static final int NOTIF_MSG = 2;

    public static final String SEPARADOR = "#",
            SHARED_PREFS_SOL = "SHARED_PREFS_SOLICITACAO",
            SHARED_PREFS_CLIENTE = "SHARED_PREFS_CLIENTE",
            SHARED_PREFS_AVAL = "SHARED_PREFS_AVAL",
            SHARED_PREFS_ENDR = "SHARED_PREFS_ENDR",
            SHARED_PREFS = "SHARED_PREFS",
            SHARED_PREFS_FINALIZACAO = "SHARED_PREFS_FINALIZACAO";

    /**
     * Equals 3,600,000 milliseconds.
     */
    public static final long IDLE_TIME = 1000 * 60 * 60; // 1 hora

    // Constantes para ver se está ou não instalado o Waze
    public static final String WAZE_FOUND = "1", MAPS_FOUND = "2";

    /**
     * Always writes at error level; a null, blank or literal "null" message is swapped for a
     * placeholder because ehVazio treats those as empty.
     */
    private static void log(String msg) {
        Log.e(TAG, ehVazio(msg) ? "no message defined" : msg);
    }

    /**
     * Debug-only logging that does nothing while DEBUG is false.
     */
    public static void dlog(String msg) {
        if (DEBUG) {
            log(msg);
        }
    }

    /**
     * Lets a call site force logging with DEBUG off; passing false falls back to the DEBUG-gated
     * overload.
     */
    public static void dlog(String msg, boolean logEspecifico) {
        if (logEspecifico) {
            log(msg);
        } else {
            dlog(msg);
        }
    }

    /**
     * Completes a partial plate with the tail of the ABC1234 template to reach seven characters:
     * "xy" becomes "XY" + "C1234" = "XYC1234", and null becomes "ABC1234". Input of seven or more
     * characters is only uppercased, never truncated.
     */
    public static String preencherRestantePlaca(String placaParcial) {
        String placaModelo = "ABC1234";
        if (placaParcial == null) {
            placaParcial = "";
        }
        return placaParcial.length() >= 7 ? placaParcial.toUpperCase() : placaParcial.toUpperCase() + placaModelo.substring(placaParcial.length());
    }

    /**
     * Accepts exactly three uppercase ASCII letters followed by four digits, so lowercase text and
     * the hyphenated form built by formatarPlaca do not match; null, blank or "null" return false
     * before the regex runs.
     */
    public static boolean validarPlaca(String placa) {
        return ehVazio(placa) ? false :
            placa.matches("([A-Z]){3}([0-9]){4}");
    }

    /**
     * Reloads the stored driver setup on every call, so the answer follows the latest saved
     * configuration, and compares its flag type with the MOTOTAXI data value.
     */
    public static Boolean isMotoTaxi(Context ctx) {
        ConfiguracaoTaxistaSetupObj c = ConfiguracaoTaxistaSetupObj.carregar(ctx);
        return TipoBandeiraEnum.MOTOTAXI.getData().equals(c.getTipoBandeira());
    }

    /**
     * Same check as isMotoTaxi, against the EXECUTIVO value.
     */
    public static Boolean isTaxiExecutivo(Context ctx) {
        ConfiguracaoTaxistaSetupObj c = ConfiguracaoTaxistaSetupObj.carregar(ctx);
        return TipoBandeiraEnum.EXECUTIVO.getData().equals(c.getTipoBandeira());
    }

    /**
     * Strings shorter than seven characters come back unchanged. Longer ones lose their hyphens
     * and are rebuilt as the first three characters, a hyphen and the next four, dropping anything
     * after: "ABC1234XYZ" becomes "ABC-1234".
     */
    public static String formatarPlaca(String placa) {

        if (placa.length() >= 7) {
            placa = placa.replace("-", "");
            placa = placa.substring(0, 3) + "-" + placa.substring(3, 7);
        }

        return placa;
    }

    /**
     * Converte um array de Bytes em String
     */
    public static String bytesToString(byte[] bytes) {

        // Produces two lowercase hex digits per byte, so the result is always twice the array
        // length.
        StringBuilder s = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {

            // The sign extension from >> is masked off with 0xf, so the byte 0xFF gives a high
            // part of 240 and a low part of 15, joined to 255 and printed as "ff".
            int parteAlta = ((bytes[i] >> 4) & 0xf) << 4;
            int parteBaixa = bytes[i] & 0xf;

            // toHexString drops leading zeros, so a byte below 16 gets an explicit '0' to keep two
            // digits: 0x0A prints "0a", not "a".
            if (parteAlta == 0) s.append('0');

            s.append(Integer.toHexString(parteAlta | parteBaixa));
        }

        return s.toString();
    }

    /**
     * Converte uma String para array de Bytes
     */
    public static byte[] stringToBytes(String hexa) {

        // Expects an even number of hex digits, two per byte. Each pair is parsed in base 16 and
        // narrowed, so "ff" becomes 255 and then the byte -1, the reverse of bytesToString.
        byte b[] = new byte[hexa.length() / 2];
        int i = 0, contador = 0;

        while (i < hexa.length()) {

            String aux = hexa.substring(i, i + 2);
            b[contador++] = (byte) Integer.parseInt(aux, 16);
            i = i + 2;
        }

        return b;
    }

    /**
     * Método utilizado para gerar um hash MD5 a partir de uma string
     */
    public static String md5(String frase) {
        return gerarHash(frase, "MD5");
    }

    /**
     * Método utilizado para gerar um hash SHA-1 a partir de uma string
     */
    public static String sha1(String frase) {
        return gerarHash(frase, "SHA-1");
    }

    /**
     * Método utilizado para gerar um hash SHA-256 a partir de uma string
     */
    public static String sha256(String frase) {
        return gerarHash(frase, "SHA-256");
    }

    /**
     * Gera o hash da string informada com o algoritmo indicado
     */
    private static String gerarHash(String frase, String algoritmo) {
        // Hashes the string's bytes in the platform default charset and hex-encodes them through
        // bytesToString. An unavailable algorithm is swallowed and leaves the result null, so md5,
        // sha1 and sha256 can all return null.
        String s = null;

        try {
            MessageDigest md = MessageDigest.getInstance(algoritmo);
            md.update(frase.getBytes());
            s = bytesToString(md.digest());
        } catch (NoSuchAlgorithmException e) {
        }

        return s;
    }

    /**
     * Verifica se string é nula ou vazia
     */
    public static boolean ehVazio(String string) {
        // The "null" test runs on the untrimmed text, so " null " counts as non-empty while "NULL"
        // counts as empty.
        return (string == null || "".equals(string.trim()) || "null".equals(string.toLowerCase()));
    }

    public static boolean ehDinheiroValido(String numero) {
        // Null is rejected up front because trim would throw; '.' and ',' are treated alike as
        // group separators.
        if (numero == null) {
            return false;
        }
        try {
            StringBuilder sb = new StringBuilder();
            String s = numero.trim();
            // cont counts the digits since the last separator. Starting at 999 lets the first
            // group hold up to 898 digits, and after each separator cont resets to 3 and must
            // reach exactly 0 by the next one. For "1.234,56" the '.' sees 998 and the ',' sees 0;
            // the trailing "56" is never checked, and "123456" parses, so the result is true.
            // "1.23,45" fails at ',' with cont at 1.
            int i, cont = 999;
            for (i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if ((c == '.') || (c == ',')) {
                    // Separadores exigem grupos de exatamente três dígitos entre eles
                    if ((cont != 0) && (cont <= 100)) {
                        return false;
                    }
                    cont = 3;
                    continue;
                }
                cont--;
                if ((c >= '0') && (c <= '9')) {
                    sb.append(s.charAt(i));
                } else {
                    return false;
                }
            }
            // Only confirms that at least one digit was collected: an empty builder, from "" or
            // separators alone, throws NumberFormatException and yields false.
            Double.parseDouble(sb.toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean ehNumeroValido(String numero) {
        try {
            // Any text that Long.parseLong accepts counts, including a leading sign. Null,
            // decimals, spaces and values beyond the long range are rejected through the caught
            // NumberFormatException.
            Long.parseLong(numero);

            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Formata hora
     */
    @SuppressLint("SimpleDateFormat")
    public static String getStrHora(long datetime) {
        // DateFormat.format accepts a Number as epoch milliseconds, which is how the long argument
        // is formatted; the result is 24-hour time followed by "hs", e.g. "14:05hs".
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        sdf.applyPattern("HH:mm");
        return sdf.format(datetime) + "hs";
    }

    /**
     * Formata data
     */
    @SuppressLint("SimpleDateFormat")
    public static String getStrData(long datetime) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        sdf.applyPattern("dd/MM/yyyy");
        return sdf.format(datetime);
    }

    /**
     * Transforma boolean em string sim/nao
     */
    public static String getSimNao(boolean simnao) {
        return (simnao) ? "SIM" : "NAO";
    }

    /**
     * Null and any value below 1, negatives included, map to false.
     */
    public static Boolean getBooleanFromInt(Integer input) {
        return (input != null && input >= 1);
    }

    /**
     * Inserts one character at a time until the length reaches cont. Text already at or past cont
     * is returned unchanged, never cut, and padLeft(7, 3, '0') gives "007".
     */
    private static String pad(String txt, int cont, char caracter, boolean left) {
        StringBuffer sb = new StringBuffer(txt);
        while (sb.length() < cont) {
            if (left) {
                sb.insert(0, caracter);
            } else {
                sb.append(caracter);
            }
        }
        return sb.toString();
    }

    public static String padLeft(String txt, int cont, char caracter) {
        return pad(txt, cont, caracter, true);
    }

    public static String padRight(String txt, int cont, char caracter) {
        return pad(txt, cont, caracter, false);
    }

    public static String padLeft(int numero, int cont, char caracter) {
        return padLeft(String.valueOf(numero), cont, caracter);
    }

    public static String padRight(int numero, int cont, char caracter) {
        return padRight(String.valueOf(numero), cont, caracter);
    }

    /**
     * Formata data e hora em String
     */
    public static String getStrDataHora(Date dataHora) {
        // A null date gives null, and formatting errors are swallowed and also give null.
        String s = null;
        if (dataHora != null) {
            try {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
                sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
                s = sdf.format(dataHora);
            } catch (Exception e) {
            }
        }
        return s;
    }

    /**
     * Formata data em String
     */
    public static String getStrData(Date data) {
        String s = null;
        if (data != null) {
            try {
                SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
                sdf.applyPattern("dd/MM/yyyy");
                s = sdf.format(data);
            } catch (Exception e) {
            }
        }
        return s;
    }

    /**
     * Formata data em String
     */
    public static String getServiceStrData(Date data) {
        // Day, month and year with no separators, the same layout that getServiceDateFromString
        // tries first.
        String s = null;
        if (data != null) {
            try {
                SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
                sdf.applyPattern("ddMMyyyy");
                s = sdf.format(data);
            } catch (Exception e) {
            }
        }
        return s;
    }

    /**
     * Transforma em Date
     */
    public static Date getSQLDateTime(String dateTime) {
        // Tries the pattern with milliseconds first and falls back to whole seconds on a
        // ParseException. If both fail, or ehVazio deems the input empty, null is returned. parse
        // reads from the start of the text, so characters after a matched prefix are ignored.
        Date date = null;
        if (!ehVazio(dateTime)) {

            // ===== Tento no formato completo ====
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
            try {
                date = sdf.parse(dateTime);
            } catch (ParseException e) {

                try {
                    // ===== Tento no formato parcial ====
                    sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(dateTime);
                } catch (ParseException e1) {
                }
            }
        }
        return date;
    }

    /**
     * Transforma a data em string no padrão para uso nos SPs
     */
    public static String getSQLDate(Date dateTime) {
        // Unlike getSQLDateTime(Date), a null date yields an empty string instead of reaching the
        // formatter.
        String s;
        if (dateTime == null) {
            s = "";
        } else {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-dd");
            s = sdf.format(dateTime);
        }
        return s;
    }

    /**
     * Transforma a data em string no padrão para uso nos SPs
     */
    public static String getSQLDateTime(Date dateTime) {
        // The caller must pass a non-null date; there is no null branch here.
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(dateTime);
    }

    /**
     * Transforma em Date
     */
    public static Date getSQLDate(String data) {
        Date date = null;
        if (!ehVazio(data)) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-dd");
            try {
                date = sdf.parse(data);
            } catch (ParseException e) {
            }
        }
        return date;
    }

    /**
     * Transforma uma string em boolean
     */
    public static boolean strToBool(String string) {
        // Only the exact text "0" is false; null, empty, "false" and every other value are true.
        return !("0".equals(string));
    }

    /**
     * Adds intervalo milliseconds to the current time and returns only the clock part, so 90000
     * gives the time a minute and a half from now. A step past midnight is not visible because no
     * date is shown.
     */
    public static String calculaHorario(int intervalo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, intervalo);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("HH:mm:ss");
        return sdf.format(c.getTime());
    }

    /**
     * Exibe mensagem de aviso
     */
    public static void showMessageAviso(Context ctx, String texto) {
        // All showMessageAviso and showAbortMessage overloads turn resource ids into text, use the
        // aviso title with the alert icon, and end in the six-argument showMessage.
        showMessageAviso(ctx, texto, null);
    }

    public static void showMessageAviso(Context ctx, String texto, ICallback callback) {
        showMessage(ctx, ctx.getResources().getString(R.string.aviso), android.R.drawable.ic_dialog_alert, texto, false, callback);
    }

    public static void showMessageAviso(Context ctx, int textId) {
        showMessageAviso(ctx, textId, null);
    }

    public static void showMessageAviso(Context ctx, int textId, ICallback callback) {
        showMessageAviso(ctx, ctx.getResources().getString(textId), callback);
    }

    /**
     * Exibe mensagem de aviso que encerra o programa ao confirmar
     */
    public static void showAbortMessage(Context ctx, String texto) {
        showAbortMessage(ctx, texto, null);
    }

    public static void showAbortMessage(Context ctx, String texto, ICallback callback) {
        // With abortProgram true, the OK button ends the process instead of running the callback.
        showMessage(ctx, ctx.getResources().getString(R.string.aviso), android.R.drawable.ic_dialog_alert, texto, true, callback);
    }

    public static void showAbortMessage(Context ctx, int textId) {
        showAbortMessage(ctx, textId, null);
    }

    public static void showAbortMessage(Context ctx, int textId, ICallback callback) {
        showAbortMessage(ctx, ctx.getResources().getString(textId), callback);
    }

    /**
     * Exibe mensagem com título e ícone informados
     */
    public static void showMessage(Context ctx, int tituloId, int icDialogInfo, int textId) {
        showMessage(ctx, tituloId, icDialogInfo, textId, null);
    }

    public static void showMessage(Context ctx, int tituloId, int icDialogInfo, int textId, ICallback callback) {
        showMessage(ctx, ctx.getResources().getString(tituloId), icDialogInfo, ctx.getResources().getString(textId), callback);
    }

    public static void showMessage(Context ctx, String titulo, int icDialogInfo, String texto) {
        showMessage(ctx, titulo, icDialogInfo, texto, null);
    }

    public static void showMessage(Context ctx, String titulo, int icDialogInfo, String texto, ICallback callback) {
        showMessage(ctx, titulo, icDialogInfo, texto, false, callback);
    }

    public static void showMessage(final Context ctx, String titulo, int icDialogInfo, String texto, final boolean abortProgram, final ICallback callback) {

        // The dialog cannot be dismissed with back or an outside tap, so the OK button is its only
        // exit and the only place the callback runs.
        AlertDialog.Builder alerta = new AlertDialog.Builder(ctx);

        alerta.setIcon(icDialogInfo);
        alerta.setTitle(titulo);
        alerta.setMessage(texto);
        alerta.setCancelable(false);

        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With abortProgram set, System.exit ends the whole process and the callback is
                // never invoked; otherwise the callback receives two nulls.
                if (abortProgram) {
                    System.exit(0);
                } else {
                    if (callback != null) {
                        callback.callback(null, null);
                    }
                }
            }
        });
        // The dialog only appears for an Activity that is not finishing. For any other Context,
        // such as an Application or a Service, nothing is displayed and the callback never fires,
        // and exceptions from show are swallowed.
        if (isRunning(ctx)) {
            try {
                alerta.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Verifica se a activity está aberta ou em background
     */
    public static boolean isRunning(Context ctx) {
        // A non-Activity context always counts as not running, and so does an activity that has
        // been asked to finish.
        return ((ctx instanceof Activity) && (!((Activity) ctx).isFinishing()));
    }

    /**
     * Retorna integer da string ou null se string não é inteiro
     */
    public static Integer getSafeInteger(String str) {
        // Parses the text as a long first, then keeps the value only if a cast to int and back
        // leaves it unchanged. "3000000000" passes the long check but casts to -1294967296, so
        // null is returned rather than a wrapped number.
        return (ehNumeroValido(str) && Long.parseLong(str) == (int) Long.parseLong(str)) ? Integer.parseInt(str) : null;
    }

    public static String getSafeString(String string) {
        // Narrower than ehVazio: only null and the word null, in any case, become empty, and blank
        // strings are returned as given.
        return (string == null || "null".equals(string.toLowerCase())) ? "" : string;
    }

    public static boolean getSafeBoolean(Boolean bool) {
        return (bool == null) ? false : bool;
    }

    public static boolean getSafeBoolean(String string) {
        // True for "S" in either case, or for any text Long.parseLong accepts other than exactly
        // "0". So "1", "-1" and "00" are true, while "N", "true" and "0" are false.
        return (string == null) ? false : (("S".equalsIgnoreCase(string) || (ehNumeroValido(string) && !"0".equals(string))));
    }

    /**
     * Retorna apenas letras e números
     */
    public static String apenasAlfanumericos(String string) {
        // Uppercases first, then keeps only ASCII letters and digits, so accented letters are
        // dropped: "ab-12ç" becomes "AB12". Null stays null.
        String s;
        if (string == null) {
            s = null;
        } else {
            String s1 = string.toUpperCase();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s1.length(); i++) {
                char c = s1.charAt(i);
                if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9'))) {
                    sb.append(s1.charAt(i));
                }
            }
            s = sb.toString();
        }
        return s;
    }

    public static Date getDateFromString(String data, String format) {
        Date date = null;
        // A null or empty value or pattern gives null without parsing. A pattern that
        // SimpleDateFormat rejects throws from applyPattern, outside the try.
        if (ehVazio(data) || ehVazio(format)) {
        } else {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern(format);
            try {
                date = sdf.parse(data);
            } catch (ParseException e1) {
            }
        }
        return date;
    }

    public static Date getServiceDateFromString(String data) {
        Date date = null;
        if (ehVazio(data)) {
        } else {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            // Tries the compact ddMMyyyy form first and the slashed dd/MM/yyyy form on failure, so
            // both layouts produced by this class parse; null means neither matched.
            sdf.applyPattern("ddMMyyyy");
            try {
                date = sdf.parse(data);
            } catch (ParseException e) {
                sdf.applyPattern("dd/MM/yyyy");
                try {
                    date = sdf.parse(data);
                } catch (ParseException ee) {
                }
            }
        }
        return date;
    }

    /**
     * Lê dados do raw
     */
    public static String readRawData(Context ctx, int fileRawID) {
        // Copies the raw resource one byte at a time and decodes the collected bytes with the
        // platform default charset. On a read error it closes the stream, logs the resource id and
        // returns an empty string.
        InputStream inputStream = ctx.getResources().openRawResource(fileRawID);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            try {
                inputStream.close();
            } catch (Exception ee) {
            }
            log("Erro ao ler 'raw' ID:" + fileRawID);
            return "";
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Lê propriedades de um arquivo do raw
     */
    public static Properties getProperties(Context ctx, int fileRawID) {
        // Returns null, not an empty Properties, when loading fails; the getters below that wrap
        // their call in try/catch fall back to defaults in that case.
        Properties properties = new Properties();
        InputStream inputStream = ctx.getResources().openRawResource(fileRawID);
        try {
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            try {
                inputStream.close();
            } catch (Exception ee) {
            }
            properties = null;
        }
        return properties;
    }

    /**
     * Formata data em String
     */
    @SuppressLint("SimpleDateFormat")
    public static String getWebServiceDate(Date data) {
        String s;
        if (data == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            // Month comes first here, unlike the day-first patterns used for display.
            sdf.applyPattern("MM/dd/yyyy");
            s = sdf.format(data);
        }
        return s;
    }

    /**
     * Formata data em String
     */
    public static String getWebServiceDateTime(Date data) {
        String s;
        if (data == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("MM/dd/yyyy HH:mm:ss");
            s = sdf.format(data);
        }
        return s;
    }

    public static String condense(String input) {
        // Only space characters are collapsed, while tabs and other whitespace stay: "  a   b "
        // becomes "a b". A null argument throws.
        return input.trim().replaceAll(" {2,}", " ");
    }

    public static String formatarMoeda(Double amount) {

        String s = null;
        if (amount != null) {

            try {
                // Grouping and decimal symbols come from the default locale, so 1234.5 prints as
                // "R$ 1.234,50" under pt-BR and as "R$ 1,234.50" under English. Null input gives
                // null.
                DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                df.applyPattern("#,###,##0.00");
                s = "R$ " + df.format(amount);

            } catch (Exception e) {
            }
        }
        return s;
    }

    /**
     * Converte uma String contendo um documento no formato XML para um objeto
     * DOM Document
     */
    public static Document XMLfromString(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Entity expansion and external general and parameter entities are switched off before the
        // builder is created, so they apply to the parse below; a parser that rejects these
        // feature names carries on without them.
        dbf.setExpandEntityReferences(false);
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Parser sem suporte a estas opções
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            // Each failure is logged and leaves doc null, so callers get null instead of an
            // exception.
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "XML parse error: " + e.getMessage());
        } catch (SAXException e) {
            Log.e(TAG, "Wrong XML file structure: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "I/O exeption: " + e.getMessage());
        }
        return doc;
    }

    public static String getSafeXmlElement(NodeList elem) {
        // Reads the last node in the list. For an empty list the index is -1, item returns null,
        // and the caught exception yields null.
        return getSafeXmlElement(elem, elem.getLength() - 1);
    }

    public static String getSafeXmlElement(NodeList elem, int cont) {
        String s = null;
        try {
            // Returns the value of the node's first child, typically its text; a missing node, or
            // a node with no children, throws inside the try and gives null.
            s = elem.item(cont).getFirstChild().getNodeValue();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Formata a string em formato de dinheiro.
     */
    public static CharSequence formatEditTextValor(String valor) {
        // Treats every digit in the non-null input as cents, ignoring separators and symbols:
        // "12,34" becomes 1234 and then 12.34, shown as "R$12,34" under pt-BR. Text with no
        // digits, or with more digits than a long holds, stays at zero. No space follows R$ here,
        // unlike formatarMoeda.
        String aux = extractOnlyNumbers(valor);
        Double numero = 0.0;
        if (ehNumeroValido(aux)) {
            numero = Double.parseDouble(aux);
            numero = numero / 100;

        }
        String s = "R$0,00";
        try {
            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
            df.applyPattern("#,###,###,##0.00");
            s = "R$" + df.format(numero);

        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Formata a string em formato de dinheiro.
     */
    public static String formatValorRelatorio(String valor) {
        // The placeholder is kept whenever valor does not parse as a double, null included. A
        // parsed value is divided by 100, so "150" shows as "R$ 1,50" under pt-BR.
        String s = "R$ -----";
        try {

            Double numero = Double.parseDouble(valor);
            numero = numero / 100;

            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
            df.applyPattern("#,###,###,##0.00");
            s = "R$ " + df.format(numero);

        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Remove qualquer caracter não numérico de uma string e retorna
     * apenas a parte numérica.
     */
    public static String extractOnlyNumbers(String valor) {
        // Keeps ASCII digits only and returns an empty string when there are none.
        StringBuffer aux = new StringBuffer();
        for (int i = 0; i < valor.length(); i++) {
            char c = valor.charAt(i);
            if (c >= '0' && c <= '9') {
                aux.append(c);
            }
        }
        return aux.toString();
    }

    public static String getCommMsgErro(String msgErro) {
        return (ehVazio(msgErro)) ? "" : msgErro;
    }

    public static String formatBigDecimal(BigDecimal valor) {
        // Null becomes zero. The value is multiplied by 100 and then divided back as a double, so
        // the result is the same amount with two decimals and locale grouping and no currency
        // symbol: 12.5 gives "12,50" under pt-BR.
        if (valor == null || ehVazio(valor.toString())) {
            valor = new BigDecimal(0);
        }

        valor = valor.multiply(new BigDecimal(100));

        String s = null;
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        df.applyPattern("#,###,###,##0.00");
        s = df.format(valor.doubleValue() / 100);
        return s;
    }

    public static boolean isEmailValido(String email) {
        return (ehVazio(email)) ? false : email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.+[a-zA-Z]+");
    }

    public static BigDecimal moneyToBigDecimal(String strValor) {
        // Every digit is read as cents: "R$ 1.234,56" yields 123456 and then 1234.56. Dividing by
        // 100 always has an exact quotient, and input with no digits makes the BigDecimal
        // constructor throw.
        BigDecimal aux = new BigDecimal(extractOnlyNumbers(strValor));
        return aux.divide(new BigDecimal(100));
    }

    /**
     * In miles, which is why calcularDistanciaMetrosByLongLat multiplies by 1609 to reach meters.
     */
    private static final double EARTH_RADIUS = 3958.75; //em milhas

    public static boolean invalidPosition(Double longitude, Double latitude) {
        // Null coordinates, or a point with both values within 0.01 degree of zero, count as
        // invalid.
        return longitude == null || latitude == null
            || ((longitude > -0.01 && longitude < 0.01) && (latitude > -0.01 && latitude < 0.01));
    }

    /**
     * Calcula a distância entre duas coordenadas geográficas.
     */
    public static Double calcularDistanciaMetrosByLongLat(Double origemLong, Double longitude,
                                                          Double origemLat, Double latitude) {
        // Arguments are ordered longitude, longitude, latitude, latitude, not point by point.
        Double d;
        // An invalid endpoint returns 0.0, which callers cannot tell apart from two identical
        // points.
        if (invalidPosition(origemLong, origemLat) || invalidPosition(longitude, latitude)) {
            d = 0.0;
        } else {
            //Pega diferença entre os dois pontos.
            double dLng = Math.toRadians(longitude - origemLong);
            double dLat = Math.toRadians(latitude - origemLat);

            //Calcula distância em milhas
            double a = (Math.sin(dLat / 2) * Math.sin(dLat / 2))
                + (Math.cos(Math.toRadians(origemLat)) * Math.cos(Math.toRadians(latitude)))
                * (Math.sin(dLng / 2) * Math.sin(dLng / 2));
            // Haversine formula, where c is the central angle in radians. One degree of latitude
            // at equal longitude gives c ≈ 0.017453; times 3958.75 that is ≈ 69.09 miles, and
            // times 1609 ≈ 111,170 meters.
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            double dist = EARTH_RADIUS * c;

            //Converte para metros.
            d = new Double(dist * 1609.0);
        }

        return d;
    }

    /**
     * Verifica a diferença entre o tempo atual e o momento informado
     * como parâmetro e informa a quanto tempo refere-se a diferença.
     */
    public static String getFormatedGapTimeFromNow(Context ctx,
                                                   long timeAgo) {
        Resources r = ctx.getResources();
        long now = System.currentTimeMillis();
        long diff = now - timeAgo;

        String auxStr;
        // Anything under a minute, or a time in the future, reads as zero minutes.
        if (diff < (1000 * 60) || diff < 0) {
            auxStr = "0 " + r.getString(R.string.minutos);
        } else {
            int aux;
            StringBuilder sb = new StringBuilder();

            // Days, hours and minutes are peeled off in turn with the remainder carried down, each
            // followed by ", ", and the leftover seconds are dropped.
            if (diff > 1000 * 60 * 60 * 24) {
                aux = (int) (diff / (1000 * 60 * 60 * 24));
                diff -= ((1000L * 60 * 60 * 24) * aux);
                sb.append(aux + " ");
                if (aux == 1) {
                    sb.append(r.getString(R.string.dia));
                } else {
                    sb.append(r.getString(R.string.dias));
                }
                sb.append(", ");
            }
            if (diff > 1000 * 60 * 60) {
                aux = (int) (diff / (1000 * 60 * 60));
                diff -= ((1000 * 60 * 60) * aux);
                sb.append(aux + " ");
                if (aux == 1) {
                    sb.append(r.getString(R.string.hora));
                } else {
                    sb.append(r.getString(R.string.horas));
                }
                sb.append(", ");
            }
            if (diff > 1000 * 60) {
                aux = (int) (diff / (1000 * 60));
                diff -= ((1000 * 60) * aux);
                sb.append(aux + " ");
                if (aux == 1) {
                    sb.append(r.getString(R.string.minuto));
                } else {
                    sb.append(r.getString(R.string.minutos));
                }
                sb.append(", ");
            }
            // Strips the final ", " and replaces the last remaining comma with the and resource
            // text. For 90 minutes the builder holds "1 " + hora + ", 30 " + minutos + ", ", which
            // ends as "1 " + hora + " " + and + " 30 " + minutos. A single unit has no comma left
            // and is returned as is.
            auxStr = sb.toString().substring(0, sb.length() - 2);
            aux = auxStr.lastIndexOf(",");
            if (aux >= 0) {
                auxStr = auxStr.substring(0, aux) + " " + r.getString(R.string.and)
                    + auxStr.substring(aux + 1);
            }
        }

        return auxStr;
    }

    /**
     * Pega distância em metros e retorna formatada em KM, metros ou
     * centímetros
     */
    public static String getDistanciaFormatada(Double distancia) {
        // Uses three ranges: 1000 and above become kilometers with at most one decimal, 1 up to
        // 1000 become whole meters, and below 1 becomes whole centimeters. So 1530 gives "1.5 Km"
        // with the locale decimal mark, 12.7 gives "13 m" and 0.25 gives "25 cm"; DecimalFormat
        // rounds half-even.
        DecimalFormat df = (DecimalFormat) DecimalFormat
            .getNumberInstance();
        String dim;
        if (distancia >= 1000) {
            distancia = (distancia / 1000);
            dim = "Km";
            df.applyPattern("#,###.#");
        } else if (distancia >= 1) {
            dim = "m";
            df.applyPattern("###");
        } else {
            distancia = (distancia * 100);
            dim = "cm";
            df.applyPattern("###");
        }
        return df.format(distancia) + " " + dim;
    }

    /**
     * 'Atualiza' o 'valor' de um checkbox.
     */
    public static void atualizarCheckbox(ImageView obj) {
        //Aproveitando a propriedade 'Tag' da View para guardar o 
        //valor.
        if (obj.getTag() == null) {
            // An untagged view counts as unchecked, so the first call turns it on; a tag that is
            // not a Boolean would fail the cast below.
            obj.setTag(Boolean.FALSE);
        }
        Boolean checked = !((Boolean) obj.getTag());
        if (checked) {
            obj.setImageResource(android.R.drawable.checkbox_on_background);
        } else {
            obj.setImageResource(android.R.drawable.checkbox_off_background);
        }
        obj.setTag(checked);
    }

    public static String formatarKilometragem(Double valor) {

        // A value of 1 or more prints with one decimal and grouping, so 12.34 gives "12.3".
        // Smaller values are multiplied by 1000 and printed whole, so 0.25 gives "250". No unit is
        // appended, so the caller must label km or m to match.
        if (valor == null || ehVazio(valor.toString())) {
            valor = 0d;
        }
        int mult = 1;
        String s = null;
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        if (valor >= 1) {
            df.applyPattern("#,##0.0");
        } else {
            mult = 1000;
            df.applyPattern("###");
        }
        s = df.format(valor * mult);
        return s;
    }

    public static boolean validarTelefone(String phone) {
        // Valid only when the whole text parses as a long, a sign included, and is 10 to 12
        // characters long; spaces, dashes or parentheses make it fail.
        return (ehVazio(phone)) ? false : ehNumeroValido(phone)
            && (phone.length() > 9 && phone.length() < 13);
    }

    public static String transformaSegundosEmMinutos(String estimativa) {

        String s = "??";
        try {
            // Integer seconds are cut to whole minutes, so "125" gives "2". Non-numeric input, or
            // a number too large for int, leaves "??".
            s = (!ehNumeroValido(estimativa)) ? "??"
                : (String.valueOf(Integer
                .parseInt(estimativa) / 60));

        } catch (Exception e) {
        }

        return s;
    }

    public static String formataTempo(Context ctx, String segundos) {
        String aux;
        if (!ehNumeroValido(segundos)) {
            aux = "";
        } else {
            // Splits the seconds into hours and leftover minutes and drops the remaining seconds.
            // For 3725 that is 62 minutes, which becomes 1 hour and 2 minutes, so the hour text
            // comes first and then the minute text. Anything under a minute still shows 1 min, and
            // a whole number of hours shows hours only.
            Integer segs = Integer.parseInt(segundos);
            Integer min = 0;
            min = segs / 60;
            Integer h = min / 60;
            aux = "";
            if (h > 0) {
                aux += h + ctx.getResources().getString(R.string.h);
                min -= h * 60;
            }
            if (min > 0) {
                aux += min + ctx.getResources().getString(R.string.min);
            }
            if (min == 0 && h == 0) {
                aux = 1 + ctx.getResources().getString(R.string.min);
            }
        }
        return aux;
    }

    public static byte[] getJpegBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at JPEG quality 90; getBitmapFromBlob decodes such bytes back.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }

    public static Bitmap getBitmapFromBlob(byte[] blob) {
        // A null blob gives null, and decodeByteArray returns null for bytes it cannot decode.
        return (blob == null) ? null
            : BitmapFactory.decodeByteArray(blob, 0, blob.length);
    }

    public static String formataMesAno(String ultimoAnoMes) {
        String s;
        // Needs at least a yyyy-MM prefix: characters 0–3 are the year and 5–6 the month, which is
        // stored zero-based in the Calendar. The month name is capitalized on its first letter
        // only, and any failure gives an empty string.
        if (ehVazio(ultimoAnoMes) || ultimoAnoMes.length() < 7) {
            s = "";
        } else {
            s = "";
            try {

                String aux = ultimoAnoMes.substring(0, 7);
                Calendar c = Calendar.getInstance(new Locale("pt", "BR"));
                c.set(Integer.parseInt(aux.substring(0, 4)), Integer.parseInt(aux
                    .substring(5, 7)) - 1, 1);
                SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
                    .getInstance();
                sdf.setCalendar(c);
                sdf.applyPattern("MMMM, yyyy");
                String result = sdf.format(c.getTime());
                s = result.substring(0, 1).toUpperCase() + result.substring(1);

            } catch (Exception e) {
            }
        }

        return s;
    }

    public static String formataDiaMesHoraMinuto(String dataHora) {
        String s;
        // Reads fixed positions of a yyyy-MM-dd HH:mm layout and returns day/month, a newline,
        // then hours, "h" and minutes. Strings of 10 to 15 characters pass the length check but
        // throw on the time substrings, which gives an empty string.
        if (ehVazio(dataHora) || dataHora.length() < 10) {
            s = "";
        } else {
            s = "";
            try {
                String dia = dataHora.substring(8, 10);
                String mes = dataHora.substring(5, 7);
                String hora = dataHora.substring(11, 13);
                String minuto = dataHora.substring(14, 16);
                s = (dia + "/" + mes + "\n" + hora + "h" + minuto);
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static String formataDataHoraCorrentes() {
        String s = null;
        try {

            // Produces the yyyy-MM-dd HH:mm:ss layout that calcularTempoTotal, getDataExtenso and
            // getHoraFormatada parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            s = sdf.format(new Date());
        } catch (Exception e) {
            s = "";
        }
        return s;
    }

    public static String formataDataHora(long timestamp) {
        String s = "";
        try {

            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
                .getDateTimeInstance();
            // Epoch milliseconds become a day-first date with seconds; any error gives an empty
            // string.
            sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
            s = sdf.format(new Date(timestamp));
        } catch (Exception e) {
        }
        return s;
    }

    public static String calcularTempoTotal(Context ctx, String inicio, String fim) {

        String s = "";
        try {

            // Both ends must be in yyyy-MM-dd HH:mm:ss. The absolute difference in whole seconds
            // goes to formataTempo, so the order of the arguments does not matter, and any parse
            // failure returns an empty string.
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            Date dIni = sdf.parse(inicio);
            Date dFim = sdf.parse(fim);

            long timeInicio = dIni.getTime();
            long timeFim = dFim.getTime();
            s =
                formataTempo(ctx,
                    String.valueOf(Math.abs((timeFim - timeInicio) / 1000)));
        } catch (Exception e) {
        }
        return s;
    }

    public static Locale getBrasilLocale() {
        return new Locale("pt", "BR");
    }

    /**
     * Lazily filled cache of the url property, where null means it has not been read yet.
     */
    private static String url = null;

    public static String getURL(Context ctx) {
        if (url == null) {
            // Also primes urlMapas, so the Context-free getURLMapas() has a value once getURL has
            // run.
            url = (String) getProperties(ctx, R.raw.url).get("url");
            getURLMapas(ctx);
        }
        return url;
    }

    private static String urlMapas = null;

    public static String getURLMapas(Context ctx) {
        if (urlMapas == null) {
            urlMapas = (String) getProperties(ctx, R.raw.url).get("urlmapas");
        }
        return urlMapas;
    }

    /**
     * Endereço dos serviços de mapas já lido por getURL/getURLMapas(Context), para quem não tem Context
     */
    public static String getURLMapas() {
        // Returns null until getURL or getURLMapas(Context) has loaded the value.
        return urlMapas;
    }

    private static int maxCommRetries = 0;

    public static int getMaxCommRetries(Context ctx) {
        // Zero doubles as the not-loaded marker. A missing, unparsable or unreadable setting falls
        // back to 3, and the catch also covers getProperties returning null.
        if (maxCommRetries == 0) {
            try {
                maxCommRetries = Integer.parseInt((String) getProperties(ctx, R.raw.url).get("maxretries"));
            } catch (Exception e) {
                maxCommRetries = 3;
            }
        }
        return maxCommRetries;
    }

    private static Boolean loginCPF = null;

    public static Boolean getLoginCPF(Context ctx) {
        if (loginCPF == null) {
            try {
                Properties p = getProperties(ctx, R.raw.url);
                // Boolean(String) is true only for "true" in any case, so a missing key gives
                // false without throwing; the catch covers a resource that fails to load.
                loginCPF = new Boolean((String) p.get("logincpf"));
            } catch (Exception e) {
                loginCPF = false;
            }
        }
        return loginCPF;
    }

    private static Boolean fakeGPS = null;

    public static Boolean getPermiteFakeGPS(Context ctx) {
        if (fakeGPS == null) {
            try {
                Properties p = getProperties(ctx, R.raw.url);
                // Parsed like logincpf: only "true", in any case, enables it.
                fakeGPS = new Boolean((String) p.get("permitefakegps"));
            } catch (Exception e) {
                fakeGPS = false;
            }
        }
        return fakeGPS;
    }

    private static String vlConfirm = null;

    public static String getValorConfirmacao(Context ctx) {
        if (vlConfirm == null) {
            try {
                // A missing key leaves the cache null, so the resource is read again on the next
                // call; only a load failure caches the empty string.
                vlConfirm = (String) getProperties(ctx, R.raw.url).get("valorconfirmacao");
            } catch (Exception e) {
                vlConfirm = "";
            }
        }
        return vlConfirm;
    }

    private static String appKey = null;

    public static String getAppKey(Context ctx) {
        if (appKey == null) {
            // Loaded once like getURL but with no try/catch, so a load failure surfaces to the
            // caller.
            appKey = (String) getProperties(ctx, R.raw.url).get("appkey");
        }
        return appKey;
    }

    public static boolean ehEmailValido(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // Uses the platform EMAIL_ADDRESS pattern and requires the whole string to match; the
        // argument must be non-null.
        return pattern.matcher(email).matches();
    }

    /*
        Remove ponto dos milhares e substitui virgula decimal por ponto
        Exemplo 1.500,00 retorna 1500.00
     */
    public static String formatValue(String value){
        // Assumes comma decimals, so dot-decimal input such as "1.5" loses its dot and becomes
        // "15".
        return value.replace(".","").replace(",",".");
    }

    public static String getDataExtenso(String data) {
        // Parses yyyy-MM-dd HH:mm:ss, then reuses the same formatter to print day, month name and
        // year in uppercase, with month names from the default locale. Bad input gives an empty
        // string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s="";

        Date testDate = null;
        try {
            testDate = sdf.parse(data);
            sdf.applyPattern("dd 'de' MMMM 'de' yyyy");
            s = sdf.format(testDate).toUpperCase();
        } catch (Exception e) {
        }
        return s;
    }

    public static String getDataFormatada(String data) {
        // Turns yyyy-MM-dd into dd/MM/yyyy, and unparseable input returns an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String s="";

        Date testDate = null;
        try {
            testDate = sdf.parse(data);
            sdf.applyPattern("dd/MM/yyyy");
            s = sdf.format(testDate);
        } catch (Exception e) {
        }
        return s;
    }


    public static String getDataHoraFormatada(String data) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date testDate = null;
        String s="";
        try {
            // A parse failure returns the empty string early. Success gives day/month/year, a
            // spaced hyphen, then hours:minutes.
            testDate = format.parse(data);
        } catch (Exception e) {
            return s;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

        s = formatter.format(testDate);
        return s;
    }

    public static String getHoraFormatada(String data) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date testDate = null;
        String s="";
        try {
            // Same parse as getDataHoraFormatada, returning only HH:mm followed by "hs", in the
            // style of getStrHora.
            testDate = format.parse(data);
        } catch (Exception e) {
            return s;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        String newFormat = formatter.format(testDate);
        s = newFormat+"hs";
        return s;
    }

    public static String[] addend(String[] array, String element)
    {
        final int N = array.length;
        String[] newArray = new String[N+1];

        // Returns the same array object when the trimmed element is empty or already present;
        // otherwise it returns a copy one slot longer with the untrimmed element appended and
        // logged. The duplicate test compares trimmed text, so " a" is rejected when "a" exists.
        if(element.toString().trim().equalsIgnoreCase("") || Arrays.asList(array).contains(element.toString().trim())) {
            newArray=array;
        }else {
            System.arraycopy(array, 0, newArray, 0, N);
            newArray[N] = element;
            Log.e("emails novo", newArray[N]);
        }

        return newArray;
    }

    public static String[] removeFirstItem(String[] array) {

        final int N = array.length;

        // An empty array is returned as is. Otherwise a new array holds the remaining elements,
        // each shifted down one index.
        if (N == 0) {
            return array;
        }else{
            String[] newArray = new String[N-1];
            for (int i = 0; i < N-1; i++) {
                newArray[i] = array[i+1];
            }
            return newArray;
        }


    }

    public static String getCurrentDate(){
        // Two-digit year and a space-padded 24-hour hour (%k), in the device time zone.
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        return today.format("%d/%m/%y %k:%M:%S");
    }

    public static String getCurrentYear(){
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        return formatter.format(today);
    }

    public static String getCurrentMonth(){
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        return formatter.format(today);
    }

    public static long getDateDiffMinutes(String date_string1, String date_string2){
        // Both strings use a day-first, four-digit-year pattern with kk hours (1–24). The result
        // is date1 minus date2 in whole minutes, positive when the first is later and truncated
        // toward zero, and 0 when either fails to parse.
        Date date1 = getDateFromString(date_string1,"dd/MM/yyyy kk:mm:ss");
        Date date2 = getDateFromString(date_string2,"dd/MM/yyyy kk:mm:ss");

        long differenceInMinutes=0;
        if(date1 != null && date2 != null){
            differenceInMinutes = (date1.getTime() - date2.getTime()) / 60000;
        }

        return differenceInMinutes;
    }

    public static void callPlayStoreUpdate(final Context ctx){

        final String appPackageName = ctx.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Opens this package's listing in the store app; if no activity handles the market
            // scheme, it falls back to the web listing.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    public static String getValidationErrorParams(String error) {
        // Splits on " - " and only a two-part message counts: "campo - mensagem" yields "campo"
        // here and "mensagem" from getValidationErrorMessage. No separator, or more than one,
        // gives null.
        String[] aux = error.split(" - ");
        return (aux.length == 2) ? aux[0] : null;
    }

    public static String getValidationErrorMessage(String error) {
        String[] aux = error.split(" - ");
        return (aux.length == 2) ? aux[1] : null;
    }

    /**
     * Mostra indicador na barra de notificações.
     */
    public static void showIconStatusBar(final Context ctx, final String msg) {
        try {
            // Delegates to the polling service held by MessageController, and any exception from
            // that chain is ignored.
            MessageController.getInstance(ctx).getPollingService().updateNotification(msg);
        } catch (Exception e) {

        }
    }

    public static void showNotification(final Context ctx, final String msg) {
        Intent notificationIntent = new Intent(ctx, MainTaxistaActivity.class);

        // Cria o PendingIntent.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TASK and NEW_TASK, tapping opens MainTaxistaActivity in a fresh task and
        // clears whatever that task held.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
        // each call.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Constrói a notificação.
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(ctx.getResources().getString(R.string.app_name))
                .setContentText(msg).setAutoCancel(false)
                .setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);

        // Envia a notificação.
        NotificationManager mNotificationManager =
            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed NOTIF_STATUS id replaces any earlier status notification, and with auto-cancel
        // off it stays after being tapped.
        mNotificationManager.notify(NOTIF_STATUS, mBuilder.build());
    }

    public static boolean isWazeInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // only signal used.
            packageManager.getPackageInfo("com.waze", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isMapsInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Checks two package names in turn, and either one being present returns true.
            pm.getPackageInfo("com.google.android.apps.maps", 0);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                pm.getPackageInfo("com.google.android.apps.m4ps", 0);
            } catch (PackageManager.NameNotFoundException ee) {

                return false;
            }

        }
        return true;
    }

    public static void sendBroadcastForceLogout(final Context ctx, final String message) {
        dlog("A enviar broadcast de logout - " + message);
        // Delivered only inside this process through LocalBroadcastManager, with the text in the
        // "message" extra.
        Intent intent = new Intent(FORCE_LOGOUT_BROADCAST_ACTION);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBroadcastTaxistasAtivos(final Context ctx) {
        dlog("A enviar broadcast de atualização de taxistas ativos");
        Intent intent = new Intent(TAXISTAS_ATIVOS_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static String getMessageFromIdioma(String pt, String en, String es) {
        String language = Locale.getDefault().getLanguage();
        // English and Spanish device languages get their own text; every other language,
        // Portuguese included, falls back to pt.
        return !language.equals("en") ? language.equals("es") ? es : pt : en;
    }

    /**
     * Verifica se o motorista está na área de abrangência
     * @param poligono array com todas as coordenadas em double da área
     * @param ponto posição atual do taxista (long, lat)
     * @return PontoDentroAoPoligono
     */
    public static boolean taxistaNaArea(double[][] poligono, double[] ponto) {

        boolean result = false;
        // Even-odd ray casting with index 0 as longitude (x) and 1 as latitude (y). j trails i, so
        // every edge is tested once, including the closing one from the last vertex to the first,
        // and each edge crossed to the right of the point flips the result. For the square
        // (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the edge at x = 2 flips it, so the
        // point is inside. An empty array returns false.
        for (int i = 0, j = poligono.length - 1; i < poligono.length; j = i++) {
            // The first test skips edges that do not straddle the point's latitude, which also
            // keeps horizontal edges out of the division.
            if ((poligono[i][1] > ponto[1]) != (poligono[j][1] > ponto[1]) && (ponto[0] < (poligono[j][0] - poligono[i][0]) * (ponto[1] - poligono[i][1]) / (poligono[j][1] - poligono[i][1]) + poligono[i][0])) {
                result = !result;
            }
        }
        return result;
    }


}
