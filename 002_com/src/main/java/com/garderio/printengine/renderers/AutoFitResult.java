/*
 * Outcome of an auto-fit pass; NoChange is the only value defined.
 */
package com.garderio.printengine.renderers;

public enum AutoFitResult {
    NoChange
}
