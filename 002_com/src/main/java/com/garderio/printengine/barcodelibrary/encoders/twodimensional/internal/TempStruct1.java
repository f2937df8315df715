/*
 * Holds two public short fields, s and t, which default to zero.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

public class TempStruct1
{
    public short s, t;
}
