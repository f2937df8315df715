/*
 * Implements the printer discovery API over three transport services (Bluetooth Classic, Wi-Fi and
 * BLE) and remembers the last printer connected to. The constructor builds all three services,
 * gives each the same listener list, and starts a background thread that creates the shared static
 * parts database. Every start method checks that location is on. The Bluetooth Classic and BLE
 * start methods also check that Bluetooth is on before handing off to their service.
 * connectToDiscoveredPrinter connects through PrinterConnectionHelper and writes the printer as
 * JSON to the SDK's private preferences file, and deserealizePrinterObject rebuilds a typed
 * printer object from that JSON for getLastConnectedPrinter and for later connects.
 */
package com.garderio.printengine.printinginterface;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import com.garderio.AppContext;
import com.garderio.api.SdkApiException;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.ble.BleDiscoveryService;
import com.garderio.printengine.exceptions.PrinterConnectionException;
import com.garderio.printengine.exceptions.PrinterDiscoveryException;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionContext;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.TcpConnectionContext;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterServices;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterServices;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class PrinterDiscoveryImpl implements PrinterDiscovery {
    private final Context context;
    private final WifiPrinterServices wifiPrinterServices;
    private final BluetoothPrinterServices bluetoothPrinterServices;
    private final BleDiscoveryService blePrinterServices;
    /**
     * Static and assigned from the constructor's background thread, so it reads as null until that
     * thread finishes; each new instance starts another thread that replaces it.
     */
    public static PartsDatabase partsDatabase;

    public PrinterDiscoveryImpl(Context context, List<PrinterDiscoveryListener> listeners) {
        this.context = context;
        if (context != null) {
            AppContext.setContext(context);
            // Runs off the calling thread; the constructor returns without waiting for the
            // database to exist.
            Runnable partsDbCreator = () -> partsDatabase = new PartsDatabase(context);
            new Thread(partsDbCreator).start();

            // The services are created in order, so if one throws, the later ones are never
            // created and the constructor fails.
            try {
                bluetoothPrinterServices = new BluetoothPrinterServices(context);
                bluetoothPrinterServices.addPrinterDiscoveryListeners(listeners);

                wifiPrinterServices = new WifiPrinterServices(context);
                wifiPrinterServices.addPrinterDiscoveryListeners(listeners);

                blePrinterServices = new BleDiscoveryService(context);
                blePrinterServices.addPrinterDiscoveryListeners(listeners);

            } catch (PrinterDiscoveryException printerDiscoveryException) {
                throw printerDiscoveryException;
            } catch (Exception e) {
                System.out.println(e.getMessage());

                throw new PrinterDiscoveryException("Printer discovery failed.");
            }
        } else {
            throw new PrinterDiscoveryException("App context cannot be null");
        }
    }

    /**
     * Shared by the Bluetooth Classic and BLE start methods; the Classic service reports the
     * adapter state.
     */
    private void checkIfBluetoothEnabled() {
        if (!bluetoothPrinterServices.getIsBluetoothEnabled()) {
            throw new PrinterDiscoveryException("Bluetooth not enabled");
        }
    }

    /**
     * All three start methods call this with the context the constructor stored in AppContext.
     */
    private void checkIfLocationEnabled(Context appContext) {
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            throw new PrinterDiscoveryException("Location not enabled");
        }
    }

    @Override
    public void startBluetoothPrinterDiscovery(boolean showPairedPrintersOnly) {
        try {
            checkIfBluetoothEnabled();
            checkIfLocationEnabled(AppContext.getContext());

            // The paired-only flag is set before starting so that this discovery run uses it.
            bluetoothPrinterServices.setShowPairedPrintersOnly(showPairedPrintersOnly);
            bluetoothPrinterServices.startPrinterDiscovery();
        } catch (PrinterDiscoveryException printerDiscoveryException) {
            throw printerDiscoveryException;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new PrinterDiscoveryException("Error starting bluetooth printer discovery.");
        }
    }

    @Override
    public void startWifiPrinterDiscovery() {
        try {
            checkIfLocationEnabled(AppContext.getContext());
            wifiPrinterServices.startPrinterDiscovery();
        } catch (PrinterDiscoveryException printerDiscoveryException) {
            throw printerDiscoveryException;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new PrinterDiscoveryException("Error starting wifi printer discovery.");
        }
    }

    @Override
    public void startBlePrinterDiscovery() {
        // This start method has no try block, so an exception from Start reaches the caller
        // unwrapped.
        checkIfBluetoothEnabled();
        checkIfLocationEnabled(AppContext.getContext());

        blePrinterServices.Start();
    }

    @Override
    public void stopPrinterDiscovery() {
        try {
            // Stops run in the order Classic, Wi-Fi, BLE; if an earlier stop throws, the later
            // services keep running.
            bluetoothPrinterServices.stopPrinterDiscovery();
            wifiPrinterServices.stopPrinterDiscovery();
            blePrinterServices.stopPrinterDiscovery();
        } catch (PrinterDiscoveryException printerDiscoveryException) {
            throw printerDiscoveryException;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new PrinterDiscoveryException("Error stopping printer discovery.");
        }
    }

    @Override
    public DiscoveredPrinterInformation getLastConnectedPrinter() {
        // Returns null when nothing is stored, after forgetLastConnectedPrinter, when the stored
        // JSON lacks a key, or when connectionType is unknown.
        SharedPreferences sharedPreferences = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
        DiscoveredPrinterInformation lastKnownPrinter = deserealizePrinterObject(sharedPreferences);

        return lastKnownPrinter != null ? lastKnownPrinter : null;
    }

    /**
     * Picks the concrete type from connectionType: "BLE", "Bluetooth" or "Wifi", and any other
     * value gives null. A missing or wrongly typed key raises JSONException, which is swallowed so
     * the result is also null, but a malformed UUID string throws IllegalArgumentException, which
     * escapes.
     */
    public static DiscoveredPrinterInformation deserealizePrinterObject(SharedPreferences sharedPreferences) {
        String printerObject = sharedPreferences.getString("LAST_CONNECTED_PRINTER_OBJECT", "");
        DiscoveredPrinterInformation resultPrinterObject = null;

        // An empty value, whether the key is absent or was cleared by forgetLastConnectedPrinter,
        // skips parsing and returns null.
        if(!printerObject.isEmpty()){
            try {
                JSONObject jsonPrinterObject = new JSONObject(printerObject);

                if(jsonPrinterObject.getString("connectionType").equals("BLE")) {
                    // BLE printers are rebuilt from the stored connection token rather than a MAC
                    // address, and they also restore the ownership GUID and the protocol flags.
                    BleGenericPrinterInformation blePrinter = new BleGenericPrinterInformation(jsonPrinterObject.getString("connectionToken"));
                    blePrinter.setName(jsonPrinterObject.getString("name"));
                    blePrinter.setInitialPrinterName(jsonPrinterObject.getString("initialPrinterName"));
                    blePrinter.setDriverName(jsonPrinterObject.getString("driverName"));
                    blePrinter.setConnectionType(ConnectionType.BLE);
                    blePrinter.setPiclEnabled(jsonPrinterObject.getBoolean("piclEnabled"));
                    blePrinter.setIsBmpProtocol(jsonPrinterObject.getBoolean("bmpProtocol"));
                    blePrinter.setSessionOwnershipGuid(UUID.fromString(jsonPrinterObject.getString("sessionOwnershipGuid")));
                    blePrinter.setAppIniting(jsonPrinterObject.getBoolean("appIniting"));
                    blePrinter.setSupportsCopiesAndCollating(jsonPrinterObject.getBoolean("supportsCopiesAndCollating"));

                    resultPrinterObject = blePrinter;
                }
                else if (jsonPrinterObject.getString("connectionType").equals("Bluetooth")) {
                    // The Bluetooth connection context is rebuilt from the MAC address alone; no
                    // serialized context is read for this type.
                    DroidBluetoothConnectionContext piclConnectionContext = new DroidBluetoothConnectionContext(jsonPrinterObject.getString("macAddress"));

                    BluetoothPrinterInformation bluetoothPrinterObject = new BluetoothPrinterInformation();
                    bluetoothPrinterObject.setId(UUID.fromString(jsonPrinterObject.getString("id")));
                    bluetoothPrinterObject.setDriverName(jsonPrinterObject.getString("driverName"));
                    bluetoothPrinterObject.setConnectionType(ConnectionType.Bluetooth);
                    bluetoothPrinterObject.setMacAddress(jsonPrinterObject.getString("macAddress"));
                    bluetoothPrinterObject.setName(jsonPrinterObject.getString("name"));
                    bluetoothPrinterObject.setInitialPrinterName(jsonPrinterObject.getString("initialPrinterName"));
                    bluetoothPrinterObject.setPiclConnectionContext(piclConnectionContext);
                    bluetoothPrinterObject.setPiclEnabled(jsonPrinterObject.getBoolean("piclEnabled"));

                    resultPrinterObject = bluetoothPrinterObject;
                }
                else if (jsonPrinterObject.getString("connectionType").equals("Wifi")) {
                    // Wi-Fi stores a nested piclConnectionContext whose host and port are read
                    // separately from the top-level ipAddress and port, so both sets must be
                    // present.
                    JSONObject piclConnectionContextString = jsonPrinterObject.getJSONObject("piclConnectionContext");
                    TcpConnectionContext piclConnectionContext = new TcpConnectionContext(
                            piclConnectionContextString.getString("hostNameOrIpAddress"),
                            piclConnectionContextString.getInt("port")
                    );

                    WifiPrinterInformation wifiPrinterObject = new WifiPrinterInformation();
                    wifiPrinterObject.setConnectionType(ConnectionType.Wifi);
                    wifiPrinterObject.setDriverName(jsonPrinterObject.getString("driverName"));
                    wifiPrinterObject.setInitialPrinterName(jsonPrinterObject.getString("initialPrinterName"));
                    wifiPrinterObject.setName(jsonPrinterObject.getString("name"));
                    wifiPrinterObject.setIpAddress(jsonPrinterObject.getString("ipAddress"));
                    wifiPrinterObject.setPort(jsonPrinterObject.getInt("port"));
                    wifiPrinterObject.setIsWifiDirect(jsonPrinterObject.getBoolean("wifiDirect"));
                    wifiPrinterObject.setPiclEnabled(jsonPrinterObject.getBoolean("piclEnabled"));
                    wifiPrinterObject.setIsBmpProtocol(jsonPrinterObject.getBoolean("bmpProtocol"));
                    wifiPrinterObject.setPiclConnectionContext(piclConnectionContext);

                    resultPrinterObject = wifiPrinterObject;
                }
            } catch (JSONException ignore) {
            }
        }

        return resultPrinterObject;
    }

    /**
     * Lifecycle events go to the Bluetooth Classic and Wi-Fi services.
     */
    @Override
    public void onPause() {
        bluetoothPrinterServices.onPause();
        wifiPrinterServices.onPause();
    }

    @Override
    public void onResume() {
        bluetoothPrinterServices.onResume();
        wifiPrinterServices.onResume();
    }

    @Override
    public void onDestroy() {
        bluetoothPrinterServices.onDestroy();
        wifiPrinterServices.onDestroy();
    }

    @Override
    public PrinterDetails connectToDiscoveredPrinter(Context context, DiscoveredPrinterInformation printerInformation, List<PrinterUpdateListener> listeners) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The stored printer is read before the argument is checked, so that it can replace a null
        // argument.
        DiscoveredPrinterInformation lastConnectedPrinterInformation = deserealizePrinterObject(sharedPreferences);

        // A stored last-connected printer is used only when the argument is null. The null check
        // on the argument applies only when nothing is stored.
        if (printerInformation == null && lastConnectedPrinterInformation != null) {
            printerInformation = lastConnectedPrinterInformation;
        }
        else {
            if (printerInformation == null) {
                throw new PrinterConnectionException("DiscoveredPrinterInformation cannot be null");
            }
        }

        PrinterDetails printerDetails = null;
        // The cast requires the argument to implement PrinterInformation, as the three rebuilt
        // types do; any other implementation throws ClassCastException here.
        if (PrinterConnectionHelper.ConnectToPrinter(context, (PrinterInformation) printerInformation)) {
            printerDetails = new PrinterDetailsImpl(context, printerInformation, listeners);
        }
        else {
            // On a failed connect, only Bluetooth Classic targets get an explanatory exception;
            // for Wi-Fi or BLE targets the method returns null and saves nothing.
            List<PrinterInformation> pairedPrinters = bluetoothPrinterServices.getBondedDevices();

            if (!pairedPrinters.isEmpty() && printerInformation instanceof BluetoothPrinterInformation) {
                final DiscoveredPrinterInformation selectedPrinter = printerInformation;
                // Paired devices are matched by exact name: if the target is named P and a paired
                // device is also named P, the BLE-only message is thrown, and if no paired name
                // equals P, the mismatch message is thrown.
                if (pairedPrinters.stream().anyMatch(p -> p.getName().equals(selectedPrinter.getName())) && printerInformation instanceof BluetoothPrinterInformation) {
                    throw new PrinterConnectionException("The printer you attempted to connect to only supports a Bluetooth Low Energy connection. You must unpair this device in your mobile device's Bluetooth settings and connect to the BleGenericPrinterInformation object instead.");
                }
                else {
                    throw new PrinterConnectionException("The printer you attempted to connect to does not match a printer you are paired to. Please pair to the correct printer in your mobile device's Bluetooth settings.");
                }
            }
            else if (printerInformation instanceof BluetoothPrinterInformation) {
                // Reached when no devices are paired at all.
                throw new PrinterConnectionException("The printer you attempted to connect to only supports Bluetooth Classic. Therefore, you must pair the printer to your device in your mobile device's Bluetooth settings before you may connect.");
            }
        }

        // Saving happens only when the connect produced details with a non-null printer name.
        if(printerDetails != null && printerDetails.getPrinterName() != null) {
            String printerName = printerDetails.getPrinterName();
            editor.putString("LAST_CONNECTED_PRINTER_NAME", printerName).apply();
            try {
                // deserealizePrinterObject reads this JSON back by keys such as connectionType,
                // name and piclEnabled, so each printer class's Jackson form must expose those
                // names.
                String printerJsonString = new ObjectMapper().writeValueAsString(printerInformation);
                editor.putString("LAST_CONNECTED_PRINTER_OBJECT", printerJsonString).apply();

            } catch (JsonProcessingException e) {
                // The name has already been applied at this point, so it stays stored even when
                // the object fails to serialize.
                throw new SdkApiException(e.getMessage());
            }
        }
        return printerDetails;
    }

    @Override
    public void forgetLastConnectedPrinter() {
        // Writes empty strings instead of removing the keys, which deserealizePrinterObject treats
        // as nothing stored. This uses the constructor's context, whereas
        // connectToDiscoveredPrinter uses its argument.
        SharedPreferences sharedPreferences = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("LAST_CONNECTED_PRINTER_NAME", "").apply();
        sharedPreferences.edit().putString("LAST_CONNECTED_PRINTER_OBJECT", "").apply();
    }

    @Override
    public Boolean getHaveOwnership() {
        // Ownership state is held by PrinterConnectionHelper, not by this instance.
        return PrinterConnectionHelper.getHaveOwnership();
    }
}
