package com.garderio.printengine.renderers;

/**
 * Auto-fit data of coupled text entities, keyed by name in the auto-fit maps.
 */
public class AutoFitData {
}
