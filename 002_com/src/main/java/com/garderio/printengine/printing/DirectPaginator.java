package com.garderio.printengine.printing;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.udf.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Paginates the labels of a region into direct print pages.
 */
@SuppressWarnings("FieldCanBeLocal")
class DirectPaginator {
    int m_labelCount;
    int m_labelsToSkip;
    Region m_region;
    PrintOptions m_options;
    double m_fPageWidth;
    double m_fPageHeight;
    List<DirectPageContent> m_pages;
    int m_pageCount;
    BitmapImage m_bitmap;
    boolean m_isPageCountValid;

    /**
     * Constructs a new instance of DirectPaginator with parameters.
     *  @param region      region primitive to paginate.
     * @param options     page properties in print options.
     * @param fPageWidth  page width.
     * @param fPageHeight page height.
     * @param bitmap      bitmap object.
     */
    public DirectPaginator(Region region, PrintOptions options, double fPageWidth, double fPageHeight, BitmapImage bitmap) {
        this.m_pages = new ArrayList<DirectPageContent>();
        this.m_region = region;
        this.m_options = options;
        this.m_labelCount = options.getTotalPrintedLabelCount();
        this.m_fPageWidth = fPageWidth;
        this.m_fPageHeight = fPageHeight;
        this.m_bitmap = bitmap;

        int col = options.getLabelSaverCol();
        int row = options.getLabelSaverRow();

        // col,row of 1,1 is the default start position
        if (col == 1 && row == 1) {
            // nothing to do here.
        } else if (col > this.m_region.getPageProperties().getHorizontalQty()) {
            col = this.m_region.getPageProperties().getHorizontalQty();
        }

        this.m_labelsToSkip = (this.m_region.getPageProperties().getHorizontalQty() * (row - 1)) + (col - 1);

        SetPageCount();
    }

    /**
     * Gets a value indicating whether or not page count is valid.
     *
     * @return true if page count is valid.
     */
    public boolean getIsPageCountValid() {
        return m_isPageCountValid;
    }

    /**
     * Gets the number of pages.
     *
     * @return the number of pages
     */
    public int getPageCount() {
        return m_pageCount;
    }

    /**
     * Gets the page at the specified index.
     *
     * @param index index of the requested page
     * @return page specified by index
     * @throws IllegalArgumentException index value incorrect
     */
    public DirectPageContent GetPage(int index) {
        if (index >= 0 && index <= m_pages.size() - 1) {
            return m_pages.get(index);
        } else {
            throw new IllegalArgumentException("pageNumber");
        }
    }

    private void SetPageCount() {
        // to prevent further access to PageCount during re-paginating ...
        m_isPageCountValid = false;

        m_pageCount = (int) Math.ceil((double) (m_labelCount + m_labelsToSkip) /
                (double) m_region.getPageProperties().getLabelsPerPage());

        PaginateLabels();

        m_isPageCountValid = true;
    }

    /**
     * Setup the PageList from the paginator.
     */
    private void PaginateLabels() {
        m_pages.clear();

        List<List<Integer>> labeliesPerOutputPage = DefaultLabelPaginator.Paginate(m_region, m_options);

        for (List<Integer> labelSet : labeliesPerOutputPage) {
            DirectPageContent pageContent = new DirectPageContent(m_options, m_region, this, m_bitmap);
            pageContent.setLabelSet(labelSet);
            pageContent.SetPageSize(m_fPageWidth, m_fPageHeight);


            boolean containsOneOrMorePrintEntities = false;
            boolean containsOneOrMoreCutEntities = false;

            containsOneOrMorePrintEntities = pageContent.ContainsPrintEntities();

            // a bitmap always counts as printable content
            containsOneOrMorePrintEntities = m_bitmap != null ? true : containsOneOrMorePrintEntities;

            containsOneOrMoreCutEntities = pageContent.ContainsCutEntities();

            if (containsOneOrMorePrintEntities && containsOneOrMoreCutEntities) {
                pageContent.setPrintPageType(3);
                m_pages.add(pageContent);
            }
            else if (containsOneOrMorePrintEntities) {
                pageContent.setPrintPageType(1);
                m_pages.add(pageContent);
            }
            else if (containsOneOrMoreCutEntities) {
                pageContent.setPrintPageType(2);
                m_pages.add(pageContent);
            }
            else {
                pageContent.setPrintPageType(0);
                m_pages.add(pageContent);
            }
        }
    }
}
