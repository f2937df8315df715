/*
 * Describes one finishing step after a page prints: a cut setting, a separator, a printer-set
 * value and a list of XY cut strings. Jackson writes these as Cut, Separator, SetByPrinter and
 * XYCuts, leaving out any that are null or empty. All fields except the list can still be changed
 * through setters after construction.
 */
package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class JsonPostPrintOperation {

    private String cut;
    private List<String> _xYCuts;
    private String separator;
    private String setByPrinter;

    private void setXYCuts(List<String> value) {
        _xYCuts = value;
    }

    /**
     * The parameter order is cut, separator, list, setByPrinter, which is not the key order, so
     * positional calls must follow this signature.
     */
    public JsonPostPrintOperation(String cut, String separator, List<String> xYCuts, String setByPrinter) {
        this.cut = cut;
        _xYCuts = xYCuts;
        this.separator = separator;
        this.setByPrinter = setByPrinter;
    }

    @JsonProperty(value = "Cut", index = 1)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getCut() {
        return cut;
    }

    public void setCut(String value) {
        cut = value;
    }

    @JsonProperty(value = "Separator", index = 2)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String value) {
        separator = value;
    }

    @JsonProperty(value = "SetByPrinter", index = 3)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getSetByPrinter() {
        return setByPrinter;
    }

    public void setSetByPrinter(String value) {
        setByPrinter = value;
    }

    /**
     * Returns the stored list rather than a copy, so changes made to it before serialization
     * appear in the output. An empty list is omitted just like a null one.
     */
    @JsonProperty(value = "XYCuts", index = 4)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public List<String> getXYCuts() {
        return _xYCuts;
    }
}
