/*
 * Identifies a printer reached over TCP by host name or IP address plus port. Value equality makes
 * two contexts for the same endpoint compare and hash alike, for instance as map keys.
 */
package com.garderio.printengine.monitoringengine;

import java.util.Objects;

public class TcpConnectionContext extends ConnectionContext {
    private final String hostNameOrIpAddress;
    private final int port;

    public TcpConnectionContext(String hostNameOrIpAddress) {
        // Port 9102 is used when the caller gives none.
        this(hostNameOrIpAddress, 9102);
    }

    public TcpConnectionContext(String hostNameOrIpAddress, int port) {
        this.hostNameOrIpAddress = hostNameOrIpAddress;
        this.port = port;
    }

    public String getHostNameOrIpAddress() {
        return hostNameOrIpAddress;
    }

    public int getPort() {
        return port;
    }

    /**
     * The host is compared exactly and null-safely, so "Printer" and "printer" count as different
     * contexts. The instanceof test also accepts subclasses.
     */
    public boolean equals(Object object) {
        if (!(object instanceof TcpConnectionContext)) {
            return false;
        }
        TcpConnectionContext tcpConnectionContext = (TcpConnectionContext) object;

        return Objects.equals(this.getHostNameOrIpAddress(), tcpConnectionContext.getHostNameOrIpAddress()) && this.getPort() == tcpConnectionContext.getPort();

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal contexts always produce equal
        // hashes.
        return Objects.hash(this.getHostNameOrIpAddress(), this.getPort());
    }

}
