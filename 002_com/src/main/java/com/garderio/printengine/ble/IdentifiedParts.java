/*
 * Holds a fixed table of known label parts. Each entry groups the part numbers and names that
 * share one geometry and one set of media flags. Every entry goes through the list constructor of
 * IdentifiedPartInfo, in the argument order pre-sized, perma-sleeve, self-lam, width, height, left
 * offset, vertical offset, with the sizes in hundredths. Building an instance fills its own
 * partInfoList and replaces the static potentialParts with a new list whose only element is that
 * table. The most recent construction therefore decides what potentialParts holds. A single shared
 * instance stands for invalid media.
 */
package com.garderio.printengine.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class IdentifiedParts
{
    public List<IdentifiedPartInfo> partInfoList;
    /**
     * Created once and returned to every caller, so its public fields are shared; changing one
     * changes it for everyone.
     */
    private final static IdentifiedPartInfo invalidMediaPart = new IdentifiedPartInfo();
    /**
     * Static and replaced on each construction; code holding the previous list keeps the old
     * table.
     */
    public static List<List<IdentifiedPartInfo>> potentialParts = new ArrayList<>();

    /*
     *  Returns the shared 'invalidMediaPart'
     * */
    public static IdentifiedPartInfo getInvalidMediaPart()
    {
        return invalidMediaPart;
    }

    /**
     * Every call rebuilds the whole table, so each instance gets its own entry objects.
     */
    public IdentifiedParts()
    {
        partInfoList = new ArrayList<>();

        // M21-11
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4918675", "M21-11-427")), true, false, true, 37, 50, 9, 0));
        // When an entry lists several names, only the first becomes the entry's partName and
        // yNumber; the rest are kept in relatedPartNames.
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4918682", "M21-11-499"), new IdentifiedPartName("4918687", "M21-7-423")), true, false, false, 50, 75, 7, 0));

        // M21-125
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4900592", "M21-125-C-342"), new IdentifiedPartName("4900578", "M21-125-C-342-YL")), false, true, false, 21, 0, 0, 0));
        // Entries that are not pre-sized carry a height of 0, because the media is continuous and
        // has no fixed label length.
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4900577", "M21-1250-427")), false, false, true, 50, 0, 0, 0));

        // Three part numbers share one 0.5 by 1.0 pre-sized geometry with a 0.07 left offset.
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("5027106", "M21-131-461"), new IdentifiedPartName("4918683", "M21-131-499"), new IdentifiedPartName("4918688", "M21-17-423")), true, false, false, 50, 100, 7, 0));
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4918676", "M21-18-427")), true, false, true, 37, 100, 9, 0));
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4918685", "M21-136-499"), new IdentifiedPartName("4918690", "M21-30-423")), true, false, false, 75, 150, 0, 0));
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4918691", "M21-137-423"), new IdentifiedPartName("4918686", "M21-137-499")), true, false, false, 75, 200, 0, 0));
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4900579", "M21-1500-427")), false, false, true, 50, 0, 23, 0));
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4918689", "M21-18-423"), new IdentifiedPartName("4918684", "M21-18-499")), true, false, false, 75, 100, 0, 0));

        // M21-187
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4900580", "M21-187-C-342"), new IdentifiedPartName("4900581", "M21-187-C-342-YL")), false, true, false, 31, 0, 0, 0));

        // M21-250
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4857738", "M21-250-414"), new IdentifiedPartName("4900602", "M21-250-423"), new IdentifiedPartName("4900603", "M21-250-430"), new IdentifiedPartName("4900604", "M21-250-430-WT-CL"), new IdentifiedPartName("4900605", "M21-250-595-WT"), new IdentifiedPartName("4900606", "M21-250-595-YL")), false, false, false, 25, 0, 0, 0));
        // The sleeve entries set only the perma-sleeve flag and a width, leaving height and both
        // offsets at 0.
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4900607", "M21-250-C-342"), new IdentifiedPartName("4900608", "M21-250-C-342-YL")), false, true, false, 41, 0, 0, 0));

        // M21-375
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4900609", "M21-375-423"), new IdentifiedPartName("4900610", "M21-375-430"), new IdentifiedPartName("4900611", "M21-375-430-WT-CL"), new IdentifiedPartName("4900612", "M21-375-461"), new IdentifiedPartName("4900613", "M21-375-488"), new IdentifiedPartName("4900614", "M21-375-499"), new IdentifiedPartName("4900616", "M21-375-595-BK"), new IdentifiedPartName("4900617", "M21-375-595-BL"), new IdentifiedPartName("4900618", "M21-375-595-BR"), new IdentifiedPartName("4900619", "M21-375-595-GN"), new IdentifiedPartName("4900620", "M21-375-595-GY"), new IdentifiedPartName("4900621", "M21-375-595-OR"), new IdentifiedPartName("4900622", "M21-375-595-PL"), new IdentifiedPartName("4900623", "M21-375-595-RD"), new IdentifiedPartName("4900624", "M21-375-595-WT"), new IdentifiedPartName("4900625", "M21-375-595-YL"), new IdentifiedPartName("4900626", "M21-375-7425")), false, false, false, 37, 0, 8, 0));
        // Kept as its own entry even though its geometry matches the group above, so its name is
        // reported as partName rather than as a related name.
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4900615", "M21-375-499-TB")), false, false, false, 37, 0, 8, 0));
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4900627", "M21-375-C-342"), new IdentifiedPartName("4900628", "M21-375-C-342-YL")), false, true, false, 60, 0, 0, 0));

        // M21-500
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4939593", "M21-500-403"), new IdentifiedPartName("4857739", "M21-500-414"), new IdentifiedPartName("4900629", "M21-500-423"), new IdentifiedPartName("4900630", "M21-500-430"), new IdentifiedPartName("4900631", "M21-500-430-WT-CL"), new IdentifiedPartName("4900632", "M21-500-461"), new IdentifiedPartName("4900633", "M21-500-488"), new IdentifiedPartName("4900634", "M21-500-499"), new IdentifiedPartName("4939571", "M21-500-581"), new IdentifiedPartName("4900636", "M21-500-595-BK"), new IdentifiedPartName("4900637", "M21-500-595-BL"), new IdentifiedPartName("4900638", "M21-500-595-BR"), new IdentifiedPartName("4900639", "M21-500-595-GN"), new IdentifiedPartName("4900640", "M21-500-595-GY"), new IdentifiedPartName("4900641", "M21-500-595-OR"), new IdentifiedPartName("4900642", "M21-500-595-PL"), new IdentifiedPartName("4900643", "M21-500-595-RD"), new IdentifiedPartName("4900644", "M21-500-595-WT"), new IdentifiedPartName("4900645", "M21-500-595-YL"), new IdentifiedPartName("4900646", "M21-500-7425")), false, false, false, 50, 0, 9, 0));
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4900635", "M21-500-499-TB")), false, false, false, 50, 0, 9, 0));

        // M21-750
        partInfoList.add(new IdentifiedPartInfo(Arrays.asList(new IdentifiedPartName("4900654", "M21-750-499"), new IdentifiedPartName("4900647", "M21-750-403"), new IdentifiedPartName("4857740", "M21-750-414"), new IdentifiedPartName("4900648", "M21-750-423"), new IdentifiedPartName("4900650", "M21-750-430"), new IdentifiedPartName("4900651", "M21-750-430-WT-CL"), new IdentifiedPartName("4900652", "M21-750-461"), new IdentifiedPartName("4900653", "M21-750-488"), new IdentifiedPartName("4939592", "M21-750-581"), new IdentifiedPartName("4900655", "M21-750-595-BK"), new IdentifiedPartName("4900656", "M21-750-595-BL"), new IdentifiedPartName("4900657", "M21-750-595-BR"), new IdentifiedPartName("4900658", "M21-750-595-GN"), new IdentifiedPartName("4900659", "M21-750-595-GY"), new IdentifiedPartName("4900660", "M21-750-595-OR"), new IdentifiedPartName("4900661", "M21-750-595-PL"), new IdentifiedPartName("4900662", "M21-750-595-RD"), new IdentifiedPartName("4900663", "M21-750-595-WT"), new IdentifiedPartName("4900664", "M21-750-595-YL"), new IdentifiedPartName("4900665", "M21-750-7425")), false, false, false, 75, 0, 0, 0));
        // A self-laminating continuous part whose left offset, 0.37, equals its width.
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4900649", "M21-750-427")), false, false, true, 37, 0, 37, 0));

        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4918678", "M21-89-427")), true, false, false, 50, 50, 7, 0));
        // The first entry with a non-zero vertical offset; 70 becomes 0.7, the same as its height.
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4918680", "M21R0-206-427")), true, false, false, 50, 70, 7, 70));
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4918681", "M21RO-207-427")), true, false, false, 50, 110, 7, 110));
        partInfoList.add(new IdentifiedPartInfo(Collections.singletonList(new IdentifiedPartName("4900654", "M21-750-499")), false, false, false, 75, 0, 9, 0));
        // A fresh list is built rather than clearing the old one, so earlier references to
        // potentialParts are left unchanged.
        potentialParts = new ArrayList<>();
        potentialParts.add(partInfoList);
    }
}
