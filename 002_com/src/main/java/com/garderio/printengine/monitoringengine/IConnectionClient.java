/*
 * Contract for a printer link: connect, exchange raw packets, disconnect, and send print data.
 */
package com.garderio.printengine.monitoringengine;

import android.content.Context;

public interface IConnectionClient
{
  void Connect(Context context, int driverId);
  void Disconnect();
  void Write(byte[] packet);
  byte[] Read(boolean readHeaderOnly, boolean limitedRead);

  boolean SendPrintData(Context context, byte[] data);
}
