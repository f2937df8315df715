/*
 * Draws rich text entities through the base renderer's RectangleRender, after rejecting a null
 * entity or any other type id.
 */
package com.garderio.printengine.printing;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.udf.entities.EntityBase;

import java.util.UUID;

/**
 * Draws Rich Text
 */
public class DirectRichTextRenderer extends DirectBaseRenderer {

    /**
     * The same id that DirectRenderersFactory maps to this renderer.
     */
    private UUID SupportedTypeId = UUID.fromString("CFBE4EB0-037B-11DE-8C30-0800200C9A66");

    @Override
    public void Render(EntityBase labelEntity, DirectRenderData renderData) {
        if(labelEntity == null) {
            throw new NullPointerException("LabelObject cannot be null.");
        }

        if(!labelEntity.getTypeId().toString().equals(SupportedTypeId.toString())) {
            throw new SdkApiException("LabelObject type id is not supported.");
        }

        // Uses the same drawing path as DirectRectangleRenderer.
        RectangleRender(labelEntity, renderData);
    }
}
