package com.garderio.printengine.monitoringengine;

public class DroidBluetoothConnectionClientFactory implements IConnectionClientFactory {
    @Override
    public boolean CanCreateClient(ConnectionContext connectionContext) {
        return connectionContext instanceof  DroidBluetoothConnectionContext;
    }

    @Override
    public IConnectionClient CreateConnectionClient(ConnectionContext connectionContext) {
        return new DroidBluetoothConnectionClient(connectionContext);
    }
}
