package com.garderio.printengine.udf;

/** Defines constants used in object dynamic property collection. */
public final class DynamicPropertyConstants {
    /** Used to mark a text entity as a place holder. */
    public static final String Placeholder = "Placeholder";

    /**
     * Used to mark a text entity or picture as a RuleProviderID entity.
     */
    public static final String TEMPLATE_PROMPT = "TEMPLATE_PROMPT";

    /** Used to holder value for user entry prompt sort sequence. */
    public static final String TEMPLATE_PROMPT_ORDER = "TEMPLATE_PROMPT_ORDER";

    /**
     * Used to reserve a RuleProviderID entity as primary user prompt.
     */
    public static final String IS_TEMPLATE_PRIMARY_PROMPT = "IS_TEMPLATE_PRIMARY_PROMPT";

    /**
     * Used to indicate that a RuleProviderID entity has a picklist.
     */
    public static final String HAS_PICKLIST = "HAS_PICKLIST";

    /* Image dimension preserving flag */
    public static final String MAINTAIN_ASPECT_RATIO_IMAGE_FLAG = "MAINTAIN_ASPECT_RATIO_IMAGE";

    /**
     * Used to store the image path on an image entity.
     */
    public static final String ImagePath = "ImagePath";

    /**
     * Used to indicate image has error status when dynamically generating cable marker images.
     */
    public static final String DynamicallyGeneratedImageHasError = "DynamicallyGeneratedImageHasError";

    /**
     * Used to indicate error category of image resource when retrieving from cable repository.
     */
    public static final String DynamicallyGeneratedImageErrorStateEnum = "DynamicallyGeneratedImageErrorStateEnum";

    /**
     * Used to indicate copied object being placed in multiple layouts
     */
    public static final String COPY_TO_ALL_LABELS = "CopyToAllLabels";

    /**
     * Used to indicate whether the value of ImagePath is the location of a prepinted image or not
     */
    public static final String IsPrePrintedImage = "IsPrePrintedImage";

    /** Preferences flag to prevent image recoloring. */
    public static final String PREVENT_RECOLORING_FLAG = "PREVENT_RECOLORING";

    /** Image entity centering flag */
    public static final String CENTER_IMAGE_FLAG = "CENTER_IMAGE";

    /**
     * Default image path (template level).
     */
    public static final String DEFAULT_IMAGE_PATH = "DEFAULT_IMAGE_PATH";

    /**
     * Property key for the locale. Lookups match on the string value, so it must stay unchanged.
     */
    public static final String LOCALE = "LOCALE";

    /* Picklist property name format. */
    public static final String PICKLIST = "PICKLIST_%s";

    /** Delimiter used when serializing lists of strings. */
    public static final char DELIMITER = '|';

    // Object Property value key
    public static final String IsReverseColorKey = "IsReverseColor";

    public static final String LayoutManagerIdKey = "LayoutManagerId";

    public static final String FixedDataSet = "FixedDataSet";

    public static final String IsAppDefaultText = "IsAppDefaultText";

    /**
     * Separates multiple keys held in one string value. It is a comma, not the pipe used by
     * DELIMITER for string lists.
     */
    public static final String KeysSeparator = ",";

    public static final String KeyLabelDependentProperties = "LabelDependentProperties";

    public static String IsFitToFrame = "IsFitToFrame";

    /** Property keys associated with vector text entity */
    public static final String TextOnCurvePoint1Key = "TextOnCurvePoint1Key";
    /**
     * The three point keys are separate entries, one per point of the curve the text follows.
     */
    public static final String TextOnCurvePoint2Key = "TextOnCurvePoint2Key";
    public static final String TextOnCurvePoint3Key = "TextOnCurvePoint3Key";
    public static final String TextOnCurveTextKey = "TextOnCurveTextKey";
    public static final String TextOnCurveFontFamilyKey = "TextOnCurveFontFamilyKey";
    public static final String TextOnCurveFontSizeKey = "TextOnCurveFontSizeKey";
    public static final String TextOnCurveTextAlignmentKey = "TextOnCurveTextAlignmentKey";
    public static final String TextOnCurveOrientationKey = "TextOnCurveOrientationKey";

    /** Property keys associated with vector text entity */
    public static final String TextArtTextKey = "TextArtTextKey";
    public static final String TextArtTypeKey = "TextArtTypeKey";
    public static final String TextArtFontFamilyKey = "TextArtFontFamilyKey";
    /**
     * The key string is spelled exactly as the constant name. Correcting the spelling of the value
     * would stop it matching entries already stored under it.
     */
    public static final String RoundeRectangleCornderRadiusKey = "RoundeRectangleCornderRadiusKey";
    public static final String USE_CURRENT_DATA_TABLE = "UseCurrentDataTable";
    public static final String MirrorLinksToEntitiesKey = "MirrorLinksToEntities";
    public static final String DynamicGraphicSharedLocation = "DynamicGraphicSharedLocation";

    //Property Keys for Line Mode
    public static final String IsZoneContainerFixedSize = "IsZoneContainerFixedSizeKey";
    /**
     * The key string carries a "Key" suffix that the constant name lacks
     * (IsZoneContainerFixedSize). The string value, not the constant name, is what gets matched.
     */
    public static final String RenderedWidthInLinemodeKey = "RenderedWidthInLinemodeKey";
    public static final String OriginalFontSizeForLinemodeAutosizeFontKey = "OriginalFontSizeForLinemodeAutosizeFontKey";
    public static final String AcrossZonesObjectCopyIdKey = "AcrossZonesObjectCopyIdKey";
    /**
     * Constant and value differ: ObjectCopySetIdKey maps to "ObjectCopiedSetIdKey". Keep the value
     * as is.
     */
    public static final String ObjectCopySetIdKey = "ObjectCopiedSetIdKey";
    /**
     * These two keys have no "Key" suffix in either the constant name or the value, unlike most of
     * their neighbours.
     */
    public static final String ObjectCopyLayoutType = "ObjectCopyLayoutType";
    public static final String ObjectCopyStepNumber = "ObjectCopyStepNumber";
    /**
     * Constant name and value differ only by the "Key" suffix.
     */
    public static final String FixedLineCountKey = "FixedLineCount";
    public static final String QRErrorCorrectionKey = "QRErrorCorrection";
}
