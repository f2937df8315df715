/*
 * Carries one write: the characteristic UUID string, the payload bytes and whether a write
 * response is wanted, along with the request result from the base operation. The static factory
 * builds a result-only instance for cases where there is nothing to write.
 */
package com.garderio.printengine.ble.Operations;

public class IppWriteOperation extends BlePrinterOperation
{
    private final String characteristicUuid;
    private final byte[] data;
    private final boolean writeWithResponse;

    public IppWriteOperation(BlePrinterOperationRequestResult result, String characteristicUuid, byte[] data, boolean writeWithResponse)
    {
        super(result);
        this.characteristicUuid = characteristicUuid;
        this.data = data;
        this.writeWithResponse = writeWithResponse;
    }

    /**
     * Sets an empty UUID string, an empty array and false, so instances built by createWithResult
     * return no null from their getters.
     */
    private IppWriteOperation(BlePrinterOperationRequestResult result)
    {
        super(result);
        this.characteristicUuid = "";
        this.data = new byte[0];
        this.writeWithResponse = false;
    }

    public static IppWriteOperation createWithResult(BlePrinterOperationRequestResult result)
    {
        return new IppWriteOperation(result);
    }

    public String getCharacteristicUuid(){return characteristicUuid; }

    public byte[] getData(){return data;}

    public boolean getWriteWithResponse() {return writeWithResponse;}
}
