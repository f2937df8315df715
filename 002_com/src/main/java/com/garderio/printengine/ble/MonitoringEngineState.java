/*
 * Names the states a monitoring engine moves through, from preparing and looking to connected,
 * plus several distinct stopped outcomes.
 */
package com.garderio.printengine.ble;

public enum MonitoringEngineState {
    Initial,
    PreparedToConnect,
    PreparedToConnectAgain,
    Looking,
    Connecting,
    Connected,
    Disconnecting,
    MonitoringStoppedOwnedBySomeoneElse,
    MonitoringStoppedLostOwnership,
    MonitoringStopped,
    MonitoringStoppedStartWifiDirect
}
