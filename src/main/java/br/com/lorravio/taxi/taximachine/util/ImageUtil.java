/*
 * Decodes an image stream into a Bitmap scaled down by a power of two. The bytes are buffered in
 * memory, decoded once for the bounds only, then decoded again with the sample size that
 * calculateInSampleSize picks.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodificação de imagens reduzidas, lendo o stream uma única vez.
 */
public class ImageUtil {

    public static Bitmap decodeSampledBitmapFromResourceMemOpt(InputStream inputStream, int reqWidth, int reqHeight) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int lidos;
        // The stream is read once into memory because it is decoded twice; it is not closed here.
        while ((lidos = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, lidos);
        }
        byte[] bytes = out.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // Doubles while both halved sides still reach the request: a 1000-high, 2000-wide
            // image for 300x300 has halves 500x1000, at 1 both reach 300 so it becomes 2, and at 2
            // the height 250 falls short, giving 2.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
