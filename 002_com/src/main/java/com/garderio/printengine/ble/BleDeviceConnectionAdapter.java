package com.garderio.printengine.ble;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.function.Consumer;

/// <summary>
/// Implementation of IBleCharacteristicWriter on top of a BleDeviceConnection.
/// Data written through the adapter is sent by the BleDeviceConnection to the connected BLE printer
/// </summary>
public class BleDeviceConnectionAdapter implements IBleCharacteristicWriter {

    private final BleDeviceConnection connection;
    private final int mtu;
    /**
     * Every write from this adapter goes to this characteristic.
     */
    public static final String IPP_RX_CHARACTERISTIC_UUID = "73CC3617-B38C-4365-A59A-C4A14E6BB06D";

    private Consumer<byte[]> rxCallback;


    /// <summary>
    /// Creates a connection-adapter for the given BleDeviceConnection with an MTU of 23.
    /// </summary>
    /// <param name="connection">BleDeviceConnection to adapt</param>
    public BleDeviceConnectionAdapter(BleDeviceConnection connection)
    {
        // 23 is the default BLE ATT MTU before any negotiation.
        this(connection, 23);
    }

    /// <summary>
    /// Creates a connection-adapter for the given BleDeviceConnection.
    /// </summary>
    /// <param name="connection">BleDeviceConnection to adapt</param>
    /// <param name="mtu">MTU of the connection</param>
    public BleDeviceConnectionAdapter(BleDeviceConnection connection, int mtu)
    {
        // A null connection is rejected at construction, so connection is never null afterwards.
        if (connection != null)
        {
            this.connection = connection;
            this.mtu = mtu;
        }
        else
        {
            throw new IllegalArgumentException("connection cannot be null");
        }
    }

    /// <summary>
    /// Writes data to the IPP_RX_CHARACTERISTIC_UUID characteristic
    /// </summary>
    /// <param name="data">The data to write</param>
    /// <param name="withResponse">Not used</param>
    /// <returns>The result of the write, false if it threw; true if there was no data</returns>
    @Override
    public Task<Boolean> writeToIppRxCharacteristicAsync(byte[] data, boolean withResponse)
    {
        // Null or empty data reports success without sending anything.
        if(data != null && data.length != 0)
            try
            {
                // The task is created already completed, so the send happens on the calling thread
                // before this method returns.
                return Tasks.forResult(connection.sendDataToCharacteristic(IPP_RX_CHARACTERISTIC_UUID, data));
            }
            catch (Exception ex)
            {
                // Any exception is swallowed and reported as false.
                return Tasks.forResult(false);
            }
        else
            // No data given means we have no other option other then to
            // pretend we have written the chunk successfully
            return Tasks.forResult(true);
    }

    /// <summary>
    /// Stores the callback for data received on the IPP TX characteristic
    /// </summary>
    /// <param name="rxCallback">Callback to be invoked upon receiving data</param>
    /// <returns>Always true</returns>
    @Override
    public Task<Boolean> subscribeToIppTxCharacteristicAsync(Consumer<byte[]> rxCallback)
    {
        // Replaces any earlier callback; only one subscriber is kept.
        this.rxCallback = rxCallback;
        return Tasks.forResult(true);
    }
}
