/*
 * Bundles the default line and rich-text property sets, built for a given scale, and applies both
 * to an entity in one call. The rich-text defaults start left-aligned. apply runs the line
 * properties first and the rich-text properties second, and each set decides whether the entity
 * concerns it, as LineProperties does by ignoring anything that is not a LineEntity.
 */
package com.garderio.printengine.udf.labelproperties;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.enumerations.HorizontalAlignment;

import java.util.ArrayList;
import java.util.List;

public class DefaultProperties {
    private final LineProperties lineProperties;
    private final RichTextProperties richTextProperties;
    private final List<IEntityProperties> appliableProperties;

    public DefaultProperties(double scale) {
        this.lineProperties = new LineProperties();
        var richTextProperties = new RichTextProperties(scale);
        this.richTextProperties = richTextProperties;
        richTextProperties.setHorizontalAlignment(HorizontalAlignment.Left);
        appliableProperties = new ArrayList<IEntityProperties>();
        appliableProperties.add(lineProperties);
        appliableProperties.add(richTextProperties);
    }

    public LineProperties getLineProperties() {
        return lineProperties;
    }
    public RichTextProperties getRichTextProperties() {
        return richTextProperties;
    }

    public void apply(EntityBase entity){
        for(var properties : appliableProperties){
            properties.applyTo(entity);
        }
    }
}
