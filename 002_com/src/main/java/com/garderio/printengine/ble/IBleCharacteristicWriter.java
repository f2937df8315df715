package com.garderio.printengine.ble;

import com.google.android.gms.tasks.Task;

import java.util.function.Consumer;

/**
 * IBleCharacteristicWriter.java
 * An interface to the BleCharacteristicWriter.
 * This interface wraps the complexity of writing to the RX
 * and TX characteristics into a simple method.
 */
public interface IBleCharacteristicWriter {

    /**
     * Sends a set of bytes to a IPP Rx Printer Service characteristic for BLE printing.
     *
     * @param data              Bytes to write to the printer characteristic.
     * @param writeWithResponse Determines if the message is sent reliably (like TCP) or quickly with no error correction (like UDP).
     * @return Boolean result of the write operation.
     */
    Task<Boolean> writeToIppRxCharacteristicAsync(byte[] data, boolean writeWithResponse);


    /**
     * Subscribes to notifications from the IPP Tx Characteristic.
     * Rx Characteristic sends commands to the printer, Tx receives messages from the printer to
     * an established subscriber (the caller of this method).
     *
     * @param callback A callback accepting a byte array;
     *                 byte response from the printer.
     * @return Asynchronous boolean task.
     */
    Task<Boolean> subscribeToIppTxCharacteristicAsync(Consumer<byte[]> callback);
}
