/*
 * Utility operations on a zone's label entities, treated as text lines that carry line numbers.
 * They detect and prune repeated line numbers, renumber lines and reorder them so list position
 * matches line number, measure width and height, and stack lines vertically according to the
 * zone's vertical alignment. The methods share no state and each reads or writes the zone's label
 * entity list directly. GetMaxHeight builds on GetFirstUsedLine and GetLastUsedLine, and
 * ArrangeTextItems builds on RotatedBoundsInInches and GetTotalLineBounds. Several methods cast
 * every label entity to RichTextEntity without a check, so they expect the list to hold only text
 * lines.
 */
package com.garderio.printengine.udf.extensionMethods;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

// Static extension class for ZoneContainerEntity.
public class ZoneContainerExtension {

    // Removes duplicate lines whose text value is empty.
    public static void RemoveEmptyDuplicateLines(ZoneContainerEntity zone) {
        // HashSet.add returns false for a number already seen, so the first entity with each line
        // number is kept out of the duplicates list; for example, line numbers 0,1,1,2 yield one
        // duplicate, the second entity numbered 1.
        Set<Integer> uniquesKeys = new HashSet<>();

        List<EntityBase> duplicates = zone.getLabelEntities().stream()
                .filter(x -> !uniquesKeys.add(((RichTextEntity) x).getLineNumber())) // returns true for unique results
                .collect(Collectors.toList());

        // Only duplicates with an empty value are removed and a duplicate with text stays, so
        // repeated line numbers can remain after this runs.
        for (int i = 0; i < duplicates.size(); i++) {
            EntityBase eb = duplicates.get(i);
            if (eb instanceof RichTextEntity && ((RichTextEntity) eb).getValue().isEmpty()) {
                zone.getLabelEntities().remove(duplicates.get(i));
            }
        }
    }

    // Identifies if a ZoneContainerEntity contains duplicate lines.
    public static boolean ContainsDuplicateLines(ZoneContainerEntity zone) {
        Set<Integer> uniquesKeys = new HashSet<>();

        // Collects every repeated occurrence, so any non-empty result means at least two entities
        // share a line number.
        List<EntityBase> duplicates = zone.getLabelEntities().stream()
                .filter(x -> !uniquesKeys.add(((RichTextEntity) x).getLineNumber()))
                .collect(Collectors.toList());

        return duplicates.size() > 0;
    }

    // Realigns the line numbers of the lines in the zone to be contiguous and start from 0.
    public static void RenumberLines(ZoneContainerEntity zone) {
        // Numbers follow the current list order, so three entities numbered 4, 7, 9 become 0, 1,
        // 2.
        int lineNumber = 0;
        for (EntityBase labelEntity : zone.getLabelEntities()) {
            ((RichTextEntity)labelEntity).setLineNumber(lineNumber);
            lineNumber++;
        }
    }

    public static Rect RotatedBoundsInInches(ZoneContainerEntity zone) {
        // Builds a new Rect from the zone bounds' left, top, width and height with no rotation
        // applied, so callers get a separate Rect object.
        return new Rect(zone.getZoneBounds().getLeft(), zone.getZoneBounds().getTop(), zone.getZoneBounds().getWidth(), zone.getZoneBounds().getHeight());
    }

    public static double GetMaxWidth(ZoneContainerEntity zone) {

        double maxWidth = 0;
        List<RichTextEntity> richTextEntities = zone.getLabelEntities().getAllEntities().stream()
                .filter(e -> e instanceof RichTextEntity)
                .map(rte -> (RichTextEntity) rte)
                .collect(Collectors.toList());

        // Wiremark-generated lines are skipped, and the result stays 0 when no qualifying text
        // line exists.
        for (RichTextEntity child : richTextEntities) {
            if (child.getRenderedWidthInLinemode() > maxWidth && !child.isWiremarkGenerated()) {
                maxWidth = child.getRenderedWidthInLinemode();
            }
        }

        return maxWidth;
    }

    public static double GetMaxHeight(ZoneContainerEntity zone) {

        double maxHeight = 0;

        int start = 0;
        int end = 0;

        if (zone.getVerticalAlignment() == VerticalAlignment.Top) {
            start = 0;
            end = GetLastUsedLine(zone);
        }
        else if (zone.getVerticalAlignment() == VerticalAlignment.Bottom) {
            start = GetFirstUsedLine(zone);
            end = ((RichTextEntity) zone.getLabelEntities().lastElement()).getLineNumber();
        }
        else if (zone.getVerticalAlignment() == VerticalAlignment.Center) {
            start = GetFirstUsedLine(zone);
            end = GetLastUsedLine(zone);
        }

        for (int i = start; i <= end; i++) {
            maxHeight+= ((RichTextEntity) zone.getLabelEntities().get(i)).getHeight();
        }

        return maxHeight;
    }

    public static int GetLastUsedLine(ZoneContainerEntity zone) {
        int result = 0;

        List<RichTextEntity> richTextEntities = zone.getLabelEntities().getAllEntities().stream()
                .filter(e -> e instanceof RichTextEntity)
                .map(rte -> (RichTextEntity) rte)
                .collect(Collectors.toList());

        // Reversing makes the first match in the loop the last qualifying entity in list order.
        Collections.reverse(richTextEntities);

        // Find the last line with text.
        for (RichTextEntity rte : richTextEntities) {
            // A line counts as used when it has non-empty text and was not wiremark-generated, or
            // when IsPlaceholderOrHasPickList holds even if its text is empty.
            if ((!"".equals(rte.getValue().getText()) && !rte.isWiremarkGenerated()) || EntityBase.IsPlaceholderOrHasPickList(rte)) {
                result = rte.getLineNumber();
                break;
            }
        }

        return result;
    }

    public static int GetFirstUsedLine(ZoneContainerEntity zone) {
        int result = 0;

        List<RichTextEntity> richTextEntities = zone.getLabelEntities().getAllEntities().stream()
                .filter(e -> e instanceof RichTextEntity)
                .map(rte -> (RichTextEntity) rte)
                .collect(Collectors.toList());

        // Find the first line with text.
        for (RichTextEntity rte : richTextEntities) {
            // Same test as GetLastUsedLine but in forward order, so the first qualifying entity
            // wins; 0 when none matches.
            if ((!"".equals(rte.getValue().getText()) && !rte.isWiremarkGenerated()) || EntityBase.IsPlaceholderOrHasPickList(rte)) {
                result = rte.getLineNumber();
                break;
            }
        }

        return result;
    }

    /**
     * For each list slot i, stores the entity whose line number is i; for example, entities
     * numbered 2, 0, 1 end up ordered 0, 1, 2, while a slot whose number no entity carries keeps
     * what it held.
     */
    public static void AssignEntitiesToMatchLineNumbers(ZoneContainerEntity zone) {

        if (zone == null) return;

        Collection<RichTextEntity> richTextEntities = zone.getLabelEntities().stream()
                .filter(e -> e instanceof RichTextEntity)
                .map(rte -> (RichTextEntity) rte)
                .collect(Collectors.toList());

        List<RichTextEntity> sortedEntities = new ArrayList<>(richTextEntities);
        // The sort is stable, so among entities sharing a line number the one earlier in the list
        // is found first.
        Collections.sort(sortedEntities, Comparator.comparingInt(RichTextEntity::getLineNumber));

        for (int i = 0; i < zone.getLabelEntities().size(); i++) {
            final int lineNumber = i;
            // The same filter runs twice, once to test presence and once to fetch, and null means
            // no entity has this line number.
            RichTextEntity childLine = sortedEntities.stream()
                    .filter(x -> x.getLineNumber() == lineNumber)
                    .findFirst()
                    .isPresent() ? sortedEntities.stream()
                    .filter(x -> x.getLineNumber() == lineNumber)
                    .findFirst()
                    .get() : null;

            if(childLine != null) {
                zone.getLabelEntities().set(i, childLine);
            }
        }
    }

    public static void ArrangeTextItems(ZoneContainerEntity zone) {

        // Each entity keeps its X, while Y is stacked downward from a start chosen by the vertical
        // alignment.
        Rect bounds = RotatedBoundsInInches(zone);

        double totalHeight = GetTotalLineBounds(zone);
        double boundsHeight = bounds.getHeight();

        double yPos = 0;
        int index = 0;

        switch(zone.getVerticalAlignment()) {
            case Top:
                yPos = bounds.getY();
                break;
            case Center:
                // Example: bounds Y 1.0, height 2.0 and lines totalling 1.0 give a start of 1.0 +
                // (1.0 - 0.5) = 1.5.
                yPos = bounds.getY() + ((boundsHeight / 2.0) - (totalHeight / 2.0));
                break;
            case Bottom:
                // Example: with the same numbers, Bottom starts at 1.0 + (2.0 - 1.0) = 2.0, so the
                // last line ends at the bounds' bottom.
                yPos = bounds.getY() + (boundsHeight - totalHeight);
                break;
            // Any other alignment leaves yPos at 0 rather than at the bounds' top.
            default:
                break;
        }

        for (int i = 0; i < zone.getLabelEntities().size(); i++) {
            zone.getLabelEntities().get(i).setPosition(new Point(zone.getLabelEntities().get(i).getPosition().getX(), yPos));
            // index advances in step with i, so each step adds the bounds height of the entity
            // just placed, while the start offset came from summed getHeight values.
            yPos += zone.getLabelEntities().get(index).getBounds().getHeight();
            index++;
        }
    }

    public static double GetTotalLineBounds(ZoneContainerEntity zone) {

        double totalHeight = 0;

        // Sums getHeight over every RichTextEntity from getAllEntities, returning 0 for an empty
        // list.
        Collection<EntityBase> children = zone.getLabelEntities().getAllEntities();

        // Get total line bounds.
        if (children != null
                && children.stream()
                .filter(e -> e instanceof RichTextEntity)
                .map(rte -> (RichTextEntity) rte)
                .collect(Collectors.toList()).size() > 0) {
            for (RichTextEntity child : children.stream()
                    .filter(e -> e instanceof RichTextEntity)
                    .map(rte -> (RichTextEntity) rte)
                    .collect(Collectors.toList())) {
                totalHeight += child.getHeight();
            }
        }

        // Fall back to the height of the first entity.
        if (totalHeight == 0 && zone.getLabelEntities().size() > 0) {
            totalHeight = zone.getLabelEntities().get(0).getHeight();
        }

        return totalHeight;
    }
}
