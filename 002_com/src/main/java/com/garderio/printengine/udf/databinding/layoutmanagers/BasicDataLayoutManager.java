/*
 * Turns a data table into label entities placed in a design's regions. createNewEntities picks one
 * or both regions from the placement side and fills each with createNewEntitiesInRegion. That
 * method asks buildListOfLabelNumbers for normalized label numbers, which start at the start label
 * number and advance by the label step. It then walks the data rows, giving each row
 * numberOfCopies consecutive label numbers and creating one data-bound entity per column on each
 * of them. Label numbers above MAX_NUMBER_OF_LABELS - 1 end both list building and placement.
 */
package com.garderio.printengine.udf.databinding.layoutmanagers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelLocation;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.databinding.ColumnFormat;
import com.garderio.printengine.udf.databinding.DataPlacementInfo;
import com.garderio.printengine.udf.databinding.IUdfDataLayoutManager;
import com.garderio.printengine.udf.databinding.UdfDataTable;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityFactory;
import com.garderio.printengine.udf.entities.IDataBoundEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A class that handles data layout regions in a Design.
 */
public class BasicDataLayoutManager implements IUdfDataLayoutManager {

    /**
     * Label numbers run from 0 to 9999; any number past 9999 ends placement.
     */
    public static final int MAX_NUMBER_OF_LABELS = 10000;

    /**
     * Multiplies copies by records by step and clamps the result to 9999; for example, 2 copies, 3
     * records and step 5 give 30.
     */
    private int getEndLabelNumber(DataPlacementInfo dataPlacementInfo, int numberOfRecords) {
        int numberOfLabels = (dataPlacementInfo.getNumberOfCopies() * numberOfRecords);
        int endLabelNumber = numberOfLabels * dataPlacementInfo.getLabelStep();
        return Math.min(endLabelNumber, MAX_NUMBER_OF_LABELS - 1);
    }

    private void createNewEntitiesInRegion(
            Region region, UUID dataSchemeId, UdfDataTable dataTable,
            DataPlacementInfo dataPlacementInfo, List<ColumnFormat> columnFormats) {
        int rowCount = dataTable.getRowCount();
        int numberOfLabels = dataPlacementInfo.getNumberOfCopies() * rowCount;

        // The list can be shorter than numberOfLabels when stepping from the start label number
        // passes 9999. Placement is driven by its length, not by the row count.
        List<Integer> labelNumbers = buildListOfLabelNumbers(region, dataPlacementInfo, numberOfLabels);
        int numberOfNumbers = labelNumbers.size();
        int numberOfCopies = dataPlacementInfo.getNumberOfCopies();

        int columnCount = dataTable.getColumnCount();

        int currentLabelNumberIndex = 0;
        // The loop ends when the label numbers run out, not on dataRow. The list holds at most
        // copies × rows entries, so dataRow stays inside the table. With 2 copies, row 0 takes
        // indices 0 and 1 and row 1 takes indices 2 and 3.
        for (int dataRow = 0; currentLabelNumberIndex < numberOfNumbers; dataRow++) {
            for (int currentCopyNumber = 0; currentCopyNumber < numberOfCopies && currentLabelNumberIndex < numberOfNumbers; currentCopyNumber++, currentLabelNumberIndex++) {
                Integer labelNumber = labelNumbers.get(currentLabelNumberIndex);
                // Checks the normalized number, whereas the list builder checked the raw one.
                // Returning stops all further rows, and entities already added stay in the region.
                if (labelNumber > (MAX_NUMBER_OF_LABELS - 1)) {
                    return;
                }

                // Reset for each label, so the columns cascade: the first column sits at (0.1,
                // 0.1), the second at (0.2, 0.2), and so on.
                Point startPoint = new Point(0d, 0d);

                for (int dataColumn = 0; dataColumn < columnCount; dataColumn++) {
                    RichTextDocument dataCell = dataTable.getRecord(dataColumn, dataRow);
                    // A missing cell becomes a single space so that every column still gets an
                    // entity.
                    if (dataCell == null) {
                        dataCell = new RichTextDocument();
                        dataCell.setText(" ");
                    }

                    // columnFormats is indexed like the table's columns and must have at least
                    // columnCount entries.
                    ColumnFormat columnFormat = columnFormats.get(dataColumn);

                    EntityBase labelObject;
                    // The factory's checked exception is rethrown unchecked, as is a type that
                    // cannot be bound to data.
                    try {
                        labelObject = EntityFactory.getLabelObject(columnFormat.getEntityTypeId());
                    } catch (InvalidOperationException ex) {
                        throw new RuntimeException(ex);
                    }

                    EntityBase label = labelObject;
                    if (!(label instanceof IDataBoundEntity)) {
                        throw new RuntimeException(new InvalidOperationException());
                    }

                    IDataBoundEntity entity = (IDataBoundEntity) label;

                    label.setParentRegion(region);
                    label.initialize();

                    startPoint.offset(0.1, 0.1);
                    label.setPosition(new Point(startPoint.getX(), startPoint.getY()));

                    if (columnFormat.getDefaultProperties() != null) {
                        columnFormat.getDefaultProperties().ApplyTo(label);
                    }

                    // Records the scheme, column and row so that the entity refers back to its
                    // source cell, then loads the cell content into it.
                    entity.setDataSchemeId(dataSchemeId);
                    entity.setDataColumn(dataColumn);
                    entity.setDataRow(dataRow);
                    entity.setValueFromData(dataCell);

                    // The entity is both listed in the region and attached to this label number;
                    // each copy gets its own separate entity.
                    region.getLabelEntities().add(label);
                    region.addLabelContent(label, labelNumber);
                }
            }
        }
    }

    @Override
    public void createNewEntities(
            Design design, UUID dataSchemeId, UdfDataTable dataTable, DataPlacementInfo dataPlacementInfo,
            List<ColumnFormat> columnFormatList) {
        // An empty table leaves every region untouched.
        if (dataTable.getRowCount() == 0) {
            return;
        }

        // Side1 uses region 0, Side2 uses region 1, and Both places the same data in both. Side2
        // and Both need at least two regions, and any other side value creates nothing.
        switch (dataPlacementInfo.getSide()) {
            case Side1:
                createNewEntitiesInRegion(design.getRegions().get(0), dataSchemeId, dataTable, dataPlacementInfo, columnFormatList);
                break;
            case Side2:
                createNewEntitiesInRegion(design.getRegions().get(1), dataSchemeId, dataTable, dataPlacementInfo, columnFormatList);
                break;
            case Both:
                createNewEntitiesInRegion(design.getRegions().get(0), dataSchemeId, dataTable, dataPlacementInfo, columnFormatList);
                createNewEntitiesInRegion(design.getRegions().get(1), dataSchemeId, dataTable, dataPlacementInfo, columnFormatList);
                break;
        }
    }

    /**
     * Returns up to numberOfNumbers numbers, starting at the start label number and adding the
     * label step each time. It stops once the raw number exceeds 9999, and each number is
     * normalized for the region and processing direction. For example, start 9990, step 4 and 5
     * requested give the raw numbers 9990, 9994 and 9998, then 10002 stops the loop, so only 3 are
     * returned.
     */
    public List<Integer> buildListOfLabelNumbers(Region region, DataPlacementInfo dataPlacementInfo,
                                                 int numberOfNumbers) {
        int currentLabelNumber;
        List<Integer> result = new ArrayList<>();

        currentLabelNumber = dataPlacementInfo.getStartLabelNumber();

        for (int i = 0;
             currentLabelNumber <= (MAX_NUMBER_OF_LABELS - 1) && i < numberOfNumbers; i++) {

            int currentNormalizedLabelNumber = LabelLocation.getNormalizedLabelNumber(region,
                    dataPlacementInfo.getProcessingDirection(),
                    currentLabelNumber, dataPlacementInfo.getVerticalLabelsDown(),
                    dataPlacementInfo.getStartLabelNumber());
            result.add(currentNormalizedLabelNumber);

            currentLabelNumber = dataPlacementInfo.getLabelStep() + currentLabelNumber;
        }

        return result;
    }
}
