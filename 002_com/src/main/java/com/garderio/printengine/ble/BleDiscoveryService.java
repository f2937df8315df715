/*
 * Runs BLE printer discovery as a session. Start replaces any running session with a new
 * implementation, which clears the shared printer list, starts a scan and launches a sweep thread.
 * Scan results are matched against the BLE driver names from PrinterData: new printers are added
 * and announced to listeners, and known ones are refreshed. The sweep thread drops printers unseen
 * for 10 seconds. Stopping completes a shared TaskCompletionSource, which makes the sweep thread
 * stop its scan and exit. The listeners, the stop source, the current implementation and the
 * printer list are all static, so separate instances share one session state.
 */
package com.garderio.printengine.ble;

import android.content.Context;
import android.util.Log;

import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class BleDiscoveryService
{
	/**
	 * addPrinterDiscoveryListeners replaces this list as a whole; every start, stop, discovery and
	 * removal notifies the entries in it.
	 */
	private static List<PrinterDiscoveryListener> printerDiscoveryListeners = new ArrayList<PrinterDiscoveryListener>();

    private static BleDiscoveryServiceImplementation bleDiscoveryServiceImplementation;

    /**
     * Stop completes whichever source is current here, which ends the sweep thread of the session
     * that began with it.
     */
    public static TaskCompletionSource<Boolean> bleDiscoveryServiceStopped;

    /**
     * Keeps Start and stopPrinterDiscovery from running at the same time; the implementation's
     * methods use a separate per-instance lock.
     */
    private static final Object bleDiscoveryServiceLock = new Object();
    private final Context context;

    public BleDiscoveryService(Context context)
    {
        this.context = context;
    }

    public void Start()
    {
        synchronized (bleDiscoveryServiceLock)
        {
			// A fresh source for each start. Each sweep thread polls the source current when it
			// began, and only completing that source ends its scanning.
			if (bleDiscoveryServiceStopped != null) {
				bleDiscoveryServiceStopped.trySetResult(true);
			}
			bleDiscoveryServiceStopped = new TaskCompletionSource();
            bleDiscoveryServiceImplementation = new BleDiscoveryServiceImplementation(context);
            bleDiscoveryServiceImplementation.Start();
		}
    }

	/**
	 * Returns null if Start has never run. Otherwise Stop has already completed the current
	 * source, so the returned task is complete on return, while the sweep thread stops the scan
	 * only on its next wake, up to 2 seconds later.
	 */
	public Task<Boolean> stopPrinterDiscovery()
    {
        synchronized (bleDiscoveryServiceLock)
        {
            if (bleDiscoveryServiceImplementation == null) {
                return null;
            }
            bleDiscoveryServiceImplementation.Stop();
	        return bleDiscoveryServiceStopped.getTask();
		}
	}

    /**
     * Replaces rather than appends: earlier listeners stop receiving events, and the entries are
     * copied, so later changes to the caller's list are not seen.
     */
    public void addPrinterDiscoveryListeners(List<PrinterDiscoveryListener> printerDiscoveryListeners)
    {
        BleDiscoveryService.printerDiscoveryListeners = new ArrayList<>();
        BleDiscoveryService.printerDiscoveryListeners.addAll(printerDiscoveryListeners);
    }

    public static class BleDiscoveryServiceImplementation
    {

		/**
		 * Completed by setResult in MainTask, which throws on a source that is already complete,
		 * so MainTask may run at most once per instance.
		 */
		private final TaskCompletionSource<Boolean> bleDiscoveryServiceStarted = new TaskCompletionSource();

        private final Object bleDiscoveryServiceImplementationLock = new Object();
        private final BleDiscoveryProvider bleDiscoveryProvider;

        /**
         * Static, so it is shared by every implementation, including the one the scan callback
         * reports to. Start empties it, so a new session announces each printer again.
         */
        private final static ArrayList<BleGenericPrinterInformation> discoveredBleDevices = new ArrayList<BleGenericPrinterInformation>();

        private final List<String> blePrinterDriverNames;

        public BleDiscoveryServiceImplementation(Context context)
        {
            blePrinterDriverNames = new ArrayList<String>();
            bleDiscoveryProvider = new BleDiscoveryProvider(context);

            // Collects the driver names of the BLE entries; a scanned name matches a printer if it
            // contains one of these names.
            for (PrinterData printerData : PrinterData.PrinterDataList) {
                if (printerData.isBle()) {
                    blePrinterDriverNames.add(printerData.getDriverName());
                }
            }
        }

		private void RemovePrintersThatWereNotSeen()
        {
            synchronized (bleDiscoveryServiceImplementationLock)
            {
                try {
                    // Work in reverse
                    for (int i = discoveredBleDevices.size() - 1; i > -1; i--)
                    {
                        // Iterating from the end means removing entry i shifts only entries
                        // already checked, so none is skipped.
                        BleGenericPrinterInformation bleGenericPrinterInformation = discoveredBleDevices.get(i);

                        // A printer last seen more than 10 seconds ago is removed and each
                        // listener told. With the 2-second sweep, a printer that stops advertising
                        // disappears between 10 and 12 seconds after it was last seen.
                        if (bleGenericPrinterInformation.WasNotSeenSince(LocalDateTime.now().minus(Duration.ofSeconds(10))))
                        {
                            discoveredBleDevices.remove(bleGenericPrinterInformation);

                            for (PrinterDiscoveryListener discoveryListener : BleDiscoveryService.printerDiscoveryListeners)
                            {
                                discoveryListener.printerRemoved(bleGenericPrinterInformation);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, including one thrown by a listener, ends the rest of this
                    // pass; stale printers that remain are checked again on the next pass.
                    System.out.print("Error removing printer from discovery list.");
                }
            }
		}

        private void MainTask()
        {
			bleDiscoveryServiceStarted.setResult(true);

			bleDiscoveryProvider.ScanForBleDevices();

           final TaskCompletionSource<Boolean> stopped = bleDiscoveryServiceStopped;
           Thread t = new Thread() {
                @Override
                public void run() {
                    while (!stopped.getTask().isComplete())
                    {
                        try {
                            // The thread checks the source, sleeps, then sweeps. If the source
                            // completes during the sleep, one more sweep runs before the loop
                            // ends.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        RemovePrintersThatWereNotSeen();
                    }
                    // Stops the scan that this implementation's own provider started, not any
                    // later one.
                    bleDiscoveryProvider.stopScan();
                }
            };
           t.start();
        }

        public void Start()
        {
            synchronized (bleDiscoveryServiceImplementationLock)
            {
                discoveredBleDevices.clear();
                MainTask();

                // Listeners hear printerDiscoveryStarted only after the scan and the sweep thread
                // have been launched.
                for (PrinterDiscoveryListener discoveryListener : BleDiscoveryService.printerDiscoveryListeners)
                {
                    discoveryListener.printerDiscoveryStarted();
                }

                Log.d(this.getClass().getName(), "TaskActionThatStartsService - waiting for response");
            }
        }

        public void Stop()
        {
            // Completes the static source rather than one owned by this instance, so calling Stop
            // on any implementation ends the current session's sweep thread. Listeners are told of
            // the stop at once, before the scan has actually stopped.
            BleDiscoveryService.bleDiscoveryServiceStopped.trySetResult(true);

            for (PrinterDiscoveryListener discoveryListener : BleDiscoveryService.printerDiscoveryListeners)
			{
				discoveryListener.printerDiscoveryStopped();
			}
		}


		/**
		 * bleGenericPrinterInformation is indexed in step with bleDevices and must hold at least
		 * as many entries; bleDevices only sets the count, and only the printer information is
		 * read.
		 */
		public void HandleDiscoveredBleDevices(List<BleDevice> bleDevices, List<BleGenericPrinterInformation> bleGenericPrinterInformation)
        {
            synchronized (bleDiscoveryServiceImplementationLock)
            {
                if (!bleDevices.isEmpty()) {
                    nextDevice:
                    for (int i = 0; i < bleDevices.size(); i++) {
                        BleGenericPrinterInformation printerInfo = bleGenericPrinterInformation.get(i);
                        String printerName = printerInfo.getName();

						// Devices with a null or empty name are skipped.
						if (printerName != null && !printerName.isEmpty()) {
                            // Look for printer name anywhere within the name string
                            for (String driverName : blePrinterDriverNames) {
                                // For example, with driver name "ABC", the scanned names "ABC-01"
                                // and "My ABC" both match. The first matching driver name decides,
                                // and the break ends the driver search either way.
                                if (printerName.contains(driverName)) {
                                    // A device counts only while its current name equals its
                                    // initial name; otherwise it matches a driver but is neither
                                    // added nor refreshed. Known printers are identified by
                                    // initial name, so devices with the same name share one entry.
                                    if (printerInfo.getInitialPrinterName() != null && printerInfo.getInitialPrinterName().equals(printerName)) {
                                        for (int j = 0; j < discoveredBleDevices.size(); j++) {
                                            // A printer already in the shared list is only
                                            // touched; listeners are not told about it again.
                                            if (printerInfo.getInitialPrinterName().equals(discoveredBleDevices.get(j).getInitialPrinterName())) {
                                                discoveredBleDevices.get(j).Touch();
                                                // Moves on to the next device in this batch once
                                                // a known printer is touched.
                                                continue nextDevice;
                                            }
                                        }

                                        printerInfo.Touch();
                                        // Only printers not yet in the shared list reach here, so
                                        // each listener hears of an initial name once until the
                                        // sweep removes it or a new session clears the list.
                                        discoveredBleDevices.add(printerInfo);

                                        for (PrinterDiscoveryListener discoveryListener : BleDiscoveryService.printerDiscoveryListeners)
										{
											discoveryListener.printerDiscovered(printerInfo);
										}
                            		}
                                    break;
								}
                            }
                        }
					}
				}
            }
        }
    }
}
