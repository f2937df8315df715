/*
 * Reads and writes template settings stored as named dynamic properties on UDF entities:
 * placeholder state, template prompt and its order, pick lists, default image path, and the image
 * centering and aspect-ratio flags. Each getter checks that the key exists with the matching type
 * before reading, and otherwise falls back to false, an empty string or null. Pick lists span
 * several keys that must stay in step: LOCALE lists the locale names, each locale has its own
 * PICKLIST_ key, and HAS_PICKLIST controls whether getPickList reads any of them.
 */
package com.garderio.printengine.udf;

import android.text.TextUtils;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class TemplateObjectHelper {
    /**
     * Property key whose string value is the '|'-joined list of pick-list locale names, for
     * example "en|fr".
     */
    public static final String LOCALE = "LOCALE";
    public static final String CENTER_IMAGE_FLAG = "CENTER_IMAGE";

    /**
     * Get Centering image flag
     *
     * @param entity Each element
     * @return true/false
     */
    public static boolean GetCenterImageFlag(EntityWithDynamicProperties entity) {

        boolean selected = false;
        if (entity.containsBooleanPropertyKey(CENTER_IMAGE_FLAG)) {
            selected = entity.getBoolProperty(CENTER_IMAGE_FLAG);
        }
        return selected;
    }

    public static boolean isTemplateText(EntityWithDynamicProperties entity) {
        return entity.containsStringPropertyKey("TEMPLATE_PROMPT");
    }


    public static boolean isStatic(EntityBase entity) {
        // An entity is static if any one of three conditions holds: it cannot be selected, it is
        // locked, or it cannot be printed.
        return !entity.canSelect() || entity.isLocked() || !entity.canPrint();
    }

    public static boolean isStaticPlaceholder(EntityWithDynamicProperties entity) {
        // True only when the Placeholder flag is present and set to false. An entity without the
        // flag is neither a placeholder nor a static placeholder, so this is not the negation of
        // isPlaceholder.
        return entity != null && entity.containsBooleanPropertyKey("Placeholder") && !entity.getBoolProperty("Placeholder");
    }

    public static boolean isPlaceholder(EntityWithDynamicProperties entity) {
        if (entity != null && entity.containsBooleanPropertyKey("Placeholder")) {

            return entity.getBoolProperty("Placeholder");

        }

        return false;
    }

    public static void setIsPlaceholder(EntityWithDynamicProperties entity, boolean isPlaceholder) {
        entity.setProperty("Placeholder", isPlaceholder);
    }

    public static String getTemplatePrompt(EntityWithDynamicProperties entity) {
        if (entity.containsStringPropertyKey("TEMPLATE_PROMPT")) {
            return entity.getStringProperty("TEMPLATE_PROMPT");
        }
        return "";

    }

    /**
     * Stores the prompt and also rebuilds the hint text as one centered paragraph holding one
     * italic run of the prompt, in a default UdfFont whose size comes from the entity's current
     * value font. The entity must be a RichTextEntity, or the cast throws ClassCastException.
     */
    public static void setTemplatePrompt(EntityWithDynamicProperties entity, String templatePrompt) {
        entity.setProperty("TEMPLATE_PROMPT", templatePrompt);
        RichTextEntity richTextEntity = (RichTextEntity) entity;
        RichTextDocument document = new RichTextDocument();

        RichTextParagraph paragraph = new RichTextParagraph();
        paragraph.setTextAlignment(TextAlignment.Center);
        document.getParagraphs().add(paragraph);
        RichTextRun run = new RichTextRun();
        UdfFont font = new UdfFont();
        font.setItalic(true);
        run.setFont(font);

        run.getFont().setSize(richTextEntity.getValue().getFont().getSize());
        run.setText(templatePrompt);
        // The last paragraph is the single one added above.
        document.getParagraphs().get(document.getParagraphs().size() - 1).getRuns().add(run);
        richTextEntity.setHintText(document);

    }

    public static boolean getHasPickList(EntityWithDynamicProperties entity) {

        boolean hasPickList = false;
        if (entity.containsBooleanPropertyKey("HAS_PICKLIST")) {
            hasPickList = entity.getBoolProperty("HAS_PICKLIST");

        }
        return hasPickList;
    }

    public static void setHasPickList(EntityWithDynamicProperties entity, boolean hasPickList) {

        entity.setProperty("HAS_PICKLIST", hasPickList);
    }

    /**
     * Returns null when the entity is null or has no integer TEMPLATE_PROMPT_ORDER property. An
     * entity that is not an EntityWithDynamicProperties makes the cast throw.
     */
    public static Integer getTemplatePromptOrder(EntityBase entity){
        Integer value = null;
        EntityWithDynamicProperties entityWithDynamicProperties = (EntityWithDynamicProperties) entity;

        if (entityWithDynamicProperties == null) {
            return value;
        }

        if (entityWithDynamicProperties.containsIntPropertyKey("TEMPLATE_PROMPT_ORDER")) {
            return  (entityWithDynamicProperties.getIntProperty("TEMPLATE_PROMPT_ORDER"));

        }

        return value;
    }

    /**
     * Returns an empty map unless HAS_PICKLIST is true. Example: LOCALE "en|fr" with PICKLIST_en
     * "Red|Blue" gives en -> [Red, Blue], plus an fr entry read from PICKLIST_fr.
     */
    public static Map<String, List<String>> getPickList(EntityWithDynamicProperties entity) {
        Map<String, List<String>> picklists = new HashMap<String, List<String>>();
        if (getHasPickList(entity)) {


            Pattern findStr = Pattern.compile(Pattern.quote(Character.toString('|')));

            // The quoted pattern splits on a literal '|' rather than on regex alternation.
            // String.split drops trailing empty pieces, so "a|b|" yields [a, b].
            String[] locales = entity.getStringProperty(LOCALE).split(findStr.toString());
            for (String locale : locales) {
                // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from
                // the returned lists.
                List<String> pickList = Arrays.asList(entity.getStringProperty("PICKLIST_" + locale).split(findStr.toString()));
                picklists.put(locale, pickList);
            }

        }

        return picklists;
    }

    /**
     * A null or empty map clears LOCALE, every PICKLIST_ key it names, and HAS_PICKLIST. Any other
     * map writes LOCALE and one PICKLIST_ key per locale but leaves HAS_PICKLIST alone, so
     * getPickList returns the lists only after setHasPickList(true).
     */
    public static void setPickList(EntityWithDynamicProperties entity, Map<String, List<String>> pickList) {
        if (pickList == null || pickList.size() == 0) {
            if (getHasPickList(entity)) {
                if (entity.containsStringPropertyKey(LOCALE)) {
                    Pattern findStr = Pattern.compile(Pattern.quote(Character.toString('|')));
                    String[] locales = entity.getStringProperty(LOCALE).split(findStr.toString());
                    for (String locale : locales) {
                        entity.removeStringProperty("PICKLIST_" + locale);
                    }
                }
                entity.setProperty("HAS_PICKLIST", false);
                if (entity.containsStringPropertyKey(LOCALE)) {
                    entity.removeStringProperty(LOCALE);
                }


            }

            return;
        }
        // Locale names and list entries must not contain '|', or getPickList splits them into
        // extra pieces when it reads them back.
        entity.setProperty(LOCALE, TextUtils.join(Character.toString('|'), pickList.keySet()));
        for (String locale : pickList.keySet()) {
            entity.setProperty("PICKLIST_" + locale, TextUtils.join(Character.toString('|'), pickList.get(locale)));

        }

    }

    /**
     * Returns an empty string when no path is stored.
     */
    public static String getDefaultImagePath(EntityWithDynamicProperties entity) {
        String value = "";
        if (entity.containsStringPropertyKey("DEFAULT_IMAGE_PATH")) {
            value = entity.getStringProperty("DEFAULT_IMAGE_PATH");

        }
        return value;

    }

    public static void setDefaultImagePath(EntityWithDynamicProperties entity, String path) {
        entity.setProperty("DEFAULT_IMAGE_PATH", path);

    }

    public static void setCenterImageFlag(EntityWithDynamicProperties entity, boolean value) {
        entity.setProperty(CENTER_IMAGE_FLAG, value);
    }


    public static void setMainRatioImageFlag(EntityWithDynamicProperties entity, boolean value) {
        entity.setProperty("MAINTAIN_ASPECT_RATIO_IMAGE", value);
    }

    public static boolean getMainRatioImageFlag(EntityWithDynamicProperties entity) {

        boolean value = false;
        if (entity.containsBooleanPropertyKey("MAINTAIN_ASPECT_RATIO_IMAGE")) {
            value = entity.getBoolProperty("MAINTAIN_ASPECT_RATIO_IMAGE");

        }
        return value;

    }

}
