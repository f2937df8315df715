/*
 * Contract for the component that builds and routes protocol packets for one printer. It holds
 * printer identity (driver name, serial number, DPI, post-print accessory type) and a flag for
 * whether all current and new properties are subscribed. It produces boot, store, subscribe and
 * property-get requests, and passes received responses to DispatchPacket. It queues outgoing
 * packets through EnqueuePiclPacket and hands them out through GetNextOutputPacket.
 */
package com.garderio.printengine.monitoringengine;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetRequest;
import androidx.core.util.Pair;

import com.garderio.api.printerconnection.PostPrintAccessoryType;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public interface IPacketManager
{
  String getDriverName();
  void setDriverName(String value);
  String getPrinterSerialNumber();
  void setPrinterSerialNumber(String value);

  PostPrintAccessoryType getPostPrintAccessoryType();

  Integer getPrinterDpi();
  void setPrinterDpi(Integer printerDpi);

  void setPostPrintAccessoryType(String value);
  boolean isSubscribedToAllCurrentAndNewProperties();
  void setSubscribedToAllCurrentAndNewProperties(boolean publishedAllCurrentAndNewProperties);
  byte[] GetBootPacket();
  byte[] GetStoreCommand();
  byte[] GetSubscribeRequests(byte[] response);
  List<PropertyGetRequest> GetPartDefinitionPropertyRequests();
  List<PropertyGetRequest> GetAllJobsGroupRequests();
  void DispatchPacket(byte[] response);

  void SendHeartbeat();

  Pair<Byte[], PICLProperty> GeneratePrivatePropertyRequest(List<PropertyGetRequest> getRequestList);
  byte[] BuildSubscribeRequests(List<PICLProperty> subRequestList);
  byte[] GetNextOutputPacket(CountDownLatch packetResetEvent);

  void EnqueuePiclPacket(byte[] packet);
}
