package com.garderio.printengine.monitoringengine;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Callback slots filled in by the session owner. Any slot that is not assigned stays null.
 */
class PiclServiceSessionHandlers {
  public Consumer<PICLSessionState> UpdateSessionState;
  public Consumer<ArrayList<PICLRequestResponseStructs.PropertyGetResponse>> UpdatePiclProperties;
  public Consumer<ArrayList<PICLRequestResponseStructs.PropertyGetResponse>> UpdateBidiProperties;
  public Consumer<ArrayList<PICLRequestResponseStructs.PropertyGetResponse>> UpdatePrintQueueProperties;
  public Consumer<BMPData> UpdateBMPBidiProperties;
}
