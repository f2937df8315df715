/*
 * Immutable header describing a whole print job: its ID, name, creator, time, page count,
 * substrate part, type, source and the user's post-print option. Jackson writes the keys in the
 * class-level order, which matches the index on each getter. Creator, time and substrate are
 * dropped when null or empty, while the other keys carry no inclusion rule of their own.
 */
package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({"JobID", "JobName", "JobCreator", "JobTime", "NumberOfPages", "SubstratePart", "JobType", "JobSource", "PostPrintOption"})
public class JsonPrintJobHeader {

    private final String jobID;
    private final String jobName;
    private final String jobCreator;
    private final String jobTime;
    // Because the page count is a primitive int, it is always written, even when it is 0. Nothing
    // here checks it against the number of page objects built.
    private final int numberOfPages;
    private final String substratePart;
    private final String jobType;
    private final String jobSource;
    private final String userPostPrintOption;

    // Takes eight arguments, and the source is not among them.
    public JsonPrintJobHeader(String jobId, String jobName, String jobCreator, String jobTime, int numberOfPages, String substratePart, String jobType, String userPostPrintOption) {
        // Every header gets the same fixed literal as its job source, so callers cannot set it.
        jobSource = "Android SDK";

        this.jobID = jobId;
        this.jobName = jobName;
        this.jobCreator = jobCreator;
        this.jobTime = jobTime;
        this.numberOfPages = numberOfPages;
        this.substratePart = substratePart;
        this.jobType = jobType;
        this.userPostPrintOption = userPostPrintOption;
    }

    @JsonProperty(value = "JobID", index = 1)
    public String getJobID() {
        return jobID;
    }

    @JsonProperty(value = "JobName", index = 2)
    public String getJobName() {
        return jobName;
    }

    @JsonProperty(value = "JobCreator", index = 3)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getJobCreator() {
        return jobCreator;
    }

    @JsonProperty(value = "JobTime", index = 4)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getJobTime() {
        return jobTime;
    }

    @JsonProperty(value = "NumberOfPages", index = 5)
    public int getNumberOfPages() {
        return numberOfPages;
    }

    @JsonProperty(value = "SubstratePart", index = 6)
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String getSubstratePart() {
        return substratePart;
    }

    @JsonProperty(value = "JobType", index = 7)
    public String getJobType() {
        return jobType;
    }

    @JsonProperty(value = "JobSource", index = 8)
    public String getJobSource() {
        return jobSource;
    }

    // The field is named userPostPrintOption but is written under the key PostPrintOption.
    @JsonProperty(value = "PostPrintOption", index = 9)
    public String getUserPostPrintOption() {
        return userPostPrintOption;
    }
}
