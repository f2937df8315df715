package com.garderio.printengine.udf.entities;

import java.util.UUID;

/**
 * Type identifiers of the entity classes. A UDF file stores each entity's type id, and
 * EntityFactory, RendererFactory and DirectRenderersFactory choose by it, so these values are part
 * of the file format.
 */
public final class EntityType {
    public static final UUID BarcodeEntity = UUID.fromString("9CA4BBBE-7CF5-441B-984D-BF378F122262");
    public static final UUID ImageEntity = UUID.fromString("006A4243-C44E-47D3-86E4-690ADD99A87E");
    public static final UUID LineEntity = UUID.fromString("013E87E5-604E-4E45-A7A4-F12DCC08DCA3");
    public static final UUID PolyPolyLine = UUID.fromString("3ED3AD31-8011-4D20-B127-51BC56A0BED3");
    public static final UUID RectangleEntity = UUID.fromString("2B0AA1D3-9929-4DCA-8D3D-278440B6CAD6");
    public static final UUID RichTextEntity = UUID.fromString("CFBE4EB0-037B-11DE-8C30-0800200C9A66");
    public static final UUID ZoneContainer = UUID.fromString("43186070-E858-4A40-AFBC-25245C4823F6");
    public static final UUID GroupEntity = UUID.fromString("D888046F-31EC-4D55-9184-BFEF48B99EFF");
    public static final UUID EntityWithDynamicProperties = UUID.fromString("E1446494-D754-44A3-8446-A877F51B97DD");

    private EntityType() {
    }
}
