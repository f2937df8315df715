/*
 * Holds what one printed page needs: its type, the page contents with their locations, and the
 * overall page size.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.Types.PointF;

import java.util.List;

class DirectPrintPageData implements Cloneable {
    public int m_nPrintPageType;
    public List<PointF> m_PageLocation;
    public List<DirectPageContent> m_DirectPageContextList;
    public double m_OverallPageWidth;
    public double m_OverallPageHeight;

    /**
     * The copy is shallow: both objects share the same location and content lists, so changing a
     * list through one copy changes it for the other.
     */
    public DirectPrintPageData Clone() {
        DirectPrintPageData dcpd = new DirectPrintPageData();
        dcpd.m_DirectPageContextList = m_DirectPageContextList;
        dcpd.m_PageLocation = m_PageLocation;
        dcpd.m_nPrintPageType = m_nPrintPageType;
        dcpd.m_OverallPageWidth = m_OverallPageWidth;
        dcpd.m_OverallPageHeight = m_OverallPageHeight;

        return dcpd;
    }
}
