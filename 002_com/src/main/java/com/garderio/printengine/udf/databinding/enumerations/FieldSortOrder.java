package com.garderio.printengine.udf.databinding.enumerations;

/**
 * Order of a sort criteria; stored as its ordinal.
 */
public enum FieldSortOrder {
    ASCENDING,
    DESCENDING
}
