/*
 * Describes one label media part: its name and number, its size and offsets, whether it is
 * pre-sized, self-laminating or a sleeve, its tape and ribbon colours, and a tag saying how the
 * description was obtained. Each constructor fills it from a different source. One reads a
 * database LabelPartInfo and scales by 10000. One takes a hard-coded list of part names and scales
 * by 100. One stores the raw values with a caller-chosen tag. The empty one marks the media as
 * invalid. After construction the getters only read the fields.
 */
package com.garderio.printengine.ble;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.RelatedPart;

import java.util.List;

public class IdentifiedPartInfo
{
    public String partName;
    public String yNumber;
    public List<IdentifiedPartName> relatedPartNames;

    public boolean mediaIsPreSized;
    public boolean mediaIsSelfLam;
    public boolean mediaIsPermaSleeve;

    public double width;
    public double height;
    public double leftOffset;
    public double verticalOffset;
    /**
     * Defaults stay in place when no constructor overwrites them, so every instance has a non-null
     * tape and ribbon colour unless a caller assigns one.
     */
    public Color tapeColor = Colors.WHITE;
    public Color ribbonColor = Colors.BLACK;

    public IdentifiedPartInfoType partInfoType;
    public LabelPartInfo labelPartInfo;

    public IdentifiedPartInfo(String yNumber, LabelPartInfo labelPartInfo) {
        this.yNumber = yNumber;
        this.labelPartInfo = labelPartInfo;
        partInfoType = IdentifiedPartInfoType.DataBasePartWasFound;

        // When several related parts share the number, the last match wins. With no match,
        // partName stays null and tapeColor keeps its white default.
        for (RelatedPart part : labelPartInfo.getRelatedParts()) {
            if (part.getYNumber().equals(yNumber)) {
                partName = part.getPartName();
                tapeColor = part.getColor() != null ? part.getColor() : Colors.WHITE;
            }
        }
        // Database values are divided by 10000, so a stored width of 5000 becomes 0.5. This
        // constructor never sets mediaIsSelfLam, mediaIsPermaSleeve or relatedPartNames.
        width = labelPartInfo.getWidth() / 10000.0;
        height = labelPartInfo.getHeight() / 10000.0;
        leftOffset = labelPartInfo.getMarginLeft() / 10000.0;
        verticalOffset = labelPartInfo.getMarginTop() / 10000.0;
        mediaIsPreSized = !labelPartInfo.isContinuous();
        ribbonColor = labelPartInfo.getRibbonColor() != null ? labelPartInfo.getRibbonColor() : Colors.BLACK;
    }

    public IdentifiedPartInfo(List<IdentifiedPartName> relatedPartNames, boolean mediaIsPreSized, boolean mediaIsPermaSleeve,
                              boolean mediaIsSelfLam, int width, int height, int leftOffset, int verticalOffset) {
        this.relatedPartNames =  relatedPartNames;
        // The first listed name supplies partName and yNumber, so the list must not be empty or
        // get(0) throws.
        partName = relatedPartNames.get(0).getPartName();
        yNumber = relatedPartNames.get(0).getYNumber();
        this.mediaIsPreSized = mediaIsPreSized;
        this.mediaIsPermaSleeve = mediaIsPermaSleeve;
        this.mediaIsSelfLam = mediaIsSelfLam;
        // Integer hundredths become doubles: a width of 37 gives 0.37 and a vertical offset of 70
        // gives 0.7.
        this.width = width / 100.0;
        this.height = height / 100.0;
        this.leftOffset = leftOffset / 100.0;
        this.verticalOffset = verticalOffset / 100.0;
        this.partInfoType = IdentifiedPartInfoType.PartWasFound;
    }

    /**
     * Unlike the list constructor, the sizes are stored unscaled, and partName and yNumber stay
     * null.
     */
    public IdentifiedPartInfo(boolean mediaIsPreSized, boolean mediaIsPermaSleeve, boolean mediaIsSelfLam, int width, int height,
                              int leftOffset, int verticalOffset, IdentifiedPartInfoType partInfoType) {
        this.mediaIsPreSized = mediaIsPreSized;
        this.mediaIsPermaSleeve = mediaIsPermaSleeve;
        this.mediaIsSelfLam = mediaIsSelfLam;
        this.width = width;
        this.height = height;
        this.leftOffset = leftOffset;
        this.verticalOffset = verticalOffset;
        this.partInfoType = partInfoType;
    }

    /**
     * All sizes stay 0 and all media flags stay false; only the type marks the result as unusable.
     */
    public IdentifiedPartInfo() {
        partInfoType = IdentifiedPartInfoType.MediaInvalid;
    }

    public String getPartName() {
        return partName;
    }

    public String getYNumber() {
        return yNumber;
    }

    public boolean mediaIsPreSized() {
        return mediaIsPreSized;
    }

    /**
     * Continuous is defined purely as the complement of pre-sized, so the two can never disagree.
     */
    public boolean isMediaContinuous() {
        return  !mediaIsPreSized;
    }

    public boolean isMediaIsPermaSleeve() {
        return mediaIsPermaSleeve;
    }

    public boolean mediaIsSelfLam() {
        return mediaIsSelfLam;
    }

    public double getLeftOffset() {
        return leftOffset;
    }

    public double getVerticalOffset() {
        return verticalOffset;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public IdentifiedPartInfoType getPartInfoType() {
        return partInfoType;
    }

    public Color getTapeColor() { return tapeColor; }

    public Color getRibbonColor() { return ribbonColor; }
}
