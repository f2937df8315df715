package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

/**
 * Counter with <b>Mod</b> operations
 */
public class RowIndexer {
    /**
     * current starts at 0 and only grows; the row position is current mod stepCount.
     */
    public int current;
    public int stepCount;

    public RowIndexer(int stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * Increment operator - increment the current value of rowIndex{@link #current} by 1
     */
    public void Increment() {
        this.current ++;
    }

    /**
     * Get the value of stepCount{@link #stepCount} - {@link #GetRowIndex()}{@link #current}
     * @return expectation relatively {@link #stepCount}
     */
    public int GetExpects() {
        // With stepCount 5 and current 12, the row index is 2 and 3 symbols are expected.
        return stepCount - GetRowIndex();
    }

    /**
     * Get the value of current{@link #current} mod stepCount{@link #stepCount}
     * @return current mod stepCount;
     */
    public int GetRowIndex() {
        // A stepCount of zero throws ArithmeticException.
        return current % stepCount;
    }
}
