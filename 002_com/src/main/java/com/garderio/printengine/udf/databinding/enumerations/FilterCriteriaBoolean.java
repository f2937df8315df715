package com.garderio.printengine.udf.databinding.enumerations;

/**
 * How a filter criteria joins the next one; stored as its ordinal.
 */
public enum FilterCriteriaBoolean {
    NONE,
    AND,
    OR
}
