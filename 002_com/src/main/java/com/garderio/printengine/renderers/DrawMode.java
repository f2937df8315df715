package com.garderio.printengine.renderers;

/**
 * What a render pass is for: the editor view, a preview, the printed output or the cut pass.
 */
public enum DrawMode {
    Design,
    Preview,
    Print,
    Cut
}
