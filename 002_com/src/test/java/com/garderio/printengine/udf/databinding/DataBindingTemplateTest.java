/*
 * Checks that data-bound templates survive saving and loading. BoundTemplates adds a scheme with
 * its adapter to an empty design, places one bound text or barcode per label, and serializes the
 * design. load then parses the bytes through TemplateFactory, and the tests read back what each
 * label shows. Three adapters are covered: a serialized counter, a date-time expression with a
 * per-label increment that is refreshed on open, and an imported table with a filter, a sort and a
 * column selection. Where both are checked, the values from getTemplateData must match the label
 * contents in the same order.
 */
package com.garderio.printengine.udf.databinding;

import static org.junit.Assert.assertEquals;

import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.printengine.common.DateTimeUnit;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.templateinterface.TemplateImpl;
import com.garderio.printengine.testsupport.TestTemplates;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.databinding.database.DelimitedTextFileAdapter;
import com.garderio.printengine.udf.databinding.datetimedata.CommandToken;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeDataAdapter;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeIncrement;
import com.garderio.printengine.udf.databinding.datetimedata.LiteralToken;
import com.garderio.printengine.udf.databinding.enumerations.FieldSortOrder;
import com.garderio.printengine.udf.databinding.enumerations.FilterCriteriaBoolean;
import com.garderio.printengine.udf.databinding.enumerations.FilterOperator;
import com.garderio.printengine.udf.databinding.serializeddata.SerializedCounter;
import com.garderio.printengine.udf.databinding.serializeddata.SerializedDataAdapter;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.BaseSequenceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Templates whose objects are bound to data, written with the project's serializer and loaded
 * through TemplateFactory: label n shows row n of the bound data.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTemplateTest {

    /**
     * Uses the Robolectric application as the context. Loading is the "opening" that the date
     * test's refresh-on-open depends on.
     */
    private static Template load(byte[] bytes) {
        return TemplateFactory.getTemplate(new ByteArrayInputStream(bytes), RuntimeEnvironment.getApplication());
    }

    /** The value of the bound object on each label, as the preview and printing draw it. */
    private static List<String> labelValues(Template template) {
        // Walks labels 0 to size - 1 in turn, so the list is in label order. Each bound entity
        // must be a barcode or rich text, or the cast fails.
        Region region = ((TemplateImpl) template).getDesign().getRegions().firstElement();
        List<String> values = new ArrayList<>();
        for (int label = 0; label < region.getLabelContents().size(); label++) {
            for (EntityBase entity : region.getLabelContents().find(label).getLabelEntities()) {
                values.add(entity instanceof BarcodeEntity ? ((BarcodeEntity) entity).getValue()
                        : ((RichTextEntity) entity).getValue().getText());
            }
        }
        return values;
    }

    /**
     * Values come in the order getTemplateData returns them, and the assertions need that order to
     * match label order.
     */
    private static List<String> templateDataValues(Template template) {
        List<String> values = new ArrayList<>();
        for (TemplateObjectData data : template.getTemplateData()) {
            values.add(data.getValue());
        }
        return values;
    }

    @Test
    public void barcodeBoundToCounterCountsUpByItsStepAndKeepsItsLength() throws Exception {
        SerializedCounter counter = new SerializedCounter();
        // The start has four digits. Stepping by 2 keeps the width with leading zeros: 0098, 0100,
        // 0102.
        counter.setStartValue("0098");
        counter.setStepValue(2);
        counter.setBaseSequenceType(BaseSequenceType.Numeric);
        SerializedDataAdapter adapter = new SerializedDataAdapter();
        adapter.getCounters().add(counter);
        // The prefix is put before each counter value, giving "L-0098".
        adapter.setPrefix("L-");
        adapter.setNumberOfLabels(3);

        // Passing true makes the bound objects Code 128 barcodes instead of text.
        Template template = load(BoundTemplates.template(TestTemplates.emptyDesign(),
                BoundTemplates.scheme(BoundDataTypeGuids.SerializedData, adapter), true));

        List<String> expected = Arrays.asList("L-0098", "L-0100", "L-0102");
        assertEquals(expected, labelValues(template));
        assertEquals(expected, templateDataValues(template));
    }

    @Test
    public void textBoundToDateTimeShowsTodayPlusItsIncrementPerLabel() throws Exception {
        // The date token holds its own Calendar, which the test later moves back a year.
        CommandToken date = new CommandToken("D", true, Calendar.getInstance(), 7);
        // The check formats today with the matching java.time pattern in US English: day name,
        // month name, day and year.
        date.setReferenceCommand("dddd, MMMM d, yyyy");
        DateTimeIncrement oneDay = new DateTimeIncrement();
        // Each label advances the date by one day.
        oneDay.setDateTimeStep(1.0);
        oneDay.setDateTimeUnits(DateTimeUnit.Days);
        DateTimeDataAdapter adapter = new DateTimeDataAdapter();
        adapter.setDateTimeValue(Calendar.getInstance());
        adapter.getExpression().addToken(new LiteralToken("Use by ", 0));
        adapter.getExpression().addToken(date);
        adapter.getDateTimeIncrements().add(oneDay);
        adapter.setNumberOfLabels(3);
        UdfDataScheme scheme = BoundTemplates.scheme(BoundDataTypeGuids.DateTimeData, adapter);
        // Refresh-on-open makes the loaded template compute its dates again instead of keeping the
        // saved ones.
        scheme.setRefreshDataWhenOpened(true);
        // The template is saved with year-old dates: opening it brings them to the current date.
        date.getDate().add(Calendar.YEAR, -1);
        Template template = load(BoundTemplates.template(TestTemplates.emptyDesign(), scheme, false));

        DateTimeFormatter format = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US);
        LocalDate today = LocalDate.now();
        // Label 0 shows today, and labels 1 and 2 each add one more day.
        List<String> expected = Arrays.asList("Use by " + today.format(format),
                "Use by " + today.plusDays(1).format(format), "Use by " + today.plusDays(2).format(format));
        assertEquals(expected, labelValues(template));
    }

    @Test
    public void textBoundToImportedRowsShowsTheFilteredSortedRowPerLabel() throws Exception {
        DelimitedTextFileAdapter adapter = new DelimitedTextFileAdapter();
        FilterCriteria moreThanEight = new FilterCriteria();
        moreThanEight.setFieldName("Qty");
        // The field is compared as an Integer, so "12" is greater than 8 numerically, although as
        // a string it would sort before "8".
        moreThanEight.setFieldType(Integer.class);
        moreThanEight.setFilterOperator(FilterOperator.GREATER_THAN);
        moreThanEight.setFieldValue("8");
        // NONE is used because this is the only filter criterion.
        moreThanEight.setFilterConjunction(FilterCriteriaBoolean.NONE);
        adapter.getQuery().getFilter().add(moreThanEight);
        SortCriteria byName = new SortCriteria();
        byName.setFieldName("Name");
        // Rows are sorted by Name, descending.
        byName.setSortOrder(FieldSortOrder.DESCENDING);
        adapter.getQuery().getSortCriterias().add(byName);
        // Only Name is selected, so the result has one column and each label gets one bound
        // object.
        adapter.getQuery().getColumnNames().add("Name");

        DataSourceColumnMetadata name = new DataSourceColumnMetadata();
        name.setName("Name");
        // Column data types are given as .NET-style type name strings.
        name.setDataType("System.String");
        DataSourceColumnMetadata quantity = new DataSourceColumnMetadata();
        quantity.setName("Qty");
        quantity.setDataType("System.Int32");
        UdfDataTable imported = new UdfDataTable();
        imported.setTableInfo(new DataSourceTableMetadata("Parts", "", new ArrayList<>(Arrays.asList(name, quantity))));
        // Worked through: Qty > 8 drops Nut (5), leaving Bolt 12, Washer 30 and Screw 9. Sorted by
        // name descending, they become Washer, Screw, Bolt.
        String[][] rows = {{"Bolt", "12"}, {"Nut", "5"}, {"Washer", "30"}, {"Screw", "9"}};
        for (String[] row : rows) {
            UdfRowData data = imported.addNewRow();
            // Every cell is stored as a rich text document, the quantities included.
            data.setData(0, BoundTemplates.text(row[0]));
            data.setData(1, BoundTemplates.text(row[1]));
        }
        UdfDataScheme scheme = BoundTemplates.scheme(BoundDataTypeGuids.DatabaseData, adapter);
        // The imported table is set as both the results table and the table to use, so the scheme
        // works from these rows.
        scheme.setResultsTable(imported);
        scheme.setTableToUse(imported.getTableInfo());

        Template template = load(BoundTemplates.template(TestTemplates.emptyDesign(), scheme, false));

        // One label per remaining row, in sorted order; the object data reports the same list.
        List<String> expected = Arrays.asList("Washer", "Screw", "Bolt");
        assertEquals(expected, labelValues(template));
        assertEquals(expected, templateDataValues(template));
    }
}
