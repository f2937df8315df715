package com.garderio.printengine.monitoringengine;

/**
 * Factory interface for creating connection clients based on connection context type.
 * Allows applications to configure how connections are established (e.g., WiFi Direct → TCP)
 * before returning a connection client.
 */
public interface IConnectionClientFactory {
    /**
     * Determines if this factory can create a client for the given connection context.
     *
     * @param connectionContext The connection context
     * @return true if this factory can create a client for the connection context type
     */
    boolean canCreateClient(ConnectionContext connectionContext);

    /**
     * Creates a connection client for the given context.
     *
     * @param connectionContext The connection context
     * @param isPiclEnabled     Whether the monitor engine is using PICL firmware
     * @return Connection client instance for the connection type
     */
    IConnectionClient createConnectionClient(ConnectionContext connectionContext, boolean isPiclEnabled);
}
