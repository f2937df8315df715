package com.garderio.printengine.monitoringengine.constants;

/**
 * Shape names and build numbers for the app. Shapes are matched as text and build numbers as ints.
 */
public class AeppConstants {
    public static final String ZONE_SHAPE_RECTANGLE = "Rectangle";
    /**
     * The circle shape is spelled "Oval", so match on this constant and not on the word "Circle".
     */
    public static final String ZONE_SHAPE_CIRCLE = "Oval";
    public static final int APAC_RELEASE_BUILD = 105136;
    /**
     * The build number of the first release to support using the AllJobsGroup property to monitor all print jobs.
     */
    public static final int ALL_JOBS_GROUP_SUPPORT_BUILD = 106434;

    public static final String SpittoonMaintenanceActiveValue = "Active";
}
