package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

/**
 * Counter with <b>Mod</b> operations
 */
public class RowIndexer {
    /**
     * current starts at 0 and only grows; the row position is current mod stepCout.
     */
    public int current;
    public int stepCout;

    public RowIndexer(int stepCout) {
        this.stepCout = stepCout;
    }

    /**
     * Increment operator - increment the current value of rowIndex{@link #current} by 1
     */
    public void Increment() {
        this.current ++;
    }

    /**
     * Get the value of stepCout{@link #stepCout} - {@link #GetRowIndex()}{@link #current}
     * @return expectation relatively {@link #stepCout}
     */
    public int GetExpects() {
        // With stepCout 5 and current 12, the row index is 2 and 3 symbols are expected.
        return stepCout - GetRowIndex();
    }

    /**
     * Get the value of current{@link #current} mod stepCout{@link #stepCout}
     * @return current mod stepCout;
     */
    public int GetRowIndex() {
        // A stepCout of zero throws ArithmeticException.
        return current % stepCout;
    }
}
