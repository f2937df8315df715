package com.garderio.printengine.monitoringengine;

/**
 * createConnectionClient casts the context to TcpConnectionContext, so call it only when
 * canCreateClient returned true.
 */
class DroidTcpConnectionClientFactory implements IConnectionClientFactory {

  public DroidTcpConnectionClientFactory() {}

  @Override
  public boolean canCreateClient(ConnectionContext connectionContext) {
    return connectionContext instanceof TcpConnectionContext;
  }

  @Override
  public IConnectionClient createConnectionClient(ConnectionContext connectionContext, boolean isPiclEnabled) {
    return new DroidTcpConnectionClient(connectionContext);
  }
}
