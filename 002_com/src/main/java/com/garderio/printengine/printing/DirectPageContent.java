/*
 * Represents one output page: the label indices placed on it, its page size and its print/cut
 * type. DirectPaginator builds each page in a fixed order: setLabelSet, then SetPageSize, then
 * setPrintPageType. SetPageSize must come after setLabelSet because it reads the label set. Render
 * lays the labels out in grid slots across the region's rows and hands each one to a
 * DirectLabelRenderer that shares this page's bitmap.
 */
package com.garderio.printengine.printing;

import android.graphics.Color;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.PointF;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;

import java.util.ArrayList;
import java.util.List;

class DirectPageContent {
    /**
     * Indices into the region's label contents, in slot order; the first index fills slot 0 at the
     * top left, then slots run along each row.
     */
    List<Integer> m_labelSet = new ArrayList<>();
    Region m_region;
    PrintOptions m_options;
    /**
     * Set by DirectPaginator to 1 for printable content, 2 for cut content, 3 for both, and 0 for
     * neither; Render passes it on to the label renderer.
     */
    int m_nPrintPageType;
    DirectPaginator m_paginator;
    BitmapImage m_bitmap;

    double m_fPageWidth;
    double m_fPageHeight;

    public DirectPageContent(PrintOptions options, Region region, DirectPaginator paginator, BitmapImage bitmap) {
        this.m_region = region;
        this.m_options = options;
        this.m_paginator = paginator;
        this.m_bitmap = bitmap;
    }

    public List<Integer> getLabelSet() {
        return m_labelSet;
    }
    public void setLabelSet(List<Integer> labelSet) { m_labelSet = labelSet; }

    public int getPrintPageType() {
        return m_nPrintPageType;
    }

    public void setPrintPageType(int printPageType) {
        m_nPrintPageType = printPageType;
    }

    /**
     * Stores the given size, but a page holding exactly one label whose content has an override
     * length uses that length as its height instead; pages with two or more labels always keep the
     * given height.
     */
    public void SetPageSize(double pageWidth, double pageHeight) {
        this.m_fPageWidth = pageWidth;
        this.m_fPageHeight = pageHeight;

        if(this.m_labelSet.size() == 1) {
            LabelContent labelContent = this.m_region.getLabelContents().find(this.m_labelSet.get(0));

            if(labelContent != null && labelContent.getOverrideLabelLength() != null) {
                // The stored integer is scaled down by 10000, so an override of 40000 becomes a
                // page height of 4.0.
                double fPageLength = labelContent.getOverrideLabelLength().intValue() / 10000.0;

                this.m_fPageHeight = fPageLength;
            }
        }
    }

    /**
     * Returns the size last stored by SetPageSize, including any override height, so SetPageSize
     * must run first or both values are 0.
     */
    public Pair<Double, Double> GetPageSize(double targetPageWidth, double targetPageHeight) {
        double pageWidth = m_fPageWidth;
        double pageHeight = m_fPageHeight;

        return new Pair<>(pageWidth, pageHeight);
    }

    /**
     * ORs the cut flag of every label on the page; an empty label set, or labels missing from the
     * region, yield false.
     */
    public boolean ContainsCutEntities() {
        boolean containsCut = false;
        for (int labelIndex : m_labelSet) {
            LabelContent labelContent = null;
            // An empty contents collection skips the lookup, leaving the label treated as absent.
            if(m_region.getLabelContents().size() > 0)
            {
                labelContent = m_region.getLabelContents().find(labelIndex);
            }

            if (labelContent != null) {
                containsCut |= labelContent.getLabelEntities().containsCutEntities();
            }
        }

        return containsCut;
    }

    /**
     * Same scan as ContainsCutEntities but for printable entities; DirectPaginator combines both
     * results to choose the page type.
     */
    public boolean ContainsPrintEntities() {
        boolean containsPrint = false;
        for (int labelIndex : m_labelSet) {
            LabelContent labelContent = null;
            if(m_region.getLabelContents().size() > 0)
            {
                labelContent = m_region.getLabelContents().find(labelIndex);
            }

            if (labelContent != null) {
                containsPrint |= labelContent.getLabelEntities().containsPrintEntities();
            }
        }
        return containsPrint;
    }

    public void Render(DirectRenderData renderData, boolean drawBorders, PointF pageLocation) {
        // One renderer serves every label on the page.
        DirectLabelRenderer labelRenderer = new DirectLabelRenderer(m_bitmap);

        if(drawBorders)
        {
            DrawPageBackground(renderData);
        }
        int labelSlotInIndex = 0;
        for (int labelIndex : m_labelSet)
        {
            // Location is first set to the slot offset within the page, then replaced on the next
            // line by the absolute position; after the loop it still holds the last label's
            // position.
            renderData.Location = GetLabelPosition(labelSlotInIndex, renderData);

            // Adds the page origin and the print adjustment (scaled by xUPI/yUPI) and subtracts
            // the hard margin; for example, slot x 0, page x 0, adjustment 0.1 at xUPI 300 and
            // HardMarginX 10 give x = 30 - 10 = 20.
            renderData.Location = new PointF(pageLocation.getX() + renderData.Location.getX() + (float) (renderData.getOptions().getPrintAdjustmentHorizontal() * renderData.xUPI) - renderData.HardMarginX,
                    pageLocation.getY() + renderData.Location.getY() + (float) (renderData.getOptions().getPrintAdjustmentVertical() * renderData.yUPI) - renderData.HardMarginY);

            labelRenderer.Render(renderData, labelIndex, this.getPrintPageType());
            labelSlotInIndex++;
        }
    }

    /**
     * Maps a slot index to a grid cell. With HorizontalQty 3, slot 4 gives column 1 and row 1, so
     * x = leftMargin + 1 × (labelWidth + horizontalGap); a sub-label width of 1.0 and a gap of
     * 0.125 at xUPI 300 give 337.5. A HorizontalQty of 0 makes the modulo throw
     * ArithmeticException.
     */
    private PointF GetLabelPosition(int labelSlotIndex, DirectRenderData renderData) {
        // x index of label in row
        int x = labelSlotIndex % m_region.getPageProperties().getHorizontalQty();
        // y index of label in column
        int y = labelSlotIndex / m_region.getPageProperties().getHorizontalQty();
        // label height
        float labelHeight = (float) (m_region.getPageProperties().getSubLabelHeight() * renderData.yUPI);
        // label width
        float labelWidth = (float) (m_region.getPageProperties().getSubLabelWidth() * renderData.xUPI);
        // horizontal gap size
        float horizontalGap = (float) (m_region.getPageProperties().getHorizontalGap() * renderData.xUPI);
        // vertical gap
        float verticalGap = (float) (m_region.getPageProperties().getVerticalGap() * renderData.yUPI);
        // horizontal quantity
        int horizontalQuantity = m_region.getPageProperties().getHorizontalQty();
        // vertical quantity
        int verticalQuantity = m_region.getPageProperties().getVerticalQty();
        // top margin
        float topMargin = 0;
        // Left margin
        float leftMargin = 0;


        // Margins come from the options tag; a null tag leaves both margins at 0, and a tag of
        // another type throws ClassCastException.
        DirectInternalPrintData printData = (DirectInternalPrintData) m_options.getTag();
        if(printData != null) {
            topMargin = (float) (printData.getTopMargin() * renderData.yUPI);
            leftMargin = (float) (printData.getLeftMargin() * renderData.xUPI);
        }

        return new PointF(leftMargin + (x * (labelWidth + horizontalGap)), topMargin + (y * (labelHeight + verticalGap)));
    }

    private void DrawPageBackground(DirectRenderData renderData) {
        // Backgrounds are filled only in print draw mode, so in any other mode drawBorders has no
        // visible effect here.
        if (renderData.getOptions().getDrawMode() == DrawMode.Print) {
            Color pageBack = renderData.Region.getBackColor();

            // fall back to white when the region has no back color
            if (pageBack != null) {
                renderData.DrawContext.FillBackgroundWithColor(pageBack);
            } else {
                renderData.DrawContext.FillBackgroundWithColor(Color.valueOf(Color.WHITE));
            }
        }
    }
}
