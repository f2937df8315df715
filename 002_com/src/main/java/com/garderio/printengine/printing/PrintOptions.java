/*
 * Holds the settings for one print job as mutable fields with getters and setters, defaulting to
 * one monochrome copy of all labels with the end-of-label cut option. Beyond storage it derives
 * two values: getTotalPrintedLabelCount works out how many labels the job produces from the
 * labels-to-print mode, the copy mode, the selected printer's copy support and the label part's
 * sleeve layout, and getUserPostPrintOperation builds a cut command string. The list getters
 * return the live lists, so callers fill the ranges and selected labels in place. clone returns a
 * copy whose part info, ranges and selected-label list can be edited without touching the
 * original.
 */
package com.garderio.printengine.printing;

import androidx.annotation.NonNull;

import com.garderio.api.rfid.RfidOperation;
import com.garderio.printengine.Types.ColorType;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.printerservices.IPrinter;
import com.garderio.printengine.printing.enums.CopiesToPrint;
import com.garderio.printengine.printing.enums.LabelsToPrint;
import com.garderio.printengine.printing.enums.Side2PrintType;
import com.garderio.printengine.printing.enums.SideToPrint;
import com.garderio.printengine.renderers.DrawMode;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable so that super.clone in clone can copy every field before the deeper copies
 * are made.
 */
public class PrintOptions implements Cloneable {

    public PrintOptions(){
    }

    /**
     * Must be set before getTotalPrintedLabelCount runs with all labels and user copies, or with
     * ranges, because those paths read its printer info without a null check.
     */
    IPrinter m_selectedPrinter = null;

    public IPrinter getSelectedPrinter() {
        return m_selectedPrinter;
    }

    public void setSelectedPrinter(IPrinter selectedPrinter) {
        m_selectedPrinter = selectedPrinter;
    }


    boolean m_printToFile;

    public boolean getPrintToFile() {
        return m_printToFile;
    }

    public void setPrintToFile(boolean printToFile) {
        m_printToFile = printToFile;
    }


    String m_printFileName;

    public String getPrintFileName() {
        return m_printFileName;
    }

    public void setPrintFileName(String printFileName) {
        m_printFileName = printFileName;
    }

    String m_printJobCreator;

    public String getPrintJobCreator() {
        return m_printJobCreator;
    }

    public void setPrintJobCreator(String jobCreator) {
        m_printJobCreator = jobCreator;
    }


    DrawMode m_drawMode = DrawMode.Print;

    public DrawMode getDrawMode() {
        return m_drawMode;
    }

    public void setDrawMode(DrawMode mode) {
        m_drawMode = mode;
    }


    ColorType m_colorType = ColorType.Monochrome;

    public ColorType getColorType() {
        return m_colorType;
    }

    public void setColorType(ColorType colorType) {
        m_colorType = colorType;
    }

    int m_colorQuality = 0;

    public int getColorQuality(){
        return m_colorQuality;
    }

    public void setColorQuality(int colorQuality) {
        m_colorQuality = colorQuality;
    }


    /**
     * Read by getUserPostPrintOperation, which encodes it by its enum position.
     */
    EndOfJobCutOption m_endOfJobCutOption = EndOfJobCutOption.EndOfLabel;

    public EndOfJobCutOption getEndOfJobCutOption() {
        return m_endOfJobCutOption;
    }

    public void setEndOfJobCutOption(EndOfJobCutOption endOfJobCutOption) {
        m_endOfJobCutOption = endOfJobCutOption;
    }


    double m_printAdjustmentHorizontal;

    public double getPrintAdjustmentHorizontal() {
        return m_printAdjustmentHorizontal;
    }

    public void setPrintAdjustmentHorizontal(double newAdj) {
        m_printAdjustmentHorizontal = newAdj;
    }


    double m_printAdjustmentVertical;

    public double getPrintAdjustmentVertical() {
        return m_printAdjustmentVertical;
    }

    public void setPrintAdjustmentVertical(double newAdj) {
        m_printAdjustmentVertical = newAdj;
    }

    double m_printZoomFactor = 1;

    public double getPrintZoomFactor() {
        return m_printZoomFactor;
    }

    public void setPrintZoomFactor(double newZoomFactor) {
        m_printZoomFactor = newZoomFactor;
    }


    /**
     * Picks which branch of getTotalPrintedLabelCount runs: all labels, the print ranges or the
     * selected-label list.
     */
    LabelsToPrint m_labelsToPrint = LabelsToPrint.AllLabels;

    public LabelsToPrint getLabelsToPrint() {
        return m_labelsToPrint;
    }

    public void setLabelsToPrint(LabelsToPrint labelsToPrint) {
        m_labelsToPrint = labelsToPrint;
    }


    private boolean m_printLabelsInReverse;

    public boolean getPrintLabelsInReverse() {
        return m_printLabelsInReverse;
    }

    public void setPrintLabelsInReverse(boolean printLabelsInReverse) {
        m_printLabelsInReverse = printLabelsInReverse;
    }

    /**
     * Chooses between the user's copy count, m_labelCopies, and the UDF counts, m_udfLabelCopies
     * and m_selectedLabelsCopies, in getTotalPrintedLabelCount; the default takes the UDF counts.
     */
    CopiesToPrint m_copiesToPrint = CopiesToPrint.UdfLabelCopies;

    public CopiesToPrint getCopiesToPrint() {
        return m_copiesToPrint;
    }

    public void setCopiesToPrint(CopiesToPrint copiesToPrint) {
        m_copiesToPrint = copiesToPrint;
    }

    /**
     * Only matters in getTotalPrintedLabelCount when the label part is a slit sleeve; copies are
     * then counted per whole row of columns rather than per label.
     */
    private boolean useRowCopies;

    public boolean getUseRowCopies() {
        return useRowCopies;
    }
    public void setUseRowCopies(boolean useRowCopies) {
        this.useRowCopies = useRowCopies;
    }

    private boolean collate;

    public boolean getCollate() {
        return collate;
    }
    public void setCollate(boolean collate) {
        this.collate = collate;
    }

    /**
     * Used as the copy multiplier for user copies and as the divisor in the ranges case, where a
     * value of 0 throws ArithmeticException.
     */
    int m_labelCopies = 1;

    public int getLabelCopies() {
        return m_labelCopies;
    }

    public void setLabelCopies(int numCopies) {
        m_labelCopies = numCopies;
    }

    /**
     * For all labels with UDF copies this value is the whole job total, not a per-label
     * multiplier, so the label count is not applied to it.
     */
    int m_udfLabelCopies = 1;

    public int getUdfLabelCopies() {
        return m_udfLabelCopies;
    }

    public void setUdfLabelCopies(int newValue) {
        if (m_udfLabelCopies != newValue) {
            m_udfLabelCopies = newValue;
        }
    }

    private int m_udfLastPrintableLabelNbr = 1;

    public int getUdfLastPrintableLabelNbr() {
        return m_udfLastPrintableLabelNbr;
    }

    public void setUdfLastPrintableLabelNbr(int newValue) {
        if (m_udfLastPrintableLabelNbr != newValue) {
            m_udfLastPrintableLabelNbr = newValue;
        }
    }

	/// <summary>
	/// Gets and sets the number of copies to print of the selected labels.
	/// </summary>

    int m_selectedLabelsCopies = 1;

    public int getSelectedLabelsCopies() {
        return m_selectedLabelsCopies;
    }

    public void setSelectedLabelsCopies(int newValue) {
        if (m_selectedLabelsCopies != newValue) {
            m_selectedLabelsCopies = newValue;
        }
    }

    SideToPrint m_sideToPrint = SideToPrint.Side1;

    public SideToPrint getSideToPrint() {
        return m_sideToPrint;
    }

    public void setSideToPrint(SideToPrint sideToPrint) {
        m_sideToPrint = sideToPrint;
    }

    Side2PrintType m_printSide2As;

    public Side2PrintType getPrintSide2As() {
        return m_printSide2As;
    }

    public void setPrintSide2As(Side2PrintType printSide2As) {
        m_printSide2As = printSide2As;
    }

    boolean m_duplicateDataOnSecondSide;

    public boolean getDuplicateDataOnSecondSide()
    {
        return m_duplicateDataOnSecondSide;
    }

    public void setDuplicateDataOnSecondSide(boolean duplicateDataOnSecondSide)
    {
        m_duplicateDataOnSecondSide = duplicateDataOnSecondSide;
    }

    int m_labelSaverRow = 1;

    public int getLabelSaverRow() {
        return m_labelSaverRow;
    }

    public void setLabelSaverRow(int row) {
        m_labelSaverRow = row;
    }

    int m_labelSaverCol = 1;

    public int getLabelSaverCol() {
        return m_labelSaverCol;
    }

    public void setLabelSaverCol(int col) {
        m_labelSaverCol = col;
    }


    /**
     * Returned directly by getPrintRanges. There is no setter, so callers edit this list
     * itself.
     */
    List<PrintRange> m_printRanges = new ArrayList<>();

    public List<PrintRange> getPrintRanges() {
        return m_printRanges;
    }

    /**
     * getTotalPrintedLabelCount does not read this; it uses the size of m_selectedLabels, so
     * callers keep the two in step themselves.
     */
    int m_selectedLabelCount = 1;

    public int getSelectedLabelCount() {
        return m_selectedLabelCount;
    }

    public void setSelectedLabelCount(int count) {
        m_selectedLabelCount = count;
    }

    /**
     * In the slit-sleeve row case each number here is divided by the column count to find its row.
     */
    List<Integer> m_selectedLabels = new ArrayList<>();

    public List<Integer> getSelectedLabels() {
        return m_selectedLabels;
    }

    /// <summary>
    /// Gets and sets the total number of labels.
    /// </summary>

    int m_totalLabelCount = 1;

    public int getTotalLabelCount() {
        return m_totalLabelCount;
    }

    public void setTotalLabelCount(int count) {
        m_totalLabelCount = count;
    }

    /// <summary>
    /// Gets the total of label counts in the print ranges.
    /// </summary>

    public int getRangeTotals() {
        // Sums each range's subtotal; for example ranges 3..7 with 2 copies (5 × 2 = 10) and 1..1
        // with 1 copy (1) give 11, and an empty list gives 0.
        int count = 0;
        for (int i = 0; i < m_printRanges.size(); i++) {
            PrintRange range = m_printRanges.get(i);
            count += range.getSubtotal();
        }
        return count;
    }

	/// <summary>
	/// Gets the total number of labels that would be printed based on these
	/// options.
	/// </summary>

    public int getTotalPrintedLabelCount() {
        int totalPrintedLabelCount = 0;
        // A null mode throws here, and a mode with no case below leaves the total at 0.
        switch (m_labelsToPrint) {
            case AllLabels:
                if (getCopiesToPrint() == CopiesToPrint.UserLabelCopies) {
                    // When the printer does copies and collation itself each label is counted
                    // once, otherwise every copy is counted; with m_labelCopies 3 this gives 1 or
                    // 3.
                    int innerLoopCount = getSelectedPrinter().getPrinterInfo().getSupportsCopiesAndCollating() ? 1 : m_labelCopies;

                    if (getLabelPartInfo().isSlitSleeve() && getUseRowCopies()) {
                        int columnCount = getLabelPartInfo().getColumnsPerSheet();
                        // Rounds the label count up to whole rows and counts every column of each
                        // row; 10 labels over 3 columns with 2 counted copies gives ceil(10/3) = 4
                        // rows, 4 × 2 × 3 = 24.
                        totalPrintedLabelCount = (int) Math.ceil((double) m_totalLabelCount / (double) columnCount) * innerLoopCount * columnCount;
                    } else {
                        // For example 10 labels with 3 counted copies gives 30.
                        totalPrintedLabelCount = innerLoopCount * m_totalLabelCount;
                    }
                } else
                    // use UDF
                    totalPrintedLabelCount = getUdfLabelCopies();
                break;
            case Ranges:
                // Each range subtotal already includes that range's own copies and label copies.
                totalPrintedLabelCount = getRangeTotals();
                // Adjustment for number of label copies requested
                if (getSelectedPrinter().getPrinterInfo().getSupportsCopiesAndCollating()) {
                    // When the printer makes the copies itself, the job-wide copy count is divided
                    // back out; 12 / 3 gives 4. Integer division truncates, so 10 / 3 gives 3.
                    totalPrintedLabelCount = totalPrintedLabelCount / m_labelCopies;
                }
                break;
            case SelectedLabels:
                // Unlike the all-labels branch, the printer's copy support is not consulted
                // anywhere in this case.
                if (getCopiesToPrint() == CopiesToPrint.UserLabelCopies) {
                    if (getLabelPartInfo().isSlitSleeve() && getUseRowCopies()) {
                        List<Integer> rowsToDraw = new ArrayList<>();
                        int columnCount = getLabelPartInfo().getColumnsPerSheet();
                        double rowCountDouble = Math.ceil((double) m_totalLabelCount / (double) columnCount);
                        // Each distinct row adds a full row of columns times the copies; labels 0,
                        // 1 and 5 over 3 columns fall in rows 0, 0 and 1, so two rows with 2
                        // copies give 2 × 2 × 3 = 12.
                        for (int label : getSelectedLabels()) {
                            int row = label / columnCount;
                            if (!rowsToDraw.contains(row)) {
                                rowsToDraw.add(row);
                                totalPrintedLabelCount += m_labelCopies * columnCount;
                            }
                        }
                    } else {
                        // Counts by list size, so a label listed twice is counted twice; 4 entries
                        // with 2 copies give 8.
                        totalPrintedLabelCount = m_labelCopies * getSelectedLabels().size();
                    }
                } else
                    // using UDF instead of label copies
                    totalPrintedLabelCount = getSelectedLabelsCopies();
                break;
        }
        return totalPrintedLabelCount;
    }

    /// <summary>
    /// Gets and sets the document name.
    /// </summary>

    String m_documentName = "Brady Print Document";

    public String getDocumentName() {
        return m_documentName;
    }

    public void setDocumentName(String value) {
        m_documentName = value;
    }

    /// <summary>
    /// Gets and sets the label part info.
    /// </summary>

    LabelPartInfo m_labelPartInfo = null;

    /**
     * Returns null until set, and getTotalPrintedLabelCount calls into it without a check when
     * user copies are chosen for all or selected labels.
     */
    public LabelPartInfo getLabelPartInfo() {
        return m_labelPartInfo;
    }

    public void setLabelPartInfo(LabelPartInfo labelParts) {
        m_labelPartInfo = labelParts;
    }

    /// <summary>
    /// Gets and sets the tag property.
    /// </summary>

    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Boxed, so it stays null until set, unlike the primitive adjustments above.
     */
    Double m_centerXAdjustment;

    public Double getCenterXAdjustment() {
        return m_centerXAdjustment;
    }

    public void setCenterXAdjustment(Double centerX) {
        m_centerXAdjustment = centerX;
    }

    private boolean m_mirrorPrint;

    public boolean getMirrorPrint() {
        return m_mirrorPrint;
    }

    public void setMirrorPrint(boolean value) {
        m_mirrorPrint = value;
    }

    /**
     * Boxed, so it is null rather than false until set.
     */
    private Boolean m_dontPrintTrailer;

    public Boolean getDontPrintTrailer() {
        return m_dontPrintTrailer;
    }

    public void setDontPrintTrailer(Boolean value) {
        m_dontPrintTrailer = value;
    }

    private boolean m_usePrinterSettings = false;

    public boolean getUsePrinterSettings() {
        return m_usePrinterSettings;
    }

    public void setUsePrinterSettings(boolean value) {
        m_usePrinterSettings = value;
    }

    /**
     * Only read by getUserPostPrintOperation when the cut option is CutAfterIndex.
     */
    private int m_cutAfterRow = 0;

    public int getPostPrintCutAfterRow() {
        return m_cutAfterRow;
    }

    public void setPostPrintCutAfterRow(int value) {
        m_cutAfterRow = value;
    }

    /**
     * Stream a full colour job is written to in place of a TCP connection to the printer's IPP
     * port (for example a BLE stream).
     */
    private OutputStream m_customIppStream;

    public OutputStream getCustomIppStream() {
        return m_customIppStream;
    }

    public void setCustomIppStream(OutputStream value) {
        m_customIppStream = value;
    }

    /**
     * Address of a Wi-Fi printer; a full colour job connects to its IPP port.
     */
    private String m_ipAddress;

    public String getIpAddress() {
        return m_ipAddress;
    }

    public void setIpAddress(String value) {
        m_ipAddress = value;
    }

    /**
     * Print quality a full colour page asks for; null sends the printer's default.
     */
    private String m_printerQualityMode;

    public String getPrinterQualityMode() {
        return m_printerQualityMode;
    }

    /**
     * RFID operations a JSON print job asks the printer to run before printing each page.
     */
    private List<RfidOperation> m_rfidOperations = new ArrayList<>();

    /**
     * Returns the live list; setRfidOperations replaces the list itself, and clone leaves the copy
     * sharing this one.
     */
    public List<RfidOperation> getRfidOperations() {
        return m_rfidOperations;
    }

    public void setRfidOperations(List<RfidOperation> value) {
        m_rfidOperations = value;
    }

    /// <summary>
    /// Gets the user specified Post Print Operation
    /// </summary>

    public String getUserPostPrintOperation() {
        String result = "";

        // Printer settings take precedence, giving SetByPrinter whatever the cut option is.
        if (m_usePrinterSettings) {
            result = "SetByPrinter";
        } else if (getEndOfJobCutOption() == EndOfJobCutOption.CutAfterIndex) {
            // Cutting after row 3 gives Cut;4;3.
            result = "Cut;4;" + getPostPrintCutAfterRow();
        } else {
            // Encodes the option by its enum position, so reordering EndOfJobCutOption changes the
            // string; an option at position 1 gives Cut;1. A null cut option throws here.
            result = "Cut;" + getEndOfJobCutOption().ordinal();
        }

        return result;
    }

    /**
     * super.clone copies every field shallowly, including those not reassigned below such as the
     * UDF counts, the zoom factor and the IPP settings. The part info, ranges and selected labels
     * are then replaced with copies, while the RFID list, the custom stream and the tag stay
     * shared with the original.
     */
    @NonNull
    @Override
    public PrintOptions clone() {
        try {
            PrintOptions option = (PrintOptions) super.clone();
            if (getLabelPartInfo() != null) {
                // LabelPartInfo's own clone makes the copy; a null part info is left null.
                option.setLabelPartInfo(getLabelPartInfo().clone());
            }
            option.setColorType(this.getColorType());
            option.setColorQuality(this.getColorQuality());

            option.m_printToFile = m_printToFile;
            option.m_printFileName = m_printFileName;
            option.m_printJobCreator = m_printJobCreator;
            option.m_drawMode = m_drawMode;
            option.m_printAdjustmentHorizontal = m_printAdjustmentHorizontal;
            option.m_printAdjustmentVertical = m_printAdjustmentVertical;
            option.m_labelsToPrint = m_labelsToPrint;
            option.m_printLabelsInReverse = m_printLabelsInReverse;
            option.m_copiesToPrint = m_copiesToPrint;
            option.m_labelCopies = m_labelCopies;
            option.m_sideToPrint = m_sideToPrint;
            option.m_printSide2As = m_printSide2As;
            option.m_duplicateDataOnSecondSide = m_duplicateDataOnSecondSide;
            option.m_labelSaverRow = m_labelSaverRow;
            option.m_labelSaverCol = m_labelSaverCol;
            // A new list of cloned ranges, so editing a range in the copy leaves this object's
            // ranges unchanged.
            option.m_printRanges = new ArrayList<>();
            for (PrintRange printRange : m_printRanges) {
                option.m_printRanges.add(printRange.Clone());
            }
            option.m_selectedLabelCount = m_selectedLabelCount;
            option.m_selectedLabels = new ArrayList<>(m_selectedLabels);
            option.m_totalLabelCount = m_totalLabelCount;
            option.m_documentName = m_documentName;
            option.collate = collate;
            option.setUseRowCopies(getUseRowCopies());
            option.m_endOfJobCutOption = m_endOfJobCutOption;
            option.m_mirrorPrint = m_mirrorPrint;
            option.m_dontPrintTrailer = m_dontPrintTrailer;
            option.m_usePrinterSettings = m_usePrinterSettings;
            tag = tag;
            return option;
        }
        catch(CloneNotSupportedException e){
            // Object.clone only throws this for classes that do not implement Cloneable; wrapping
            // it keeps the override free of a checked exception.
            throw new RuntimeException(e);
        }
    }

}
