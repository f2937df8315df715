/*
 * Represents one page of a print job: the print file name, the job ID, the page number, the label
 * width and height, and a JsonPages body with layers and operations. The scalar fields are fixed
 * at construction. The body can be filled in place through getPages or replaced through setPages.
 * Jackson writes the keys in the listed order, with Pages last.
 */
package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({"PrintFileName", "JobID", "PageNumber", "LabelWidth", "LabelHeight", "Pages"})
public class JsonPrintJobPage {

    private final String printFileName;
    private final String jobID;
    private final int pageNumber;
    private final int labelWidth;
    private final int labelHeight;
    private JsonPages pages;

    public JsonPrintJobPage (String printFileName, String jobID, int pageNumber, int labelWidth, int labelHeight)
    {
        this.printFileName = printFileName;
        this.jobID = jobID;
        this.pageNumber = pageNumber;
        this.labelWidth = labelWidth;
        this.labelHeight = labelHeight;
        // Each page starts with its own empty JsonPages, so getPages returns null only if setPages
        // was given null.
        this.pages = new JsonPages();
    }

    @JsonProperty(value = "PrintFileName", index = 1)
    public String getPrintFileName() { return printFileName; }

    @JsonProperty(value = "JobID", index = 2)
    public String getJobID() { return jobID; }

    @JsonProperty(value = "PageNumber", index = 3)
    public int getPageNumber() { return pageNumber; }

    @JsonProperty(value = "LabelWidth", index = 4)
    public int getLabelWidth() { return labelWidth; }

    @JsonProperty(value = "LabelHeight", index = 5)
    public int getLabelHeight() { return labelHeight; }

    @JsonProperty(value = "Pages", index = 6)
    public JsonPages getPages() { return pages; }

    // Replacing the body discards anything that was added through the previous one.
    public void setPages(JsonPages value) { pages = value; }
}
