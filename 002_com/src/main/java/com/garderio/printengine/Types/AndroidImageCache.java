package com.garderio.printengine.Types;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to store android images on a centralized shared location
 * throughout application.
 */
public class AndroidImageCache {

    /**
     * Created on the first getInstance call and then kept, since nothing shown resets it.
     */
    private static AndroidImageCache instance = null;
    /**
     * Keyed by caller-chosen strings. The cache disposes stored images on RemoveImage and Clear.
     */
    private final Map<String, BitmapImage> bitmapImageStorage = new HashMap<String, BitmapImage>();

    private AndroidImageCache() {
    }

    public static synchronized AndroidImageCache getInstance() {
        if (instance == null) {
            instance = new AndroidImageCache();
        }
        return instance;
    }

    /**
     * This method is used to add images to the static container across an
     * application. An image already stored under the key is kept.
     *
     * @param key The key used to store the image.
     * @param image A valid BitmapImage reference to be stored within a generic
     * collection.
     */
    public void AddImage(String key, BitmapImage image) {
        // The first image under a key wins. A later AddImage with the same key is ignored and that
        // image is not disposed, so the caller still owns it.
        if (!bitmapImageStorage.containsKey(key)) {
            bitmapImageStorage.put(key, image);
        }
    }

    /**
     * This method is used to remove and dispose images from the static
     * container across an application.
     *
     * @param key The key to locate the image within a generic collection
     * prior to removing it.
     */
    public void RemoveImage(String key) {
        if (bitmapImageStorage.containsKey(key)) {
            // Removed from the map before Dispose, so the map never holds a recycled bitmap.
            BitmapImage image = bitmapImageStorage.get(key);
            bitmapImageStorage.remove(key);
            image.Dispose();
        }
    }

    /**
     * This method is used to dispose and remove all images from the static
     * container across an application.
     */
    public void Clear() {
        Collection<BitmapImage> values = this.bitmapImageStorage.values();
        for (BitmapImage value : values) {
            value.Dispose();
        }
        // Any BitmapImage a caller got from GetImage is recycled by the loop above, even though
        // the caller still references it.
        bitmapImageStorage.clear();
    }

    /**
     * This method is used to check for an image stored under the given key.
     *
     * @param key The key used to store the image.
     * @return True if a match was found, otherwise false.
     */
    public boolean HasImage(String key) {
        return bitmapImageStorage.containsKey(key);
    }

    /**
     * This method is used to return an image stored under the given key.
     *
     * @param key The key used to store the image.
     * @return An object that corresponds to a bitmap image within the generic
     * collection if a match was found, otherwise null.
     */
    public BitmapImage GetImage(String key) {
        if (bitmapImageStorage.containsKey(key)) {
            return bitmapImageStorage.get(key);
        }
        return null;
    }

    /**
     * @return all image object keys stored in the memory.
     */
    public Collection<String> GetImageKeys() {
        // A live view of the map's keys, not a copy, so it changes as images are added or removed.
        return bitmapImageStorage.keySet();
    }
}
