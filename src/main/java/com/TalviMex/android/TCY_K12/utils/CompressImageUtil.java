package com.TalviMex.android.TCY_K12.utils;

/**
 * The image compression of CompressImage, for callers that hold an instance.
 */
public class CompressImageUtil {
    private static CompressImageUtil instance;

    public static synchronized CompressImageUtil getInstance() {
        if (instance == null)
            instance = new CompressImageUtil();
        return instance;
    }

    /**
     * See CompressImage.compressImage.
     */
    public String compressImage(String path) {
        return CompressImage.compressImage(path);
    }
}
