/*
 * Builds and parses framed JSON packets for a printer property protocol and routes the property
 * responses to callbacks. A boot packet of property get requests is built from a bundled resource
 * list, and the printer's boot response goes through GetSubscribeRequests. That step records
 * serial number, DPI and accessory type, loads a bidi property list chosen by driver name, and
 * returns either a per-property subscribe packet or a subscribe-all packet. Incoming packets go
 * through DispatchPacket, which strips the 20-byte header, deserializes the JSON and splits the
 * responses into bidi, print queue and private groups for the callbacks. Outgoing packets are
 * queued by EnqueuePiclPacket and drained by GetNextOutputPacket, with a semaphore counting the
 * queued packets.
 */
package com.garderio.printengine.monitoringengine;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.garderio.api.printerconnection.PostPrintAccessoryType;
import com.garderio.printengine.common.JsonDataContractBase;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.JSONPICLObject;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetRequest;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.constants.AeppConstants;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

class PacketManager implements IPacketManager {
    private final Consumer<List<PropertyGetResponse>> _updatePropertiesAction;
    private final Consumer<List<PropertyGetResponse>> _updateBidiPropertiesAction;
    private final Consumer<List<PropertyGetResponse>> _updatePrintQueuePropertiesAction;
    /**
     * Starts with zero permits; each EnqueuePiclPacket releases one and each successful
     * GetNextOutputPacket takes one, so the permit count tracks the number of queued packets.
     */
    private final Semaphore _outputPacketQueueSemaphore = new Semaphore(0);
    /**
     * ArrayDeque is not thread-safe, so every add and poll synchronizes on this queue object.
     */
    private final Queue<byte[]> _outputPacketQueue = new ArrayDeque<byte[]>() {
    };
    /**
     * Keyed by group-and-property identifier. It is rebuilt on each boot parse and extended by
     * BuildSubscribeRequests, and FilterPropertyResponses reads it, so it must be set before any
     * packet is dispatched.
     */
    private Map<String, PICLProperty> _bidiProperties;
    /**
     * Optional callback for responses to ad hoc private requests; DispatchJsonPiclObject skips it
     * while it is null.
     */
    public Consumer<List<PropertyGetResponse>> OnPrivatePiclRequestAction;
    /**
     * Cached boot requests, built on the first GetBootPacket and reused by every later boot packet
     * and heartbeat.
     */
    private ArrayList<PropertyGetRequest> _bootRequests;
    private String printerSerialNumber = "";
    private PostPrintAccessoryType postPrintAccessoryType = null;
    private Integer printerDpi = null;
    /**
     * Set to true when the firmware build reaches ALL_JOBS_GROUP_SUPPORT_BUILD. Nothing here sets
     * it back to false, so it stays true for the life of the instance.
     */
    private boolean _lightweightConnection = false;
    private boolean isSubscribedToAllCurrentAndNewProperties;
    /**
     * Holds the ad hoc "group:property" keys of private requests awaiting a reply. Every access
     * synchronizes on the map itself.
     */
    private final Map<String, PICLProperty> _activePrivatePiclRequests;

    public PacketManager(Consumer<List<PropertyGetResponse>> updatePropertiesAction,
                         Consumer<List<PropertyGetResponse>> updateBidiPropertiesAction,
                         Consumer<List<PropertyGetResponse>> updatePrintQueuePropertiesAction) {
        _updatePropertiesAction = updatePropertiesAction;
        _updateBidiPropertiesAction = updateBidiPropertiesAction;
        _updatePrintQueuePropertiesAction = updatePrintQueuePropertiesAction;
        _activePrivatePiclRequests = new HashMap<>();
    }

    /**
     * Hands the full response list to _updatePropertiesAction, then passes each non-empty subset
     * to its own callback. For example, a packet with five responses, two of them bidi, calls the
     * general callback with five and the bidi callback with two.
     */
    private void DispatchJsonPiclObject(JSONPICLObject jsonPiclObject) {
        // FilterPropertyResponses always returns three lists in fixed order: bidi, print queue,
        // private.
        List<List<PropertyGetResponse>> filteredPayloads = FilterPropertyResponses(jsonPiclObject.PropertyGetResponses);
        List<PropertyGetResponse> bidiPayload = filteredPayloads.get(0);
        List<PropertyGetResponse> printQueuePayload = filteredPayloads.get(1);
        List<PropertyGetResponse> privatePayload = filteredPayloads.get(2);
        _updatePropertiesAction.accept(jsonPiclObject.PropertyGetResponses);

        if (bidiPayload.size() > 0) {
            _updateBidiPropertiesAction.accept(bidiPayload);
        }

        if (printQueuePayload.size() > 0) {
            _updatePrintQueuePropertiesAction.accept(printQueuePayload);
        }

        if (privatePayload.size() > 0 && OnPrivatePiclRequestAction != null) {
            OnPrivatePiclRequestAction.accept(privatePayload);
        }
    }

    /**
     * Splits a framed packet into its 16-byte identifier GUID and the payload after the 20-byte
     * header. For example, a 120-byte packet gives a 16-byte GUID and a 100-byte payload. A packet
     * shorter than 20 bytes gives a zeroed GUID and an empty payload, which then fails JSON
     * parsing so that callers fall back to parsing the whole packet.
     */
    private Pair<byte[], byte[]> ParseData(byte[] packet) {
        byte[] header = new byte[20];
        if (packet.length < header.length) {
            return new Pair<>(new byte[16], new byte[0]);
        }
        System.arraycopy(packet, 0, header, 0, header.length);

        byte[] guid = new byte[16];
        System.arraycopy(header, 0, guid, 0, guid.length);

        // The 4-byte length field is not read; the payload is taken as everything after the
        // header.
        byte[] jsonPacket = new byte[(packet.length - header.length)];
        System.arraycopy(packet, header.length, jsonPacket, 0, jsonPacket.length);

        return new Pair<>(guid, jsonPacket);
    }

    /**
     * Walks the boot responses once, collecting device facts, then builds the bidi map and the
     * subscribe packet from what it found.
     */
    private byte[] ParseBootPropertiesAndBuildSubscribeRequests(List<PropertyGetResponse> bootResponseProperties) {
        List<PICLProperty> bidiProperties = null;
        Boolean isMainEditorPrinter = null;
        for (PropertyGetResponse p : bootResponseProperties) {
            if (p.EqualTo(PICLProperties.FirmwareDriverName)) {
                {
                    // A driver name of exactly "S3700" selects the main editor list; any other
                    // value selects the Edison list.
                    if (p.getValue().equals("S3700")) {
                        bidiProperties = GetMainEditorPiclBidiProperties();
                    } else {
                        bidiProperties = GetEdisonPiclBidiProperties();
                    }
                }
            }

            if (p.EqualTo(PICLProperties.FirmwareVersion)) {
                // Keeps only the text after the last dot, so "1.2.345" yields "345", which parses
                // to 345 and is compared with ALL_JOBS_GROUP_SUPPORT_BUILD. Without a dot,
                // lastIndexOf returns -1 and the whole string is used. A non-numeric result parses
                // to null and does not mark the connection lightweight.
                int lastIndex = p.getValue().lastIndexOf('.');
                String sub = p.getValue().substring(lastIndex + 1);
                String withoutDots = sub.replace(".", "");
                Integer firmwareVersion = tryParseInt(withoutDots);
                if (firmwareVersion != null && firmwareVersion >= AeppConstants.ALL_JOBS_GROUP_SUPPORT_BUILD) {
                    //Is Lightweight?
                    isMainEditorPrinter = true;
                }
            }

            // Responses carrying "Invalid Value" are skipped, so the previously stored serial
            // number, accessory type or DPI stays in place.
            if (p.EqualTo(PICLProperties.PrinterSerialNumber) && !p.getValue().equals("Invalid Value")) {
                setPrinterSerialNumber(p.getValue());
            }
            if (p.EqualTo(PICLProperties.PostPrintAccessoryType) && !p.getValue().equals("Invalid Value")) {
                setPostPrintAccessoryType(p.getValue());
            }
            if (p.EqualTo(PICLProperties.PrinterDpi) && !p.getValue().equals("Invalid Value")) {
                Integer dpi = tryParseInt(p.getValue());
                if (dpi != null) {
                    setPrinterDpi(dpi);
                }
            }
        }

        // isMainEditorPrinter is only ever null or true, so a non-null value means the firmware is
        // new enough for a lightweight connection.
        if (isMainEditorPrinter != null) {
            _lightweightConnection = true;
        }

        List<PICLProperty> finalBidiProperties = bidiProperties;
        // Requires a FirmwareDriverName response in the boot list, because that response is what
        // assigns bidiProperties. Only entries flagged as bidi go into the new map, which replaces
        // any entries added earlier by BuildSubscribeRequests. If two entries share an identifier,
        // the later one wins.
        List<PICLProperty> bidProps = bidiProperties.stream().filter(p -> p.getIsBidiProperty()).collect(Collectors.toList());
        _bidiProperties = new HashMap<>();
        for (PICLProperty p : bidProps) {
            _bidiProperties.put(p.getGroupAndPropertyIdentifier(), p);
        }

        JSONPICLObject subscribePICLPacket = new JSONPICLObject();
        // A lightweight connection subscribes to each property of the whole selected list, flagged
        // or not. Otherwise a single subscribe-all flag is sent, and the choice is recorded for
        // isSubscribedToAllCurrentAndNewProperties.
        if (_lightweightConnection) {
            subscribePICLPacket.PropertySubscribeRequests = GenerateGetRequests(finalBidiProperties);
            setSubscribedToAllCurrentAndNewProperties(false);

        } else {
            subscribePICLPacket.SubscribeAllCurrentAndNewProperties = true;
            setSubscribedToAllCurrentAndNewProperties(true);
        }

        byte[] newBootPacket = BuildJsonPacket(subscribePICLPacket);
        return newBootPacket;
    }

    /**
     * Static caches shared by all instances; volatile so that the double-checked reads outside the
     * lock see a fully assigned list.
     */
    private static volatile List<PICLProperty> _edisonPiclBidiProperties;
    private static volatile List<PICLProperty> _mainEditorPiclBidiProperties;
    private static volatile List<PICLProperty> _piclBootProperties;
    /**
     * Both bidi lists load under this one lock, so loading one blocks loading the other.
     */
    private static final Object piclBidiPropertiesLock = new Object();
    private static final Object piclBootPropertiesLock = new Object();
    private static final String _piclBootPropertiesResourceName = "/propertyDBs/PICLBootProperties.json";
    private static final String _edisonBidiPropertiesResourceName = "/propertyDBs/PICLBidiProperties.json";
    private static final String _mainEditorPiclBidiPropertiesResourceName = "/propertyDBs/MainEditorPICLBidiProperties.json";

    /**
     * Lazily loads the Edison bidi list from the classpath using double-checked locking. On any
     * failure the message is printed and null is returned without caching, so the next call tries
     * the resource again.
     */
    private static List<PICLProperty> GetEdisonPiclBidiProperties() {
        if (_edisonPiclBidiProperties == null) {
            synchronized (piclBidiPropertiesLock) {
                if (_edisonPiclBidiProperties != null) {
                    return _edisonPiclBidiProperties;
                }
                // The absolute resource path is resolved from the classpath root, and
                // try-with-resources closes the stream even when parsing throws.
                try (InputStream resourceStream = PacketManager.class.getResourceAsStream(_edisonBidiPropertiesResourceName)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    _edisonPiclBidiProperties = objectMapper.readValue(resourceStream, objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, PICLProperty.class));
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    return null;
                }
            }
        }

        return _edisonPiclBidiProperties;
    }

    /**
     * Same lazy, double-checked load as the Edison list, reading the main editor resource under
     * the shared bidi lock.
     */
    private static List<PICLProperty> GetMainEditorPiclBidiProperties() {
        if (_mainEditorPiclBidiProperties == null) {
            synchronized (piclBidiPropertiesLock) {
                if (_mainEditorPiclBidiProperties != null) {
                    return _mainEditorPiclBidiProperties;
                }
                try (InputStream resourceStream = PacketManager.class.getResourceAsStream(_mainEditorPiclBidiPropertiesResourceName)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    _mainEditorPiclBidiProperties = objectMapper.readValue(resourceStream, objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, PICLProperty.class));
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    return null;
                }
            }
        }

        return _mainEditorPiclBidiProperties;
    }

    /**
     * Loads the boot property list with its own lock. A failed load returns null and leaves the
     * cache empty for a later retry.
     */
    private static List<PICLProperty> GetPiclBootProperties() {
        if (_piclBootProperties == null) {
            synchronized (piclBootPropertiesLock) {
                if (_piclBootProperties != null) {
                    return _piclBootProperties;
                }
                try (InputStream resourceStream = PacketManager.class.getResourceAsStream(_piclBootPropertiesResourceName)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    _piclBootProperties = objectMapper.readValue(resourceStream, objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, PICLProperty.class));
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    return null;
                }
            }
        }

        return _piclBootProperties;
    }

    //Splits responses into bidi, print queue and private request payloads
    private List<List<PropertyGetResponse>> FilterPropertyResponses(List<PropertyGetResponse> propertyGetResponses) {
        // A single response can land in more than one of the three lists.
        List<PropertyGetResponse> bidiPayload = new ArrayList<>();
        List<PropertyGetResponse> printQueuePayload = new ArrayList<>();
        List<PropertyGetResponse> privatePayload = new ArrayList<>();
        for (PropertyGetResponse propertyResponse : propertyGetResponses) {
            // The response GUID is looked up against keys built from group-and-property
            // identifiers.
            if (_bidiProperties.containsKey(propertyResponse.getGuid())) {
                PICLProperty piclProperty = _bidiProperties.get(propertyResponse.getGuid());
                bidiPayload.add(propertyResponse);
            }

            // Exact, case-sensitive comparison of the component with one fixed component
            // identifier; matching responses go to the print queue callback.
            if (propertyResponse.getComponent().equals("90AF7DE7-6DB1-45AF-A46F-C66605612E61")) {
                printQueuePayload.add(propertyResponse);
            }

            // A match removes the pending key, so a repeated reply is not routed as private again.
            // On a match the entire incoming response list is appended, so a reply holding the ad
            // hoc response plus three requested properties delivers all four.
            synchronized (_activePrivatePiclRequests) {
                if (_activePrivatePiclRequests.containsKey(propertyResponse.getGuid())) {
                    PICLProperty piclProperty = _bidiProperties.get(propertyResponse.getGuid());
                    _activePrivatePiclRequests.remove(propertyResponse.getGuid());
                    privatePayload.addAll(propertyGetResponses);
                }
            }
        }

        return Arrays.asList(bidiPayload, printQueuePayload, privatePayload);
    }

    /**
     * Maps each property to a get request of component id and group-and-property identifier,
     * keeping the input order; an empty list gives an empty list.
     */
    private static ArrayList<PropertyGetRequest> GenerateGetRequests(List<PICLProperty> piclProperties) {
        ArrayList<PropertyGetRequest> getRequestList = new ArrayList<>();
        for (PICLProperty piclProperty : piclProperties) {
            PropertyGetRequest getRequest = new PropertyGetRequest(piclProperty.getComponentId(), piclProperty.getGroupAndPropertyIdentifier());
            getRequestList.add(getRequest);
        }
        return getRequestList;
    }

    /**
     * Serializes the object with Jackson and logs the JSON at info level. Returns null when
     * serialization fails or produces no bytes.
     */
    private static byte[] BuildJsonPacket(JSONPICLObject jsonPiclObject) {
        ObjectMapper objectMapper = new ObjectMapper();
        byte[] serializedObject = new byte[0];
        try {
            serializedObject = objectMapper.writeValueAsBytes(jsonPiclObject);
            String jsonString = new String(serializedObject, StandardCharsets.UTF_8);
            Log.i("ASDF - serializedObject", jsonString);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
        }

        if (serializedObject.length == 0)
            return null;

        // The length counts only the JSON bytes. For example, a 50-byte payload gives a 70-byte
        // packet whose bytes 16 to 19 are 0x32, 0, 0, 0.
        byte[] lengthBytes = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(serializedObject.length)
                .array();

        // Packet layout: 16-byte identifier GUID, 4-byte little-endian length, JSON payload
        byte[] newPacket = new byte[serializedObject.length + 20];

        // The length is written at offset 16, so the identifier must occupy exactly 16 bytes for
        // the layout to hold.
        System.arraycopy(PacketIdentiferGUID.JSONIdentifierGUID, 0, newPacket, 0, PacketIdentiferGUID.JSONIdentifierGUID.length);
        System.arraycopy(lengthBytes, 0, newPacket, 16, lengthBytes.length);
        System.arraycopy(serializedObject, 0, newPacket, 20, serializedObject.length);

        return newPacket;
    }

    @Override
    public String getDriverName() {
        return null;
    }

    @Override
    public void setDriverName(String driverName) {

    }

    @Override
    public String getPrinterSerialNumber() {
        return printerSerialNumber;
    }

    @Override
    public void setPrinterSerialNumber(String printerSerialNumber) {
        this.printerSerialNumber = printerSerialNumber;
    }

    @Override
    public Integer getPrinterDpi() {
        return printerDpi;
    }

    @Override
    public void setPrinterDpi(Integer printerDpi) {
        this.printerDpi = printerDpi;
    }

    @Override
    public PostPrintAccessoryType getPostPrintAccessoryType() {
        return postPrintAccessoryType;
    }

    /**
     * The value is read as an ordinal into PostPrintAccessoryType.values(). For example, "1"
     * selects the second constant, while "-1", an out-of-range number or non-numeric text stores
     * null.
     */
    @Override
    public void setPostPrintAccessoryType(String postPrintAccessoryType) {
        Integer index = tryParseInt(postPrintAccessoryType);
        PostPrintAccessoryType[] types = PostPrintAccessoryType.values();
        this.postPrintAccessoryType = (index != null && index >= 0 && index < types.length) ? types[index] : null;
    }

    /**
     * Returns null instead of throwing on text that is not an integer, such as an empty string or
     * "12a", and prints the parse message.
     */
    private static Integer tryParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean isSubscribedToAllCurrentAndNewProperties() {
        return isSubscribedToAllCurrentAndNewProperties;
    }

    @Override
    public void setSubscribedToAllCurrentAndNewProperties(boolean subscribedToAllCurrentAndNewProperties) {
        isSubscribedToAllCurrentAndNewProperties = subscribedToAllCurrentAndNewProperties;
    }

    /**
     * The requests are rebuilt only when the cache is null or empty; every call then frames a
     * fresh packet around the same request list.
     */
    @Override
    public byte[] GetBootPacket() {
        if (_bootRequests == null || _bootRequests.isEmpty()) {
            _bootRequests = GenerateGetRequests(GetPiclBootProperties());
        }

        JSONPICLObject jsonGetPacket = new JSONPICLObject();
        jsonGetPacket.setPropertyGetRequests(_bootRequests);

        return BuildJsonPacket(jsonGetPacket);
    }

    @Override
    public byte[] GetStoreCommand() {
        return null;
    }

    /**
     * Parses the printer's boot response and returns the subscribe packet to send next, or null
     * when neither parse attempt yields an object.
     */
    @Override
    public byte[] GetSubscribeRequests(byte[] bootResponsePacket) {
        Pair<byte[], byte[]> parsedData = ParseData(bootResponsePacket);

        byte[] guid = parsedData.first;
        byte[] jsonPacket = parsedData.second;

        JSONPICLObject bootPICLObjectResponse = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            bootPICLObjectResponse = objectMapper.readValue(jsonPacket, JSONPICLObject.class);
        } catch (IOException e) {
            // If the header-stripped payload is not valid JSON, the whole packet is parsed
            // instead, which covers responses that arrive without the 20-byte header.
            try {
                bootPICLObjectResponse = objectMapper.readValue(bootResponsePacket, JSONPICLObject.class);
            } catch (Exception exception) {
                System.out.println(e.getMessage());
            }
        }

        if (bootPICLObjectResponse != null) {
            return ParseBootPropertiesAndBuildSubscribeRequests(bootPICLObjectResponse.PropertyGetResponses);
        } else {
            return null;
        }
    }

    /**
     * Returns bare requests for the substrate definition: part identity, size, liner, layout
     * flags, and seven fields for each of areas 0 to 3. The caller must wrap them in a packet.
     */
    @Override
    public List<PropertyGetRequest> GetPartDefinitionPropertyRequests() {
        return GenerateGetRequests(Arrays.asList(new PICLProperty[]{
                PICLProperties.SubstratePartNumber,
                PICLProperties.SubstrateYNumber,
                PICLProperties.SubstrateIsCustom,
                PICLProperties.SubstrateIsPrePrinted,
                PICLProperties.SubstrateHeight,
                PICLProperties.SubstrateWidth,
                PICLProperties.SubstrateLabelLinerLeftOffset,
                PICLProperties.SubstratePartsAcross,
                PICLProperties.SubstrateVerticalGap,
                PICLProperties.SubstrateHorizontalGap,
                PICLProperties.SubstrateLinerWidth,
                PICLProperties.SubstrateIsDieCut,
                PICLProperties.SubstrateIsContinuous,
                PICLProperties.SubstrateIsGapSensed,
                PICLProperties.SubstrateIsEdgeNotched,
                PICLProperties.SubstrateNumberOfAreas,
                PICLProperties.SubstrateIsInvalid,
                PICLProperties.SubstrateArea0Width,
                PICLProperties.SubstrateArea0Height,
                PICLProperties.SubstrateArea0HorizontalOffset,
                PICLProperties.SubstrateArea0IsPrintable,
                PICLProperties.SubstrateArea0Rotation,
                PICLProperties.SubstrateArea0VerticalOffset,
                PICLProperties.SubstrateArea0Shape,
                PICLProperties.SubstrateArea1Width,
                PICLProperties.SubstrateArea1Height,
                PICLProperties.SubstrateArea1HorizontalOffset,
                PICLProperties.SubstrateArea1IsPrintable,
                PICLProperties.SubstrateArea1Rotation,
                PICLProperties.SubstrateArea1VerticalOffset,
                PICLProperties.SubstrateArea1Shape,
                PICLProperties.SubstrateArea2Width,
                PICLProperties.SubstrateArea2Height,
                PICLProperties.SubstrateArea2HorizontalOffset,
                PICLProperties.SubstrateArea2IsPrintable,
                PICLProperties.SubstrateArea2Rotation,
                PICLProperties.SubstrateArea2VerticalOffset,
                PICLProperties.SubstrateArea2Shape,
                PICLProperties.SubstrateArea3Width,
                PICLProperties.SubstrateArea3Height,
                PICLProperties.SubstrateArea3HorizontalOffset,
                PICLProperties.SubstrateArea3IsPrintable,
                PICLProperties.SubstrateArea3Rotation,
                PICLProperties.SubstrateArea3VerticalOffset,
                PICLProperties.SubstrateArea3Shape
        }));
    }

    /**
     * Single-request list for the AllJobsGroup property, again returned unframed.
     */
    @Override
    public List<PropertyGetRequest> GetAllJobsGroupRequests() {
        return GenerateGetRequests(Arrays.asList(new PICLProperty[]{
                PICLProperties.AllJobsGroup
        }));
    }

    /**
     * Uses the same fallback as GetSubscribeRequests: the stripped payload is tried first, then
     * the whole packet. Failures of both are printed and the packet is dropped.
     */
    @Override
    public void DispatchPacket(byte[] packet) {
        Pair<byte[], byte[]> parsedData = ParseData(packet);

        byte[] guid = parsedData.first;
        byte[] jsonPacket = parsedData.second;

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            JSONPICLObject jsonPiclObject = objectMapper.readValue(jsonPacket, JSONPICLObject.class);
            DispatchJsonPiclObject(jsonPiclObject);
        } catch (Exception e) {
            try {
                JSONPICLObject jsonPiclObject = objectMapper.readValue(packet, JSONPICLObject.class);
                DispatchJsonPiclObject(jsonPiclObject);
            } catch (Exception ex) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * The heartbeat is the boot get packet queued again, so each heartbeat re-requests every boot
     * property.
     */
    @Override
    public void SendHeartbeat() {
        //Send heartbeat/boot
        EnqueuePiclPacket(GetBootPacket());
    }

    /**
     * Uses three random lowercase UUIDs as component, group and property for a private marker
     * request. Its "group:property" key is registered before the packet is built, so a reply can
     * be recognised in FilterPropertyResponses. The marker is the first request, followed by the
     * caller's requests, and the ad hoc property is returned along with the packet.
     */
    @Override
    public Pair<Byte[], PICLProperty> GeneratePrivatePropertyRequest(List<PropertyGetRequest> piclProperties) {
        String adhocComponent = UUID.randomUUID().toString().toLowerCase(Locale.ROOT);
        String adhocGroup = UUID.randomUUID().toString().toLowerCase(Locale.ROOT);
        String adhocProperty = UUID.randomUUID().toString().toLowerCase(Locale.ROOT);

        PICLProperty piclProperty = new PICLProperty("ad hoc property", adhocComponent, adhocGroup, adhocProperty);
        synchronized (_activePrivatePiclRequests) {
            _activePrivatePiclRequests.put(adhocGroup + ":" + adhocProperty, piclProperty);
        }

        PropertyGetRequest propertyGetRequest = new PropertyGetRequest(adhocComponent, adhocGroup + ":" + adhocProperty);

        ArrayList<PropertyGetRequest> getRequestList = new ArrayList<>();
        getRequestList.add(propertyGetRequest);
        try {
            if (piclProperties != null) {
                getRequestList.addAll(piclProperties);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        JSONPICLObject jsonGetPacket = new JSONPICLObject();
        jsonGetPacket.PropertyGetRequests = getRequestList;

        byte[] jsonPacket = BuildJsonPacket(jsonGetPacket);
        // Copies byte by byte into boxed Bytes because the returned Pair is typed with Byte[].
        Byte[] javaJsonPacket = new Byte[jsonPacket.length];
        for (int i = 0; i < jsonPacket.length; i++) {
            javaJsonPacket[i] = jsonPacket[i];
        }

        return new Pair<Byte[], PICLProperty>(javaJsonPacket, piclProperty);
    }

    /**
     * Adds only properties not already mapped, so existing entries are kept, and later responses
     * for the new ones reach the bidi callback. The subscribe packet still covers every given
     * property, including those already known.
     */
    @Override
    public byte[] BuildSubscribeRequests(List<PICLProperty> piclProperties) {
        for (PICLProperty piclProperty : piclProperties) {
            if (!_bidiProperties.containsKey(piclProperty.getGroupAndPropertyIdentifier())) {
                _bidiProperties.put(piclProperty.getGroupAndPropertyIdentifier(), piclProperty);
            }
        }

        JSONPICLObject subscribePayload = new JSONPICLObject();
        subscribePayload.PropertySubscribeRequests = GenerateGetRequests(piclProperties);
        return BuildJsonPacket(subscribePayload);
    }
    /**
     * Waits up to 250 ms on the cancel latch, which also sets the polling rhythm. Returns null
     * when cancelled, when interrupted, or when no packet is queued; tryAcquire never blocks.
     */
    @Override
    public byte[] GetNextOutputPacket(CountDownLatch cancelToken) {
        try {
            boolean cancelled = cancelToken.await(250, TimeUnit.MILLISECONDS);
            if (cancelled) {
                return null;
            }

            //Returns null when no packet is queued
            if (!_outputPacketQueueSemaphore.tryAcquire())
                return null;

            synchronized (_outputPacketQueue) {
                byte[] payload = _outputPacketQueue.poll();
                return payload;
            }
        } catch (InterruptedException e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    @Override
    public void EnqueuePiclPacket(byte[] packet) {
        // Adding and releasing inside the same lock keeps a permit from ever being available
        // before its packet is in the queue.
        synchronized (_outputPacketQueue){
            _outputPacketQueue.add(packet);
            _outputPacketQueueSemaphore.release();
        }
    }

    /**
     * Second boot parser that takes the raw response and a flag for JsonDataContractBase, then
     * walks the responses of a local JSONPICLObject.
     */
    public byte[] parseBootPropertiesAndBuildSubscribeRequests(byte[] bootResponsePacket, boolean first) {
        JSONPICLObject bootPICLObjectResponse = new JSONPICLObject();
        JsonDataContractBase.deserializeFromJson(bootResponsePacket, first);

        List<PICLProperty> bidProps = null;
        Boolean isLightWeight = null;
        for (PropertyGetResponse p : bootPICLObjectResponse.getPropertyGetResponses()) {

            if (p.EqualTo(PICLProperties.FirmwareDriverName)) {
                // "M611" falls through to default, so every driver name loads the Edison list.
                switch (p.getValue()) {
                    case "M611":
                    default:
                        bidProps = GetEdisonPiclBidiProperties();
                }
            }

            if (p.EqualTo(PICLProperties.FirmwareVersion) ) {
                // Takes the text after the last dot directly; "1.2.345" gives 345 for the build
                // comparison.
                String firmwareVersion = p.getValue().substring(p.getValue().lastIndexOf('.') + 1);
                Integer firmwareVersionNumber = tryParseInt(firmwareVersion);
                if (firmwareVersionNumber != null && firmwareVersionNumber >= AeppConstants.ALL_JOBS_GROUP_SUPPORT_BUILD) {
                    //Is Lightweight?
                    isLightWeight = true;
                }
            }

            // The serial number is stored as given, with no check for "Invalid Value".
            if (p.EqualTo(PICLProperties.PrinterSerialNumber)) {
                printerSerialNumber = p.getValue();
            }


        }

        if (isLightWeight != null) {
            _lightweightConnection = true;
        }

        JSONPICLObject subscribePICLPacket = new JSONPICLObject();
        //Send subscribe current and new properties to printer
        if (bidProps != null) {
            final ArrayList<PICLProperty> flaggedBidiProps = new ArrayList<>();
            for (PICLProperty p : bidProps) {
                if (p.getIsBidiProperty()) {
                    flaggedBidiProps.add(p);
                }
            }
            _bidiProperties = new Map<String, PICLProperty>() {
                @Override
                public int size() {
                    return 0;
                }
                @Override
                public boolean isEmpty() {
                    return false;
                }
                @Override
                public boolean containsKey(@Nullable Object key) {
                    return false;
                }
                @Override
                public boolean containsValue(@Nullable Object value) {
                    return false;
                }
                @Nullable
                @Override
                public PICLProperty get(@Nullable Object key) {
                    return null;
                }
                @Nullable
                @Override
                public PICLProperty put(String key, PICLProperty value) {
                    return null;
                }
                @Nullable
                @Override
                public PICLProperty remove(@Nullable Object key) {
                    return null;
                }

                @Override
                public void putAll(@NonNull Map<? extends String, ? extends PICLProperty> m) {

                }
                @Override
                public void clear() {

                }
                @NonNull
                @Override
                public Set<String> keySet() {
                    return null;
                }
                @NonNull
                @Override
                public Collection<PICLProperty> values() {
                    return null;
                }
                @NonNull
                @Override
                public Set<Entry<String, PICLProperty>> entrySet() {
                    return null;
                }
            };

            for (PICLProperty p : flaggedBidiProps) {
                _bidiProperties.put(p.getGroupAndPropertyIdentifier(), p);
            }

            // Same choice as the other parser: a lightweight connection subscribes to each
            // property of the selected list, otherwise the subscribe-all flag is set.
            if (_lightweightConnection) {
                subscribePICLPacket.setPropertySubscribeRequests(GenerateGetRequests(bidProps));
                isSubscribedToAllCurrentAndNewProperties = false;
            } else {
                subscribePICLPacket.setSubscribeAllCurrentAndNewProperties(true);
                isSubscribedToAllCurrentAndNewProperties = true;
            }
        }

        //Build PICL packet
        byte[] newBootPacket = BuildJsonPacket(subscribePICLPacket);

        return newBootPacket;
    }
}
