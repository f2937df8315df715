/*
 * Produces Bluetooth clients; only contexts accepted by canCreateClient work, because the client
 * constructor casts the context.
 */
package com.garderio.printengine.monitoringengine;

public class DroidBluetoothConnectionClientFactory implements IConnectionClientFactory {
    @Override
    public boolean canCreateClient(ConnectionContext connectionContext) {
        return connectionContext instanceof  DroidBluetoothConnectionContext;
    }

    @Override
    public IConnectionClient createConnectionClient(ConnectionContext connectionContext, boolean isPiclEnabled) {
        return new DroidBluetoothConnectionClient(connectionContext);
    }
}
