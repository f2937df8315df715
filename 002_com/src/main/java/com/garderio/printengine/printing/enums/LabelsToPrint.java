package com.garderio.printengine.printing.enums;

/**
 * Which labels of a template a job prints.
 */
public enum LabelsToPrint {
    AllLabels,
    SelectedLabels,
    Ranges
}
