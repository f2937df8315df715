/*
 * Keeps the shared font registry: a list of known fonts and a map from requested fonts to
 * replacement fonts. Fonts enter the list through AddFontToFontCache, which drops exact
 * duplicates, and one of them can be flagged as the default. Lookups compare fonts with
 * MatchesFontFile, first on all fields against the list, then loosely on full name or family
 * against the list, and then against the map keys. All state is static and shared by every caller.
 */
package com.garderio.printengine.fonts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class FontMapper {

    public static final Collection<FontFile> FontCache = new ArrayList<>();

    /**
     * FontFile defines no equals or hashCode, so keys compare by identity; lookups therefore scan
     * keySet with MatchesFontFile instead of calling get with a fresh sample.
     */
    public static final Map<FontFile, FontFile> FontMap = new HashMap<>();

    /**
     * Returns the first font flagged as default, otherwise the first cached font, or null when the
     * cache is empty.
     */
    public static FontFile getDefaultFont() {
        if (FontCache.stream().anyMatch(font -> font.isDefault())) {
            return FontCache.stream().filter(font -> font.isDefault()).findFirst().get();

        } else {
            if (FontCache.size() == 0) {
                return null;
            }

        }

        return FontCache.stream().findFirst().get();
    }

    /**
     * Flags are set on the cached instance that matches the argument on all fields, not on the
     * argument itself; an uncached font leaves every flag unchanged.
     */
    public static void setDefaultFont(FontFile fontFile) {
        if (fontFile == null) {
            return;
        }

        FontFile cachedFontFile = FontMapper.GetCachedFont(fontFile, true);

        if (cachedFontFile != null) {

            for (FontFile fntFile : FontMapper.FontCache) {
                fntFile.setIsDefault(false);
            }

            cachedFontFile.setIsDefault(true);
        }
        
    }

    public static void AddFontToFontCache(FontFile fontFile) {

        if (FontMapper.GetCachedFont(fontFile, true) == null) {
            FontMapper.FontCache.add(fontFile);
        }

    }

    public static void AddOrReplaceFontMapping(FontFile sampleFont, FontFile replacementFont) {
        FontMapper.AddOrReplaceFontMapping(sampleFont, replacementFont, true);
    }

    public static void AddOrReplaceFontMapping(FontFile sampleFont, FontFile replacementFont, boolean reportExceptions) {
        boolean doAdd = true;

        // An uncached replacement is swapped for the default font, which is null when the cache is
        // empty.
        if (FontMapper.GetCachedFont(replacementFont, true) == null) {

            if (reportExceptions) {

                try {
                    throw new NoReplacementFontException("The replacement font was not found in the font cache.");
                }catch (NoReplacementFontException ex) {
                    System.out.println(ex.getMessage());
                }

            }

            replacementFont = getDefaultFont();
        }

        FontFile localSample1 = FontCache.stream().filter(font -> font.MatchesFontFile(sampleFont, true)).findFirst().orElse(null);
        FontFile localSample2 = FontMap.keySet().stream().filter(font -> font.MatchesFontFile(sampleFont, true)).findFirst().orElse(null);

        // A sample that matches a cached font never gets a mapping. Any existing mapping for it is
        // removed, so a new replacement takes its place.
        if (localSample2 == null) {

            if (localSample1 != null) {
                doAdd = false;
            }

        }else {

            FontMap.remove(localSample2);
            if (localSample1 != null) {
                doAdd = false;
            }

        }

        if (doAdd) {
            FontMap.put(sampleFont, replacementFont);
        }

    }

    public static FontFile GetCachedFont(FontFile sampleFont, boolean matchAllFields) {
        return FontCache.stream().filter(a -> a.MatchesFontFile(sampleFont, matchAllFields)).findFirst().orElse(null);
    }

    /**
     * Example: a sample whose family matches a cached font but whose full name and style differ
     * misses the exact pass and is returned by the loose cache pass. If nothing cached matches
     * even loosely, a mapping key sharing its full name or family yields that key's replacement.
     */
    public static FontFile GetCachedOrMappedFont(FontFile sampleFont, boolean hitCacheOnly) {
        FontFile returnValue = FontMapper.GetCachedFont(sampleFont, true);

        if (returnValue == null) {

            Optional<FontFile> font1 = FontMapper.FontCache.stream().filter(a -> a.MatchesFontFile(sampleFont, true)).findFirst();

            if (font1.isPresent()) {
                returnValue = font1.get();
            }

        }

        if (!hitCacheOnly && returnValue == null) {
            returnValue = FontMapper.GetCachedFont(sampleFont, false);

            if (returnValue == null) {
                Optional<FontFile> returnValueRef = FontMapper.FontMap.keySet().stream().filter(a -> a.MatchesFontFile(sampleFont, false)).findFirst();

                if (returnValueRef.isPresent()) {
                    returnValue = FontMapper.FontMap.get(returnValueRef.get());
                }

            }

        }

        return returnValue;
    }

    public static boolean IsSupportedFontFile(String fontPath) {
        boolean supported = false;

        return supported;
    }

}
