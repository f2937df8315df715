package com.garderio.printengine.printing;

/**
 * Page geometry of the running job, in inches, carried on the print options' tag while the job
 * runs.
 */
class DirectInternalPrintData {
    private double leftMargin;
    private double topMargin;
    private double pageWidth;
    private double pageHeight;

    public double getLeftMargin() { return leftMargin; }
    public void setLeftMargin(double value) { leftMargin = value; }

    public double getTopMargin() { return topMargin; }
    public void setTopMargin(double value) { topMargin = value; }

    public double getPageWidth() { return pageWidth; }
    public void setPageWidth(double value) { pageWidth = value; }

    public double getPageHeight() { return pageHeight; }
    public void setPageHeight(double value) { pageHeight = value; }
}
