package com.garderio.printengine.common;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class GuidUtils {
    public static final String EMPTY_GUID = "{00000000-0000-0000-0000-000000000000}";
    private static Random rnd;

    /**
     * Gets a new random id.
     *
     * @return A random id.
     */
    public static long getNewId() {
        long time = new Date().getTime();
        // Seeded once, on first call, from the current time; later calls continue that sequence.
        if (rnd == null)
            rnd = new Random(time);
        return rnd.nextLong();
    }

    /**
     * Generates a new random GUID (globally unique identifier) wrapped in braces.
     *
     * @return A new unique identifier.
     */
    public static String generateGUID() {
        String id = UUID.randomUUID().toString();
        String guid_value = "{" + id + "}";

        return guid_value;
    }

    public static UUID parse(String guid) {
        // All braces are stripped, so braced and bare ids both parse.
        guid = guid.replace("}", "");
        guid = guid.replace("{", "");
        return UUID.fromString(guid);
    }
}
