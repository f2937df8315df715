package com.garderio.printengine.barcodelibrary.code128;

public class RowIndexer {
    public int current;
    public int stepCount;

    public RowIndexer(int stepCount) {
        this.stepCount = stepCount;
    }

    public void Increment() {
        ++current;
    }

    /**
     * Positions left in the row. For example, stepCount 10 and current 8 give 2.
     */
    public int GetExpects() {
        return this.stepCount - GetRowIndex();
    }

    /**
     * A stepCount of zero throws ArithmeticException.
     */
    public int GetRowIndex() {
        return this.current % stepCount;
    }
}
