/*
 * Base for Robolectric tests that run the app against the local ServidorBackend. Before each test,
 * prepararBase restores the app's non-final static fields to their values from the first capture,
 * drops the LocalBroadcastManager singleton, turns mock locations off, and starts and clears the
 * backend. The helpers then drive the app. esperar pumps the main looper while responses arrive
 * from other threads, abrir and abrirProxima build activities from intents, postar calls the
 * backend over HTTP, cadastrarTaxista and entrar create a driver and log in through the login
 * screen, and textos collects visible text.
 */
package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.ServidorBackend;

/** Base dos testes: o app no Robolectric contra o backend stand-in, com o estado estatico do app zerado a cada teste. */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    /**
     * Maps each static field to the value captured the first time. Being static, it outlives a
     * single test.
     */
    private static Map<Field, Object> estaticos;

    protected Application app;

    @Before
    public void prepararBase() throws Exception {
        // Done first, so the app starts from its captured state before the context and backend are
        // touched.
        restaurarEstaticos();
        app = RuntimeEnvironment.getApplication();
        // como num aparelho: locais simulados desligados
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        // The backend is started on every test, and limpar then removes data left by earlier
        // tests.
        ServidorBackend.iniciar();
        ServidorBackend.limpar();
    }

    /** O sandbox do Robolectric e compartilhado: os singletons do app voltam ao valor inicial antes de cada teste. */
    private static void restaurarEstaticos() throws Exception {
        // Capture happens once, on the first call, before any test has changed the fields.
        if (estaticos == null) {
            estaticos = new HashMap<Field, Object>();
            // The class root comes from the classes.dir property, or target/classes by default.
            File raiz = new File(System.getProperty("classes.dir", "target/classes"));
            // Only these two package trees are scanned.
            for (String pacote : new String[]{"br/com/lorravio", "br/com/calnovan"}) {
                lerClasses(raiz, new File(raiz, pacote));
            }
        }
        for (Map.Entry<Field, Object> e : estaticos.entrySet()) {
            // Only the reference is restored. The object it points to is the same one that was
            // captured.
            e.getKey().set(null, e.getValue());
        }
        // o LocalBroadcastManager (support-v4) tambem e singleton: sem isto guardaria os receptores das telas de testes anteriores
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
    }

    private static void lerClasses(File raiz, File dir) throws Exception {
        File[] arquivos = dir.listFiles();
        // listFiles returns null for a directory that does not exist, so a missing package tree is
        // skipped.
        if (arquivos == null) return;
        for (File f : arquivos) {
            if (f.isDirectory()) {
                lerClasses(raiz, f);
            } else if (f.getName().endsWith(".class")) {
                // For example, target/classes/br/com/lorravio/X.class becomes br.com.lorravio.X. A
                // nested class keeps its $ in the name, which Class.forName accepts.
                String nome = raiz.toPath().relativize(f.toPath()).toString().replace(".class", "").replace(File.separatorChar, '.');
                // Initializing the class runs its static initializers, so the captured values are
                // the initialized ones.
                Class<?> c = Class.forName(nome, true, TesteBase.class.getClassLoader());
                for (Field campo : c.getDeclaredFields()) {
                    int m = campo.getModifiers();
                    // Final fields are skipped, since Field.set rejects static finals.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                        campo.setAccessible(true);
                        estaticos.put(campo, campo.get(null));
                    }
                }
            }
        }
    }

    /** Roda o looper principal ate a condicao valer (as respostas HTTP chegam de outra thread). */
    protected void esperar(BooleanSupplier condicao) {
        // The default limit is 15 s.
        esperar(condicao, 15000);
    }

    protected void esperar(BooleanSupplier condicao, long limiteMs) {
        // The condition is checked before every pass. If it is still false once the deadline
        // passes, the test fails with "tempo esgotado".
        long fim = System.currentTimeMillis() + limiteMs;
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms pause gives other threads time to deliver responses that the next idle
                // will process.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs tasks posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void avancar(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due, without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A proxima activity iniciada pelo app, criada como o Android faria. */
    protected Activity abrirProxima() {
        // getNextStartedActivity removes the intent it returns, so every call moves on to the next
        // one.
        Intent it = shadowOf(app).getNextStartedActivity();
        assertTrue("nenhuma activity iniciada", it != null);
        return abrir(it);
    }

    @SuppressWarnings("unchecked")
    protected Activity abrir(Intent it) {
        try {
            // The intent needs an explicit component, since its class name picks the activity
            // class.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
            // setup drives the activity through creation up to resumed, as a real launch would.
            return Robolectric.buildActivity(c, it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Faz no backend o que outra parte faria (o app do passageiro, um cadastro ja feito): POST form-urlencoded. */
    protected static JsonObject postar(String caminho, String... chaveValor) {
        try {
            StringBuilder corpo = new StringBuilder();
            for (int i = 0; i < chaveValor.length; i += 2) {
                // Keys are not encoded; values are URL-encoded as UTF-8. postar("x", "a", "1 2",
                // "b", "c") sends a=1+2&b=c.
                corpo.append(i == 0 ? "" : "&").append(chaveValor[i]).append('=')
                        .append(URLEncoder.encode(chaveValor[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ServidorBackend.PORTA + "/" + caminho).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(corpo.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more is read from the error stream, so error bodies are still
            // parsed. Either way the body must be a JSON object.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers need not declare exceptions.
            throw new RuntimeException(e);
        }
    }

    /** Um taxista ja cadastrado no backend (com veiculo), com a senha dada; devolve o id. */
    protected static String cadastrarTaxista(String email, String senha) {
        // The driver gets a fixed name and phone, and the id comes from response.id. The vehicle
        // below has plate ABC1234, the plate SplashActivityTest expects.
        String id = postar("taxista", "taxista", "{\"nome\":\"Joao da Silva\",\"email\":\"" + email + "\",\"telefone\":\"11999998888\"}")
                .getAsJsonObject("response").get("id").getAsString();
        postar("taxista/veiculo", "id", id, "veiculo", "{\"placa\":\"ABC1234\",\"modelo\":\"Corsa\",\"ano\":\"2012\",\"passageiros\":\"4\"}");
        // The password is set directly on the backend, not through the app.
        ServidorBackend.definirSenha(email, senha);
        return id;
    }

    /** Entra pela tela de login do app; devolve a tela seguinte (SetTaxiActivity). */
    protected Activity entrar(String email, String senha) {
        Activity login = abrir(new Intent(app, br.com.lorravio.taxi.taximachine.taxista.LoginTaxistaActivity.class));
        ((EditText) login.findViewById(R.id.edtLogin)).setText(email);
        ((EditText) login.findViewById(R.id.edtSenha)).setText(senha);
        // Login finishes its activity only after the backend answers, so the test waits for that
        // before opening the started screen.
        login.findViewById(R.id.btnEntrar).performClick();
        esperar(() -> login.isFinishing());
        return abrirProxima();
    }

    protected static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        // An invisible view contributes nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        // Traversal is depth-first, and each non-empty text is followed by " | ".
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(textos(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
