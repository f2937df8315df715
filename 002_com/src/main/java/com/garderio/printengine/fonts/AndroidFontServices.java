/*
 * Finds fonts on the device and in app resources, reads each font's family and full name from its
 * binary header, and registers the fonts that have both names with FontMapper. One shared
 * instance, obtained through instance(), scans the system font folders when it is built and flags
 * one file as the default. LoadEmbeddedFonts has to run before LoadTypeface or
 * HydrateFontFileFromPath can reach embedded fonts, because it stores the context and resource ids
 * they use. The name parser keeps its stream and byte position in instance fields, so parses must
 * not overlap.
 */
package com.garderio.printengine.fonts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class AndroidFontServices {

    private static AndroidFontServices androidFontServices;

    /**
     * Synchronized so that concurrent first calls build only one instance, whose construction
     * scans the system font folders.
     */
    public static synchronized AndroidFontServices instance() {
        if (androidFontServices == null) {
            androidFontServices = new AndroidFontServices();
        }

        return androidFontServices;
    }

    /**
     * Stream and count of bytes consumed, shared by the read helpers during one
     * getTtfFontNameAndFamily call; seek uses the count to know how far to skip.
     */
    private InputStream m_file = null;
    private int currentPos = 0;
    /**
     * Both are set only by LoadEmbeddedFonts, and LoadTypeface reads context only when fonts is
     * non-null, so the two stay paired.
     */
    private Context context;
    private int[] fonts;

    private AndroidFontServices() {

        FontFile fontFile;
        // Loading also registers every named system font with FontMapper, so the default chosen
        // below can be found in the cache.
        ArrayList<FontFile> availableFonts = LoadSystemFonts();
        for (FontFile font : availableFonts) {
            String[] fontSplit = font.getPath().split("/");
            fontFile = null;

            // Compares only the last path segment, the bare file name, against one fixed name; the
            // first match becomes FontMapper's default and the scan stops.
            if (Objects.equals(fontSplit[fontSplit.length - 1], "DroidSans.ttf")) {
                fontFile = font;
            }

            if (fontFile != null) {
                // Defaulting to this font.
                FontMapper.setDefaultFont(fontFile);
                break;
            }
        }

    }

     /**
      * Each call adds one to currentPos, so it tracks how far the helpers have read; the mask
      * keeps each result in 0 to 255.
      */
     private int readByte() throws IOException
    {
        currentPos++;
        
        return m_file.read() & 0xFF;
    }

    private int readWord() throws IOException
    {
        int ret = 0;
        // Big-endian: bytes 0x01 then 0x02 give 0x0102, which is 258.
        ret = (readByte()<<8);
        ret |= readByte();

        return ret;
    }

    private int readDword() throws IOException
    {
        int ret = 0;
        // Big-endian four-byte value; bytes 00 01 00 00 give 65536.
        ret  = (readByte() << 24);
        ret |= (readByte() << 16);
        ret |= (readByte() << 8);
        ret |= readByte();

        return ret;
    }

    /**
     * Relies on a single read call filling the whole buffer; a shorter read counts as failure and
     * ends the parse through the IOException handler.
     */
    private void read(byte[] buffer) throws IOException
    {
        if (m_file.read(buffer) != buffer.length)
            throw new IOException();
    }
    
    /**
     * Same big-endian decoding as readWord, but taken from an in-memory table at the given offset.
     */
    private int getWord(byte[] array, int offset)
    {
        int ret = 0;
        ret = (array[offset] & 0xFF) << 8;
        ret |= array[offset + 1] & 0xFF;

        return ret;
    }

    /**
     * Skips forward by target minus offsetBefore; both are absolute positions, so the stream must
     * not already be past target.
     */
    private void seek(int target, int offsetBefore) throws IOException
    {
        int skipCount = target - offsetBefore;
        int skipped = (int)m_file.skip(skipCount);

        if (skipped < skipCount)
            seek(skipCount, skipped);
    }


    public FontFile getDefaultFont() {
        return FontMapper.getDefaultFont();
    }

    /**
     * Scans three fixed folders in order; a missing folder is passed over, and a failure inside
     * one folder is logged and ends only that folder's scan.
     */
    public ArrayList<FontFile> LoadSystemFonts() {
        String[] localDefaultFontFolders = new String[]{"/system/fonts", "/system/font", "/data/fonts"};
        ArrayList<FontFile> fontCache = new ArrayList<>();

        for (String fontFolderPth:localDefaultFontFolders) {
            try {
                File fontFolde = null;

                if (new File(fontFolderPth).exists()) {
                    fontFolde = new File(fontFolderPth);
                }

                if (fontFolde != null) {
                    try {
                        // listFiles returns null for a folder it cannot read; requireNonNull turns
                        // that into an exception that the handler below logs.
                        Object[] fonts = Arrays.stream(Objects.requireNonNull(fontFolde.listFiles())).distinct().toArray();

                        for (Object systemFntPath : fonts) {
                            File systemFile = (File) systemFntPath;

                            // Only names ending in lower-case .ttf are parsed; each is opened
                            // through a file URL and closed by try-with-resources.
                            if (systemFile != null && systemFile.getName().endsWith(".ttf")) {

                                FontFile fontFile = new FontFile();
                                fontFile.setPath(systemFile.getPath());

                                try (InputStream inputStream = systemFile.toURI().toURL().openStream()) {
                                    getTtfFontNameAndFamily(inputStream, fontFile);

                                    // Fonts whose family or full name was not found or is blank
                                    // are neither returned nor cached.
                                    if (fontFile.getFullFontName() != null && !fontFile.getFullFontName().trim().isEmpty() && fontFile.getFontFamily() != null && !fontFile.getFontFamily().trim().isEmpty()) {
                                        fontCache.add(fontFile);
                                        FontMapper.AddFontToFontCache(fontFile);
                                    }

                                }

                            }
                        }
                    } catch (Exception ex) {
                        Log.w(getClass().getName(), String.format("Error enumerating system fonts from folder %s: %s.", fontFolderPth, ex.getMessage()));
                    }

                }
            }catch (Exception ex){
                Log.w(getClass().getName(), String.format("Error enumerating system fonts from folder %s: %s.", fontFolderPth, ex.getMessage()));
            }

        }

        return fontCache;

    }

    /**
     * Keeps the context and ids for LoadTypeface, then parses each raw resource and caches the
     * ones with both names; a resource that fails is logged and the loop moves on.
     */
    public void LoadEmbeddedFonts(Context context, int[] fonts) {
        this.context = context;
        this.fonts = fonts;

        for (int font:fonts) {
            FontFile fontFile = new FontFile();

            try (InputStream inputStream = context.getResources().openRawResource(font)) {
                // Resource names have the form package:type/entry, so the stored path is
                // type/entry, for example font/sample.
                fontFile.setPath(this.context.getResources().getResourceName(font).split(":")[1]);
                fontFile.setIsEmbedded(true);
                getTtfFontNameAndFamily(inputStream, fontFile);

                if (fontFile.getFullFontName() != null && !fontFile.getFullFontName().trim().isEmpty() && fontFile.getFontFamily() != null && !fontFile.getFontFamily().trim().isEmpty()) {
                    FontMapper.AddFontToFontCache(fontFile);
                }

            }catch (Exception ex){
                Log.w(getClass().getName(), String.format("Error loading embedded fonts %s: %s.", font, ex.getMessage()), ex);
            }

        }

    }

    /**
     * Returns an Android Typeface typed as Object, styled from the font's bold and italic flags.
     */
    public Object LoadTypeface(FontFile fontfile) {
        Typeface typeface;
        String path = fontfile.getPath();
        int font = 0;

        // Picks the resource id whose type/entry name equals the stored path, starting from the
        // first id, so an embedded font with no matching name loads the first registered resource.
        if (this.fonts != null && this.fonts.length != 0) {
            font = this.fonts[0];

            for (int f:this.fonts){
                String fontName = context.getResources().getResourceName(f).split(":")[1];

                if (fontName.equals(path)){
                    font = f;
                }

            }

        }

        if (path.startsWith("/")){
            path = path.substring(1);
        }

        // Embedded fonts load from resources only when ids were registered; otherwise, and for
        // every system font, the stored path is read as a file.
        if (fontfile.isEmbedded() && font != 0){
            typeface = ResourcesCompat.getFont(context, font);
        }else {
            typeface = Typeface.createFromFile(fontfile.getPath());
        }

        // Both flags give bold italic, one flag gives that style, and neither gives normal; a new
        // typeface is derived only when the loaded one's style differs.
        if (fontfile.getSupportsBold() && fontfile.getSupportsItalic()) {
            if (typeface.getStyle() != Typeface.BOLD_ITALIC) {
                typeface = Typeface.create(typeface, Typeface.BOLD_ITALIC);
            }

        }else if (fontfile.getSupportsBold()) {
            if (typeface.getStyle() != Typeface.BOLD) {
                typeface = Typeface.create(typeface, Typeface.BOLD);
            }

        }else if (fontfile.getSupportsItalic()) {
            if (typeface.getStyle() != Typeface.ITALIC) {
                typeface = Typeface.create(typeface, Typeface.ITALIC);
            }

        }else {
            if (typeface.getStyle() != Typeface.NORMAL) {
                typeface = Typeface.create(typeface, Typeface.NORMAL);
            }

        }

        return typeface;
    }

    /**
     * Handles only embedded fonts: the asset Fonts/ plus the stored path is opened, then loaded as
     * a typeface whose bold and italic state is copied into the flags. Needs the context set by
     * LoadEmbeddedFonts; if the asset cannot be opened, the message is printed and nothing is
     * changed.
     */
    public void HydrateFontFileFromPath(FontFile fontFile) {
        String embdFontDir = "Fonts/";
        String embdAssetDir = "Fonts/";
        String fontFamily = "";
        String fullFontName = "";

        if (fontFile.isEmbedded()){

            try (InputStream inputStream = context.getAssets().open(String.format(embdAssetDir + fontFile.getPath()))){
                fontFile.setFontFamily(fontFamily);
                fontFile.setFullFontName(fullFontName);

                Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format(embdFontDir + fontFile.getPath()));
                fontFile.setSupportsBold(typeface.isBold());
                fontFile.setSupportsItalic(typeface.isItalic());

            }catch (IOException ex){
                System.out.println(ex.getMessage());
            }
        }

    }

    /**
     * Looks for an exact cached match, then a loose cached match, then a mapped replacement, and
     * returns null when none applies.
     */
    public FontFile GetSubstituteFont(FontFile fontFile) {
        return FontMapper.GetCachedOrMappedFont(fontFile, false);
    }

    /**
     * Fills in family and full name from the font's naming table. It leaves them unset, and
     * reports no error, when the header version is not one of the three accepted values or when no
     * such strings are found.
     */
    public void getTtfFontNameAndFamily(InputStream inputStream, FontFile fontFile) {

        try{
            currentPos = 0;
            m_file = inputStream;
            byte[] array;
            int numEntries = 0;

            int ver = readDword();

            if (ver != 0x74727565 && ver != 65536 && ver != 0x4f54544f) {
                return;
            }

            // Table count; the three header words after it are read only to move past them.
            numEntries = readWord();

            readWord();
            readWord();
            readWord();

            // Each directory record is four dwords: tag, checksum, offset from the file start, and
            // length.
            for (int i = 0; i < numEntries; i++) {
                int tag = readDword();
                int checkSum = readDword();
                int offset = readDword();
                int length = readDword();

                if (tag == 0x6E616D65) {
                    array = new byte[length];

                    // The directory has been read up to currentPos, so skipping the difference
                    // lands on the start of the table.
                    seek(offset, currentPos);
                    read(array);

                    // Table header: the count of name records is at byte 2 and the start of string
                    // storage at byte 4; records begin at byte 6 and take 12 bytes each.
                    int count = getWord(array, 2);
                    int stringOffset = getWord(array, 4);

                    for (int j=0;j<count;j++) {
                        // For record j = 2, the platform id is at byte 30, the name id at 36, the
                        // string length at 38 and its offset into storage at 40.
                        int platID = getWord(array, 12*j+6);
                        int nameID = getWord(array, 12*j+12);

                        if (nameID == 1) {
                            int len = getWord(array, 12*j+14);
                            int off = getWord(array, 12 * j + 16);
                            // A string is used only if it ends before the table length, so a
                            // string ending exactly at the table end is skipped.
                            if ((off+stringOffset >= 0) && (off+stringOffset+len < length)) {
                                String ansiFontFamily = null;
                                // Platform 1 strings are decoded with the default charset; all
                                // others are read as UTF-16 big-endian.
                                if (platID == 1)
                                    ansiFontFamily = new String(array, off+stringOffset, len);
                                else
                                {
                                    byte[] ansiString = Arrays.copyOfRange(array, off + stringOffset, off + stringOffset + len);
                                    ansiFontFamily = new String(ansiString, StandardCharsets.UTF_16BE);
                                }

                                fontFile.setFontFamily(ansiFontFamily);
                            }
                        }
                        else if (nameID == 4) {
                            int len = getWord(array, 12*j+14);
                            int off = getWord(array, 12 * j + 16);
                            if ((off+stringOffset >= 0) && (off+stringOffset+len < length)){
                                fontFile.setFullFontName(new String(array, off+stringOffset, len));
                            }
                        }

                        // Once both names are set, the stream is closed and the parse returns, so
                        // later records cannot overwrite them.
                        if (fontFile.getFontFamily() == null || fontFile.getFullFontName() == null) {
                            continue;
                        }

                        else {
                            m_file.close();
                            return;
                        }

                    }

                }

            }

            m_file.close();
        }catch (IOException ex){

            try {
                m_file.close();
            }catch (IOException e){
                ex.getMessage();
            }

        }catch (Exception e){

            try {
                m_file.close();
            }catch (IOException ex){
                ex.getMessage();
            }

        }

    }

}
