/*
 * Holds the three lists that make up a page's content: its layers, and the operations before and
 * after printing. Jackson writes them under Layers, PrePrintOperations and PostPrintOperations, in
 * that order. The getters return the stored lists themselves, so a caller can fill a page by
 * adding to what they return.
 */
package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({"Layers", "PrePrintOperations", "PostPrintOperations"})
public class JsonPages {

    private List<JsonLayer> layers;
    private List<JsonPrePrintOperation> prePrintOperations;
    private List<JsonPostPrintOperation> postPrintOperations;

    // All three lists start empty rather than null, so callers can add to them at once, and a page
    // with nothing added is written with empty arrays.
    public JsonPages() {
        layers = new ArrayList<>();
        prePrintOperations = new ArrayList<>();
        postPrintOperations = new ArrayList<>();
    }

    @JsonProperty(value = "Layers", index = 1)
    public List<JsonLayer> getLayers() {
        return layers;
    }

    // Replaces the whole list, so a list taken earlier from the getter no longer affects the
    // output.
    public void setLayers(List<JsonLayer> value) {
        layers = value;
    }

    @JsonProperty(value = "PrePrintOperations", index = 2)
    public List<JsonPrePrintOperation> getPrePrintOperations() {
        return prePrintOperations;
    }

    public void getPrePrintOperations(List<JsonPrePrintOperation> value) {
        prePrintOperations = value;
    }

    @JsonProperty(value = "PostPrintOperations", index = 3)
    public List<JsonPostPrintOperation> getPostPrintOperations() {
        return postPrintOperations;
    }

    public void setPostPrintOperations(List<JsonPostPrintOperation> value) {
        postPrintOperations = value;
    }
}
