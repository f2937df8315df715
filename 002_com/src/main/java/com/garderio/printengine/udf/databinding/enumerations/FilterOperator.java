package com.garderio.printengine.udf.databinding.enumerations;

/**
 * Comparison of a filter criteria; stored as its ordinal.
 */
public enum FilterOperator {
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IN,
    LIKE
}
