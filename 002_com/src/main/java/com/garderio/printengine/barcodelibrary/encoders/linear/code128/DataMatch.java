/*
 * Holds one run of text together with the table it is encoded in. EncodingParser.parse returns a
 * list of these, and the Auto GetValues in Code128Encoder reads both fields to choose start or
 * switch values.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

public class DataMatch {
    public String data;
    public Code128Table table;

    public DataMatch(String data, Code128Table table)
    {
        this.data = data;
        this.table = table;
    }

    public String GetData()
    {
        return data;
    }

    public void SetData(String data)
    {
        this.data = data;
    }

    public Code128Table GetTable()
    {
        return table;
    }

    public void SetTable(Code128Table table)
    {
        this.table = table;
    }

}
