/*
 * Prepares the zone containers of a Design for rendering. For each region it first picks, for each
 * zone, a non-empty container from the region's label contents. It then walks every label content,
 * places its containers at the label part's printable zone bounds, and runs the text-line pass on
 * each one. That pass drops and renumbers duplicate lines, ties each rich text entity to its
 * container, sizes it from measured text and container bounds, matches entities to line numbers,
 * and arranges the lines. The per-region list of chosen containers is shared across these steps: a
 * later container replaces an earlier one for the same zone id.
 */
package com.garderio.printengine.helpers;

import android.util.Log;

import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.ZoneInfo;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.textrendering.CommonTextHelper;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.extensionMethods.CompatibilityZoneContainerExtensions;
import com.garderio.printengine.udf.extensionMethods.RichTextEntityExtensions;
import com.garderio.printengine.udf.extensionMethods.ZoneContainerExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public class UpdateZoneContainerEntitiesHelper
{
    /**
     * Overload that leaves fixed-line-size correction off, so no container's fixed-size flag is
     * touched.
     */
    public static void UpdateZoneContainerEntitiesForBWS(Design design, LabelPartInfo labelPartInfo,
                                                         boolean enlargeTextForBMP) {
        UpdateZoneContainerEntitiesForBWS(design, labelPartInfo, enlargeTextForBMP, false);
    }

    public static void UpdateZoneContainerEntitiesForBWS(Design design, LabelPartInfo labelPartInfo,
                                                         boolean enlargeTextForBMP, boolean shouldCorrectFixedLineSize) {
        ManipulateZoneContainerEntitiesForBWS(design, labelPartInfo, enlargeTextForBMP, shouldCorrectFixedLineSize);
    }

    private static void ManipulateZoneContainerEntitiesForBWS(Design design, LabelPartInfo labelPartInfo,
                                                              boolean enlargeTextForBMP, boolean shouldCorrectFixedLineSize) {
        if (design == null) {
            throw new IllegalArgumentException("Design passed in cannot be null.");
        }

        // Only containers placed directly on the first region decide whether any work is done; if
        // it has none, every region is left unchanged.
        List<ZoneContainerEntity> zoneContainerEntities = design.getRegions().firstElement().getLabelEntities().stream()
                .filter(p -> p instanceof ZoneContainerEntity).map(p -> (ZoneContainerEntity) p).collect(Collectors.toList());
        if (!zoneContainerEntities.isEmpty()) {
            boolean sizeValue = false;
            LabelContent labelContent = design.getRegions().firstElement().getLabelContents().get(0);
            // Because && binds tighter than ||, the flag is true whenever
            // shouldCorrectFixedLineSize is set, and otherwise only when the first label content
            // exists, has no override label length and enlargeTextForBMP is false. Example:
            // override length present, enlarge false, correction true gives true; the same with
            // correction false gives false.
            if (labelContent != null
                    && labelContent.getOverrideLabelLength() == null && !enlargeTextForBMP || shouldCorrectFixedLineSize) {
                sizeValue = true;
            }

            for (Region region : design.getRegions()) {
                List<ZoneContainerEntity> regionZoneContainerEntities = new ArrayList<ZoneContainerEntity>();

                if (region.getLabelContents().size() > 0)
                {
                    // Zone ids come from the region's first label content only. Zones found only
                    // in later label contents are not preselected here, but the per-label-content
                    // loop below still processes them.
                    List<UUID> originalZoneContainerIdList = region.getLabelContents().get(0).getLabelEntities().stream()
                            .filter(p -> p instanceof ZoneContainerEntity)
                            .map(p -> ((ZoneContainerEntity) p).getZoneId()).collect(Collectors.toList());

                    for (UUID zcZoneId : originalZoneContainerIdList)
                    {
                        // First label content holding a non-empty container for this zone
                        LabelContent preferredLabelContent = null;
                        // Label contents are searched in order. The inner break only leaves the
                        // entity loop, so this check at the top stops the outer loop once a match
                        // is found.
                        for (LabelContent labelContent1 : region.getLabelContents())
                        {
                            if (preferredLabelContent != null)
                            {
                                break;
                            }

                            for (EntityBase labelEntity : labelContent1.getLabelEntities())
                            {
                                ZoneContainerEntity zoneContainerEntity1;
                                if (labelEntity instanceof ZoneContainerEntity
                                        && Objects.equals((zoneContainerEntity1 = ((ZoneContainerEntity) labelEntity)).getZoneId(), zcZoneId)
                                        && zoneContainerEntity1.getLabelEntities().size() > 0)
                                {
                                    preferredLabelContent = labelContent1;
                                    break;
                                }
                            }
                        }

                        ZoneContainerEntity preferredZCE = null;
                        if (preferredLabelContent != null)
                        {
                            // Scans the chosen label content again to fetch the matching container
                            // itself, with the same zone id and non-empty test.
                            for (ZoneContainerEntity cont : preferredLabelContent.getLabelEntities().stream()
                                    .filter(p -> p instanceof ZoneContainerEntity)
                                    .map(p -> (ZoneContainerEntity) p).collect(Collectors.toList()))
                            {
                                ZoneContainerEntity zcEntity = cont;
                                if (Objects.equals(zcEntity.getZoneId(), zcZoneId)
                                        && zcEntity.getLabelEntities().size() > 0)
                                {
                                    preferredZCE = zcEntity;
                                    break;
                                }
                            }

                            if (shouldCorrectFixedLineSize)
                                preferredZCE.setIsFixedSize(sizeValue);
                            // The loop below processes every container of every label content, so
                            // the preferred container goes through this pass a second time there.
                            OrderAndFillAndInitializeTextLinesBWS(preferredZCE);

                        } else {
                            Log.d(" :( ","Looks like you have to enable this ugly section of code :( :( :( :( :( :( :( :( :( :( :( :( :( :( :( ");
                        }

                        // Only zones with a non-empty container get an entry, at most one per zone
                        // id from the first label content.
                        if (preferredZCE != null)
                            regionZoneContainerEntities.add(preferredZCE);
                    }
                }

                List<LabelContent> combinedLabelContentList = region.getLabelContents().stream().collect(Collectors.toList());
                List<ZoneContainerEntity> discardedEntities = new ArrayList<ZoneContainerEntity>();
                for (LabelContent lc : combinedLabelContentList) {


                    zoneContainerEntities = lc.getLabelEntities().stream().
                            filter(x -> x instanceof ZoneContainerEntity).map(t -> (ZoneContainerEntity) t).collect(Collectors.toList());
                    // Positions are set once per label content before any container in it is
                    // processed; nothing moves when labelPartInfo is null.
                    SetZoneContainerPosition(zoneContainerEntities, labelPartInfo);

                    for (ZoneContainerEntity zCE : zoneContainerEntities) {
                        if (labelPartInfo != null && labelPartInfo.getZones().size() > 1) {
                            Log.d(" :( ","Looks like you have to enable this section of code :( :( :( :( :( :( :( :( :( :( :( :( :( :( :( ");
                        }

                        // The fixed-size flag is only written under this condition, and here
                        // sizeValue is always true, so each container reached is marked fixed
                        // size.
                        if (shouldCorrectFixedLineSize)
                            zCE.setIsFixedSize(sizeValue);

                        if (zCE.getLabelEntities().size() == 0)
                            Log.d(" :( ","Looks like you have to enable this other section of code :( :( :( :( :( :( :( :( :( :( :( :( :( :( :( ");

                        OrderAndFillAndInitializeTextLinesBWS(zCE);

                        // Replace the region's container for this zone with the current one
                        ZoneContainerEntity recombinedZoneContainerEntity;
                        // Example: if the list holds preferred container A for zone Z and zCE is B
                        // for Z, A is removed and B appended, so the container from the last label
                        // content visited wins. When no entry matches, remove(null) finds nothing
                        // because only non-null containers are ever added.
                        if (regionZoneContainerEntities.stream().filter(cont -> Objects.equals(cont.getZoneId(), zCE.getZoneId())).findFirst().isPresent())
                            recombinedZoneContainerEntity = regionZoneContainerEntities.stream().filter(cont -> Objects.equals(cont.getZoneId(), zCE.getZoneId())).findFirst().get();
                        else
                            recombinedZoneContainerEntity = null;

                        regionZoneContainerEntities.remove(recombinedZoneContainerEntity);

                        regionZoneContainerEntities.add(zCE);
                    }
                }

                if (discardedEntities.size() > 0)
                    Log.d(" :( ","Looks like you have to enamble region.RemoveLabelEntites :( :( :( :( :( :( :( :( :( :( :( :( :( :( :( ");
            }
        }
    }

    /**
     * Runs the text-line pass on one container. Duplicates are removed before the renumbering
     * check. Each rich text entity is sized before entities are matched to line numbers, and the
     * lines are arranged only after that matching.
     */
    private static void OrderAndFillAndInitializeTextLinesBWS(ZoneContainerEntity zoneContainerEntity) {
        ZoneContainerExtension.RemoveEmptyDuplicateLines(zoneContainerEntity);

        if (ZoneContainerExtension.ContainsDuplicateLines(zoneContainerEntity)) {
            ZoneContainerExtension.RenumberLines(zoneContainerEntity);
        }

        // Works on a snapshot of the container's rich text children, so later line changes do not
        // affect this iteration.
        List<RichTextEntity> richTextEntities = zoneContainerEntity.getLabelEntities().stream()
                .filter(p -> p instanceof RichTextEntity).map(p -> (RichTextEntity) p).collect(Collectors.toList());
        RichTextEntity richTextEntity;
        for (Iterator iterator = richTextEntities.iterator(); iterator.hasNext(); ) {
            richTextEntity = (RichTextEntity) iterator.next();
            RichTextEntity richTextEntity2 = richTextEntity;

            // The entity is re-parented to this container and marked preserved unless it already
            // has a parent and is already preserved. A preserved entity with some other parent
            // therefore keeps that parent.
            if (richTextEntity2.getParent() == null || !richTextEntity2.isPreservedOnEmptyText()) {
                richTextEntity2.setParent(zoneContainerEntity);
                richTextEntity2.setPreservedOnEmptyText(true);
            }

            if (richTextEntity2.getVerticalAlignment() != zoneContainerEntity.getVerticalAlignment()) {
                richTextEntity2.setVerticalAlignment(zoneContainerEntity.getVerticalAlignment());
            }

            // Measures the text without wrapping. If measurement throws, the message is printed
            // and the extents stay null, which disables the height fallback below.
            TextMetrics extentsToSet = null;
            try {
                extentsToSet = CommonTextHelper.CalculateTextMetrics(richTextEntity2.getValue(), TextWrapping.NoWrap, null);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            richTextEntity2.setWrapedText(true);
            RichTextEntityExtensions.SetRichTextBoundsForZoneContainer(richTextEntity2);
            // Width is widened to at least the container's rotated width in inches. Example: an
            // entity 1.2 wide in a 2.0-wide container becomes 2.0, while a 2.5-wide entity stays
            // 2.5.
            richTextEntity2.setWidth(Math.max(richTextEntity2.getWidth(),
                    ZoneContainerExtension.RotatedBoundsInInches(zoneContainerEntity).getWidth()));
            // Only when the bounds step left a zero height does the measured height, converted
            // from dots to inches, fill it in.
            if (richTextEntity2.getHeight() == 0 && extentsToSet != null)
                richTextEntity2.setHeight(ExtensionMethods.DotsToInches(extentsToSet.getHeight()));
        }

        ZoneContainerExtension.AssignEntitiesToMatchLineNumbers(zoneContainerEntity);

        // Only bottom alignment moves entities here; top and other alignments are left to
        // ArrangeTextItems.
        if (zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Bottom) {
            CompatibilityZoneContainerExtensions.MoveEntitiesForBottomAndTopAlignment(zoneContainerEntity);
        }

        ZoneContainerExtension.ArrangeTextItems(zoneContainerEntity);
        // Wiremark containers and those with a fixed line count skip adding or removing stacked
        // lines. The arrange step runs a second time only when that call reports a change.
        if (!(zoneContainerEntity.isWiremark()) && !zoneContainerEntity.IsFixedLineCountImplemented()) {
            boolean shouldArrangeAfterChange = CompatibilityZoneContainerExtensions.CompatibilityAddRemoveLinesToStackedText(zoneContainerEntity, false, false, false);
            if (shouldArrangeAfterChange) {
                ZoneContainerExtension.ArrangeTextItems(zoneContainerEntity);
            }
        }

    }

    /**
     * For each printable zone, the first container with an equal zone id gets the zone's top-left
     * corner. Containers whose zone id matches no printable zone keep their position, and a second
     * container for the same zone is not moved.
     */
    private static void SetZoneContainerPosition(List<ZoneContainerEntity> zoneContainerEntities, LabelPartInfo labelPartInfo) {
        if (labelPartInfo == null) return;

        List<ZoneInfo> zoneInfosOfLabelContent = LabelPartInfo.GetPrintableZoneBoundsInInchesForLabelContent(labelPartInfo).stream().collect(Collectors.toList());
        ZoneContainerEntity entityWithGivenZoneId = null;
        for (ZoneInfo zone : zoneInfosOfLabelContent) {
            if (zoneContainerEntities.stream().filter(cont -> Objects.equals(cont.getZoneId(), zone.getZoneID())).findFirst().isPresent()) {
                entityWithGivenZoneId = zoneContainerEntities.stream()
                        .filter(cont -> Objects.equals(cont.getZoneId(), zone.getZoneID())).findFirst().get();
            } else
                entityWithGivenZoneId = null;

            if (entityWithGivenZoneId != null)
                entityWithGivenZoneId.setPosition(zone.getBounds().getTopLeft());
        }
    }
}
