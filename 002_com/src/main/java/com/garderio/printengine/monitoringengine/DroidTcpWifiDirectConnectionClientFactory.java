package com.garderio.printengine.monitoringengine;

import java.util.concurrent.Future;
import java.util.function.Function;

/**
 * Factory for creating Android TCP connection clients with WiFi Direct support.
 * Injects delegates required to establish and tear down the WiFi Direct connection.
 */
public class DroidTcpWifiDirectConnectionClientFactory implements IConnectionClientFactory {
    /**
     * Both callbacks stay null until set. createConnectionClient refuses to build a client while
     * either one is missing.
     */
    private Function<TcpWifiDirectConnectionContext, Future<Boolean>> _establishWiFiDirectConnectionAsync;
    private Runnable _disconnectWiFiDirect;

    /**
     * Gets the callback used to establish the WiFi Direct connection.
     *
     * @return Callback that returns a Future&lt;Boolean&gt; indicating whether WiFi Direct was established
     */
    public Function<TcpWifiDirectConnectionContext, Future<Boolean>> getEstablishWiFiDirectConnectionAsync() {
        return _establishWiFiDirectConnectionAsync;
    }

    /**
     * Sets the callback used to establish the WiFi Direct connection.
     *
     * @param establishWiFiDirectConnectionAsync Callback:
     *                                           - Receives TcpWifiDirectConnectionContext
     *                                           - Returns Future&lt;Boolean&gt; that completes with true when connected
     */
    public void setEstablishWiFiDirectConnectionAsync(
            Function<TcpWifiDirectConnectionContext, Future<Boolean>> establishWiFiDirectConnectionAsync) {
        _establishWiFiDirectConnectionAsync = establishWiFiDirectConnectionAsync;
    }

    /**
     * Gets the callback invoked to disconnect from the WiFi Direct network.
     *
     * @return runnable that disconnects from the printer access point
     */
    public Runnable getDisconnectWiFiDirect() {
        return _disconnectWiFiDirect;
    }

    /**
     * Sets the callback invoked to disconnect from the WiFi Direct network.
     *
     * @param disconnectWiFiDirect runnable that disconnects from the printer access point
     */
    public void setDisconnectWiFiDirect(Runnable disconnectWiFiDirect) {
        _disconnectWiFiDirect = disconnectWiFiDirect;
    }

    @Override
    public boolean canCreateClient(ConnectionContext connectionContext) {
        // Checks only the context type, so createConnectionClient can still throw
        // IllegalStateException when a callback is unset.
        return connectionContext instanceof TcpWifiDirectConnectionContext;
    }

    @Override
    public IConnectionClient createConnectionClient(ConnectionContext connectionContext, boolean isPiclEnabled) {
        if (!(connectionContext instanceof TcpWifiDirectConnectionContext)) {
            throw new IllegalArgumentException("Connection context must be of type TcpWifiDirectConnectionContext");
        }

        if (_establishWiFiDirectConnectionAsync == null) {
            throw new IllegalStateException(
                    "WiFi Direct connection callback must be configured on the factory before creating clients. " +
                            "Set EstablishWiFiDirectConnectionAsync property.");
        }

        if (_disconnectWiFiDirect == null) {
            throw new IllegalStateException(
                    "WiFi Direct disconnect callback must be configured on the factory before creating clients. " +
                            "Set DisconnectWiFiDirect property.");
        }

        // Each client keeps the callbacks set at this moment. Later setter calls do not reach
        // clients already created.
        return new DroidTcpWifiDirectConnectionClient(
                connectionContext,
                isPiclEnabled,
                _establishWiFiDirectConnectionAsync,
                _disconnectWiFiDirect
        );
    }
}
