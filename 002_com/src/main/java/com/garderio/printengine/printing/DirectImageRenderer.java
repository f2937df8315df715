package com.garderio.printengine.printing;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.udf.entities.EntityBase;

import java.util.UUID;

/**
 * An image is cut as its bounding rectangle.
 */
public class DirectImageRenderer extends DirectBaseRenderer {
    private UUID SupportedTypeId = UUID.fromString("006A4243-C44E-47d3-86E4-690ADD99A87E");

    /**
     * Render the image entity used for printing.
     *
     * @param labelObject The label object to render.
     * @param renderData  Various data needed for rendering.
     */
    @Override
    public void Render(EntityBase labelObject, DirectRenderData renderData) {
        if (labelObject != null) {
            // Both ids go through UUID.toString, so letter case in the literal does not affect the
            // match.
            if (labelObject.getTypeId().toString().equals(SupportedTypeId.toString())) {
                RectangleRender(labelObject, renderData);
            } else
                throw new SdkApiException("LabelObject type id is not supported.");
        } else
            throw new NullPointerException("labelEntity cannot be null.");
    }
}
