package com.garderio.printengine.renderers;

import com.garderio.printengine.barcodelibrary.renderers.CommonBarcodeRenderer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds one renderer per entity type ID and caches it. Every caller receives the same shared
 * instance.
 */
public class RendererFactory {

  //: This is a locking object so that GetRenderer can be called from multiple
  //: threads at the same time.
  private static final Object _locker = new Object();
  private static final Map<UUID, IRenderer> _rendererCache = new HashMap<>();

  public static IRenderer GetRenderer(String typeId) {
    // A malformed ID string throws IllegalArgumentException from UUID.fromString.
    return GetRenderer(UUID.fromString(typeId));
  }

  public static IRenderer GetRenderer(UUID typeId) {
    IRenderer renderer = null;
    // The lookup and the insert happen under one lock, so concurrent callers never create two
    // renderers for the same ID.
    synchronized (_locker) {
      if (_rendererCache.containsKey(typeId)) {
        renderer = _rendererCache.get(typeId);
      }
      else {
        //Lets be explicit here, just in case:
        switch (typeId.toString().toUpperCase()) {
          case "9CA4BBBE-7CF5-441B-984D-BF378F122262"://--- Barcode Object
            CommonBarcodeRenderer cbRenderer = new CommonBarcodeRenderer();
            // Each barcode renderer gets its own CommonBarcodeRenderer.
            BarcodeRenderer barcodeRenderer = new BarcodeRenderer();
            barcodeRenderer.setCommonBarcodeRenderer(cbRenderer);
            renderer = barcodeRenderer;
            break;
          case "006A4243-C44E-47D3-86E4-690ADD99A87E"://--- Data-Bound Image Object
          case "A01C2EE7-92DC-4E37-B440-D677516414B1"://--- Image Object
            renderer = new ImageRenderer();
            break;
          case "494F4483-C461-42DB-8E0E-29FAEB8DF3E9"://--- Line Object
          case "3ED3AD31-8011-4D20-B127-51BC56A0BED3"://--- Polygon Object
          case "B12C7FD5-363B-4FFB-88FC-DA3EBA36F919"://--- Line or Polygon Object
            renderer = new PolyPolyLineRenderer();
            break;
          case "2B0AA1D3-9929-4DCA-8D3D-278440B6CAD6"://--- Rectangle Object
            renderer = new RectangleRenderer();
            break;
          case "CFBE4EB0-037B-11DE-8C30-0800200C9A66"://--- Data-Bound Text Object
          case "F69D13A3-48FB-4ABB-97D5-64414CC15B2B"://--- Rich Text Object
            renderer = new RichTextRenderer();
            break;
          case "B120EE7A-3CEC-47B7-922E-52B5E7366534": //-------------- Data-Bound Multi-line Text Object
          case "43186070-E858-4A40-AFBC-25245C4823F6": //-------------- Multi-line Text Object
            renderer = new StackedTextRenderer();
            break;
        }

        //Cache it:
        _rendererCache.put(typeId, renderer);
      }
    }

    // An unknown ID returns null, and that null is cached, so later calls return null without
    // reaching the switch.
    return renderer;
  }
}
