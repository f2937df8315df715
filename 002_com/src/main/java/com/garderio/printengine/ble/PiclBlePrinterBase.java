/*
 * Adapts a BLE printer to the IPrinter interface by passing printing and printer commands to
 * BleMonitoringEngine. Print input is a byte stream holding a 4-byte little-endian packet count,
 * then for each packet a 4-byte length, a 4-byte offset and that many PICL bytes. Each print
 * method builds a supplier that hands out packets one call at a time, writing a fresh id into each
 * packet at its offset. BleMonitoringEngine.print runs on the shared executor with that supplier.
 * runRequest wraps every request and waits until an accepted operation reports completion before
 * handing it back.
 */
package com.garderio.printengine.ble;

import android.content.Context;

import com.garderio.printengine.ble.Operations.BlePrinterOperation;
import com.garderio.printengine.ble.Operations.ClearDismissableErrorsOperation;
import com.garderio.printengine.ble.Operations.CutLabelOperation;
import com.garderio.printengine.ble.Operations.FeedLabelOperation;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.ble.Operations.SetPrinterShutdownTimeoutOperation;
import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.printerservices.BiDiPartInfo;
import com.garderio.printengine.printerservices.IPrinter;
import com.garderio.printengine.printerservices.PiclBasePrinter;
import com.garderio.printengine.printerservices.PrintToPrinterResult;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printing.PrintOptions;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Keeps its own name and printer info in public fields, and the getters and setters below read and
 * write only these fields.
 */
public class PiclBlePrinterBase extends PiclBasePrinter implements IPrinter, IBlePrinterToolKit {
    public String name;
    public PrinterInformation printerInformation;

    public PiclBlePrinterBase(Context context, PrinterInformation printerInfo) {
        super(context, printerInfo);
        // Stores the info in this class's field as well as handing it to the superclass, since
        // getPrinterInfo and every engine call below read this field.
        setPrinterInfo(printerInfo);

    }

    /**
     * Calls the supplier once on the caller's thread. If the operation is non-null and accepted,
     * it spins until the operation's completion task is complete. A null or rejected operation is
     * returned at once, and the caller must check wasAccepted itself.
     */
    public <T extends BlePrinterOperation> T runRequest(Supplier<T> supplier) {
        T request = supplier.get();
        if (request != null && request.wasAccepted()) {
            while (!request.isCompleted().getTask().isComplete()) {
            }
        }

        /* otherwise we skip waiting.  The accepted/rejected status will be in the request. */
        return request;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public PrinterInformation getPrinterInfo() {
        return this.printerInformation;
    }

    @Override
    public void setPrinterInfo(PrinterInformation printerInformation) {
        this.printerInformation = printerInformation;
    }

    @Override
    public BiDiPartInfo GetPartInfo() {
        // When PICL is disabled, the exception's message is printed and null is returned, so
        // callers must handle a null part info.
        if (this.printerInformation.isPiclEnabled()) {
            return super.GetPartInfoImplementation();
        } else {
            try {
                throw new InvalidOperationException();
            } catch (InvalidOperationException e) {
                System.out.println(e.getMessage());
                return null;
            }
        }
    }

    @Override
    public PrintToPrinterResult PrintToPrinter(OutputStream image, boolean advance) {
        return super.PrintToPrinterImplementation(image, advance);
    }

    @Override
    public PrintJobOperation print(ByteArrayOutputStream pdf) {
        // The whole stream is copied, and one DataInputStream is then shared by the supplier
        // across all of its calls. The first 4 bytes give the packet count, so the bytes 02 00 00
        // 00 give a count of 2. If that read throws IOException, the count falls back to 1.
        ByteArrayInputStream bas = new ByteArrayInputStream(pdf.toByteArray());
        DataInputStream ds = new DataInputStream(bas);

        byte[] fourOffsetBytes = new byte[4];
        int jsonCount = 0;
        try {
            ds.read(fourOffsetBytes);
            jsonCount = ByteBuffer.wrap(fourOffsetBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (IOException e) {
            jsonCount = 1;
        }

        AtomicInteger processLoopCount = new AtomicInteger();
        int finalJsonCount = jsonCount;
        Object object= new Object();
        // The lock is local to this call, so it only orders the engine's own calls to this
        // supplier. That order matters because each call reads the next length, the next offset
        // and the next packet from the shared stream.
        Supplier supplier = () -> {
            synchronized (object)
            {
                if (processLoopCount.get() < finalJsonCount) {
                    processLoopCount.addAndGet(1);

                    byte[] fourTotalLengthBytes = new byte[4];
                    int length = 0;
                    try {
                        ds.read(fourTotalLengthBytes);
                        length = ByteBuffer.wrap(fourTotalLengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    byte[] fourImageOffsetBytes = new byte[4];
                    int imageOffset = 0;
                    try {
                        ds.read(fourImageOffsetBytes);
                        imageOffset = ByteBuffer.wrap(fourImageOffsetBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    // Get a random id
                    String str = UUID.randomUUID().toString().replace("-", "");
                    // Create byte array
                    byte[] randomNumberBytes = str.getBytes(StandardCharsets.UTF_8);

                    byte[] buffer = new byte[length];


                    //Read in what's left to a byte array
                    try {
                        ds.read(buffer);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    //Copy the random id into the PICL at the image offset
                    System.arraycopy(randomNumberBytes, 0, buffer, imageOffset, randomNumberBytes.length);
                    // The engine receives the id, the packet with the id written into it, and null
                    // where printFullPicl passes its print options.
                    return new ArrayList(Arrays.asList(str, buffer, null));
                } else {
                    return new ArrayList(Arrays.asList("", new byte[0], null));
                }
            }
        };

        // The executor job is submitted and spun on inside runRequest's supplier, so the engine
        // call finishes before acceptance is checked. If get throws, the message is printed and
        // runRequest gets null, which it returns as is.
        return this.runRequest(() -> {
            try {
                Future<PrintJobOperation> future = ExecutorServiceInstance.instance().submit(() -> BleMonitoringEngine.print(this.getPrinterInfo(), supplier));

                while (!future.isDone()) {
                }

                return future.get();
            } catch (ExecutionException | InterruptedException e) {
                System.out.println(e.getMessage());
                return null;
            }
        });
    }


    /**
     * Reads the same stream format as print. When the selected printer's driver is the M511, the
     * first supplier call joins every remaining packet into one buffer under a single shared id.
     * For example, a count of 3 with lengths 100, 200 and 50 gives one 350-byte buffer, and every
     * later call gets the empty result. For other drivers each call returns one packet.
     */
    @Override
    public PrintJobOperation printMultiple(ByteArrayOutputStream pdfs, PrintOptions printOptions) {
        ByteArrayInputStream bas = new ByteArrayInputStream(pdfs.toByteArray());
        DataInputStream ds = new DataInputStream(bas);

        byte[] fourOffsetBytes = new byte[4];
        int jsonCount = 0;
        try {
            ds.read(fourOffsetBytes);
            jsonCount = ByteBuffer.wrap(fourOffsetBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (IOException e) {
            jsonCount = 1;
        }
        AtomicInteger processLoopCount = new AtomicInteger();
        int finalJsonCount = jsonCount;
        Object object= new Object();
        // Sized to the whole input stream, which bounds the combined length of all packets joined
        // below.
        byte[] imageData = new byte[pdfs.size()];
        // The driver name comes from the printer chosen in printOptions, not from this object's
        // printer info.
        boolean isM511 = Objects.equals(printOptions.getSelectedPrinter().getPrinterInfo().getDriverName(), PrinterData.M511PrinterName);
        Supplier supplier = () -> {
            synchronized (object)
            {
                if (processLoopCount.get() < finalJsonCount) {
                    int totalImageSize = 0;


                    // Get a random id
                    String str = UUID.randomUUID().toString().replace("-", "");
                    // Create byte array
                    byte[] randomNumberBytes = str.getBytes(StandardCharsets.UTF_8);


                    do {
                        processLoopCount.addAndGet(1);

                            int imageSize = 0;
                            byte[] fourTotalLengthBytes = new byte[4];
                            int length = 0;
                            try {
                                ds.read(fourTotalLengthBytes);
                                //Data packet size
                                length = ByteBuffer.wrap(fourTotalLengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                                //Actual image size
                                imageSize = length;
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }

                            //Offset of the random id inside the image
                            byte[] fourImageOffsetBytes = new byte[4];
                            int imageOffset = 0;
                            try {
                                ds.read(fourImageOffsetBytes);
                                imageOffset = ByteBuffer.wrap(fourImageOffsetBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }

                            byte[] buffer = new byte[length];
                            try {
                                ds.read(buffer);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }

                            //Copy the random id into the PICL at the image offset
                            System.arraycopy(randomNumberBytes, 0, buffer, imageOffset, randomNumberBytes.length);

                            // Each packet is appended at the running total, so the packets stay in
                            // stream order inside imageData.
                            System.arraycopy(buffer, 0, imageData, totalImageSize, imageSize);

                            //Manage the buffer and byte count
                            totalImageSize += length;

                    } while (isM511 && processLoopCount.get() < finalJsonCount);

                    byte[] finalBuffer = new byte[totalImageSize];
                    System.arraycopy(imageData, 0, finalBuffer, 0, totalImageSize);


                    return new ArrayList(Arrays.asList(str, finalBuffer, null));
                } else {
                    return new ArrayList(Arrays.asList("", new byte[0], null));
                }
            }
        };

        // Unlike print, this job is submitted and spun on before runRequest is called, so
        // runRequest only unwraps the finished future.
        Future<PrintJobOperation> future = ExecutorServiceInstance.instance().submit(() -> BleMonitoringEngine.print(this.getPrinterInfo(), supplier));
        while (!future.isDone()) {
        }

        return this.runRequest(() -> {
            try {
                return future.get();
            } catch (ExecutionException | InterruptedException e) {
                System.out.println(e.getMessage());
                return null;
            }
        });
    }


    /**
     * The supplier hands out the caller's stream once, as a single packet. The new id is only
     * returned alongside the bytes and is not written into them. printOptions is passed to the
     * engine as the third element of every result.
     */
    @Override
    public PrintJobOperation printFullPicl(ByteArrayOutputStream piclAsBytes, PrintOptions printOptions) {
        AtomicInteger processLoopCount = new AtomicInteger();
        Object object = new Object();
        Supplier supplier = () -> {
            synchronized (object)
            {
                if (processLoopCount.get() < 1) {
                    processLoopCount.addAndGet(1);
                    int totalImageSize = piclAsBytes.size();
                    byte[] imageData = new byte[totalImageSize];

                    // Get a random id
                    String str = UUID.randomUUID().toString().replace("-", "");

                    // This appends the low 8 bits of the size as one byte to the caller's stream.
                    // Because totalImageSize was read first, the copy below leaves that byte out.
                    piclAsBytes.write(totalImageSize);

                    // Copy the original PICL bytes
                    System.arraycopy(piclAsBytes.toByteArray(), 0, imageData, 0, totalImageSize);

                    return new ArrayList(Arrays.asList(str, imageData, printOptions));
                } else {
                    return new ArrayList(Arrays.asList("", new byte[0], printOptions));
                }
            }
        };

        Future<PrintJobOperation> future = ExecutorServiceInstance.instance().submit(() -> BleMonitoringEngine.print(this.getPrinterInfo(), supplier));
        while (!future.isDone()) {
        }

        return this.runRequest(() -> {
            try {
                return future.get();
            } catch (ExecutionException | InterruptedException e) {
                System.out.println(e.getMessage());
                return null;
            }
        });
    }

    /**
     * Command requests build the operation directly on the caller's thread through runRequest,
     * without the executor.
     */
    @Override
    public CutLabelOperation cutLabel() {
        return this.runRequest(() -> BleMonitoringEngine.cutLabel(this.getPrinterInfo()));
    }

    @Override
    public FeedLabelOperation feedLabel() {
        return this.runRequest(() -> BleMonitoringEngine.feedLabel(this.getPrinterInfo()));
    }

    @Override
    public ClearDismissableErrorsOperation getClearDismissableError() {
        return this.runRequest(() -> BleMonitoringEngine.clearDismissableErrors(this.getPrinterInfo()));
    }

    @Override
    public SetPrinterShutdownTimeoutOperation setPrinterShutdownTimeout(int minutesBeforeShutdown) {
        return this.runRequest(() -> BleMonitoringEngine.setPrinterShutdownTimeout(this.getPrinterInfo(), minutesBeforeShutdown));
    }

    @Override
    public OutputStream getIppStream() {
        // Each call builds a new stream on whatever connection BleMonitoringEngine currently
        // holds.
        return new BleStream(new IppBleClient(new BleDeviceConnectionAdapter(BleMonitoringEngine.currentMonitoringEngineConnection)));
    }
}
