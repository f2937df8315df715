package com.garderio.printengine.monitoringengine;

/**
 * CreateConnectionClient casts the context to TcpConnectionContext, so call it only when
 * CanCreateClient returned true.
 */
class DroidTcpConnectionClientFactory implements IConnectionClientFactory {

  public DroidTcpConnectionClientFactory() {}

  @Override
  public boolean CanCreateClient(ConnectionContext connectionContext) {
    return connectionContext instanceof TcpConnectionContext;
  }

  @Override
  public IConnectionClient CreateConnectionClient(ConnectionContext connectionContext) {
    return new DroidTcpConnectionClient(connectionContext);
  }
}
