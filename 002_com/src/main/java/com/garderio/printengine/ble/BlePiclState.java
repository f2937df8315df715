/*
 * Keeps the latest property responses read from a printer over BLE and, after each batch, works
 * out which label part is loaded. addOrUpdatePiclValues parses each response by the type
 * registered in piclValues, then stores it in piclResponses or removes it. It then calls
 * TryToIdentifyPart, which checks the invalid media flag first. Next it tries the chip id mappings
 * or the reported Y number against the parts database, then a match on dimensions and media flags,
 * and finally builds a PartNotFound record. piclResponses and partsDatabase are static, so every
 * instance reads and clears the same responses, while identifiedPart and substrateUniqueId belong
 * to each instance.
 */
package com.garderio.printengine.ble;

import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.labelpartsdb.RelatedPart;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BlePiclState {

    /**
     * Each constant holds the id the printer uses for the property, and keyValue is the key into
     * both piclValues and piclResponses. CutButtonIdentifier and FeedButtonIdentifier have no
     * entry in piclValues, so responses carrying their ids are never stored.
     */
    public enum PropertyKey {
        FatalError("0006"),
        CutError("0005"),
        MediaIsInvalid("000A"),
        SubstrateRemainingOut("001C"),
        LowPowerError("0021"),
        DismissibleError("0027"),
        SubstrateOutError("0025"),
        PrintJobError("0009"),
        BatteryChargeStatus("0001"),
        BatteryACConnected("0024"),
        CutButtonIdentifier("0004"),
        FeedButtonIdentifier("0007"),
        ShutdownTimeoutInMins("0026"),
        SubstratePrintableWidth("000C"),
        SubstrateLabelLinerLeftOffset("000D"),
        SubstratePrintableHeight("000E"),
        SubstrateVerticalOffset("000F"),
        SubstrateIsBlackStriped("0012"),
        SubstrateIsDieCut("0013"),
        SubstrateIsPermasleeve("0014"),
        SubstrateIsSelfLam("0015"),
        SubstrateRemainingPercent("0016"),
        SubstrateUniqueId("002A"),
        JobPrintingComplete("001F"),
        FirmwareVersion("0020"),
        PrintJobIdAndStatus("0029"),
        MediaYNumberIdentifier("004D"),
        LeadingEdgeErrorIdentifier("005A"),
        SubstrateStallErrorIdentifier("0061"),
        HeadOpenErrorIdentifier("0066");

        public String keyValue;

        PropertyKey(String value) {
            this.keyValue = value;
        }
    }

    /**
     * Base record of an id, its key and the Java type a response is parsed to. The entries in
     * piclValues are plain PiclValue instances used only as a type table, while stored responses
     * are always one of the three subclasses below.
     */
    public static class PiclValue {
        public String identifier;
        public PropertyKey propertyKey;
        public Type propertyType;

        public PiclValue(String id, PropertyKey key, Type type) {
            identifier = id;
            propertyKey = key;
            propertyType = type;
        }

        public PiclValue() {
        }
    }

    public static class IntegerPiclValue extends PiclValue {
        public int value;
        public String status;

        public IntegerPiclValue(int value, String status, String id, PropertyKey key, Type type) {
            super(id, key, type);
            this.value = value;
            this.status = status;
        }
    }

    public static class StringPiclValue extends PiclValue {
        public String value;
        public String status;

        public StringPiclValue(String value, String status, String id, PropertyKey key, Type type) {
            super(id, key, type);
            this.value = value;
            this.status = status;
        }
    }

    /**
     * value is boxed so that hasValue can tell a missing value apart; values built by
     * addOrUpdatePiclValues are never null because they come from a primitive boolean.
     */
    public static class BoolPiclValue extends PiclValue {
        public Boolean value;
        public String status;

        public BoolPiclValue(Boolean value, String status, String id, PropertyKey key, Type type) {
            super(id, key, type);
            this.value = value;
            this.status = status;
        }

        public boolean hasValue() {
            return value != null;
        }
    }

    /**
     * Static table from property id to its key and declared type (boolean, int or String);
     * addOrUpdatePiclValues drops any response whose id is not in it.
     */
    private static final Map<String, PiclValue> piclValues = new HashMap<>();
    static {
        piclValues.put(PropertyKey.FatalError.keyValue, new PiclValue(PropertyKey.FatalError.keyValue, PropertyKey.FatalError, boolean.class));
        piclValues.put(PropertyKey.CutError.keyValue, new PiclValue(PropertyKey.CutError.keyValue, PropertyKey.CutError, boolean.class));
        piclValues.put(PropertyKey.MediaIsInvalid.keyValue, new PiclValue(PropertyKey.MediaIsInvalid.keyValue, PropertyKey.MediaIsInvalid, boolean.class));
        piclValues.put(PropertyKey.SubstrateRemainingOut.keyValue, new PiclValue(PropertyKey.SubstrateRemainingOut.keyValue, PropertyKey.SubstrateRemainingOut, boolean.class));
        piclValues.put(PropertyKey.LowPowerError.keyValue, new PiclValue(PropertyKey.LowPowerError.keyValue, PropertyKey.LowPowerError, boolean.class));
        piclValues.put(PropertyKey.DismissibleError.keyValue, new PiclValue(PropertyKey.DismissibleError.keyValue, PropertyKey.DismissibleError, boolean.class));
        piclValues.put(PropertyKey.SubstrateOutError.keyValue, new PiclValue(PropertyKey.SubstrateOutError.keyValue, PropertyKey.SubstrateOutError, boolean.class));
        piclValues.put(PropertyKey.PrintJobError.keyValue, new PiclValue(PropertyKey.PrintJobError.keyValue, PropertyKey.PrintJobError, boolean.class));
        piclValues.put(PropertyKey.BatteryChargeStatus.keyValue, new PiclValue(PropertyKey.BatteryChargeStatus.keyValue, PropertyKey.BatteryChargeStatus, String.class));
        piclValues.put(PropertyKey.BatteryACConnected.keyValue, new PiclValue(PropertyKey.BatteryACConnected.keyValue, PropertyKey.BatteryACConnected, boolean.class));
        piclValues.put(PropertyKey.ShutdownTimeoutInMins.keyValue, new PiclValue(PropertyKey.ShutdownTimeoutInMins.keyValue, PropertyKey.ShutdownTimeoutInMins, int.class));
        piclValues.put(PropertyKey.SubstratePrintableWidth.keyValue, new PiclValue(PropertyKey.SubstratePrintableWidth.keyValue, PropertyKey.SubstratePrintableWidth, int.class));
        piclValues.put(PropertyKey.SubstrateLabelLinerLeftOffset.keyValue, new PiclValue(PropertyKey.SubstrateLabelLinerLeftOffset.keyValue, PropertyKey.SubstrateLabelLinerLeftOffset, int.class));
        piclValues.put(PropertyKey.SubstratePrintableHeight.keyValue, new PiclValue(PropertyKey.SubstratePrintableHeight.keyValue , PropertyKey.SubstratePrintableHeight, int.class));
        piclValues.put(PropertyKey.SubstrateVerticalOffset.keyValue, new PiclValue(PropertyKey.SubstrateVerticalOffset.keyValue, PropertyKey.SubstrateVerticalOffset, int.class));
        piclValues.put(PropertyKey.SubstrateIsBlackStriped.keyValue, new PiclValue(PropertyKey.SubstrateIsBlackStriped.keyValue, PropertyKey.SubstrateIsBlackStriped, boolean.class));
        piclValues.put(PropertyKey.SubstrateIsDieCut.keyValue, new PiclValue(PropertyKey.SubstrateIsDieCut.keyValue, PropertyKey.SubstrateIsDieCut, boolean.class));
        piclValues.put(PropertyKey.SubstrateIsPermasleeve.keyValue, new PiclValue(PropertyKey.SubstrateIsPermasleeve.keyValue, PropertyKey.SubstrateIsPermasleeve, boolean.class));
        piclValues.put(PropertyKey.SubstrateIsSelfLam.keyValue, new PiclValue(PropertyKey.SubstrateIsSelfLam.keyValue, PropertyKey.SubstrateIsSelfLam, boolean.class));
        piclValues.put(PropertyKey.SubstrateRemainingPercent.keyValue, new PiclValue(PropertyKey.SubstrateRemainingPercent.keyValue, PropertyKey.SubstrateRemainingPercent, int.class));
        piclValues.put(PropertyKey.JobPrintingComplete.keyValue, new PiclValue(PropertyKey.JobPrintingComplete.keyValue, PropertyKey.JobPrintingComplete, boolean.class));
        piclValues.put(PropertyKey.SubstrateUniqueId.keyValue, new PiclValue(PropertyKey.SubstrateUniqueId.keyValue, PropertyKey.SubstrateUniqueId, int.class));
        piclValues.put(PropertyKey.FirmwareVersion.keyValue, new PiclValue(PropertyKey.FirmwareVersion.keyValue, PropertyKey.FirmwareVersion, String.class));
        piclValues.put(PropertyKey.PrintJobIdAndStatus.keyValue, new PiclValue(PropertyKey.PrintJobIdAndStatus.keyValue, PropertyKey.PrintJobIdAndStatus, String.class));
        piclValues.put(PropertyKey.MediaYNumberIdentifier.keyValue, new PiclValue(PropertyKey.MediaYNumberIdentifier.keyValue, PropertyKey.MediaYNumberIdentifier, int.class));
        piclValues.put(PropertyKey.LeadingEdgeErrorIdentifier.keyValue, new PiclValue(PropertyKey.LeadingEdgeErrorIdentifier.keyValue, PropertyKey.LeadingEdgeErrorIdentifier, boolean.class));
        piclValues.put(PropertyKey.SubstrateStallErrorIdentifier.keyValue, new PiclValue(PropertyKey.SubstrateStallErrorIdentifier.keyValue, PropertyKey.SubstrateStallErrorIdentifier, boolean.class));
        piclValues.put(PropertyKey.HeadOpenErrorIdentifier.keyValue, new PiclValue(PropertyKey.HeadOpenErrorIdentifier.keyValue, PropertyKey.HeadOpenErrorIdentifier, boolean.class));
    }

    /**
     * Latest parsed response per property id, shared by every instance because it is static.
     * clearPiclResponses swaps in a new map, so a map obtained earlier from getPiclResponses keeps
     * the old entries.
     */
    private static Map<String, PiclValue> piclResponses = new HashMap<>();

    public BlePiclState() {
    }

    /**
     * Copies only the identified part reference and the unique id. The responses need no copying
     * because the map is static, so the copy and the source see the same responses.
     */
    public BlePiclState(BlePiclState copy) {
        identifiedPart = copy.identifiedPart;
        substrateUniqueId = copy.substrateUniqueId;
    }

    private int substrateUniqueId;

    /**
     * Assigned outside this file. TryToIdentifyPart polls it, and if it is still null after the
     * wait, both database lookups are skipped and the code goes straight to the dimension match.
     */
    public static PartsDatabase partsDatabase;
    private IdentifiedPartInfo identifiedPart = null;

    /**
     * Recomputes identifiedPart from the current responses, in a fixed order. Invalid media wins
     * outright. A nonzero substrate unique id is then looked up through the chip id mappings. The
     * Y number lookup runs only when that id is zero. Anything still unresolved falls through to
     * matching dimensions and flags against the potential parts, and ends in a PartNotFound
     * record.
     */
    private void TryToIdentifyPart() {
        if (isPropertyTrue(this, PropertyKey.MediaIsInvalid)) {
            identifiedPart = IdentifiedParts.getInvalidMediaPart();
            return;
        }

        identifiedPart = null;

        // A flag that is missing or not stored as a boolean reads as false.
        boolean isDieCut = isPropertyTrue(this, PropertyKey.SubstrateIsDieCut);
        boolean isSelfLam = isPropertyTrue(this, PropertyKey.SubstrateIsSelfLam);
        boolean isPermasleeve = isPropertyTrue(this, PropertyKey.SubstrateIsPermasleeve);

        // Each dimension defaults to 0 when the printer has not reported it, so a partial set of
        // responses can still reach the dimension match and the PartNotFound record.
        int printableHeight = 0;
        int printableWidth = 0;
        int labelLinerLeftOffset = 0;
        int verticalOffset = 0;
        int substrateUniqueId = 0;
        String mediaYNumber;


        if (piclResponses.get(PropertyKey.SubstratePrintableHeight.keyValue) instanceof IntegerPiclValue) {
            printableHeight = Integer.parseInt(String.valueOf(Objects.requireNonNull((IntegerPiclValue) piclResponses.get(PropertyKey.SubstratePrintableHeight.keyValue)).value));
        }

        if (piclResponses.get(PropertyKey.SubstratePrintableWidth.keyValue) instanceof IntegerPiclValue) {
            printableWidth = Integer.parseInt(String.valueOf(Objects.requireNonNull((IntegerPiclValue) piclResponses.get(PropertyKey.SubstratePrintableWidth.keyValue)).value));
        }

        if (piclResponses.get(PropertyKey.SubstrateLabelLinerLeftOffset.keyValue) instanceof IntegerPiclValue) {
            labelLinerLeftOffset = Integer.parseInt(String.valueOf(Objects.requireNonNull((IntegerPiclValue) piclResponses.get(PropertyKey.SubstrateLabelLinerLeftOffset.keyValue)).value));
        }

        if (piclResponses.get(PropertyKey.SubstrateVerticalOffset.keyValue) instanceof IntegerPiclValue) {
            verticalOffset = Integer.parseInt(String.valueOf(Objects.requireNonNull((IntegerPiclValue) piclResponses.get(PropertyKey.SubstrateVerticalOffset.keyValue)).value));
        }

        // A reported unique id is also stored on the instance; when it is absent, the field keeps
        // its previous value rather than being reset here.
        if (piclResponses.get(PropertyKey.SubstrateUniqueId.keyValue) instanceof IntegerPiclValue) {
            substrateUniqueId = Integer.parseInt(String.valueOf(Objects.requireNonNull((IntegerPiclValue) piclResponses.get(PropertyKey.SubstrateUniqueId.keyValue)).value));
            setSubstrateUniqueId(substrateUniqueId);
        }

        // The Y number arrives as an int property and is turned into its decimal text, e.g. 12345
        // becomes "12345", so it can be compared with getYNumber() by equals.
        if (piclResponses.get(PropertyKey.MediaYNumberIdentifier.keyValue) instanceof IntegerPiclValue) {
            mediaYNumber = String.valueOf(Objects.requireNonNull((IntegerPiclValue) piclResponses.get(PropertyKey.MediaYNumberIdentifier.keyValue)).value);
        } else {
            mediaYNumber = null;
        }

        int attempts = 0;

        // Wait up to ten seconds for the parts database to become available
        while (partsDatabase == null && attempts < 20) {
            try {
                Thread.sleep(500);
                attempts++;
            } catch (InterruptedException e) {
                // An interrupt during the wait is rethrown unchecked, so the caller of
                // addOrUpdatePiclValues gets a RuntimeException and identifiedPart stays null.
                throw new RuntimeException(e);
            }
        }

        new IdentifiedParts();

        // The Y number path in the else branch is reached only when the unique id is zero and the
        // database is present; a nonzero id never falls back to the Y number.
        if(partsDatabase != null && substrateUniqueId != 0) {
            ApolloPartIdentifier apolloPartIdentifier = new ApolloPartIdentifier();
            List<ApolloPartIdentifier.ApolloChipIdMapping> apolloPartMappings = apolloPartIdentifier.getApolloChipIdMappingList();

            // Every mapping with a matching id is tried in list order. The first one that resolves
            // returns; if none does, the search continues into the dimension match below.
            for (int i = 0; i < apolloPartMappings.size(); i++) {
                if (substrateUniqueId == apolloPartMappings.get(i).getId()) {
                    ApolloPartIdentifier.ApolloChipIdMapping apolloPartMapping = apolloPartMappings.get(i);
                    if (identifyPartFromDB(apolloPartMapping)) {
                        return;
                    } else {
                        // When the database has no entry for the mapping's Y number, only the
                        // first group of potential parts is searched instead.
                        IdentifiedPartInfo parts = IdentifiedParts.potentialParts.get(0).stream()
                                .filter(part -> part.relatedPartNames.stream()
                                        .anyMatch(idName -> idName.getYNumber().equals(apolloPartMapping.getyNumber())))
                                .findFirst()
                                .orElse(null);

                        IdentifiedPartName idName = IdentifiedParts.potentialParts.get(0).stream()
                                .flatMap(part -> part.relatedPartNames.stream()
                                        .filter(idp -> idp.getYNumber().equals(apolloPartMapping.getyNumber())))
                                .findFirst()
                                .orElse(null);

                        if (parts != null && idName != null) {
                            // identifiedPart is the same object held in
                            // IdentifiedParts.potentialParts, so replacing relatedPartNames with
                            // the single matched name also changes that shared entry.
                            identifiedPart = parts;
                            identifiedPart.relatedPartNames = new ArrayList<>();
                            identifiedPart.relatedPartNames.add(idName);
                            return;
                        }
                    }
                }
            }
        } else {
            if (partsDatabase != null && mediaYNumber != null) {
                LabelPartInfo labelPartInfo = partsDatabase.getParts().stream()
                        .filter(partInfo -> partInfo.getRelatedParts().stream()
                                .anyMatch(relatedPart -> relatedPart.getYNumber().equals(mediaYNumber)))
                        .findFirst()
                        .orElse(null);

                // This uses the same search order as labelPartInfo, so when getParts() returns the
                // same list both times, the related part found here belongs to the label part
                // found above, and the two are null together.
                RelatedPart relatedPart = partsDatabase.getParts().stream()
                        .flatMap(partInfo -> partInfo.getRelatedParts().stream())
                        .filter(part -> part.getYNumber().equals(mediaYNumber))
                        .findFirst()
                        .orElse(null);

                if (labelPartInfo != null && relatedPart != null) {
                    identifiedPart = new IdentifiedPartInfo(relatedPart.getYNumber(), labelPartInfo);
                    return;
                }
            }
        }

        // Fall back to matching the reported media dimensions and flags
        for (List<IdentifiedPartInfo> i : IdentifiedParts.potentialParts) {
            for (IdentifiedPartInfo t : i) {
                // Raw values are in hundredths: a reported width of 1905 becomes 19.05 and must
                // equal getWidth() exactly. All seven conditions must hold, and the first part in
                // list order wins.
                if (printableWidth / 100.0 == t.getWidth() &&
                        printableHeight / 100.0 == t.getHeight() &&
                        labelLinerLeftOffset / 100.0 == t.getLeftOffset() &&
                        verticalOffset / 100.0 == t.getVerticalOffset() &&
                        isDieCut == t.mediaIsPreSized &&
                        isSelfLam == t.mediaIsSelfLam &&
                        isPermasleeve == t.mediaIsPermaSleeve) {
                    identifiedPart = t;
                    return;
                }
            }
        }

        // No candidate matched, so the raw hundredths values and flags are kept in a PartNotFound
        // record. Once the searches start, identifiedPart is therefore always assigned unless an
        // exception escapes.
        identifiedPart = new IdentifiedPartInfo(isDieCut, isPermasleeve, isSelfLam, printableWidth, printableHeight, labelLinerLeftOffset, verticalOffset, IdentifiedPartInfoType.PartNotFound);
    }

    /**
     * Returns true and sets identifiedPart when the mapping's Y number is found among the
     * database's related parts. As a side effect, the ribbon color for the mapping is written onto
     * the database's LabelPartInfo, and the part name is printed to standard output.
     */
    private boolean identifyPartFromDB(ApolloPartIdentifier.ApolloChipIdMapping apolloPartMapping) {
        LabelPartInfo labelPartInfo = partsDatabase.getParts().stream()
                .filter(partInfo -> partInfo.getRelatedParts().stream()
                        .anyMatch(relatedPart -> relatedPart.getYNumber().equals(apolloPartMapping.getyNumber())))
                .findFirst()
                .orElse(null);

        RelatedPart relatedPart = partsDatabase.getParts().stream()
                .flatMap(partInfo -> partInfo.getRelatedParts().stream())
                .filter(part -> part.getYNumber().equals(apolloPartMapping.getyNumber()))
                .findFirst()
                .orElse(null);

        if (labelPartInfo != null && relatedPart != null) {
            System.out.println("The installed part is: " + relatedPart.getPartName());

            // The ribbon color id is wrapped in braces before the lookup, e.g. an id whose
            // toString is abc becomes "{abc}".
            String ribbonColorTypeId = "{" + apolloPartMapping.getRibbonColorTypeId().toString() + "}";
            labelPartInfo.setRibbonColor(partsDatabase.getRibbonColorById(ribbonColorTypeId));

            identifiedPart = new IdentifiedPartInfo(relatedPart.getYNumber(), labelPartInfo);
            return true;
        }

        return false;
    }

    /**
     * Applies a batch of responses in order, so a later response with the same id overwrites an
     * earlier one, then reidentifies the part once. This runs even for an empty list and can block
     * in the database wait while partsDatabase is null.
     */
    public void addOrUpdatePiclValues(List<JSONApolloPICLObject.CompactPropertyGetResponse> responses) {
        for (JSONApolloPICLObject.CompactPropertyGetResponse response : responses) {
            String value = response.value;

            PiclValue piclValue = null;

            // An unknown id leaves piclValue null: a removal status then does nothing, and any
            // other status stores nothing.
            if (piclValues.containsKey(response.id)) {
                piclValue = piclValues.get(response.id);
            }

            // response.status must not be null. These two statuses delete the stored value, so a
            // property the printer stopped reporting no longer counts in isPropertyTrue or in
            // identification.
            if (response.status.equals("Property Not Found") || response.status.equals("Property No Longer Available")) {
                if (piclValue != null && piclResponses.get(piclValue.propertyKey.keyValue) != null) {
                    piclResponses.remove(piclValue.propertyKey.keyValue);
                }
                continue;
            } else {
                if (piclValue != null) {
                    Type type = piclValue.propertyType;
                    PropertyKey key = piclValue.propertyKey;
                    if (type.equals(String.class)) {
                        piclResponses.put(key.keyValue, new StringPiclValue(value, response.status, response.id, piclValue.propertyKey, type));
                    } else if (type.equals(int.class)) {
                        // A value that is not a decimal integer throws NumberFormatException,
                        // which ends the batch early: later responses are not applied and
                        // TryToIdentifyPart is not called.
                        int intValue = Integer.parseInt(value);
                        piclResponses.put(key.keyValue, new IntegerPiclValue(intValue, response.status, response.id, piclValue.propertyKey, type));
                    } else if (type.equals(boolean.class)) {
                        // Only "true" in any letter case gives true; any other text, including
                        // null, stores false rather than being rejected.
                        boolean boolValue = Boolean.parseBoolean(value);
                        piclResponses.put(key.keyValue, new BoolPiclValue(boolValue, response.status, response.id, piclValue.propertyKey, type));
                    }
                }
            }
        }
        TryToIdentifyPart();
    }

    public BlePiclState Clone() {
        return new BlePiclState(this);
    }

    /**
     * Returns the live static map, not a copy, so changes made through it are seen by every
     * instance.
     */
    public Map<String, PiclValue> getPiclResponses() {
        return piclResponses;
    }

    /**
     * Resets the shared responses for all instances, but resets the unique id and identified part
     * only for this one.
     */
    public void clearPiclResponses() {
        piclResponses = new HashMap<>();
        substrateUniqueId = 0;
        identifiedPart = null;
    }

    public IdentifiedPartInfo getIdentifiedPart() {
        return identifiedPart;
    }

    public void setSubstrateUniqueId(int id) {
        substrateUniqueId = id;
    }

    public int getSubstrateUniqueId() {
        return substrateUniqueId;
    }

    /**
     * Both tryGetValue and the read below go to the same static map, so the result does not depend
     * on which instance is passed. It is false when the property is absent or not a boolean.
     */
    public boolean isPropertyTrue(BlePiclState state, PropertyKey key) {
        if (state.tryGetValue(key)) {
            if (piclResponses.get(key.keyValue) instanceof BoolPiclValue)
                return Objects.requireNonNull((BoolPiclValue) piclResponses.get(key.keyValue)).value;
        }
        return false;
    }

    /**
     * True only when a typed response is stored for the key; a missing entry or a plain PiclValue
     * fails every instanceof check and gives false.
     */
    public boolean tryGetValue(PropertyKey key) {
        if (piclResponses.get(key.keyValue) instanceof BoolPiclValue)
            return piclResponses.get(key.keyValue) != null;

        if (piclResponses.get(key.keyValue) instanceof IntegerPiclValue)
            return piclResponses.get(key.keyValue) != null;

        if (piclResponses.get(key.keyValue) instanceof StringPiclValue)
            return piclResponses.get(key.keyValue) != null;

        return false;
    }

    /**
     * Returns null when no response is stored for the key.
     */
    public PiclValue getPiclValue(PropertyKey key) {
        return piclResponses.get(key.keyValue);
    }
}
