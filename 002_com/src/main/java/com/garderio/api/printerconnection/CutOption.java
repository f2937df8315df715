package com.garderio.api.printerconnection;

/**
 * Selects when the printer cuts; PrintingOptions starts with EndOfLabel.
 */
public enum CutOption {
    EndOfJob,
    EndOfLabel,
    
    Never,

    /**    CutAfterRow will default to  CutOption.EndOfJob unless 
           'setCutAfterRowValue' is called afterwards. */
    CutAfterRow,
     
    
    UsePrinterSettings
}
