/*
 * Draws one label of a print region either as printed graphics or as cut paths, depending on the
 * render data's bCutting flag. Render stores the label number and the render data in fields and
 * then calls RenderLabelContent, and the private helpers read those fields, so Render must run
 * first. When the region has no label contents, the bitmap given to the constructor is scaled to
 * fit and drawn instead. Otherwise the label's entities go to RendererFactory renderers under a
 * translation for printing, or to DirectRenderersFactory renderers with a temporarily replaced
 * Location for cutting.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.PointF;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneType;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.GroupEntity;

import java.util.Optional;

class DirectLabelRenderer {
    /**
     * This image is drawn only when the region has no label contents, scaled to fit the available
     * area.
     */
    private BitmapImage bitmap;

    /**
     * Render sets this on each call to the same object it passes to RenderLabelContent, so the
     * field and the renderData parameter are interchangeable there.
     */
    private DirectRenderData RenderData;
    /**
     * This is the number looked up in the region's label contents with find.
     */
    private int LabelNumber;
    private int nPrintPageType;


    public DirectLabelRenderer(BitmapImage bitmap) {
        this.bitmap = bitmap;
    }

    private void RenderLabelContent(DirectRenderData renderData) {
        // A null or empty content list takes the bitmap path and returns, so nothing below runs.
        // When cutting, nothing is drawn at all in this case.
        if (RenderData.Region.getLabelContents() == null || RenderData.Region.getLabelContents().isEmpty()) {
            // No label content: print the bitmap scaled to fit the printable area.
            if (!RenderData.bCutting) {
                // The zone only decides whether the page size or the band bitmap size sets the
                // limits; none of its own values are read. Only the first Printable zone stops the
                // search.
                LabelZoneInfo printableArea = null;
                if (RenderData.getOptions().getLabelPartInfo() != null) {
                    for (LabelZoneInfo zone : RenderData.getOptions().getLabelPartInfo().getZones()) {
                        if (zone.getZoneType() == ZoneType.Printable) {
                            printableArea = zone;
                            break;
                        }
                    }
                }

                double maxLabelLength;
                if (printableArea != null)
                    maxLabelLength = (RenderData.fPageHeight * RenderData.yUPI);
                else
                    maxLabelLength = RenderData.rtb_PrintBand.GetBitmapWidth();

                double maxLabelWidth;
                if (printableArea != null)
                    maxLabelWidth = (RenderData.fPageWidth * RenderData.xUPI);
                else
                    maxLabelWidth = RenderData.rtb_PrintBand.GetBitmapHeight();

                double max_dest_width = maxLabelWidth;
                double max_dest_height = maxLabelLength;
                DrawingContext drawContext = renderData.DrawContext;
                // In landscape the two limits are swapped before the scale is computed.
                if (RenderData.bLandscape) {
                    max_dest_width = maxLabelLength;
                    max_dest_height = maxLabelWidth;
                }

                double rat_x = max_dest_width / (double) bitmap.PixelWidth();
                double rat_y = max_dest_height / (double) bitmap.PixelHeight();
                // Taking the smaller ratio keeps the aspect ratio and fits both limits. For
                // example, limits of 400 by 300 with an 800 by 400 bitmap give ratios of 0.5 and
                // 0.75, a zoom of 0.5 and a 400 by 200 destination at the origin.
                double zoom = Math.min(rat_x, rat_y);
                Rect destinationSize = new Rect(0, 0, (int) (((double) bitmap.PixelWidth()) * zoom),
                        (int) (((double) bitmap.PixelHeight()) * zoom));
                drawContext.DrawImage(bitmap, destinationSize, DrawMode.Print, true);
                drawContext.PrintingRenderingCompleted();
            }
            return;
        }

        // A label number with no matching content ends the call without drawing and without
        // calling PrintingRenderingCompleted.
        LabelContent labelContent = RenderData.Region.getLabelContents().find(LabelNumber);
        if(labelContent == null)
            return;

        DrawLabelBackground(renderData);

        if (!RenderData.bCutting) {
            // Bands are numbered from 1, so the first band has no offset. For example, band 2 with
            // fBandSize 1.5 gives (2-1)*1.5*96 = 144, which is subtracted from X in landscape and
            // from Y in portrait.
            double xDestBandOffset = (renderData.nCurrentBand - 1) * renderData.fBandSize * 96.0;
            double yDestBandOffset = 0.0;

            // Calculate the translation required for the drawable context to print without rotation.
            double translateX = 0.0;
            double translateY = 0.0;
            if (renderData.bLandscape) {
                // Location is divided by the units-per-inch factor and multiplied by 96, so a
                // Location of 50 with a factor of 100 gives 48. Landscape uses Location's Y for
                // the X translation and Location's X for the Y translation.
                translateX = -xDestBandOffset + ((renderData.Location.getY() / renderData.xUPI) * 96.0) + yDestBandOffset;
                translateY = ((renderData.Location.getX() / renderData.yUPI) * 96.0) + 0.0;
            } else {
                translateX = ((renderData.Location.getX() / renderData.xUPI) * 96.0) + yDestBandOffset;
                translateY = -xDestBandOffset + ((renderData.Location.getY() / renderData.yUPI) * 96.0) + 0.0;
            }

            // Pop below removes this transform after all entities are drawn, so each
            // RenderPrintEntity call draws in the translated space.
            renderData.DrawContext.PushTransform(new TranslateTransform(translateX, translateY));

            for (EntityBase labelEntity : labelContent.getLabelEntities()) {
                // A top-level group and a nested group are not passed to RenderPrintEntity
                // themselves; their children are, each only if canPrint is true. A group found at
                // the third level is handled like any other entity.
                if (labelEntity instanceof GroupEntity) {
                    GroupEntity eGrp = (GroupEntity) labelEntity;
                    for (EntityBase childEntity : eGrp.getEntityList()) {
                        if (childEntity instanceof GroupEntity) {
                            for (EntityBase innerChildEntity : ((GroupEntity) childEntity).getEntityList()) {
                                if (innerChildEntity.canPrint())
                                    RenderPrintEntity(innerChildEntity);
                            }
                        } else {
                            if (childEntity.canPrint())
                                RenderPrintEntity(childEntity);
                        }
                    }
                } else {
                    if (labelEntity.canPrint())
                        RenderPrintEntity(labelEntity);
                }
            }

            renderData.DrawContext.Pop();
            renderData.DrawContext.PrintingRenderingCompleted();
        } else {
            // For cutting, the offset comes from the cumulative cut page length in device units,
            // not from the band-based 96-per-inch offset of the print path.
            double xDestBandOffset = (renderData.fCumulativeCutPageLen * renderData.xUPI);
            double yDestBandOffset = 0.0;

            // Calculate the pixel position on the bitmap used by RichTextBox
            double imagexLocation = 0.0;
            double imageyLocation = 0.0;
            // Landscape swaps Location's axes and adds the cumulative length to X. Portrait adds
            // it to Y, scaled by yUPI instead of xUPI.
            if (renderData.bLandscape) {
                imagexLocation = xDestBandOffset + renderData.Location.getY();
                imageyLocation = yDestBandOffset + renderData.Location.getX();
            } else {
                imagexLocation = renderData.Location.getX() + yDestBandOffset;
                imageyLocation = (renderData.fCumulativeCutPageLen * renderData.yUPI) + renderData.Location.getY();
            }

            // Save values to swap back.
            PointF oldLocation = renderData.Location;
            // The cut renderers read Location from the shared render data, so it is replaced for
            // the loop and restored afterwards, and later users of the same render data see the
            // original value.
            renderData.Location = new PointF((float) imagexLocation, (float) imageyLocation);

            for (EntityBase labelEntity : labelContent.getLabelEntities()) {
                // A top-level entity that reports canCut is cut as one piece, even when it is a
                // group. For a group that does not report canCut, only its direct children that do
                // are cut, and nested groups are not descended into.
                if (labelEntity.canCut())
                    RenderCutEntity(labelEntity);
                else if (labelEntity instanceof GroupEntity) {
                    GroupEntity eGrp = (GroupEntity) labelEntity;
                    for (EntityBase childEntity : eGrp.getEntityList()) {
                        if (childEntity.canCut())
                            RenderCutEntity(childEntity);
                    }
                }
            }

            // Restore the old values to maintain state.
            renderData.Location = oldLocation;
            renderData.DrawContext.PrintingRenderingCompleted();
        }
    }

    private void RenderPrintEntity(EntityBase entityBase) {
        // When GetRenderer returns null for an entity's type id, the entity is skipped without
        // error.
        IRenderer renderer = RendererFactory.GetRenderer(entityBase.getTypeId());
        if (renderer != null) {
            IRenderOverrides renderOverrides = new RenderOverride();
            // The region's back and fore colors override the entity's colors, defaulting to white
            // and black when the region has none. Rich text uses the same fore color.
            renderOverrides.setOverrideBackColor(Optional.ofNullable(RenderData.Region.getBackColor() == null
                    ? Colors.WHITE : RenderData.Region.getBackColor()));
            renderOverrides.setOverrideForeColor(Optional.ofNullable(RenderData.Region.getForeColor() == null
                    ? Colors.BLACK : RenderData.Region.getForeColor()));

            renderOverrides.setOverrideRichTextColor(Optional.ofNullable(RenderData.Region.getForeColor() == null
                    ? Colors.BLACK : RenderData.Region.getForeColor()));

            renderer.Render(RenderData.DrawContext, entityBase, DrawMode.Print, renderOverrides);
        }
    }

    private void RenderCutEntity(EntityBase labelEntity) {
        // The renderer is chosen by DirectRenderersFactory from the entity itself and receives the
        // shared RenderData, whose Location the caller has already replaced.
        IDirectLabelObjectRenderer childRenderer = DirectRenderersFactory.GetRenderer(labelEntity);
        childRenderer.Render(labelEntity, RenderData);
    }

    private void DrawLabelBackground(DirectRenderData renderData) {
    }

    public void Render(DirectRenderData renderData, int labelNumber, int nPrintPageType) {
        // A value of -1 returns before any field changes, so the state from any earlier label
        // stays in place.
        if (labelNumber == -1)
            return;

        this.LabelNumber = labelNumber;
        RenderData = renderData;
        this.nPrintPageType = nPrintPageType;

        RenderLabelContent(renderData);
    }
}
