/*
 * Refreshes date/time values bound into a region's rich-text entities, either just before printing
 * or when a design is opened. UpdateDateTimeEntities collects the region's rich-text entities and,
 * for each one bound to a date/time data scheme whose refresh flag matches the current moment,
 * stamps the scheme's adapter and its command tokens with the current time. It then passes the
 * scheme to RefreshDesignData, which recomputes the scheme's result table and copies the new cells
 * into every entity bound to it. Entities whose row or column lies outside the new table are
 * removed from the region.
 */
package com.garderio.printengine.printinginterface;

import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.databinding.BoundDataTypeGuids;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.datetimedata.CommandToken;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeDataAdapter;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeToken;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.IDataBoundEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class DateTimeUtilities {
    /**
     * When beforePrinting is true the scheme's refresh-before-printed flag applies, and when it is
     * false the refresh-when-opened flag applies. A scheme shared by several entities is refreshed
     * once for each of them.
     */
    public static void UpdateDateTimeEntities(Design currDesign, Region pRegion, boolean beforePrinting) {
        List<RichTextEntity> allRichTextEntities = new ArrayList<>();
        final List<EntityBase> allEntities =
                pRegion.getLabelEntities().getAllEntities();
        for (EntityBase newEntity : allEntities) {
            if (newEntity instanceof RichTextEntity) {
                allRichTextEntities.add((RichTextEntity)newEntity);
            }
        }
        for (RichTextEntity richTextEntity : allRichTextEntities) {
            // If datetime entity, update it
            final RichTextEntity curRichTextEntity = richTextEntity;
            if(curRichTextEntity.supportsDataBinding()) {
                final UUID dataSchemeId = curRichTextEntity.getDataSchemeId();
                // The check is made on the region's owner design, but the scheme is fetched from
                // currDesign, and a null result there skips the entity.
                if(pRegion.getOwnerDesign().hasDataScheme(dataSchemeId)){
                    final UdfDataScheme dataScheme = currDesign.getDataScheme(dataSchemeId);
                    if(dataScheme == null){
                        continue;
                    }
                    if(dataScheme.getTypeId().equals(BoundDataTypeGuids.DateTimeData) && ((dataScheme.getRefreshDataBeforePrinted() && beforePrinting) || (dataScheme.getRefreshDataWhenOpened() && !beforePrinting))){
                        // Simply repopulating values will get the new date/time. Just refresh the design.
                        Calendar c = Calendar.getInstance();
                        // If date/time entity, set to current time. Rebuild the result table
                        DateTimeDataAdapter dateTimeDataAdapter = (DateTimeDataAdapter) dataScheme.getDataAdapter();
                        if(dateTimeDataAdapter == null){
                            continue;
                        }
                        boolean useCustom = dateTimeDataAdapter.isUseCustomDateTimeValue();
                        // An adapter set to a custom value keeps it and is never moved to the
                        // current time.
                        if(useCustom){
                            continue;
                        }
                        dateTimeDataAdapter.setDateTimeValue(c);
                        // Set up the date/time tokens to the current tokens.
                        for (DateTimeToken dateToken : dateTimeDataAdapter.getExpression().getTokens()) {
                            // Literal tokens have no date.
                            if(dateToken instanceof CommandToken) {
                                ((CommandToken)dateToken).setDate(c);
                            }
                        }
                        // Refresh the design entity data bindings with the new value
                        RefreshDesignData(pRegion, dataScheme);
                    }
                }
            }
        }
    }

    private static void RefreshDesignData(Region pRegion, UdfDataScheme dataScheme) {
        // The data must be refreshed first so that the row and column counts read below reflect
        // the new value.
        dataScheme.refreshData();
        final List<EntityBase> allBoundEntities =
                pRegion.getDataAllBoundEntities(dataScheme.getSchemeId());
        List<IDataBoundEntity> allBoundDataEntities = new ArrayList<>();
        for (EntityBase newEntity : allBoundEntities) {
            // This cast assumes every entity bound to the scheme implements IDataBoundEntity.
            allBoundDataEntities.add((IDataBoundEntity)newEntity);
        }
        for (IDataBoundEntity dataBoundEntity : allBoundDataEntities) {
            final IDataBoundEntity curBoundEntity = dataBoundEntity;
            // Example: with a 3-row, 2-column table, an entity at row 3 fails the check and is
            // removed. An entity at row -1 passes the check and reads row 0 after clamping.
            if(curBoundEntity.getDataRow() < dataScheme.getResultTable().getRowCount() && curBoundEntity.getDataColumn() < dataScheme.getResultTable().getColumnCount()){
                int col = curBoundEntity.getDataColumn(), row = curBoundEntity.getDataRow();
                if(col < 0){
                    col = 0;
                }
                if(row < 0){
                    row = 0;
                }
                curBoundEntity.setValueFromData(dataScheme.getResultTable().getRow(row).getData(col));
            }
            else{
                // Bound entity is no longer relevant, as it is out of the range of the new table.
                // Just remove the entity.
                pRegion.removeLabelEntity((EntityBase)curBoundEntity);
            }
        }
    }
}
