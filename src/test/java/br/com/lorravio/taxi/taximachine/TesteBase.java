package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

//import backend.ServidorBackend;

/** Base dos testes: o app no Robolectric contra o backend stand-in, com o estado estatico do app zerado a cada teste. */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    private static Map<Field, Object> estaticos;

    protected Application app;
//    protected ServidorBackend servidor;

    @Before
    public void prepararBase() throws Exception {
        restaurarEstaticos();
        app = RuntimeEnvironment.getApplication();
//        servidor = ServidorBackend.iniciar();
//        servidor.limpar();
    }

    /** O sandbox do Robolectric e compartilhado: os singletons do app voltam ao valor inicial antes de cada teste. */
    private static void restaurarEstaticos() throws Exception {
        if (estaticos == null) {
            estaticos = new HashMap<Field, Object>();
            File raiz = new File(System.getProperty("classes.dir", "target/classes"));
            for (String pacote : new String[]{"br/com/lorravio", "br/com/calnovan"}) {
                lerClasses(raiz, new File(raiz, pacote));
            }
        }
        for (Map.Entry<Field, Object> e : estaticos.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    private static void lerClasses(File raiz, File dir) throws Exception {
        File[] arquivos = dir.listFiles();
        if (arquivos == null) return;
        for (File f : arquivos) {
            if (f.isDirectory()) {
                lerClasses(raiz, f);
            } else if (f.getName().endsWith(".class")) {
                String nome = raiz.toPath().relativize(f.toPath()).toString().replace(".class", "").replace(File.separatorChar, '.');
                Class<?> c = Class.forName(nome, true, TesteBase.class.getClassLoader());
                for (Field campo : c.getDeclaredFields()) {
                    int m = campo.getModifiers();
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
        long fim = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void avancar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A proxima activity iniciada pelo app, criada como o Android faria. */
    protected Activity abrirProxima() {
        Intent it = shadowOf(app).getNextStartedActivity();
        assertTrue("nenhuma activity iniciada", it != null);
        return abrir(it);
    }

    @SuppressWarnings("unchecked")
    protected Activity abrir(Intent it) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
            return Robolectric.buildActivity(c, it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(textos(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
