package com.garderio.printengine.udf.extensionMethods;

import android.text.TextUtils;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.udf.EntityCollection;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * This class contains extension methods used on ZoneContainer entities for compatibility.
 */
public class CompatibilityZoneContainerExtensions
{
    /**
     * add or remove lines of stacked text so that they fit the zone container
     * @param zoneContainer          the zone that might contain stacked text
     * @param ignoreTextSortOrder    for centered alignment: if true, blank lines are not deleted before fitting
     * @param canModifyPrompt        whether a wiremark container may be modified
     * @param addFirst               for top/bottom alignment: if true, new lines are appended after the last line,
     *                               for bottom alignment no lines are removed.
     * @return true if lines were removed or, for centered alignment, lines were changed.
     */
    public static boolean CompatibilityAddRemoveLinesToStackedText(ZoneContainerEntity zoneContainer, boolean ignoreTextSortOrder, boolean canModifyPrompt, boolean addFirst)
    {
        // Wiremark containers are left as they are unless the caller allows prompt changes, and
        // nothing is reported as changed.
        if (zoneContainer.isWiremark() && !canModifyPrompt) return false;

        if (zoneContainer.getVerticalAlignment() == VerticalAlignment.Center)
            return AddRemoveLinesToStackedTextVerticallyAlignedCentered(zoneContainer, ignoreTextSortOrder);

        return AddRemoveLinesToStackedTextVerticallyAlignedTopBottom(zoneContainer, addFirst);
    }

    private static boolean AddRemoveLinesToStackedTextVerticallyAlignedCentered(ZoneContainerEntity zoneContainer, boolean ignoreTextSortOrder)
    {
        // The public entry sends only Center alignment here. This guard rejects direct calls for
        // Top or Bottom.
        if (zoneContainer.getVerticalAlignment() == VerticalAlignment.Top || zoneContainer.getVerticalAlignment() == VerticalAlignment.Bottom)
            throw new IllegalArgumentException("This method should not be called for vertical top/bottom.");

        // without any used line there are no blank lines to delete
        if (ZoneContainerExtension.GetLastUsedLine(zoneContainer) == -1)
            ignoreTextSortOrder = true;

        var linesChanged = false;

        if (!ignoreTextSortOrder)
        {
            linesChanged = DeleteBlankLinesForVerticalCenterAlignment(zoneContainer, null);
        }

        Rect rcBounds = ZoneContainerExtension.RotatedBoundsInInches(zoneContainer);
        double totalHeight = ZoneContainerExtension.GetTotalLineBounds(zoneContainer);
        var maxHeight = rcBounds.getHeight();

        // remove lines if there are too many so they start fitting.
        for (int x = zoneContainer.getLabelEntities().size() - 1; x > 0; x--)
        {
            if (totalHeight <= maxHeight)
                break;

            var richTextEntity = zoneContainer.getLabelEntities().get(x);
            totalHeight -= richTextEntity.getHeight();
            zoneContainer.removeLabelEntity(richTextEntity);
            linesChanged = true;
        }

        // The last remaining line sets the height of every added line. The removal loop never
        // takes index 0, so a line is always left here.
        var lastTextEntity = (RichTextEntity)zoneContainer.getLabelEntities().get(zoneContainer.getLabelEntities().size() - 1);
        double lineHeight = lastTextEntity.getHeight();

        while (totalHeight < maxHeight)
        {
            // a line is added at the head and at the tail; stop if they would overrun the container.
            totalHeight += 2 * lineHeight;
            if (totalHeight > maxHeight) break;

            UdfDataScheme columnFormat = zoneContainer.getParentRegion().getOwnerDesign().getDataScheme(((RichTextEntity)zoneContainer.getLabelEntities().get(0)).getDataSchemeId());

            RichTextEntity dupline = CloneTextLine(zoneContainer, lastTextEntity);
            dupline.setLineNumber(0);

            // the head line is only added when the data scheme has fewer than two columns
            if (columnFormat == null || columnFormat.getColumnFormats().size() < 2)
            {
                zoneContainer.addLabelEntity(dupline);
            }

            dupline = CloneTextLine(zoneContainer, lastTextEntity);
            // The tail copy is always added, even when the head copy is skipped above.
            zoneContainer.getLabelEntities().add(dupline);

            linesChanged = true;
        }

        // Line numbers are recomputed once, after all removals and additions.
        ZoneContainerExtension.RenumberLines(zoneContainer);

        var parentRgion = zoneContainer.getParentRegion();

        if(parentRgion != null && parentRgion.getHasMirrorLinkedEntities())
        {
            // label contents whose label number is among the labels referencing this container
            for (LabelContent linkedContent : parentRgion.getLabelContents().stream().filter(lc -> parentRgion.getLabelContents()
                            .findLabelEntity(zoneContainer).getLabels().contains(lc.getLabelNumber())).collect(Collectors.toList()))
            {
            }
        }

        zoneContainer.isWiremark();

        return linesChanged;
    }

    // Deletes the lines outside the used line range (centered alignment) and re-numbers the lines.
    private static boolean DeleteBlankLinesForVerticalCenterAlignment(ZoneContainerEntity zoneContainer, Integer entityToKeep)
    {
        if (zoneContainer.getVerticalAlignment() != VerticalAlignment.Center)
            return false;

        boolean linesChanged = false;
        // The first and last used lines bound the range that is kept. Lines outside it count as
        // blank.
        var minLineNumber = ZoneContainerExtension.GetFirstUsedLine(zoneContainer);
        var maxLineNumber = ZoneContainerExtension.GetLastUsedLine(zoneContainer);
        ArrayList<RichTextEntity> removableTextEntities = new ArrayList<>();
        var textEntities = zoneContainer.getLabelEntities().stream().filter(e -> e instanceof RichTextEntity).map(e -> (RichTextEntity)e).collect(Collectors.toList());

        for (var library : textEntities) {
            // A line also stays when its number equals entityToKeep. A null entityToKeep keeps
            // nothing extra.
            var shouldKeepEntity = (library.getLineNumber() >= minLineNumber && library.getLineNumber() <= maxLineNumber)
                    || (entityToKeep != null && entityToKeep == library.getLineNumber());

            if(shouldKeepEntity) continue;
            removableTextEntities.add(library);
        }

        // Removals are collected first and applied afterwards, so the list is never changed while
        // it is being iterated.
        for (var removableTextEntity : removableTextEntities)
        {
            linesChanged = true;
            zoneContainer.getLabelEntities().remove(removableTextEntity);
        }

        ZoneContainerExtension.RenumberLines(zoneContainer);

        return linesChanged;
    }

    // Adds or removes lines for vertical top or bottom alignment.
    private static boolean AddRemoveLinesToStackedTextVerticallyAlignedTopBottom(ZoneContainerEntity zoneContainer, boolean addFirst)
    {
        if (zoneContainer.getVerticalAlignment() == VerticalAlignment.Center)
            throw new IllegalArgumentException("This method should not be called for vertical centering.");

        List<RichTextEntity> removableTextEntities = new ArrayList<>();
        // This is the floor of the free height divided by the last line's height. Zero or a
        // negative value adds nothing.
        var linesToAdd = GetNumberOfLinesToAdd(zoneContainer);

        // add the lines as necessary. Need to insert in the proper position based on alignment value.
        for (int i = 0; i < linesToAdd; ++i)
        {
            // By default the last line is the source. For Bottom alignment without addFirst, a
            // copy of the first line is used instead and placed one line height above it.
            var copy = CloneTextLine(zoneContainer, (RichTextEntity)zoneContainer.getLabelEntities().get(zoneContainer.getLabelEntities().size() - 1));

            if (zoneContainer.getVerticalAlignment() == VerticalAlignment.Bottom && !addFirst)
            {
                copy = CloneTextLine(zoneContainer, (RichTextEntity)zoneContainer.getLabelEntities().get(0));
                var x = copy.getPosition().getX();
                var y = copy.getPosition().getY();

                copy.setPosition(new Point(x, y - copy.getHeight()));
            }
            else
            {
                var x = copy.getPosition().getX();
                var y = copy.getPosition().getY();

                copy.setPosition(new Point(x, y + copy.getHeight()));
            }

            // the new line is neither a prompt nor a pick list.
            copy.removeBoolProperty("HAS_PICKLIST");
            copy.removeBoolProperty("Placeholder");
            copy.removeStringProperty("TEMPLATE_PROMPT");

            // don't leave any data in the cloned version.
            copy.setDataSchemeId(new UUID(0,0));
            copy.getValue().setText("");
            copy.setPreservedOnEmptyText(true);

            if (zoneContainer.getVerticalAlignment() == VerticalAlignment.Top || addFirst)
            {
                copy.setLineNumber(copy.getLineNumber() + 1);
                zoneContainer.addLabelEntity(copy);
            }
            else
            {
                copy.setLineNumber(0);
                zoneContainer.addLabelEntity(copy);
            }
        }

        // remove lines as necessary. Need to remove the proper line based on alignment value.
        if (!zoneContainer.isWiremark())
        {
            // Wiremark containers never lose lines here, because the list stays empty.
            removableTextEntities = GetLinesToRemove(zoneContainer);
        }

        if (zoneContainer.getVerticalAlignment() == VerticalAlignment.Bottom && addFirst)
        {
            // Bottom alignment with addFirst never removes lines.
            removableTextEntities.clear();
        }

        // The result is true whenever candidates exist, even if the size check below skips a
        // removal.
        boolean lineWasDeleted = !removableTextEntities.isEmpty();

        for (var entity : removableTextEntities)
        {
            // At least one line always remains in the container.
            if (zoneContainer.getLabelEntities().size() > 1)
                zoneContainer.getLabelEntities().remove(entity);
        }

        ZoneContainerExtension.RenumberLines(zoneContainer);

        zoneContainer.isWiremark();

        return lineWasDeleted;
    }

    // See if we can add lines (vertical top bottom)
    private static int GetNumberOfLinesToAdd(ZoneContainerEntity zoneContainer)
    {
        Rect rcBounds = ZoneContainerExtension.RotatedBoundsInInches(zoneContainer);
        double totalHeight = ZoneContainerExtension.GetTotalLineBounds(zoneContainer);
        double lineHeight = zoneContainer.getLabelEntities().get(zoneContainer.getLabelEntities().size() - 1).getHeight();
        double noOfLinesToAdd = (rcBounds.getHeight() - totalHeight) / lineHeight;

        return (int) Math.floor(noOfLinesToAdd);
    }

    private static List<RichTextEntity> GetLinesToRemove(ZoneContainerEntity zoneContainer)
    {
        Rect rcBounds = ZoneContainerExtension.RotatedBoundsInInches(zoneContainer);
        double totalHeight = 0.0;
        var maxHeight = rcBounds.getHeight();
        var removableTextEntities = new ArrayList<com.garderio.printengine.udf.entities.RichTextEntity>();

        // Bottom alignment counts text lines before blank ones. The sort key orders false before
        // true, and the sort keeps the original order among ties. Only blank lines past the height
        // limit are removed.
        if (zoneContainer.getVerticalAlignment() == VerticalAlignment.Bottom)
        {
            // Sort the non-empty lines first
            var textEntities = zoneContainer.getLabelEntities().stream()
                    .sorted(Comparator.comparing(x -> TextUtils.isEmpty(((RichTextEntity)x)
                            .getValue().getText()))).map(x -> (RichTextEntity)x).collect(Collectors.toList());

            for(var textEntity : textEntities)
            {
                totalHeight += textEntity.getHeight();

                if (totalHeight > maxHeight)
                {
                    // Blank lines only
                    if ("".equals(textEntity.getValue().getText()))
                    {
                        removableTextEntities.add(textEntity);
                    }
                }
            }
        }
        else
        {
            // Other alignments keep list order and skip entities that are not text.
            var textEntities = zoneContainer.getLabelEntities().stream().filter(e -> e instanceof RichTextEntity).map(e -> (RichTextEntity)e).collect(Collectors.toList());

            for(var textEntity : textEntities)
            {
                totalHeight += textEntity.getHeight();

                if (totalHeight > maxHeight)
                {
                    // Blank lines only
                    if ("".equals(textEntity.getValue().getText()))
                    {
                        removableTextEntities.add(textEntity);
                    }
                }
            }
        }

        return removableTextEntities;
    }

    public static RichTextEntity CloneTextLine(ZoneContainerEntity zoneContainer, RichTextEntity richTextEntity) {
        // A null source throws instead of being cloned.
        if (richTextEntity == null) throw new IllegalArgumentException("richTextEntity cannot be null");

        var richTextCloned = richTextEntity.clone();

        richTextCloned.setParent(zoneContainer);
        richTextCloned.setParentRegion(zoneContainer.getParentRegion());
        richTextCloned.setWrapedText(true);
        richTextCloned.setCanResize(false);

        // placeholders and pick lists get an empty hint text.
        if (EntityBase.IsPlaceholderOrHasPickList(richTextCloned))
            richTextCloned.setHintText(new RichTextDocument());

        richTextCloned.ClearAllPropertyCollections();

        richTextCloned.getValue().setText("");
        // The clone starts empty and as wide as the container's rotated bounds.
        richTextCloned.setWidth(ZoneContainerExtension.RotatedBoundsInInches(zoneContainer).getWidth());

        // Wiremark clones keep the data scheme id of their source.
        if (!zoneContainer.isWiremark())
        {
            richTextCloned.setDataSchemeId(new java.util.UUID(0, 0));
        }

        richTextCloned.setRenderedWidthInLinemode(ZoneContainerExtension.RotatedBoundsInInches(zoneContainer).getWidth());

        return richTextCloned;
    }

    public static void MoveEntitiesForBottomAndTopAlignment(ZoneContainerEntity zoneContainerEntity)
    {
        // Without movePrintedEntitiesToTop, the order follows the vertical alignment.
        MoveEntitiesForBottomAndTopAlignment(zoneContainerEntity,false);
    }

    /**
    * Reorders the lines so that the used lines come first (top alignment or movePrintedEntitiesToTop)
    * or the trailing unused lines come first (bottom alignment), then re-numbers the lines.
    */
    public static void MoveEntitiesForBottomAndTopAlignment(ZoneContainerEntity zoneContainerEntity, boolean movePrintedEntitiesToTop)
    {
        int lastUsedLine = ZoneContainerExtension.GetLastUsedLine(zoneContainerEntity);
        int firstUsedLine = ZoneContainerExtension.GetFirstUsedLine(zoneContainerEntity);
        // This is the last index, not a count. usedCount equals the number of leading unused
        // lines.
        int unused = zoneContainerEntity.getLabelEntities().size() - 1;
        int usedCount = firstUsedLine;
        EntityCollection sorted = new EntityCollection();

        // the used lines are placed ahead of the leading unused lines.
        if (movePrintedEntitiesToTop)
        {

            for (int i = 0; i <= usedCount - 1; i++)
            {
                var line = zoneContainerEntity.getLabelEntities().get(i);
                sorted.add(line);
            }

            for(int i = lastUsedLine; i>= firstUsedLine; i--)
            {
                sorted.insertElementAt(zoneContainerEntity.getLabelEntities().get(i), 0);
            }
        }
        else
        {
            switch (zoneContainerEntity.getVerticalAlignment())
            {
                case Bottom:
                    for(int i = 0; i <=lastUsedLine;  i++)
                    {
                        var line = zoneContainerEntity.getLabelEntities().get(i);
                        sorted.add(line);

                    }
                    for(int i = unused; i> lastUsedLine;i--)
                    {
                        sorted.insertElementAt(zoneContainerEntity.getLabelEntities().get(i), 0);
                    }

            break;
                case Top:
                    for (int i = 0; i <= usedCount -1 ; i++)
                    {
                        sorted.add(zoneContainerEntity.getLabelEntities().get(i));
                    }
                    for(int i = lastUsedLine; i>= firstUsedLine; i--)
                    {
                        sorted.insertElementAt(zoneContainerEntity.getLabelEntities().get(i), 0);
                    }
                    break;
                // Other alignments leave the order unchanged.
                default:
                    break;
            }
        }

        // apply the new order to the container's entities.
        for (var addedEntity : sorted)
        {
            // Each entity is moved to its index in sorted. Entities missing from sorted keep their
            // relative order after the moved ones.
            var idx = sorted.indexOf(addedEntity);
            EntityBase elementToChange = null;

            if( zoneContainerEntity.getLabelEntities().stream().filter(item -> item.equals(addedEntity)).findFirst().isPresent())
            {
                elementToChange = zoneContainerEntity.getLabelEntities().stream().filter(item -> item.equals(addedEntity)).findFirst().get();
            }

            if(elementToChange == null) continue;

            zoneContainerEntity.getLabelEntities().remove(elementToChange);
            zoneContainerEntity.getLabelEntities().insertElementAt(elementToChange, idx);
        }

        // Line numbers follow the new order.
        ZoneContainerExtension.RenumberLines(zoneContainerEntity);
    }
}
