package com.TalviMex.android.TCY_K12.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG copy of a photo for upload. The copy fits in MAX_SIDE x MAX_SIDE pixels,
 * keeps the picture's proportions, is turned upright by the photo's EXIF orientation (the copy
 * carries no EXIF) and is written at JPEG quality QUALITY to
 * external storage/TCY_K12_Student/Compressed Images/.
 */
public class CompressImage {
    static final int MAX_SIDE = 1024;
    static final int QUALITY = 80;
    static final String DIRECTORY = Constants.CACHE_NAME + "/Compressed Images";

    /**
     * Returns the path of the copy, or path itself when it cannot be read as an image or the copy
     * cannot be written.
     */
    public static String compressImage(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return path;
            // Decodes at the largest power-of-two reduction that still keeps both sides at or
            // above the final size, then scales exactly.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE)
                sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null)
                return path;

            Matrix matrix = new Matrix();
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            matrix.postScale(scale, scale);
            switch (orientation(path)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File dir = new File(Environment.getExternalStorageDirectory(), DIRECTORY);
            if (!dir.exists() && !dir.mkdirs())
                return path;
            File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            boolean written;
            try {
                written = scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
            }
            if (!written) {
                out.delete();
                return path;
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "CompressImage", path + " -> " + out.getAbsolutePath());
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CompressImage", "" + e);
            return path;
        }
    }

    /**
     * The photo's EXIF orientation; normal when it has none or cannot be read.
     */
    private static int orientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
