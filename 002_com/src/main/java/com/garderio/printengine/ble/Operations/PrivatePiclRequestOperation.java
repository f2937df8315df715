/*
 * Holds a list of byte-array property get requests alongside the request result from the base
 * operation. The list can be replaced after construction.
 */
package com.garderio.printengine.ble.Operations;

import java.util.List;

public class PrivatePiclRequestOperation extends BlePrinterOperation
{
    private List<byte[]> propertyGetRequests;

    public PrivatePiclRequestOperation(BlePrinterOperationRequestResult result, List<byte[]> propertyGetRequests)
    {
        super(result);

        this.propertyGetRequests = propertyGetRequests;
    }

    public List<byte[]> getPropertyGetRequests()
    {
        return propertyGetRequests;
    }

    /**
     * Keeps the given list reference as it is, replacing the previous list rather than merging
     * with it.
     */
    public void setPropertyGetRequests(List<byte[]> requests)
    {
        this.propertyGetRequests = requests;
    }
}
