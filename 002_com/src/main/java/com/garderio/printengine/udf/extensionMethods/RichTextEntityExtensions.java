/*
 * Sizes one text line that sits inside a zone container. SetRichTextBoundsForZoneContainer checks
 * the parent, then either shrinks the font through AutofitTextFontForLinemode for auto-fit lines
 * or measures the text unwrapped. It copies the renderer's measured size, converted from dots to
 * inches, into the entity's height, width and rendered line-mode width. The container's fixed-size
 * flag decides whether the line width is widened to the container's rotated width. The autofit
 * step sums the heights of all sibling lines, so those heights should be current before it runs.
 */
package com.garderio.printengine.udf.extensionMethods;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.renderers.AutoFit.AutoFitEngine;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;

import java.util.stream.Collectors;

/**
* This class contains helper methods for interacting with a RichTextEntity
*/
public class RichTextEntityExtensions
{
    /**
     * Sets the RenderedWidthInLinemode, Height and Width of a RichTextEntity whose parent is a ZoneContainerEntity.
     * @param richTextEntity    The RichTextEntity
     */
    public static void SetRichTextBoundsForZoneContainer(RichTextEntity richTextEntity)
    {
        if (richTextEntity == null) throw new IllegalArgumentException("nameof(richTextEntity) cannot be null");

        // The parent must be a zone container because its rotated bounds drive the widths below; a
        // missing or other parent throws.
        if (richTextEntity.getParent() == null || !(richTextEntity.getParent() instanceof ZoneContainerEntity))
        {
            throw new IllegalArgumentException("Text entity does not have a parent zone container.");
        }

        var zoneContainer = (ZoneContainerEntity)richTextEntity.getParent();

        // Auto-fit lines change their bounds only when fitting changed the font size of the first
        // run of the first paragraph, so the entity needs at least one paragraph holding one run.
        if (richTextEntity.isAutoFit())
        {
            // original font size
            double fontSize = richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize();

            // Empty text is not fitted, so the font size stays the same and the check below
            // returns early.
            if (!"".equals(richTextEntity.getValue().getText()))
            {
                AutofitTextFontForLinemode(richTextEntity);
            }

            // An unchanged font size means the current bounds still apply, so nothing is
            // re-measured.
            if (fontSize == richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize())
                return;

            IRenderer textRenderer = RendererFactory.GetRenderer(richTextEntity.getShapeTypeId());
            Size measuredSize = new Size(ExtensionMethods.DotsToInches(textRenderer.Measure(richTextEntity).getWidth()),
                     ExtensionMethods.DotsToInches(textRenderer.Measure(richTextEntity).getHeight()));

            // In a fixed-size container the new size is kept only while GetMaxHeight stays within
            // the rotated bounds height; for example, a max height of 1.2 in against 1.0 in bounds
            // puts the font back to the size read before fitting.
            if (zoneContainer.getIsFixedSize())
            {
                var originalContainerHeight = ZoneContainerExtension.GetMaxHeight(zoneContainer);

                var rc = ZoneContainerExtension.RotatedBoundsInInches(zoneContainer);
                if (originalContainerHeight <= rc.getHeight())
                {
                    richTextEntity.setHeight(measuredSize.getHeight());
                    richTextEntity.setRenderedWidthInLinemode(measuredSize.getWidth());
                    // The width never drops below the container width: a 0.8 in line in a 1.5 in
                    // container gets a width of 1.5 in, while the rendered width stays 0.8 in.
                    richTextEntity.setWidth(Math.max(measuredSize.getWidth(), ZoneContainerExtension.RotatedBoundsInInches(zoneContainer).getWidth()));
                }
                else
                {
                    richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().setSize(fontSize);
                }
            }
            else
            {
                richTextEntity.setHeight(measuredSize.getHeight());
                richTextEntity.setRenderedWidthInLinemode(measuredSize.getWidth());
                richTextEntity.setWidth(measuredSize.getWidth());
            }
        }
        else
        {
            // Wrapping is off only while measuring, so the renderer reports the single-line
            // extent; it is switched back on at the end.
            richTextEntity.setWrapedText(false);
            IRenderer textRenderer = RendererFactory.GetRenderer(richTextEntity.getShapeTypeId());
            textRenderer.Measure(richTextEntity);
            var measuredSize = new Size(ExtensionMethods.DotsToInches(textRenderer.Measure(richTextEntity).getWidth()),
                    ExtensionMethods.DotsToInches(textRenderer.Measure(richTextEntity).getHeight()));

            richTextEntity.setRenderedWidthInLinemode(measuredSize.getWidth());
            richTextEntity.setHeight(measuredSize.getHeight());

            if (zoneContainer.getIsFixedSize())
            {
                richTextEntity.setWidth(Math.max(measuredSize.getWidth(), ZoneContainerExtension.RotatedBoundsInInches(zoneContainer).getWidth()));
            }
            else
            {
                richTextEntity.setWidth(measuredSize.getWidth());
            }

            richTextEntity.setWrapedText(true);
        }
    }

    /**
     * Shrinks the font of one auto-fit line so that it fits the container width less 0.02 in and
     * the height still free in the container.
     */
    private static void AutofitTextFontForLinemode(RichTextEntity richTextEntity)
    {
        if (richTextEntity == null) throw new IllegalArgumentException("nameof(richTextEntity) cannot be null");
        if (!(richTextEntity.getParent() instanceof ZoneContainerEntity)) throw new IllegalArgumentException("Text entity does not have a parent zone container.");
        if (!richTextEntity.isAutoFit()) return;

        var rect = new Rect(richTextEntity.getPosition(), new Size(richTextEntity.getWidth(), richTextEntity.getHeight()));
        var autofitROICanSizeFixedLinemode = ((ZoneContainerEntity)richTextEntity.getParent()).getIsFixedSize();

        // keep a small margin to the container width
        rect.setWidth(ZoneContainerExtension.RotatedBoundsInInches((ZoneContainerEntity)richTextEntity.getParent()).getWidth() - 0.02);

        // Fixed-size containers let the line grow to twice its current height, others to only 1%
        // more, before the free-height cap below is applied.
        if (autofitROICanSizeFixedLinemode)
        {
            rect.setHeight(rect.getHeight() * 2);
        }
        else
        {
            rect.setHeight(rect.getHeight() * 1.01);
        }

        double totalHeight = 0;
        var richTextEntities = ((ZoneContainerEntity)richTextEntity.getParent()).getLabelEntities().stream().filter(e -> e instanceof RichTextEntity).map(t -> (RichTextEntity) t).collect(Collectors.toList());

        for (var t : richTextEntities)
        {
            var entityValueBinder = t;
            totalHeight += entityValueBinder.getHeight();
        }

        // The free height is the container's rotated height minus the heights of all text lines,
        // this one included; a 2.0 in container holding 1.6 in of lines leaves 0.4 in, so a 0.3 in
        // line in a fixed container, which would otherwise allow 0.6 in, is capped at 0.4 in.
        double heightRemaining = ZoneContainerExtension.RotatedBoundsInInches((ZoneContainerEntity)richTextEntity.getParent()).getHeight() - totalHeight;

        // With no free height left, the font is left unchanged.
        if (heightRemaining > 0)
        {
            rect.setHeight(Math.min(rect.getHeight(), heightRemaining));
            var service = AutoFitEngine.getInstance();
            // bounds in pixels at 96 pixels per inch
            service.SingleLineAutoFitTextToBounds(richTextEntity, richTextEntity.getValue(), new Size(rect.getWidth() * 96.0, rect.getHeight() * 96.0), true, false);

            // In fixed-size containers the fitted font may not exceed the stored line-mode
            // original size when one is recorded; a fit to 14 pt with 12 pt stored resets the size
            // to 12 pt.
            if (richTextEntity.getOriginalFontSizeForLinemodeAutosizeFont() > 0 &&
                    autofitROICanSizeFixedLinemode &&
                    richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize() > richTextEntity.getOriginalFontSizeForLinemodeAutosizeFont())
            {
                richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().setSize(richTextEntity.getOriginalFontSizeForLinemodeAutosizeFont());
            }
        }
    }
}
