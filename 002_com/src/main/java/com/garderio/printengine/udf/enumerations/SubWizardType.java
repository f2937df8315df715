package com.garderio.printengine.udf.enumerations;

/**
 * Kind of sub-wizard data a region carries; stored as its ordinal.
 */
public enum SubWizardType {
    LM110BLOCK,
    DATACOMM
}
