/*
 * Chooses a renderer for an entity by comparing its type id with a fixed set of ids. A new
 * renderer instance is created on each call, and an unmatched id gets a plain DirectBaseRenderer.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.udf.entities.EntityBase;

import java.util.UUID;

/**
 * Renders entities in Direct API calls.
 *
 */
public class DirectRenderersFactory
{
    /**
     * Returns the entity renderer for the specified entity.
     *
     * @param labelEntity the specified entity to be rendered
     * @return the entity renderer
     */
    public static IDirectLabelObjectRenderer GetRenderer(EntityBase labelEntity)
    {
        // A null entity throws NullPointerException here; UUID equality compares the parsed value,
        // so letter case in the id strings does not matter.
        UUID label_typeid = labelEntity.getTypeId();

        if (label_typeid.equals(UUID.fromString("CFBE4EB0-037B-11DE-8C30-0800200C9A66")))
        {
            return new DirectRichTextRenderer();
        }
        else if (label_typeid.equals(UUID.fromString("2B0AA1D3-9929-4dca-8D3D-278440B6CAD6")))
        {
            return new DirectRectangleRenderer();
        }
        else if (label_typeid.equals(UUID.fromString("013E87E5-604E-4e45-A7A4-F12DCC08DCA3")))
        {
            return new DirectLineRenderer();
        }
        else if (label_typeid.equals(UUID.fromString("3ED3AD31-8011-4d20-B127-51BC56A0BED3")))
        {
            return new DirectPolyPolyLineRenderer();
        }
        else if (label_typeid.equals(UUID.fromString("006A4243-C44E-47d3-86E4-690ADD99A87E")))
        {
            return new DirectImageRenderer();
        }
        else if (label_typeid.equals(UUID.fromString("43186070-E858-4A40-AFBC-25245C4823F6")))
        {
            return new DirectZoneContainerEntityRenderer();
        }

        // Fallback for every type id not listed above.
        return new DirectBaseRenderer();
    }
}
