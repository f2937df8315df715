/*
 * Mutable record of one print job: status, creator, external id, numeric id, name, time and page
 * count, sortable by job id.
 */
package com.garderio.printengine.monitoringengine;

import java.time.LocalDateTime;

public class PrintQueueEntry implements java.lang.Comparable {
  private PrintJobStatus jobStatus;
  private String jobCreator;
  private String jobExternalId;
  private int jobId;
  private String jobName;
  private LocalDateTime jobTime;
  private int jobNumberOfPages;

  public PrintJobStatus getJobStatus() {
    return jobStatus;
  }

  public void setJobStatus(PrintJobStatus jobStatus) {
    this.jobStatus = jobStatus;
  }

  public String getJobCreator() {
    return jobCreator;
  }

  public void setJobCreator(String jobCreator) {
    this.jobCreator = jobCreator;
  }

  public String getJobExternalId() {
    return jobExternalId;
  }

  public void setJobExternalId(String jobExternalId) {
    this.jobExternalId = jobExternalId;
  }

  public int getJobId() {
    return jobId;
  }

  public void setJobId(int jobId) {
    this.jobId = jobId;
  }

  public String getJobName() {
    return jobName;
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  public LocalDateTime getJobTime() {
    return jobTime;
  }

  public void setJobTime(LocalDateTime jobTime) {
    this.jobTime = jobTime;
  }

  public int getJobNumberOfPages() {
    return jobNumberOfPages;
  }

  public void setJobNumberOfPages(int jobNumberOfPages) {
    this.jobNumberOfPages = jobNumberOfPages;
  }

  /**
   * Orders entries by job id ascending, so id 3 sorts before id 7. Because Comparable is raw, any
   * argument that is not an entry, including null, returns 1, which ranks this entry after it.
   */
  @Override
  public int compareTo(Object o) {
    if (o instanceof PrintQueueEntry) {
      return Integer.compare(this.getJobId(), ((PrintQueueEntry) o).getJobId());
    } else {
      return 1;
    }
  }
}
