/*
 * Renders a zone container by passing each child entity to the renderer DirectRenderersFactory
 * picks for it, but only during a cutting pass and only for children whose canCut() is true. A
 * nonzero container rotation is stored in the shared DirectRenderData as an anchor and angle while
 * the children render, then reset to zero. The type id is checked before the cast, so other entity
 * types raise SdkApiException.
 */
package com.garderio.printengine.printing;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.util.UUID;

///<summary>
/// Renderer for rendering a ZoneContainerEntity in Direct mode.
///</summary>
public class DirectZoneContainerEntityRenderer implements IDirectLabelObjectRenderer
{
    /**
     * Render accepts an entity only when its type id matches this value.
     */
    private UUID SupportedTypeId = UUID.fromString("43186070-E858-4A40-AFBC-25245C4823F6");

    // helper

    private void RenderZoneContainerEntityElement(EntityBase element, DirectRenderData renderData)
    {
        DirectRenderersFactory.GetRenderer(element).Render(element, renderData);
    }


    ///<param name="labelObject">labelObject to render. Will throw exception if type not supported.</param>
    ///<param name="renderData">Export renderData.</param>
    ///<exception cref="SdkApiException">Thrown if the type of the labelObject cannot be rendered by this object.</exception>
    @Override
    public void Render(EntityBase labelObject, DirectRenderData renderData)
    {
        if (labelObject == null)
        {
            throw new NullPointerException("LabelObject cannot be null.");
        }

        if (!labelObject.getTypeId().toString().equals(SupportedTypeId.toString()))
        {
            throw new SdkApiException("LabelObject type id is not supported.");
        }

        ZoneContainerEntity containerLabelObject = (ZoneContainerEntity)labelObject;

        if (containerLabelObject.getRotation() != 0.0)
        {
            // The anchor is the container centre in device units plus the render origin, e.g. x
            // 10, width 20, xUPI 2 and Location x 5 give (20/2+10)*2+5 = 45.
            renderData.groupEntityRotationAnchor = new Point((float)(containerLabelObject.getWidth() / 2.0 + containerLabelObject.getPosition().getX()) * renderData.xUPI + renderData.Location.getX(),
                                                             (float)(containerLabelObject.getHeight() / 2.0 + containerLabelObject.getPosition().getY()) * renderData.yUPI + renderData.Location.getY());
            renderData.groupEntityRotationAngle = containerLabelObject.getRotation();
        }

        // Only cuttable elements are rendered, and only while cutting
        for (EntityBase labelObjectToRender : containerLabelObject.getLabelEntities())
        {
            if (!renderData.bCutting || !labelObjectToRender.canCut())
            {
                continue;
            }

            RenderZoneContainerEntityElement(labelObjectToRender, renderData);
        }

        // Reset only when set above, so a zero-rotation container leaves an outer anchor
        // untouched.
        if (containerLabelObject.getRotation() != 0.0)
        {
            renderData.groupEntityRotationAnchor = new Point(0.0, 0.0);
            renderData.groupEntityRotationAngle = 0.0;
        }

    }
}
