package com.garderio.printengine.common;

/**
 * The cutting options used at the end of a print job.
 */
public enum EndOfJobCutOption {
    /**
     * Reordering or inserting constants changes the ordinal() of every later option.
     */
    EndOfLabel,
    EndOfJob,
    Never,
    CutAfterIndex,
    PerfEndOfJob,
    PerfAfterIndex,
    PerfAndCutAfterIndexes,
}
