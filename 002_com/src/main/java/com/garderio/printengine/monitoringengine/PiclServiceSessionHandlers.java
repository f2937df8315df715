/*
 * Holds one public Consumer slot per kind of update: session state, general, bidirectional and
 * print-queue property responses, and BMP data.
 */
package com.garderio.printengine.monitoringengine;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import java.util.ArrayList;
import java.util.function.Consumer;

class PiclServiceSessionHandlers {
  public Consumer<PICLSessionState> UpdateSessionState;
  public Consumer<ArrayList<PropertyGetResponse>> UpdatePiclProperties;
  public Consumer<ArrayList<PropertyGetResponse>> UpdateBidiProperties;
  public Consumer<ArrayList<PropertyGetResponse>> UpdatePrintQueueProperties;
  public Consumer<BMPData> UpdateBMPBidiProperties;
}
