/*
 * id() loads the installation id lazily and caches it in sID. Because the static method is
 * synchronized, concurrent first calls create and read the file only once. Later calls return the
 * cache without disk access.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Identificador único desta instalação do app, gravado no arquivo INSTALLATION na primeira chamada.
 */
public class InstallationUUID {

    private static final String INSTALLATION = "INSTALLATION";

    private static String sID = null;

    public synchronized static String id(Context ctx) {
        if (sID == null) {
            File installation = new File(ctx.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                // The id is read back even right after writing, so the cached value is exactly
                // what later runs will read.
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                // sID stays null on failure, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decoded with the platform default charset, matching getBytes() in writeInstallationFile.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(UUID.randomUUID().toString().getBytes());
        } catch (IOException e) {
            // arquivo incompleto nao pode ser lido depois como o ID
            installation.delete();
            throw e;
        } finally {
            out.close();
        }
    }
}
