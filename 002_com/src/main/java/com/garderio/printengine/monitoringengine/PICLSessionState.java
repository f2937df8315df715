package com.garderio.printengine.monitoringengine;

/**
 * States of one PICL session, see PiclServiceSession.
 */
public enum PICLSessionState {
    ReadyToConnect,
    Connecting,
    Connected,
    FullyConnected,
    PrinterNotResponding,
    Disconnecting,
    Disconnected
}
