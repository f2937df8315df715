/*
 * Draws rectangle entities through the base renderer's RectangleRender, after rejecting a null
 * entity or any other type id.
 */
package com.garderio.printengine.printing;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.udf.entities.EntityBase;

import java.util.UUID;

public class DirectRectangleRenderer extends DirectBaseRenderer
{
    /**
     * Compared by string form with the entity's type id before drawing.
     */
    private final UUID SupportedTypeId = UUID.fromString("2B0AA1D3-9929-4dca-8D3D-278440B6CAD6");

    @Override
    public void Render(EntityBase labelEntity, DirectRenderData renderData)
    {
        if (labelEntity == null)
        {
            throw new NullPointerException("labelEntity cannot be null.");
        }

        if (!labelEntity.getTypeId().toString().equals(SupportedTypeId.toString()))
        {
            throw new SdkApiException("LabelObject type id is not supported.");
        }

        RectangleRender(labelEntity, renderData);
    }
}
