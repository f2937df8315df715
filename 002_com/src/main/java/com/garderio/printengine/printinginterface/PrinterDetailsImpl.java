package com.garderio.printengine.printinginterface;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.garderio.api.printerconnection.CutOption;
import com.garderio.api.printerconnection.PostPrintAccessoryType;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterStatus;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.ble.BleConnectResult;
import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.IBlePrinterToolKit;
import com.garderio.printengine.common.GuidUtils;
import com.garderio.printengine.common.MathUtil;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.exceptions.DisconnectionException;
import com.garderio.printengine.exceptions.PrinterOperationException;
import com.garderio.printengine.exceptions.PrintingException;
import com.garderio.printengine.exceptions.TemplateNotLoadedException;
import com.garderio.printengine.exceptions.UnsupportedPrinterException;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionContext;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.PrinterFactory;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.templateinterface.TemplateImpl;
import com.garderio.printengine.udf.LabelContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * Implementation of {@link PrinterDetails} for a discovered printer.
 */
class PrinterDetailsImpl implements PrinterDetails {
    
	/** Field containing the printer status that updates when an operation is performed. */
    private PrinterStatusViewModel printerStatusViewModel;

	/** This class provides all printing options/information used when sending a template. */
	private PrintOptionsViewModel printOptionsViewModel;

	/** The last printer found. */
	private final DiscoveredPrinterInformation discoveredPrinterInformation;

	/** 
	 * Primary listener subscription for handling actions to be performed when the printer gets an update.
	 */
    private final List<PrinterUpdateListener> printerUpdateListener;

	/** The context (usually the Activity object). */
	private final Context context;

	/** Android operating system version - used for analytics. */
	String osVersion = Build.VERSION.RELEASE;

	/** Handle to send/log information to Android analytics. */
	private final AnalyticsImpl androidAnalytics;

	/** Logger used for writing information to the Android OS log. */
	private final Logger logger = Logger.getAnonymousLogger();

	/** Estimated total length of label printed.  Includes all copies. */
	private Double printJobLength = 0.0;

	/** Bool value used to indicate whether template or image was sent. */
	private Boolean isPrintingTemplate = true;

	/**
	 * Initializes a new instance of the {@link PrinterDetailsImpl} class.
	 * 
	 * @param context       Application or Activity context.
	 * @param discoveredPrinterInformation Information about the discovered printer.
	 * @param printerUpdateSubscriberInterface Primary listener subscription for handling actions to be performed when the printer gets an update.
	 */
	public PrinterDetailsImpl(Context context, DiscoveredPrinterInformation discoveredPrinterInformation, List<PrinterUpdateListener> printerUpdateSubscriberInterface) {

		this.context = context;

		this.discoveredPrinterInformation = discoveredPrinterInformation;

		this.printerUpdateListener = printerUpdateSubscriberInterface;

		// The factory result is cast to AnalyticsImpl, so construction fails if the factory
		// returns another implementation.
		this.androidAnalytics = (AnalyticsImpl) AnalyticsFactory.getAnalytics(context);

		// printOptionsViewModel stays null until one of the print methods runs, so
		// CalculatePrintJobLength can only run after a print call has set it.
		this.printerStatusViewModel = new PrinterStatusViewModel(discoveredPrinterInformation, printerUpdateSubscriberInterface);
	}
	
	/**
     * Calculates the length of a print job including all copies of all sheets.
     *
     * @param printingOptions Options for printing. Note: currently only used for copies.
     */
    private void CalculatePrintJobLength(PrintingOptions printingOptions) {
        // The value is reset so that each print reports its own length instead of adding to the
        // previous job.
        printJobLength = 0.0;

        if (printerStatusViewModel.getLabel().isContinuous()) {
            if (isPrintingTemplate) {
                // This starting value only survives for an M211 whose trailer is suppressed. Every
                // other case overwrites it inside the loop.
                double labelAdvance = 0.435;
                
				// The upper bound is the last printable label number plus one. Entries past that
				// index are ignored even when the contents list is longer.
				for (int i = 0; i < (printOptionsViewModel.getLabelRegion().getLabelContents().getLastPrintableLabelNumber() + 1); i++) {
                    LabelContent labelContent = printOptionsViewModel.getLabelRegion().getLabelContents().get(i);
                    
					if (getPrinterModel().equals(PrinterData.M211PrinterName)) {
                        // A null DontPrintTrailer counts as printing the trailer, which gives the
                        // larger advance.
                        if ((printOptionsViewModel.getPrintOptions().getDontPrintTrailer() == null) || (!printOptionsViewModel.getPrintOptions().getDontPrintTrailer())) {
                            labelAdvance = 0.87;
                        }
                    } else {
                        labelAdvance = 0.125;
                    }
                    
					/* Printing inches / 10000 gives us the correct layer inches of printing. */
                    double layerInches = (labelContent.getOverrideLabelLength() != null && labelContent.getOverrideLabelLength().intValue() > 0 ?
                            labelContent.getOverrideLabelLength().intValue() : printerStatusViewModel.getLabel().getHeight() * 10000.0) / 10000.0;
                    // Each printable label adds its length plus the advance. Example: three 1.0
                    // inch labels on a non-M211 printer give 3 × (1.0 + 0.125) = 3.375.
                    printJobLength = layerInches + labelAdvance + printJobLength;
                }

                // Copies multiply the whole run of labels, so with 2 copies the example above
                // becomes 6.75.
                printJobLength = printJobLength * printingOptions.getNumberOfCopies();
            } else {
                double labelAdvance;
                if (getPrinterModel().equals(PrinterData.M211PrinterName)) {
                    // This follows the same advance rule as the template branch: 0.87 with the
                    // trailer and 0.435 without it.
                    labelAdvance = Boolean.TRUE.equals(printOptionsViewModel.getPrintOptions().getDontPrintTrailer()) ? 0.435 : 0.87;
                } else {
                    labelAdvance = 0.125;
                }

                // A bitmap job is one label region per copy. Example: a height of 2.0 with a 0.125
                // advance and 3 copies gives 6.375.
                printJobLength = (printOptionsViewModel.getLabelRegion().getHeight() + labelAdvance) * printingOptions.getNumberOfCopies();
            }
        } else {
            // Non-continuous labels use the width in portrait and the height otherwise, both in
            // ten-thousandths of an inch, multiplied by the content count minus one. Example: a
            // portrait width of 20000 with four contents and two copies gives 2.0 × 3 × 2 = 12.0.
            printJobLength = (printerStatusViewModel.getLabel().getOutputOrientation() == LabelOutputOrientation.Portrait ? printerStatusViewModel.getLabel().getWidth() / 10000.0 :
                    printerStatusViewModel.getLabel().getHeight() / 10000.0) *
                    (printOptionsViewModel.getLabelRegion().getLabelContents().size() - 1) * printingOptions.getNumberOfCopies();
        }
        
		// The length is rounded to two decimal places before it is logged.
		printJobLength = MathUtil.round(printJobLength, 2, 0);
    }

	/**
	 * Gets the name of the current device.
	 * Used for analytics.
	 *
	 * @return String name of device.
	 */
	private String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		// This avoids repeating the maker when the model already starts with it, compared
		// case-insensitively. Example: maker "abc" with model "Z1" gives "Abc Z1", and model "abc
		// Z1" gives "Abc Z1" on its own.
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Returns the string with its first character in upper case.
	 * 
	 * @param s Input string to be capitalized.
	 * @return Capitalized version of the input string, or an empty string for null or empty input
	 */
	private String capitalize(String s) {
		if (s == null || s.isEmpty()) {
			return "";
		}
		
		char first = s.charAt(0);
		
		// Only the first character changes; the rest is kept as given.
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 

	/**
	 * Detects the public ip address of the device.
	 *
	 * @return the string ip address, or null if it could not be retrieved
	 */
	private String detectIP() {
		String ip = null;

		// The "\A" delimiter makes next() return the whole response body as one token. The call
		// opens a network connection and blocks the calling thread until the request answers or
		// fails.
		try (Scanner scanner = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A")) {
			ip = scanner.next();
		} catch (IOException e) {
			// Only IOException is caught here, and it yields null. An empty body makes next()
			// throw NoSuchElementException, which reaches the caller.
			return ip;
		}

		return ip;
	}

	/**
	 * Checks for unsupported parts.
	 * 
	 * @param printerInformation information of the printer to check
	 */
	private void checkForUnsupportedParts(PrinterInformation printerInformation) {
		// Only the i7500 with a supply named exactly "MANUAL" is rejected. Every other printer and
		// supply passes.
		if(printerInformation.getDriverName().equals(PrinterData.I7500PrinterName)){
			if(printerStatusViewModel.getSupplyName().equals("MANUAL")){			
				throw new IllegalArgumentException("The Brady Print SDK does not support MANUAL parts for the i7500 printer.");
			}
		}
	}

	/**
     * Retrieves name of the printer.
     *
     * @return String printer name.
     */
	@Override
	public String getPrinterName() {
		return printerStatusViewModel.getPrinterName();
	}

	/**
     * Retrieves model of the printer.
     *
     * @return String printer model.
     */
	@Override
	public String getPrinterModel() {
		return printerStatusViewModel.getPrinterModel();
	}

	/**
     * Retrieves firmware version of the printer.
     *
     * @return String printer firmware version.
     */
	public String getFirmwareVersion() {
		return printerStatusViewModel.getFirmwareVersion();
	}

	/**
     * Retrieves connection type of the printer.
     *
     * @return ConnectionType returns enum of the printer's connection type.
     */
	@Override
	public ConnectionType getConnectionType() {
		return printerStatusViewModel.getConnectionType();
	}

	/**
     * Retrieves the current printer status text.
     *
     * @return String printer status.
     */
	public String getlastCheckedStatusText() {
		return printerStatusViewModel.getlastCheckedStatusText();
	}

	/**
	 * Retrieves current battery level of mobile printer in percentage.
	 *
	 * @return	the battery level in percentage
	 */
	@Override
	public Integer getBatteryLevelPercentage() {
		return printerStatusViewModel.getBatteryLevelPercentage();
	}

	/**
	 * Checks whether the printer is plugged in.
	 * Only applicable for mobile printers.
	 *
	 * @return	true if plugged in, false if not
	 */
	@Override
	public boolean getIsAcConnected() {
		return printerStatusViewModel.getIsAcConnected();
	}

	/**
     * Retrieves last known status of the printer.
     *
     * @return PrinterStatus of the printer.
     */
	@Override
	public PrinterStatus getPrinterStatus() {
		// Any status value not listed here maps to NoPrinter.
		switch(printerStatusViewModel.getPrinterStatusDetailsModel().getCurrentStatus()){
			case Disconnected:
				return PrinterStatus.Disconnected;
			case Connecting:
				return PrinterStatus.Connecting;
			case Connected:
				return PrinterStatus.Connected;
			case Warning:
				return PrinterStatus.Warning;
			case Error:
				return PrinterStatus.Error;
			default:
				return PrinterStatus.NoPrinter;
		}
	}

	/**
     * Retrieves current printer status message.
     *
     * @return String printer status message.
     */
	@Override
	public String getPrinterStatusMessage() {
		return printerStatusViewModel.getPrinterStatusDetailsModel().getMessage();
	}

	/**
     * Retrieves the message explaining how to remedy the current printer status.
     *
     * @return String remedy explanation message.
     */
	@Override
	public String getPrinterStatusRemedyExplanationMessage() {
		return printerStatusViewModel.getPrinterStatusDetailsModel().getRemedyExplanationMessage();
	}

	/**
     * Retrieves short message explaining printer status.
     *
     * @return String status message.
     */
	@Override
	public String getPrinterStatusMessageTitle() {
		return printerStatusViewModel.getPrinterStatusDetailsModel().getMessageTitle();
	}

	/**
     * Returns the width of the label/supply/media in Inches
     *
     * @return the width of the label
     */
	@Override
	public double getSupplyWidth() {
		//If a supply has not been inserted, the width/height values will be 0.0 instead of null, so we have to do this check.
       return printerStatusViewModel.getSubstrateWidth() != 0.0 ? printerStatusViewModel.getSubstrateWidth() : 0.5;
	}

	/**
     * Returns the height of the label in Inches
     *
     * @return the height of the label
     */
	@Override
	public double getSupplyHeight() {
        // This follows the same rule as the width: 0.0 means no supply is loaded, so a 1.0 inch
        // default is returned.
        return printerStatusViewModel.getSubstrateHeight() != 0.0 ? printerStatusViewModel.getSubstrateHeight() : 1.0;
	}

	/**
     * Return a factor used for horizontal offset calibration.
     *
     * @return double that can be added to the horizontal offset for calibration purposes.
     */
	@Override
	public double getSupplyLeftOffset() {
		return printerStatusViewModel.getLeftOffset();
	}

	/**
     * Return a factor used for vertical offset calibration.
     *
     * @return double that can be added to the vertical offset for calibration purposes.
     */
	@Override
	public double getSupplyVerticalOffset() {
		return printerStatusViewModel.getVerticalOffset();
	}

	/**
     * Return type of post print accessory installed on printer.
     *
     * @return enum of accessory type.
     */
	@Override
	public PostPrintAccessoryType getPostPrintAccessoryType() {
		return printerStatusViewModel.getPostPrintAccessoryType();
	}

	/**
     * Retrieves DPI value of the printer.
     *
     * @return int DPI of printer.
     */
	@Override
	public int getDotsPerInch() {
		int returnInt;
		// When the printer reports no DPI, the model name decides it, and unlisted models default
		// to 300.
		if(printerStatusViewModel.getPrinterDpi() == null) {
			String printerModel = getPrinterModel();

			switch (printerModel) {
				case "M211":
					returnInt = 203;
					break;
				case "i5300-600":
					returnInt = 600;
					break;
				default:
					returnInt = 300;
			}
		} else {
			returnInt = printerStatusViewModel.getPrinterDpi();
		}
		return returnInt;
	}

	/**
	 * Return a boolean used for checking if supply is in Direct Thermal or Thermal Transfer.
	 *
	 * @return boolean
	 */

	@Override
	public boolean isDirectThermalSupply() {
		return printerStatusViewModel.getIsSupplyDirectThermal();
	}

	/**
     * Retrieves part number of the label/supply/media.
     *
     * @return String part number.
     */
	@Override
	public String getYNumber() {
		return printerStatusViewModel.getSubstrateYNumber();
	}

	/**
     * Retrieves the name of the label/supply/media.
     *
     * @return String supply name.
     */
	@Override
	public String getSupplyName() {
		return printerStatusViewModel.getSupplyName();
	}

	/**
     * Retrieves the percentage remaining of the label/supply/media.
     *
     * @return Integer supply percentage.
     */
	@Override
	public Integer getSupplyRemainingPercentage() {
		return printerStatusViewModel.getSupplyRemainingPercentage();
	}

	/**
	 * Retrieves the Color value corresponding to the background color of the loaded supply.
	 *
	 * @return Color Color value.
	 */
	@Override
	public Color getSupplyColor() {
		return printerStatusViewModel.getSupplyColorTop();
	}

	/**
	 * Retrieves the dimensions (Width and length) of the currently loaded supply, in string format.
	 *
	 * @return String dimensions
	 */
	@Override
	public String getSupplyDimensions() {
		return printerStatusViewModel.getSupplyDimensions();
	}

	/**
	 * Used to determine if the currently loaded supply is pre-sized.
	 *
	 * @return whether the loaded supply is pre-sized, as reported by the printer status
	 */
	@Override
	public Boolean getIsSupplyPreSized() {
		return printerStatusViewModel.getIsSupplyPreSized();
	}

	public LabelPartInfo getLabel() {
		return printerStatusViewModel.getLabel();
	}

	/**
     * Cuts the supply. Only supported on M211 and M511 printers.
     */
	@Override
	public void cutSupply() {
		// Only BLE printers whose driver is M211 or M511 are accepted, and each call creates a new
		// printer object through PrinterFactory.
		if (this.discoveredPrinterInformation instanceof BleGenericPrinterInformation)
		{
			BleGenericPrinterInformation bleDiscoveredPrinterInformation = (BleGenericPrinterInformation)discoveredPrinterInformation;
			if (!bleDiscoveredPrinterInformation.getDriverName().equals(PrinterData.M211PrinterName) && !bleDiscoveredPrinterInformation.getDriverName().equals(PrinterData.M511PrinterName) ) {
				throw new UnsupportedPrinterException("This printer does not support this printer operation.");
			}

			IBlePrinterToolKit blePrinter = (IBlePrinterToolKit) new PrinterFactory().CreatePrinter(context, (PrinterInformation) this.discoveredPrinterInformation);

			// Callable.call declares Exception, so wrapping the call lets any failure be caught in
			// one place. That failure is replaced by PrinterOperationException without the cause.
			Callable<?> cutLabelFunc = blePrinter::cutLabel;

			try {
				cutLabelFunc.call();
			} catch (Exception e) {
				throw new PrinterOperationException("Could not cut label because of invalid printer information.");
			}
		}
		else
		{
			throw new UnsupportedPrinterException("This printer does not support this printer operation.");
		}

	}

	/**
     * Feeds the supply. Only supported on M211 and M511 printers.
     */
	@Override
	public void feedSupply() {

		if (this.discoveredPrinterInformation instanceof BleGenericPrinterInformation)
		{
			BleGenericPrinterInformation bleDiscoveredPrinterInformation = (BleGenericPrinterInformation)discoveredPrinterInformation;
			if (!bleDiscoveredPrinterInformation.getDriverName().equals(PrinterData.M211PrinterName) && !bleDiscoveredPrinterInformation.getDriverName().equals(PrinterData.M511PrinterName) ) {
				throw new UnsupportedPrinterException("This printer does not support this printer operation.");
			}

			IBlePrinterToolKit blePrinter = (IBlePrinterToolKit) new PrinterFactory().CreatePrinter(context, (PrinterInformation) this.discoveredPrinterInformation);

			Callable<?> feedLabelFunc = blePrinter::feedLabel;

			try {
				feedLabelFunc.call();
			} catch (Exception e) {
				throw new PrinterOperationException("Could not feed label because of invalid printer information.");
			}
		}
		else
		{
			throw new UnsupportedPrinterException("This printer does not support this printer operation.");
		}
	}

	/**
     * Sets the amount of time (in minutes) before the printer will automatically shut itself off.
     * Only supported on M211 and M511 printers.
     *
     * @param shutdownTimeInMinutes any non-zero integer value
     */
	@Override
	public void setAutomaticShutdownTime(int shutdownTimeInMinutes) {
		if (this.discoveredPrinterInformation instanceof BleGenericPrinterInformation)
		{
			BleGenericPrinterInformation bleDiscoveredPrinterInformation = (BleGenericPrinterInformation)discoveredPrinterInformation;
			if (!bleDiscoveredPrinterInformation.getDriverName().equals(PrinterData.M211PrinterName) && !bleDiscoveredPrinterInformation.getDriverName().equals(PrinterData.M511PrinterName) ) {
				throw new UnsupportedPrinterException("This printer does not support this printer operation.");
			}

			IBlePrinterToolKit blePrinter = (IBlePrinterToolKit) new PrinterFactory().CreatePrinter(context, (PrinterInformation) this.discoveredPrinterInformation);

			// Zero is rejected only after the printer object has been created. Negative values are
			// passed to the printer unchanged.
			if (shutdownTimeInMinutes != 0) {

				Callable<?> setPrinterShutdownTimeoutFunc = () -> blePrinter.setPrinterShutdownTimeout(shutdownTimeInMinutes);

				try {
					setPrinterShutdownTimeoutFunc.call();
				} catch (Exception e) {
					throw new PrinterOperationException("Could not set automatic shutdown time because of invalid printer information.");
				}

			} else {
					throw new PrinterOperationException("Cannot Set Automatic Shutoff Timer to 0 Minutes.");
			}

		}
		else
		{
			throw new UnsupportedPrinterException("This printer does not support this printer operation.");
		}
	}
		
	/**
     * Retrieves the name of the ribbon loaded in the printer.
     *
     * @return String ribbon name.
     */
	@Override
	public String getRibbonName() {
		return printerStatusViewModel.getRibbonName();
	}

	/**
     * Retrieves the percentage remaining of the ribbon in the printer.
     *
     * @return Integer ribbon percentage.
     */
	@Override
	public Integer getRibbonRemainingPercentage() {
		return printerStatusViewModel.getRibbonRemainingPercentage();
	}

	/**
	 * Retrieves the Color value corresponding to the color of the loaded ribbon.
	 *
	 * @return Color Color value.
	 */
	@Override
	public Color getRibbonColor() {
		return printerStatusViewModel.getRibbonColor();
	}

	/**
     * Attempts to reconnect to the previously connected-to printer.
	 * Connection method and printer information stored locally.
     */
	@Override
	public boolean reconnect() {

		// The stored printer is read from the same preferences file whose entries disconnect
		// blanks.
		DiscoveredPrinterInformation printerToReconnect = PrinterDiscoveryImpl.deserealizePrinterObject(context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE));

		if(printerToReconnect != null)
		{
			if(PrinterConnectionHelper.ConnectToPrinter(context, (PrinterInformation) printerToReconnect)){
				// The status model is rebuilt from this instance's discovered printer and
				// listeners, replacing the previous one.
				printerStatusViewModel = new PrinterStatusViewModel(this.discoveredPrinterInformation,
						this.printerUpdateListener);
				// Success requires both the connection call and a status whose string form is
				// "Connected". A printer in any other state after connecting returns false.
				return printerStatusViewModel.getPrinterStatusDetailsModel().getCurrentStatus().toString().equals("Connected") ;
			}
			else
			{
				System.out.println("Failed to reconnect.");
				return false;
			}

		}
		else
		{
			System.out.println("Could not find a previously connected-to printer! You either called printerDetails.disconnect() to forget the printer OR you never connected properly in the first place.");
			return false;
		}
	}

	/**
     * Disconnects from the current printer and will make the printer "forget" about this printer.
	 * To connect again, use the discovery engine scan function to find and connect to the same printer or a new printer.
     */
    @Override
    public void disconnect() {
		SharedPreferences settings = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
		// The stored name and object are overwritten with empty strings rather than removed, while
		// disconnectWithoutForget leaves both intact. Each apply queues its own asynchronous
		// write.
		settings.edit().putString("LAST_CONNECTED_PRINTER_NAME", "").apply();
		settings.edit().putString("LAST_CONNECTED_PRINTER_OBJECT", "").apply();
		if(this.discoveredPrinterInformation instanceof BluetoothPrinterInformation){
			final BluetoothPrinterInformation bluetoothPrinterInformation = (BluetoothPrinterInformation) this.discoveredPrinterInformation;
			DroidBluetoothConnectionContext droidBluetoothConnectionContext = (DroidBluetoothConnectionContext) bluetoothPrinterInformation.getPiclConnectionContext();
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = adapter.getRemoteDevice(droidBluetoothConnectionContext.getMacAddress());
			try {
				// removeBond is not part of the public BluetoothDevice API, so it is looked up by
				// reflection. A missing method or a failed call is only printed, disconnecting
				// continues, and the device stays paired.
				Method m = device.getClass().getMethod("removeBond", (Class[]) null);
				m.invoke(device, (Object[]) null);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				System.out.println(e.getMessage());
			}
		}
		else if(this.discoveredPrinterInformation instanceof BleGenericPrinterInformation bleInformation){
			// The BLE teardown only runs while a monitoring connection exists; otherwise it is
			// skipped without error.
			if(BleMonitoringEngine.currentMonitoringEngineConnection != null){
				PrinterConnectionHelper.StopMonitoringBlePrinter(bleInformation, false, true);
				this.printerStatusViewModel.setlastCheckedStatusText(null);
				BleMonitoringEngine.Disconnect(new BleConnectResult(false, BleConnectResult.BleConnectError.UserDisconnect, null), false);
			}
		}
		if(PrinterConnectionHelper.PICLServiceInstance() != null){
			PrinterConnectionHelper.PICLServiceInstance().StopService(true, true);
			Log.i(PrinterDetailsImpl.class.getName(), "Printer successfully disconnected.");
		}else{
			// This throws only after the preferences are cleared and any unpairing has run, so a
			// failed disconnect still forgets the printer.
			throw new DisconnectionException("A connection was never initialized. There is nothing to disconnect from.");
		}

    }

	/**
     * Disconnects from the current printer but does not delete the stored printer object,
     * in the event the user wants to automatically reconnect to this printer.
     */
    @Override
    public void disconnectWithoutForget() {
        // Although the stored printer is kept, a classic Bluetooth printer is still unpaired here.
        if(this.discoveredPrinterInformation instanceof BluetoothPrinterInformation){
            final BluetoothPrinterInformation bluetoothPrinterInformation = (BluetoothPrinterInformation) this.discoveredPrinterInformation;
            DroidBluetoothConnectionContext droidBluetoothConnectionContext = (DroidBluetoothConnectionContext) bluetoothPrinterInformation.getPiclConnectionContext();
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = adapter.getRemoteDevice(droidBluetoothConnectionContext.getMacAddress());
			try {
				Method m = device.getClass().getMethod("removeBond", (Class[]) null);
				m.invoke(device, (Object[]) null);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				System.out.println(e.getMessage());
			}
		}
		else if(this.discoveredPrinterInformation instanceof BleGenericPrinterInformation bleInformation){
			if(BleMonitoringEngine.currentMonitoringEngineConnection != null){
				PrinterConnectionHelper.StopMonitoringBlePrinter(bleInformation, false, true);
				this.printerStatusViewModel.setlastCheckedStatusText(null);
				BleMonitoringEngine.Disconnect(new BleConnectResult(false, BleConnectResult.BleConnectError.UserDisconnect, null), false);
			}
		}
		if(PrinterConnectionHelper.PICLServiceInstance() != null){
			PrinterConnectionHelper.PICLServiceInstance().StopService(true, true);
			Log.i(PrinterDetailsImpl.class.getName(), "Printer successfully disconnected.");
		}else{
			throw new DisconnectionException("A connection was never initialized. There is nothing to disconnect from.");
		}
    }

	/**
	 * Prints a template.
	 *
	 * @param context Application or Activity context
	 * @param compositeTemplate template with any/all updated values
	 * @param printOptions parameters used for printing
	 * @param autoCut flag passed on to the print options
	 * @return PrintingStatus result of final PrinterStatusDetailsModel
	 */
	@Override
	public PrintingStatus print(Context context, Template compositeTemplate, PrintingOptions printOptions, Boolean autoCut) {

    	try {

			String invalidMessage = "The template contains a Cut object which is not supported by an ";

			//Printing Template
			isPrintingTemplate = true;

			//Get the current printer information
			PrinterInformation printerInfo = (PrinterInformation)this.discoveredPrinterInformation;

			//fail if the template has a cutter and the user is trying to print on an invalid printer.
			TemplateImpl templateImpl = (TemplateImpl)compositeTemplate;
			// Templates with cut-capable objects print only on the S3700. There the caller's
			// PrintingOptions are changed in place to EndOfLabel. Any other driver is rejected
			// before anything is sent.
			if(templateImpl.hasEntitiesWithCanCut())
			{
				if(printerInfo.getDriverName().equals(PrinterData.S3700PrinterName)){
					printOptions.setCutOption(CutOption.EndOfLabel);
				}else{
					throw new UnsupportedPrinterException(invalidMessage + printerInfo.getDriverName() + " printer.");
				}
			}

			((TemplateImpl) compositeTemplate).getDesign().getRegions().get(0).setBackColor(printerStatusViewModel.getSupplyColorTop());
			((TemplateImpl) compositeTemplate).getDesign().getRegions().get(0).setForeColor(printerStatusViewModel.getRibbonColor());

			// The view model is built after the first region was given the loaded supply and
			// ribbon colors. That change remains on the caller's template and needs at least one
			// region to exist.
			this.printOptionsViewModel = new PrintOptionsViewModel(compositeTemplate, printOptions, printerInfo, autoCut);

			// This must stay after printOptionsViewModel is built. collectAnalytics runs
			// CalculatePrintJobLength, which reads that model's label region and print options,
			// and it branches on isPrintingTemplate set above.
			collectAnalytics(printOptions);

			String traceString;

			TemplateObjectData[] objectData =  compositeTemplate.getTemplateData();
			Log.i("Starting ","Printing");

			for(TemplateObjectData i : objectData)
			{
				traceString = i.getName();
				String value = i.getValue();

				Log.i(traceString, value);
			}

			//Check for unsupported parts.
			checkForUnsupportedParts(printerInfo);

			// The part check runs after analytics, so a rejected MANUAL part on an i7500 is still
			// logged as a print action.
			return printOptionsViewModel.SendToPrinter(context, false);

		} catch (Exception ex) {
			// Every failure becomes a PrintingException. This includes UnsupportedPrinterException
			// and a ClassCastException for a Template that is not a TemplateImpl. The cause's
			// message is appended with no separator, and the cause itself is not chained.
			throw new PrintingException("An error has occurred when printing the desired template." +  ex.getMessage());
		}
	}

	/**
	 * Prints a bitmap converted to a monochrome image using the ribbon and supply colors.
	 *
	 * @param context Application or Activity context
	 * @param bitmap image to print
	 * @param printOptions parameters to use for printing
	 * @param autoCut flag passed on to the print options
	 * @return PrintingStatus result of the print
	 */
	@Override
	public PrintingStatus print(Context context, Bitmap bitmap, PrintingOptions printOptions, Boolean autoCut) {

    	try {

			//Printing Image
			isPrintingTemplate = false;

			PrinterInformation printerInformation = (PrinterInformation)this.discoveredPrinterInformation;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 is ignored. The round trip through PNG
			// bytes only turns the Bitmap into a stream that LoadBitmap can read.
			bitmap.compress(Bitmap.CompressFormat.PNG,0,bos);
			byte[] bitmapdata = bos.toByteArray();

			ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
			BitmapImage bitmapImage = new BitmapImage();
			bitmapImage.LoadBitmap(bs);

			// The ribbon and supply colors, in that order, drive the monochrome conversion.
			BitmapImage ctrlImageData = bitmapImage.GetMonoImage(getRibbonColor().toArgb(), getSupplyColor().toArgb());
			this.printOptionsViewModel = new PrintOptionsViewModel(ctrlImageData, this, printOptions, printerInformation, autoCut);
			collectAnalytics(printOptions);

			//Check for unsupported parts.
			checkForUnsupportedParts(printerInformation);
			return printOptionsViewModel.SendToPrinter(context, false);

		} catch (Exception ex) {
			throw new PrintingException("An error has occurred when printing the desired template." + ex.getMessage());
		}
	}

	/**
	 * Prints a bitmap with the given print size.
	 *
	 * @param context Application or Activity context
	 * @param bitmap image to print
	 * @param printHeightInches height of the print in inches
	 * @param printWidthInches width of the print in inches
	 * @param printOptions parameters to use for printing
	 * @param autoCut flag passed on to the print options
	 * @return PrintingStatus result of the print
	 */
	@Override
	public PrintingStatus print(Context context, Bitmap bitmap, Double printHeightInches, Double printWidthInches, PrintingOptions printOptions, Boolean autoCut) {

		try {

			//Printing Image
			isPrintingTemplate = false;

			PrinterInformation printerInformation = (PrinterInformation)this.discoveredPrinterInformation;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG,0,bos);
			byte[] bitmapdata = bos.toByteArray();

			ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
			BitmapImage bitmapImage = new BitmapImage();
			bitmapImage.LoadBitmap(bs);

			// Unlike the unsized overload, this one passes the image to the view model without
			// monochrome conversion, together with the requested size in inches.
			this.printOptionsViewModel = new PrintOptionsViewModel(bitmapImage, printWidthInches, printHeightInches,this, printOptions, printerInformation, autoCut);

			collectAnalytics(printOptions);

			//Check for unsupported parts.
			checkForUnsupportedParts(printerInformation);
			return printOptionsViewModel.SendToPrinter(context, false);
		} catch (Exception ex) {
			throw new PrintingException("An error has occurred when printing the desired template." + ex.getMessage());
		}
	}

	/**
	 * Compares the supply in the specified template with the supply loaded in the printer.
	 *
	 * @return true if the template's supply does not match the loaded supply, false if it matches.
	 */
	@Override
	public boolean checkForSupplyMismatch(Template template)
	{

		if(template != null) {

			try {
				// A true result means a mismatch. Either exact equality or the loaded supply name
				// containing the template's supply name counts as a match.
				if(template.getSupplyName().equals(this.getSupplyName()))
				{
					return false;
				}

				if(this.getSupplyName().contains(template.getSupplyName())){
					return false;
				}

				return true;

			}catch (TemplateNotLoadedException e) {
				// The exception is rethrown with a fixed message, and the original message is
				// dropped.
				throw new TemplateNotLoadedException("Could not find supply information for the current template.");
			}
		} else {
			throw new TemplateNotLoadedException("Template cannot be null.");
		}

	}

	/**
	 * Saves all print data to Brady's central Analytics handler.
	 * 
	 * @param printOptions Options for printing.
	 */
	public void collectAnalytics(PrintingOptions printOptions) {
		// Every exception in this block is swallowed, so analytics never makes a print fail. The
		// first failing call still ends the block, which skips the remaining events and
		// clearSuperEventDetails.
		try {
			String prefix = "Android ";
			SharedPreferences appData = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
			
			String userId = appData.getString("USER_ID", "");
			
			// The id is generated on the first print, stored without braces, and reused by every
			// later call from this app.
			if (userId.isEmpty()) {
				userId = GuidUtils.generateGUID().replace("{", "")
						.replace("}", "");
				appData.edit().putString("USER_ID", userId).apply();
			}

			// The PrintJobLength event below logs the value this computes, so this call must come
			// before it.
			CalculatePrintJobLength(printOptions);

			this.androidAnalytics.setUserId(userId);
			this.androidAnalytics.startSuperEvent("PrintActionSuperEvent");

			this.androidAnalytics.logEvent("AndroidSDK", "PrinterSerialNumber", this.printerStatusViewModel.getPrinterName(), null);
			this.androidAnalytics.logEvent("AndroidSDK", "PrinterCatalogNumber", this.printerStatusViewModel.getPrinterModel(), null);
			this.androidAnalytics.logEvent("AndroidSDK", "PrinterFirmwareVersion", this.printerStatusViewModel.getFirmwareVersion(), null);

			this.androidAnalytics.logEvent("AndroidSDK", "PartInPrinterYNumber", this.printerStatusViewModel.getSubstrateYNumber(), null);
			this.androidAnalytics.logEvent("AndroidSDK", "PartInPrinterName", this.printerStatusViewModel.getSupplyName(), null);
			this.androidAnalytics.logEvent("AndroidSDK", "LabelHeightWidth", this.printerStatusViewModel.getSupplyDimensions(), null);
			this.androidAnalytics.logEvent("AndroidSDK", "PrintJobLength", String.valueOf(printJobLength), null);

			this.androidAnalytics.logEvent("AndroidSDK", "PrintCopies", String.valueOf(printOptions.getNumberOfCopies()), null);
			this.androidAnalytics.logEvent("AndroidSDK", "PrintCutOption", String.valueOf(printOptions.getCutOption()), null);
			this.androidAnalytics.logEvent("AndroidSDK", "Collated", String.valueOf(printOptions.getIsCollated()), null);

			this.androidAnalytics.logEvent("AndroidSDK", "Protocol", String.valueOf(this.printerStatusViewModel.getConnectionType()), null);
			this.androidAnalytics.logEvent("AndroidSDK", "OSVersion", new StringBuilder(prefix).append(osVersion).toString(), null);
			this.androidAnalytics.logEvent("AndroidSDK", "DeviceModel", getDeviceName(), null);
			this.androidAnalytics.logEvent("AndroidSDK", "IPAddress", detectIP(), null);

			this.androidAnalytics.logEvent("AndroidSDK", "PrintedAsTemplate", String.valueOf(isPrintingTemplate), null);

			this.androidAnalytics.logEvent("AndroidSDK", "ParentAppID", context.getPackageName(), null);
			this.androidAnalytics.logEvent("AndroidSDK", "SdkVersion", "3.1.0", null);

			this.androidAnalytics.clearSuperEventDetails();

		} catch (Exception exc) {
			// Analytics errors are ignored.
		}
	}
}
