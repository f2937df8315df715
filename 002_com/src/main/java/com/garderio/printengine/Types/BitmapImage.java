/*
 * Wraps one Android Bitmap that is set either directly by InitializeFromImage or by decoding a
 * byte stream in LoadBitmap, which downsamples until the decoded size fits a share of free heap.
 * Once set, the bitmap can be measured, exported as PNG or JPEG bytes, or turned into a new
 * two-color BitmapImage by a grayscale threshold. Dispose recycles the bitmap and nulls the field
 * once; close calls it, so try-with-resources works. Methods that read the bitmap directly need it
 * set and not yet disposed.
 */
package com.garderio.printengine.Types;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

/**
 * Wrapper around an Android Bitmap
 */
public class BitmapImage implements Closeable {
    /**
     * Null until InitializeFromImage or LoadBitmap sets it, and again after dispose; both getters
     * return it unchanged.
     */
    private Bitmap InnerBitmapImage;

    public BitmapImage() {

    }

    private void setInnerBitmapImage(Bitmap b) {
        InnerBitmapImage = b;
    }

    public Bitmap getInnerBitmapImage() {
        return InnerBitmapImage;
    }

    public Bitmap getBitmap() {
        return InnerBitmapImage;
    }

    public byte[] getImageByteArray() {
        // PNG is lossless, so the quality value 0 has no effect; try-with-resources closes the
        // in-memory stream.
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            InnerBitmapImage.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        } catch (IOException ex) {
            // Rethrows the checked IOException unchecked, so the method needs no throws clause.
            throw BitmapImage.<RuntimeException>sneakyThrow(ex);
        }
    }

    public int PixelWidth() {
        if (InnerBitmapImage != null) {
            return InnerBitmapImage.getWidth();
        }
        return 0;
    }

    public int PixelHeight() {
        if (InnerBitmapImage != null) {
            return InnerBitmapImage.getHeight();
        }
        return 0;
    }

    /**
     * Both DpiX and DpiY report the bitmap's single density value, and 0 when no bitmap is set.
     */
    public double DpiX() {
        if (InnerBitmapImage != null) {
            return InnerBitmapImage.getDensity();
        }
        return 0;
    }

    public double DpiY() {
        if (InnerBitmapImage != null) {
            return InnerBitmapImage.getDensity();
        }
        return 0;
    }

    /**
     * Image file format checker.
     *
     * @param path Path of the image to check
     * @return Returns true if file is .jpg, .jpeg, bmp, gif or png
     */
    public boolean IsSupportedFileFormat(String path) {
        // A path without a '.' has no extension and is not supported. The
        // comparison ignores case, so ".PNG" matches.
        if (path.lastIndexOf('.') < 0) {
            return false;
        }
        // Takes everything from the last dot to the end, so "logo.v2.Jpeg" yields ".Jpeg", which
        // matches ".jpeg".
        String ext = path.substring(path.lastIndexOf('.'), path.length());
        return ext.compareToIgnoreCase(".bmp") == 0
                || ext.compareToIgnoreCase(".jpg") == 0
                || ext.compareToIgnoreCase(".jpeg") == 0
                || ext.compareToIgnoreCase(".png") == 0
                || ext.compareToIgnoreCase(".gif") == 0;
    }

    /**
     * Sets the image to be printed
     *
     * @param nativeImage a Bitmap instance
     */
    public void InitializeFromImage(Object nativeImage) {
        // Any non-null object is cast, so a non-Bitmap argument throws ClassCastException, not
        // this IllegalArgumentException.
        if (nativeImage != null) {
            InnerBitmapImage = ((Bitmap) nativeImage);
        } else {
            throw new IllegalArgumentException("The value passed in parameter nativeImage is not of type typeof(Bitmap).");
        }
    }

    /**
     * Loads the bitmap image from a stream, downsampling it until it fits the available memory
     */
    public void LoadBitmap(ByteArrayInputStream stream) {
        // Heap headroom is the max heap minus the used part (total minus free); one sixteenth of
        // it is the pixel budget.
        long freeMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        int allocatedMemory = (int) (freeMemory / 16);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the width and height into options and allocates no pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(stream, null, options);

        int imageMemSize = 4; //argb
        // Four bytes per ARGB pixel times the pixel count gives the decoded size.
        imageMemSize *= options.outWidth * options.outHeight;

        while (imageMemSize > allocatedMemory) {
            // inSampleSize starts at 0, so the loop tries 1 and then doubles. Example: 4000x3000
            // is 48,000,000 bytes; with a 16,000,000 budget, factor 2 gives 2000x1500, which is
            // 12,000,000 bytes and ends the loop.
            if (options.inSampleSize == 0) {
                options.inSampleSize = 1;
            } else {
                options.inSampleSize = options.inSampleSize * 2;
            }

            // Each decode consumes the stream, so it is rewound to its mark, the start unless the
            // caller marked it, before decoding again.
            stream.reset();
            BitmapFactory.decodeStream(stream, null, options);

            imageMemSize = 4;
            imageMemSize *= options.outWidth * options.outHeight;
        }

        // The last decode uses the chosen sample size and loads the pixels.
        options.inJustDecodeBounds = false;
        options.inMutable = false;

        stream.reset();
        InnerBitmapImage = BitmapFactory.decodeStream(stream, null, options);

    }

    public void Save(CompressedImageFormat format, ByteArrayOutputStream memoryStream, float quality) {
        // Quality runs from 0 to 1 and is scaled to Android's 0 to 100, so 0.85 becomes 85; any
        // format other than Jpeg is written as PNG.
        InnerBitmapImage.compress((format == CompressedImageFormat.Jpeg) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, (int)(quality * 100),
                memoryStream);
    }

    public BitmapImage GetBlackAndWhiteImage() {
        Bitmap bm = InnerBitmapImage;
        //to mutable
        Bitmap result = bm.copy(bm.getConfig(), true);

        // Pixels are read row by row into one array, with the width as the row stride.
        int yAxisPixelsTotal = result.getWidth() * result.getHeight();
        int[] pixels = new int[yAxisPixelsTotal];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            //Currently leveraging YUV greyscale (0.299R + 0.587G + 0.114B)
            byte gray = (byte) (int) ((0.299 * Color.red(pixel))
                    + (0.587 * Color.green(pixel))
                    + (0.114 * Color.blue(pixel)));
            //gray values from 0 to 127 of non-zero pixels become black, all others white
            if (gray < 128 && gray >= 0 && pixels[i] != 0) {
                // Pure red gives gray 76, so it turns black; pure green gives 149, which wraps to
                // a negative byte and turns white. Alpha is not part of the gray value.
                pixels[i] = Color.BLACK;
            } else {
                pixels[i] = Color.WHITE;
            }
        }
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        bm = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight());
        BitmapImage bmp = new BitmapImage();
        bmp.setInnerBitmapImage(bm);
        return bmp;
    }

    public BitmapImage GetMonoImage(int lightGrayMaxColor, int darkGrayMinColor) {
        Bitmap bm = InnerBitmapImage;
        //to mutable
        Bitmap result = bm.copy(bm.getConfig(), true);

        int yAxisPixelsTotal = result.getWidth() * result.getHeight();
        int[] pixels = new int[yAxisPixelsTotal];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            //Currently leveraging YUV greyscale (0.299R + 0.587G + 0.114B)
            byte gray = (byte) (int) ((0.299 * Color.red(pixel))
                    + (0.587 * Color.green(pixel))
                    + (0.114 * Color.blue(pixel)));
            //gray values above 127 wrap to negative bytes
            if (gray < 0 && pixels[i] != 0) {
                // White gives 255, which wraps to -1 and takes darkGrayMinColor; black gives 0 and
                // takes lightGrayMaxColor.
                pixels[i] = darkGrayMinColor;
            } else {
                pixels[i] = lightGrayMaxColor;
            }
        }
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        // The source bitmap is left unchanged; the returned BitmapImage holds the new bitmap and
        // is disposed on its own.
        bm = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight());
        BitmapImage bmp = new BitmapImage();
        bmp.setInnerBitmapImage(bm);
        return bmp;
    }

    private boolean _disposed;

    public void Dispose() {
        dispose(true);
    }

    public void dispose(boolean disposing) {
        // Later calls do nothing, so Dispose and close can both run without recycling twice.
        if (_disposed) {
            return;
        }
        // When disposing is false, the object is only marked disposed and the bitmap is kept.
        if (disposing && InnerBitmapImage != null) {
            InnerBitmapImage.recycle();
            InnerBitmapImage = null;
        }
        _disposed = true;
    }

    @Override
    public void close() {
        Dispose();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception passes through unchanged.
        throw (T) thrown;
    }
}
