/*
 * Resolves font names to typefaces stored under one asset folder. The constructor lists that
 * folder once and records each file's name, minus its last extension, with its asset path.
 * getFontForName scans these records ignoring case, builds the typeface from the asset on the
 * first request, stores it in the record, and returns the platform default when no name matches.
 */
package com.garderio.printengine.common.fonts;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AssetFontLoader implements IFontLoader {

    public static class FontContainer {
        public String fontPath;
        public String fontName;
        public Typeface typeface;

        private FontContainer() {}
    }

    /**
     * Containers define no equals, so nothing is merged: a.ttf and a.otf both become the name a,
     * and the HashSet's iteration order decides which one answers.
     */
    private final Set<FontContainer> fonts = new HashSet<>();
    Application app;
    String directory;

    public AssetFontLoader(Application app, String fontsAssetDirectory) {
        this.app = app;
        directory = fontsAssetDirectory;

        discover();
    }

    private void discover() {

        fonts.clear();
        AssetManager assetManager = app.getAssets();

        try {
            String[] files = assetManager.list(directory);

            for (String file : files) {
                File f = new File(directory, file);

                FontContainer font = new FontContainer();
                // Each asset name needs a dot; otherwise substring(0, -1) throws, and that
                // exception escapes the constructor because only IOException is caught.
                font.fontName = file.substring(0, file.lastIndexOf("."));
                font.fontPath = f.getPath();

                fonts.add(font);
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    @Override
    public Typeface getFontForName(String font) {

        for (FontContainer container : fonts) {
            if (container.fontName.toLowerCase(Locale.getDefault()).equals(font.toLowerCase(Locale.getDefault()))) {

                if (container.typeface == null) {
                    container.typeface = Typeface.createFromAsset(app.getAssets(), container.fontPath);
                }

                return container.typeface;
            }
        }

        return Typeface.DEFAULT;
    }

}
