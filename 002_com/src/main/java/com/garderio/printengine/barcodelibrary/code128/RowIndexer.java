package com.garderio.printengine.barcodelibrary.code128;

public class RowIndexer {
    public int current;
    public int stepCout;

    public RowIndexer(int stepCout) {
        this.stepCout = stepCout;
    }

    public void Increment() {
        ++current;
    }

    /**
     * Positions left in the row. For example, stepCout 10 and current 8 give 2.
     */
    public int GetExpects() {
        return this.stepCout - GetRowIndex();
    }

    /**
     * A stepCout of zero throws ArithmeticException.
     */
    public int GetRowIndex() {
        return this.current % stepCout;
    }
}
