/*
 * Connects to a printer over one of three transports, chosen by the type of the printer
 * information object, and records in a static field whether this app owns the printer session. BLE
 * printers go through BleMonitoringEngine. First, a prior session for the printer is stopped
 * unless it is still being monitored. Then monitoring is started with the shared PICLService, and
 * the result sets ownership and may stop monitoring again. Bluetooth Classic and Wi-Fi printers
 * use the lazily created PICLService singleton, reusing it when it is already connected to the
 * same context. StopMonitoringBlePrinter ends BLE monitoring, optionally clearing the session
 * identifier on the printer first.
 */
package com.garderio.printengine.monitoringengine;

import android.content.Context;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.ble.BleConnectResult;
import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.Operations.BlePrinterOperation;
import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.exceptions.UnsupportedPrinterException;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Future;

public class PrinterConnectionHelper {

  private static PICLService piclService;
  /**
   * True means this app owns the session. False means another party owns it or ownership was taken
   * away. Null means unknown or not applicable. A BLE connection that succeeds without OwnedByMe
   * leaves the previous value.
   */
  public static Boolean haveOwnership;
  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized PICLService PICLServiceInstance()
  {
    if (piclService == null) {
      piclService = new PICLService();
    }
    return piclService;
  }

  /**
   * Returns true only when the chosen transport reports a connection; unknown printer types return
   * false. Exceptions in the BLE path are printed rather than rethrown.
   */
  public static boolean ConnectToPrinter(android.content.Context context, PrinterInformation printerInformation)
  {
    boolean connected = false;

    if (printerInformation instanceof BleGenericPrinterInformation)
    {
      var bleInformation = (BleGenericPrinterInformation) printerInformation;
      var sessionIdentifier = bleInformation.SessionOwnershipGuidAsBytes();

      try
      {
        Future connecteFuture = ExecutorServiceInstance.instance().submit( () -> BleMonitoringEngine.StopMonitoring(bleInformation.getInitialPrinterName(), sessionIdentifier, BleMonitoringEngine.StopMonitoringStrategy.DontStopIfBeingMonitored, true));
        // Polls until the stop task finishes; its result is not checked.
        while (!connecteFuture.isDone())
        {

        }

        connecteFuture = ExecutorServiceInstance.instance().submit(() ->
                BleMonitoringEngine.StartMonitoring(context, bleInformation, PICLServiceInstance(), false));
        while (!connecteFuture.isDone())
        {

        }
        // get() rethrows any failure from StartMonitoring. On failure all monitoring is stopped
        // and the method returns false.
        try {
          connecteFuture.get();
        } catch (Exception ex) {
          BleMonitoringEngine.StopMonitoring(null, null, BleMonitoringEngine.StopMonitoringStrategy.Always, true);
          return false;
        }
        BleConnectResult bleConnect = ((Task<BleConnectResult>) connecteFuture.get()).getResult();

        // Ownership is recorded even when the connection succeeded.
        if (bleConnect.ownership == BleConnectResult.Ownership.OwnedByMe)
        {
          haveOwnership = true;
        }

        connected = bleConnect.connected;
        // Branches are tested in order, ownership before error codes. So OwnedBySomeoneElse with a
        // timeout error stops monitoring and never prints the timeout message.
        if (!connected)
        {
          if (((Task<BleConnectResult>) connecteFuture.get()).getResult().ownership == BleConnectResult.Ownership.OwnedByMe)
          {
            haveOwnership = true;
            BleMonitoringEngine.StopMonitoring(null, null, BleMonitoringEngine.StopMonitoringStrategy.Always, true);
          }
          else if (((Task<BleConnectResult>) connecteFuture.get()).getResult().ownership == BleConnectResult.Ownership.OwnedBySomeoneElse)
          {
            
            haveOwnership = false;
            BleMonitoringEngine.StopMonitoring(null, null, BleMonitoringEngine.StopMonitoringStrategy.Always, true);
          }
          else if (((Task<BleConnectResult>) connecteFuture.get()).getResult().bleConnectError ==
                  BleConnectResult.BleConnectError.RemoteOwnershipWasPreviouslyTakenAway)
          {
            
            haveOwnership = false;
            System.out.println("PrinterConnectionHelper.ConnectToPrinter - remote ownership was previously taken away - " +
                    bleInformation.getInitialPrinterName());
          }
          else if (((Task<BleConnectResult>) connecteFuture.get()).getResult().bleConnectError == BleConnectResult.BleConnectError.ConnectionTimeout)
          {
            
            // Ownership is unknown and monitoring is not stopped here.
            haveOwnership = null;
            System.out.println("PrinterConnectionHelper.ConnectToPrinter - Connection timeout. Make sure the printer is on and in range.");
          }
          else if (((Task<BleConnectResult>) connecteFuture.get()).getResult().bleConnectError == BleConnectResult.BleConnectError.MTUIsTooSmall)
          {
            
            haveOwnership = null;
            BleMonitoringEngine.StopMonitoring(null, null, BleMonitoringEngine.StopMonitoringStrategy.Always, true);
          }
          else
          {
            
            // Other errors only print a message; monitoring is left running.
            haveOwnership = null;
            System.out.println("PrinterConnectionHelper.ConnectToPrinter - retrying connection to - " +
                    bleInformation.getInitialPrinterName() + " - " + ((Task<BleConnectResult>) connecteFuture.get()).getResult().bleConnectError);
          }
        }
      }
      catch (Exception ex)
      {
        System.out.println(ex.getMessage());
      }
    }
    else if (printerInformation instanceof BluetoothPrinterInformation bluetoothClassicPrinterInformation)
    {
      // Ownership does not apply to Bluetooth Classic, and printers without PICL are rejected.
      haveOwnership = null;

      if (!printerInformation.isPiclEnabled())
      {
        throw new UnsupportedPrinterException("This printer is not supported");
      }

      connected = ConnectToPiclPrinter(context, bluetoothClassicPrinterInformation);
    }
    else if (printerInformation instanceof WifiPrinterInformation wifiPrinterInformation)
    {
      haveOwnership = null;

      // Only these five driver names are accepted over Wi-Fi. A null driver name throws
      // NullPointerException.
      if (printerInformation.getDriverName().equals(PrinterData.M611PrinterName) ||
          printerInformation.getDriverName().equals(PrinterData.M710PrinterName) ||
          printerInformation.getDriverName().equals(PrinterData.S3700PrinterName) ||
          printerInformation.getDriverName().equals(PrinterData.I5300PrinterName) ||
          printerInformation.getDriverName().equals(PrinterData.I7500PrinterName))
      {
        connected = ConnectToPiclPrinter(context, wifiPrinterInformation);
      }
      else
      {
        throw new UnsupportedPrinterException("This printer is not supported");
      }
    }

    return connected;
  }

  /**
   * Reuses the service when it already holds this connection context. Otherwise it starts the
   * service, and any exception surfaces as SdkApiException with a fixed message.
   */
  private static boolean ConnectToPiclPrinter(Context context, PrinterInformation printerInformation)
  {
    boolean connected = false;

    if (PrinterConnectionHelper.PICLServiceInstance().isAlreadyConnected(printerInformation.getPiclConnectionContext()))
    {
      connected = true;
    }
    else
    {
      try
      {
        connected = PrinterConnectionHelper.PICLServiceInstance().StartPICLService(
          context,
          printerInformation.getDriverName(),
          printerInformation.isPiclEnabled(),
          printerInformation.getPiclConnectionContext(),
          true,
            false);

      }
      catch (Exception ex)
      {
        throw new SdkApiException("Unable to connect to printer");
      }
    }

    return connected;
  }

  public static Boolean getHaveOwnership() {
    return haveOwnership;
  }

  /**
   * dontStopIfBeingMonitored picks the stop strategy. With stopCallback set, the session
   * identifier is cleared on the printer before monitoring stops.
   */
  public static void StopMonitoringBlePrinter(BleGenericPrinterInformation bleInformation, boolean dontStopIfBeingMonitored, boolean stopCallback)
  {
    if(stopCallback){
      BlePrinterOperation bleOperation = BleMonitoringEngine.clearSessionIdentifierOnPrinter(bleInformation);
      // A null or rejected operation skips the wait; an accepted one is polled until its task
      // completes.
      if (bleOperation != null && bleOperation.wasAccepted())
      {
        while (!bleOperation.isCompleted().getTask().isComplete()) {
        }
      }
      //stop monitoring if needed

      BleMonitoringEngine.StopMonitoring(
              bleInformation.getInitialPrinterName(),
              bleInformation.SessionOwnershipGuidAsBytes(),
              dontStopIfBeingMonitored
                      ? BleMonitoringEngine.StopMonitoringStrategy.DontStopIfBeingMonitored
                      : BleMonitoringEngine.StopMonitoringStrategy.Always,
              false);


    }

    else{
      BleMonitoringEngine.StopMonitoring(
              bleInformation.getInitialPrinterName(),
              bleInformation.SessionOwnershipGuidAsBytes(),
              dontStopIfBeingMonitored
                      ? BleMonitoringEngine.StopMonitoringStrategy.DontStopIfBeingMonitored
                      : BleMonitoringEngine.StopMonitoringStrategy.Always,
              false);
    }
  }



}
