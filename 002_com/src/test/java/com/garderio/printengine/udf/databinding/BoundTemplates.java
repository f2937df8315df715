package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.testsupport.TestTemplates;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.databinding.layoutmanagers.BasicDataLayoutManager;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Builds templates whose labels carry data-bound objects, the way a designer does: a data scheme
 * with its adapter is added to the design, its table is produced by refreshData, and
 * BasicDataLayoutManager places one bound object per row on consecutive labels. The template is
 * written with the project's serializer (TestTemplates).
 */
final class BoundTemplates {
    private BoundTemplates() {
    }

    /**
     * Adds the scheme to the design, refreshes its table and places its rows on labels 0, 1, ...
     * as text objects, or as Code 128 barcodes when barcode is true.
     */
    static byte[] template(Design design, UdfDataScheme scheme, boolean barcode) throws IOException {
        scheme.setLayoutManager(new BasicDataLayoutManager());
        scheme.createNewEntities(design);
        scheme.refreshData();
        List<DataSourceColumnMetadata> columns = scheme.getResultTable().getTableInfo().getColumns();
        List<ColumnFormat> formats = new java.util.ArrayList<>();
        for (DataSourceColumnMetadata column : columns) {
            ColumnFormat format = new ColumnFormat();
            format.setEntityTypeId(barcode ? EntityType.BarcodeEntity : EntityType.RichTextEntity);
            format.setDefaultProperties(entity -> {
                entity.setPosition(new Point(0.1, 0.1));
                entity.setWidth(1.8);
                entity.setHeight(0.6);
                if (entity instanceof BarcodeEntity) {
                    ((BarcodeEntity) entity).setBarcodeType(BarcodeType.Code128);
                }
            });
            column.addColumnFormat(format);
            formats.add(format);
        }
        scheme.getLayoutManager().createNewEntities(design, scheme.getSchemeId(), scheme.getResultTable(),
                scheme.getDataPlacement(), formats);
        return TestTemplates.serialize(design);
    }

    /** A scheme of the given type with its adapter, placing one row per label from label 0. */
    static UdfDataScheme scheme(UUID typeId, IUdfDataAdapter adapter) {
        UdfDataScheme scheme = new UdfDataScheme(typeId);
        scheme.setDataAdapter(adapter);
        scheme.getDataPlacement().setStartLabelNumber(0);
        return scheme;
    }

    static RichTextDocument text(String value) {
        RichTextDocument document = new RichTextDocument();
        document.setText(value);
        return document;
    }
}
