/*
 * Holds a rectangle and eleven public int values as a plain mutable record with no logic of its
 * own. The values group into pixel-copy steps and stride, a source index start and advance, and
 * start locations with per-pixel and per-line increments. Clone builds a new instance and copies
 * each value across.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.renderers.Int32Rect;

class PrintProcessControlVars implements Cloneable
    {
    public Int32Rect copyPixel_srcRect;
    public int copyPixel_xInc;
    public int copyPixel_yInc;
    public int copyPixel_stride;
    public int nSrcIndexStart;
    public int nSrcIndexAdvance;
    public int xStartLoc;
    public int yStartLoc;
    public int xNextPixelInc;
    public int yNextPixelInc;
    public int xNextLineInc;
    public int yNextLineInc;

    public PrintProcessControlVars() {
        copyPixel_srcRect = new Int32Rect();
    }

    public PrintProcessControlVars Clone() {
        PrintProcessControlVars clonedVars = new PrintProcessControlVars();
        // Assigns the same Int32Rect instance in place of the one the constructor made, so changes
        // to the rectangle show through both objects.
        clonedVars.copyPixel_srcRect = this.copyPixel_srcRect;
        clonedVars.copyPixel_xInc = this.copyPixel_xInc;
        clonedVars.copyPixel_yInc = this.copyPixel_yInc;
        clonedVars.copyPixel_stride = this.copyPixel_stride;
        clonedVars.nSrcIndexStart = this.nSrcIndexStart;
        clonedVars.nSrcIndexAdvance = this.nSrcIndexAdvance;
        clonedVars.xStartLoc = this.xStartLoc;
        clonedVars.yStartLoc = this.yStartLoc;
        clonedVars.xNextPixelInc = this.xNextPixelInc;
        clonedVars.yNextPixelInc = this.yNextPixelInc;
        clonedVars.xNextLineInc = this.xNextLineInc;
        clonedVars.yNextLineInc = this.yNextLineInc;
        return clonedVars;
    }
}
