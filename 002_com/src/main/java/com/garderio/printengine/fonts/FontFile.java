/*
 * Holds what is known about one font file: where it lives, its family and full name, and whether
 * it is bold, italic, embedded, the default or visible. Each setter assigns only when the value
 * differs, comparing strings by reference.
 */
package com.garderio.printengine.fonts;

public class FontFile {

    private boolean isDefault;
    private boolean isEmbedded;
    /**
     * System fonts store an absolute file path; embedded resource fonts store the part of the
     * resource name after the colon.
     */
    private String path;
    private String fontFamily;
    private String fullFontName;
    /**
     * LoadTypeface uses the two style flags to choose which style to derive from the loaded
     * typeface.
     */
    private boolean supportsBold;
    private boolean supportsItalic;
    private boolean isVisible = true;

    public boolean isDefault() {
        return this.isDefault;
    }

    public void setIsDefault(boolean value) {
        if (this.isDefault != value) {
            this.isDefault = value;
        }

    }

    public boolean isEmbedded() {
        return this.isEmbedded;
    }

    public void setIsEmbedded(boolean value) {
        if (this.isEmbedded != value) {
            this.isEmbedded = value;
        }

    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String value) {
        if (this.path != value) {
            this.path = value;
        }

    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    public void setFontFamily(String value) {
        if (this.fontFamily != value) {
            this.fontFamily = value;
        }

    }

    public String getFullFontName() {
        return this.fullFontName;
    }

    public void setFullFontName(String value) {
        if (this.fullFontName != value) {
            this.fullFontName = value;
        }

    }

    public boolean getSupportsBold() {
        return this.supportsBold;
    }

    public void setSupportsBold(boolean value) {
        if (this.supportsBold != value) {
            this.supportsBold = value;
        }

    }

    public boolean getSupportsItalic() {
        return this.supportsItalic;
    }

    public void setSupportsItalic(boolean value) {
        if (this.supportsItalic != value) {
            this.supportsItalic = value;
        }

    }

    public boolean isVisible() {
        return this.isVisible;
    }

    public void isVisible(boolean value) {
        if (this.isVisible != value) {
            this.isVisible = value;
        }

    }

    /**
     * With allFields, full name and family must match ignoring case and both style flags must be
     * equal; otherwise a match on full name or on family is enough. The sample's full name must be
     * non-null, and so must its family whenever that comparison is reached, or a
     * NullPointerException is thrown.
     */
    public boolean MatchesFontFile(FontFile sourceFont, boolean allFields) {
        if (allFields) {
            return sourceFont.getFullFontName().equalsIgnoreCase(this.getFullFontName()) && sourceFont.getSupportsBold() == this.getSupportsBold() &&
                    sourceFont.getSupportsItalic() == this.getSupportsItalic() && sourceFont.getFontFamily().equalsIgnoreCase(this.getFontFamily());
        } else {
            return sourceFont.getFullFontName().equalsIgnoreCase(this.getFullFontName()) || sourceFont.getFontFamily().equalsIgnoreCase(this.getFontFamily());
        }

    }

}
