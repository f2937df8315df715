package com.garderio.printengine.printing;

import com.garderio.printengine.printing.enums.CopiesToPrint;
import com.garderio.printengine.printing.enums.SideToPrint;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.LabelLocation;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.PageOrientation;
import com.garderio.printengine.udf.enumerations.StartLabelPos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Turns print options into pages of label numbers. Each page is a list of zero-based label
 * indexes, and -1 marks a slot that prints nothing.
 */
class DefaultLabelPaginator {
    public DefaultLabelPaginator() {
    }

    /**
     * Picks the expansion for the chosen label selection. Any other selection mode returns null,
     * so callers must handle null.
     */
    public static List<List<Integer>> Paginate(Region region, PrintOptions printOptions) {
        switch (printOptions.getLabelsToPrint()) {
            case AllLabels:
                return PaginateAllLabel(region, printOptions);
            case SelectedLabels:
                return PaginateSelectedLabels(region, printOptions);
            case Ranges:
                return PaginateRangeOfLabel(region, printOptions);
            default:
                return null;
        }
    }

    private static List<List<Integer>> PaginateSelectedLabels(Region region, PrintOptions printOptions) {
        // Selected labels are sorted ascending, so pages follow label order whatever the selection
        // order was. Duplicates are kept.
        List<Integer> labels = printOptions.getSelectedLabels().stream().sorted().collect(Collectors.toList());
        return Paginate(GetRangeLabels(labels, region, printOptions, 1, printOptions.getLabelCopies()), region, printOptions);
    }

    /**
     * Ranges are expanded in the order given. A label covered by two ranges prints once for each
     * range.
     */
    private static List<List<Integer>> PaginateRangeOfLabel(Region region, PrintOptions printOptions) {
        ArrayList<Integer> labels = new ArrayList<>();
        for (PrintRange range : printOptions.getPrintRanges()) {
            List<Integer> rangeLabels = GetRangeLabels(range, region, printOptions);
            labels.addAll(rangeLabels);
        }

        return Paginate(labels, region, printOptions);
    }

    private static List<List<Integer>> PaginateAllLabel(Region region, PrintOptions printOptions) {
        ArrayList<Integer> labels = new ArrayList<>();
        // Label numbers are zero-based, so the +1 bound includes the last printable label.
        for (int i = 0; i < region.getLabelContents().getLastPrintableLabelNumber() + 1; i++)
            labels.add(i);

        return Paginate(GetRangeLabels(labels, region, printOptions, 1, printOptions.getLabelCopies()), region, printOptions);
    }

    /**
     * Reversal is done in place on the passed list, before paging. The last label then fills the
     * first slot of the first page.
     */
    private static List<List<Integer>> Paginate(List<Integer> labelRange, Region region, PrintOptions printOptions) {
        if (printOptions.getPrintLabelsInReverse())
            Collections.reverse(labelRange);

        int nLabelsToSkip = CalculateLabelsToSkip(region, printOptions);
        int[] labelsToSkip = new int[nLabelsToSkip];
        return DivideIntoPages(region.getPageProperties().getLabelsPerPage(),
                region.getPageProperties().getHorizontalQty(),
                region.getPageProperties().getVerticalQty(),
                labelRange.size(), labelRange,
                region.getPageProperties().getLabelStartFlags(), region.getPageProperties().getProcessingDirection(), printOptions.getSideToPrint() == SideToPrint.Side2);
    }

    /**
     * Converts a one-based label-saver start position into a count of label slots to skip.
     * Example: 3 labels across, column 2, row 2 gives (2-1)*3 + (2-1) = 4. The across count is the
     * horizontal quantity only in portrait, otherwise the vertical one.
     */
    private static int CalculateLabelsToSkip(Region region, PrintOptions printOptions) {
        int nLabelsToSkip = 0;
        int nSaverCol = printOptions.getLabelSaverCol();
        int nSaverRow = printOptions.getLabelSaverRow();

        int nHorizontalQty;
        if (region.getPageProperties().getPageOrientation() == PageOrientation.Portrait)
            nHorizontalQty = region.getPageProperties().getHorizontalQty();
        else
            nHorizontalQty = region.getPageProperties().getVerticalQty();

        // Column 1, row 1 is the first label, so nothing is skipped.
        if ((nSaverCol != 1) || (nSaverRow != 1)) {
            // A column past the last one is clamped to the last column. The row is not clamped.
            if (nSaverCol > nHorizontalQty)
                nSaverCol = nHorizontalQty;

            nLabelsToSkip = (nSaverRow - 1) * nHorizontalQty + (nSaverCol - 1);
        }
        return nLabelsToSkip;
    }

    /**
     * Divide a set of labels into a list of pages, using nLabelsPerPage to determine
     * the size of each page.
     *
     * @param nLabelsPerPage Number of labels on a page.
     * @param nXLabelsCount  Number of labels in the x direction on the page.
     * @param nYLabelsCount  Number of labels in the y direction on the page.
     * @param nNumberToPrint Number to print.
     * @param labelNumberRange   Labels to print, in their final order.
     * @param eLabelStartFlags   Position of the first label on the page.
     * @param eProcessingDirection   Processing direction.
     * @param bSide2             Side 2 printing.
     * @return A list of pages.
     */
    private static List<List<Integer>> DivideIntoPages(int nLabelsPerPage, int nXLabelsCount, int nYLabelsCount, int nNumberToPrint,
                                                       List<Integer> labelNumberRange, StartLabelPos eLabelStartFlags,
                                                       LabelProcessingDirection eProcessingDirection, boolean bSide2) {
        // Side 2 is the sheet flipped left to right. The start corner is mirrored horizontally and
        // top or bottom is kept. Other start positions are unchanged.
        if (bSide2) {
            switch (eLabelStartFlags) {
                case BottomLeft:
                    eLabelStartFlags = StartLabelPos.BottomRight;
                    break;
                case BottomRight:
                    eLabelStartFlags = StartLabelPos.BottomLeft;
                    break;
                case TopLeft:
                    eLabelStartFlags = StartLabelPos.TopRight;
                    break;
                case TopRight:
                    eLabelStartFlags = StartLabelPos.TopLeft;
                    break;
                default:
                    break;
            }
        }

        // Rounds up so a partial last page still gets a page. Example: 10 labels at 4 per page
        // gives 3 pages, and the last two slots of page 3 are -1. nLabelsPerPage must be positive.
        int pageCount = (int) Math.ceil((double) nNumberToPrint / (double) nLabelsPerPage);
        ArrayList<List<Integer>> pages = new ArrayList<List<Integer>>();
        for (int i = 0; i < pageCount; i++) {
            ArrayList<Integer> pageLabels = new ArrayList<Integer>();
            for (int j = 0; j < nLabelsPerPage; j++) {
                int nLabelNbr = -1;
                int nIndex;

                // Slot j walks the grid row by row. getLabelNbr maps that cell to its place in
                // print order for the start corner and direction. Labels on earlier pages are
                // added as an offset.
                int nX = j % nXLabelsCount;
                int nY = j / nXLabelsCount;
                nIndex = i * nLabelsPerPage + LabelLocation.getLabelNbr(nX, nY, nXLabelsCount, nYLabelsCount, eLabelStartFlags, eProcessingDirection);

                // Slots past the last label stay -1, and the label renderer skips them.
                if (nIndex < nNumberToPrint) {
                    nLabelNbr = labelNumberRange.get(nIndex);
                }

                pageLabels.add(nLabelNbr);
            }

            pages.add(pageLabels);
        }
        return pages;
    }

    private static List<Integer> GetRangeLabels(PrintRange printRange, Region region, PrintOptions printOptions) {
        // Print ranges are one-based and inclusive, so they are shifted to zero-based. A start
        // after the end gives an empty range.
        List<Integer> labels = IntStream.rangeClosed(printRange.getStartLabel() - 1, printRange.getEndLabel() - 1).boxed().collect(Collectors.toList());
        return GetRangeLabels(labels, region, printOptions, printRange.getCopies(), printRange.getLabelCopies());
    }

    private static List<Integer> GetRangeLabels(List<Integer> labels, Region region, PrintOptions printOptions, int nCopies, int nLabelCopies) {
        List<List<Integer>> rangeLabels = GetRanges(labels, region, printOptions, nCopies);
        // When the printer does copies and collation itself, labels are emitted once here so
        // copies are not multiplied twice.
        if (printOptions.getSelectedPrinter().getPrinterInfo().getSupportsCopiesAndCollating())
            nLabelCopies = 1;

        return CollateRanges(rangeLabels, nLabelCopies, printOptions.getCollate());
    }

    /**
     * Builds one group per label, with the label repeated once per copy. With slit-sleeve row
     * copies, duplicates are dropped. Each copy then adds a group of consecutive numbers from the
     * label up to the columns-per-sheet count.
     */
    private static List<List<Integer>> GetRanges(List<Integer> labels, Region region, PrintOptions printOptions, int copies) {
        ArrayList<List<Integer>> rangeLabels = new ArrayList<>();
        boolean bUseLabelCopies = printOptions.getCopiesToPrint() == CopiesToPrint.UdfLabelCopies;
        if (printOptions.getLabelPartInfo().isSlitSleeve() && printOptions.getUseRowCopies()) {
            int nColumnsPerSheet = printOptions.getLabelPartInfo().getColumnsPerSheet();
            // distinct keeps the first occurrence and its order.
            List<Integer> labelsToRepeat = labels.stream().distinct().collect(Collectors.toList());
            int[] labelList = new int[labelsToRepeat.size()];
            for (int i = 0; i < labelsToRepeat.size(); i++)
                labelList[i] = labelsToRepeat.get(i);
            int copiesToUse = copies;

            for (int nLabel : labelList) {
                // With UDF label copies, a label's row copies scale the requested copies. A label
                // with no content falls back to the print options' label copies.
                if (bUseLabelCopies) {
                    LabelContent labelContent = region.getLabelContents().find(nLabel);
                    if (labelContent != null)
                        copiesToUse = labelContent.getRowCopies() * copies;
                    else
                        copiesToUse = printOptions.getLabelCopies();
                }

                for (int i = 0; i < copiesToUse; i++) {
                    rangeLabels.add(IntStream.rangeClosed(nLabel, nColumnsPerSheet).boxed().collect(Collectors.toList()));
                }
            }
        } else {
            for (Integer labelNumber : labels) {
                int labelCopies = copies;
                if (bUseLabelCopies)
                    labelCopies = GetLabelCopies(region, labelNumber) * copies;

                ArrayList<Integer> items = new ArrayList<>();
                for (int i = 0; i < labelCopies; i++)
                    items.add(labelNumber);
                rangeLabels.add(items);
            }
        }
        return rangeLabels;
    }

    private static List<Integer> CollateRanges(List<List<Integer>> rangeLabels, int labelCopies, boolean collate) {
        ArrayList<Integer> labels = new ArrayList<>();
        // Collated output repeats the whole sequence of groups, as A B A B. Uncollated output
        // repeats each group before the next, as A A B B. Zero copies gives an empty list.
        if (collate) {
            for (int nCopy = 0; nCopy < labelCopies; nCopy++) {
                for (List<Integer> range : rangeLabels) {
                    labels.addAll(range);
                }
            }
        } else {
            for (List<Integer> rangeLabel : rangeLabels) {
                for (int nCopy = 0; nCopy < labelCopies; nCopy++) {
                    labels.addAll(rangeLabel);
                }
            }
        }

        return labels;
    }

    private static int GetLabelCopies(Region region, int nLabelNumber) {
        List<Region> regions = region.getOwnerDesign().getRegions();
        // The region with the highest copy count for this label wins. get() throws
        // NoSuchElementException if the design has no regions.
        Region rgnMaxCopies = regions.stream().max((x, y) -> Integer.compare(x.getLabelContents().CreateLabelContent(nLabelNumber).getLabelCopies(),
                y.getLabelContents().CreateLabelContent(nLabelNumber).getLabelCopies())).get();
        return rgnMaxCopies.getLabelContents().CreateLabelContent(nLabelNumber).getLabelCopies();
    }
}
