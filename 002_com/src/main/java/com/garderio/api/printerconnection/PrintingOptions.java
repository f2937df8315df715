package com.garderio.api.printerconnection;

import com.garderio.api.rfid.RfidOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Printing options such as the defined cut option, number of copies and collation
 *
 */
public class PrintingOptions {
    /**
     * With these defaults, one uncollated copy is printed and cut at the end of each label.
     */
    private CutOption cutOption = CutOption.EndOfLabel;
	private int numberOfCopies = 1;
	private boolean collated = false;
    private int cutAfterRowValue = 0; // The row after which to cut when CutOption.CutAfterRow is used.
    private List<RfidOperation> rfidOperations = new ArrayList<>();
	
	public CutOption getCutOption() {
        return cutOption;
    }

    public void setCutOption(CutOption option) {
        // This only prints a console notice. The option is stored either way, and cutAfterRowValue
        // stays 0 until setCutAfterRowValue runs.
        if(option == CutOption.CutAfterRow) {
            System.out.println("The CutOption.CutAfterRow will default to CutOption.EndOfJob unless " +
                                                                "'setCutAfterRowValue' is called afterwards.");
        }
        this.cutOption = option;
    }

	public int getNumberOfCopies() {
        return this.numberOfCopies;
    }
	
	/**
	 * No range check is made, so zero or negative counts are stored as given.
	 */
	public void setNumberOfCopies(int copies) {
        this.numberOfCopies = copies;
    }	

	public boolean getIsCollated() {
        return this.collated;
    }
	
	public void setIsCollated(boolean collated) {
        this.collated = collated;
    }
	
    public int getCutAfterRowValue() {
        return this.cutAfterRowValue;
    }

    public void setCutAfterRowValue(int cutRowValue) {
        this.cutAfterRowValue = cutRowValue;
    }

    /**
     * RFID operations run on each label's tag before it prints; printers that take JSON print jobs
     * carry them.
     */
    public List<RfidOperation> getRfidOperations() {
        return this.rfidOperations;
    }

    public void setRfidOperations(List<RfidOperation> rfidOperations) {
        this.rfidOperations = rfidOperations;
    }


}
