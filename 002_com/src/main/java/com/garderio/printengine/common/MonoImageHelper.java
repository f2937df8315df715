package com.garderio.printengine.common;

import android.graphics.Color;

import com.garderio.printengine.Types.AndroidImageCache;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Colors;

/**
 * Generates and manages monochrome images.
 */
public class MonoImageHelper {
    private static final String MonoImageKeyPrefix = "MonoImage_";
    private static final String BlackAndWhiteImageKeyPrefix = "BlackAndWhiteImage_";

    /**
     * Converts a color image to a black and white image. The black and white image is stored
     * in an internal cache based on the specified name.
     *
     * @param key        The key used to manage the image in the internal cache.
     * @param colorImage The color image to convert to black and white.
     */
    public static void AddColorImageAsBlackAndWhite(String key, BitmapImage colorImage) {
        // Rejects empty keys as well as null.
        if (key == null || key.isEmpty())
            throw new IllegalArgumentException("key cannot be null");

        if (colorImage != null) {
            BitmapImage image = colorImage.GetBlackAndWhiteImage();
            // This prefixed key is the one GetMonoImage looks up.
            AndroidImageCache.getInstance().AddImage(BlackAndWhiteImageKeyPrefix + key, image);
        } else
            throw new IllegalArgumentException("colorImage cannot be null");
    }

    /**
     * Gets a monochrome image from the internal cache. If the specified image doesn't exist,
     * an exception is thrown.
     *
     * @param key             The key used to manage the image in the internal cache.
     * @param backgroundColor Must not be null; the image always uses Colors.BLACK and Colors.WHITE.
     * @param foregroundColor Must not be null; the image always uses Colors.BLACK and Colors.WHITE.
     * @return The monochrome image.
     * @throws Exception If no black and white version of the image can be found.
     */
    public static BitmapImage GetMonoImage(String key, Color backgroundColor, Color foregroundColor) {
        // Called only to throw NullPointerException on null colors; the values themselves never
        // reach the image.
        backgroundColor.toArgb();
        foregroundColor.toArgb();
        Color black = Colors.BLACK;
        Color white = Colors.WHITE;
        // Black and white are fixed, so the cache key varies only with key.
        String monoImageKey = MonoImageKeyPrefix + key + black + white;

        if (AndroidImageCache.getInstance().HasImage(monoImageKey))
            return AndroidImageCache.getInstance().GetImage(monoImageKey);

        String bwKey = BlackAndWhiteImageKeyPrefix + key;
        // With no black and white version, an image stored under the bare key is converted and
        // cached first.
        if (!AndroidImageCache.getInstance().HasImage(bwKey)) {
            if (AndroidImageCache.getInstance().HasImage(key)) {
                BitmapImage image = AndroidImageCache.getInstance().GetImage(key);
                AddColorImageAsBlackAndWhite(key, image);
            } else {
                // Thrown as a checked Exception without a throws clause, so callers catching
                // RuntimeException will not catch it.
                throw sneakyThrow(new Exception("A black and white version of the specified image does not exist in the image cache. Be sure to call AddColorImageAsBlackAndWhite before calling this method."));
            }
        }

        BitmapImage bwImage = AndroidImageCache.getInstance().GetImage(bwKey);
        BitmapImage monoImage = bwImage.GetMonoImage(black.toArgb(), white.toArgb());

        // Cached so later calls with the same key return this image directly.
        AndroidImageCache.getInstance().AddImage(monoImageKey, monoImage);
        return monoImage;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
