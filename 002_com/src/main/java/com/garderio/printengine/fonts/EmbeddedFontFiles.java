/*
 * Lazily builds a static list of five embedded font entries. Each entry carries only a bare file
 * name as its path and the embedded flag; names and style flags stay unset.
 */
package com.garderio.printengine.fonts;

import java.util.ArrayList;

public class EmbeddedFontFiles {

    private static ArrayList<FontFile> _fontFilesList;

    /**
     * Every call after the first returns the same list object, so changes made through one
     * caller's reference are seen by all callers.
     */
    public static ArrayList<FontFile> getFontFiles() {

        if (_fontFilesList != null){
            return _fontFilesList;
        }

        _fontFilesList = new ArrayList<>();

        FontFile defaultFontFile;

        defaultFontFile = new FontFile();
        defaultFontFile.setIsEmbedded(true);
        defaultFontFile.setPath("Brady Alpine.ttf");
        _fontFilesList.add(defaultFontFile);

        defaultFontFile = new FontFile();
        defaultFontFile.setIsEmbedded(true);
        defaultFontFile.setPath("Brady Alpine Bold.ttf");
        _fontFilesList.add(defaultFontFile);

        defaultFontFile = new FontFile();
        defaultFontFile.setIsEmbedded(true);
        defaultFontFile.setPath("Brady Fixed Width.ttf");
        _fontFilesList.add(defaultFontFile);

        defaultFontFile = new FontFile();
        defaultFontFile.setIsEmbedded(true);
        defaultFontFile.setPath("Brady Fixed Width Bold.ttf");
        _fontFilesList.add(defaultFontFile);

        defaultFontFile = new FontFile();
        defaultFontFile.setIsEmbedded(true);
        defaultFontFile.setPath("ARIALUNI.ttf");
        _fontFilesList.add(defaultFontFile);

        return _fontFilesList;
    }

}
