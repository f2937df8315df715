/*
 * Holds the mutable description of one printer: identity (a UUID and two names), status,
 * connection type, driver name and capability flags, plus the PICL connection context used when
 * PICL is enabled. It implements DiscoveredPrinterInformation, so discovery code can hand it to
 * PrinterDiscoveryListener callbacks; WifiPrinterServices fills one through its setters and then
 * passes it on. No setter validates its argument and nothing is synchronized, so an instance
 * should be filled before it is shared.
 */
package com.garderio.printengine.printerservices;

import com.garderio.api.printerconnection.PrinterStatus;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.printengine.monitoringengine.ConnectionContext;

import java.util.UUID;

public class PrinterInformation implements DiscoveredPrinterInformation
{

    private String name;
    /**
     * The name the printer was first reported with. The Wi-Fi discovery sets it to the same
     * service name as name, but the two are set separately, so name can change while this one
     * keeps the original.
     */
    private String initialPrinterName;
    private UUID id;
    private PrinterStatus status;
    private String location;
    private String comment;
    private String driverName;
    private com.garderio.api.printerdiscovery.ConnectionType connectionType;
    private boolean isDefaultPrinter;
    private boolean isInitialized;
    private boolean isPiclEnabled;
    private boolean isBmpProtocol;
    private boolean supportsColor;
    /**
     * Context for reaching the printer over PICL. The Wi-Fi discovery sets it for every model it
     * recognizes, including one where isPiclEnabled stays false, so callers should check the flag
     * rather than a non-null context.
     */
    private ConnectionContext piclConnectionContext;
    /**
     * Stays false unless a caller sets it through the setter.
     */
    private boolean supportsCopiesAndCollating = false;

    private boolean isDirectPrinter;

    /**
     * Both flags already default to false as boolean fields; the calls only make the starting
     * state explicit.
     */
    public PrinterInformation() {
        setInitialized(false);
        setDirectPrinter(false);
    }

    public String getDebugName()
    {
        // Joins the two names with one space. A name that is not yet set prints as "null", for
        // example "Printer-1 null" before setName is called.
        return getInitialPrinterName() + " " + getName();
    }

    public boolean getIsDefaultPrinter() {
        return isDefaultPrinter;
    }

    public void setIsDefaultPrinter(boolean isDefaultPrinter) {
        this.isDefaultPrinter = isDefaultPrinter;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    public boolean isDirectPrinter() {
        return isDirectPrinter;
    }

    public void setDirectPrinter(boolean directPrinter) {
        isDirectPrinter = directPrinter;
    }

    public boolean isPiclEnabled() {
        return isPiclEnabled;
    }

    public void setPiclEnabled(boolean isPiclEnabled) {
        this.isPiclEnabled = isPiclEnabled;
    }

    public ConnectionContext getPiclConnectionContext() {
        return piclConnectionContext;
    }

    public void setPiclConnectionContext(ConnectionContext piclConnectionContext) {
        this.piclConnectionContext = piclConnectionContext;
    }

    public boolean isBmpProtocol() { return isBmpProtocol; }

    public void setIsBmpProtocol(boolean isBmpProtocol) {
        this.isBmpProtocol = isBmpProtocol;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public com.garderio.api.printerdiscovery.ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(com.garderio.api.printerdiscovery.ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getInitialPrinterName() {
        return initialPrinterName;
    }

    public void setInitialPrinterName(String initialPrinterName) {
        this.initialPrinterName = initialPrinterName;
    }

    public UUID getId()
    {
        return id;
    }

    public void setId(UUID id)
    {
        this.id = id;
    }

    public PrinterStatus getStatus()
    {
        return status;
    }

    public void setStatus(PrinterStatus status)
    {
        this.status = status;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public void setDriverName(String driverName)
    {
        this.driverName = driverName;
    }

    public boolean isSupportsColor()
    {
        return supportsColor;
    }

    public void setSupportsColor(boolean supportsColor)
    {
        this.supportsColor = supportsColor;
    }
    
    /**
     * Uses a get prefix, unlike the other boolean accessors, so callers must use this exact name.
     */
    public boolean getSupportsCopiesAndCollating() { return supportsCopiesAndCollating; }

    public void setSupportsCopiesAndCollating(boolean supportsCopiesAndCollating) {
        this.supportsCopiesAndCollating = supportsCopiesAndCollating; }

}
