/*
 * Holds a part identity in one of two forms: a yNumber and part name pair, or a numeric id. Each
 * constructor fills only its own form and leaves the other at its default.
 */
package com.garderio.printengine.ble;

public class IdentifiedPartName {

    public String yNumber;
    public String partName;

    public int id;

    public String getYNumber() {
        return yNumber;
    }

    public void setYNumber(String yNumber) {
        this.yNumber = yNumber;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public IdentifiedPartName(String yNumber, String partName) {
        this.yNumber = yNumber;
        this.partName = partName;
    }

    public IdentifiedPartName( int id) {
        this.id = id;
    }

    /**
     * An id of 0 counts as absent, so an object built from the two strings reports false.
     */
    public boolean hasId() {
        return id != 0;
    }

    public int getId() {
        return id;
    }
}
