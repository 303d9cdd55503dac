/*
 * Pairs a produced report file with its ReportType. The constructor stores the file as
 * serverTempFile and as file, and setFile can later repoint file alone.
 */
package net.talvomex.rssp.entity.report;

import java.io.File;
import java.io.Serializable;

public class ReportOutput implements Serializable {
  private File file;
  private File serverTempFile;
  private ReportType reportType;

  public ReportOutput(ReportType reportType, File outputFile) {
    this.reportType = reportType;
    this.file = this.serverTempFile = outputFile;
  }

  public ReportType getReportType() {
    return reportType;
  }

  public File getServerTempFile() {
    return serverTempFile;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  /**
   * Compares serverTempFile and reportType only, so repointing file via setFile changes neither
   * equality nor hashCode.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ReportOutput that = (ReportOutput) o;

    if (reportType != that.reportType) return false;
    if (!serverTempFile.equals(that.serverTempFile)) return false;

    return true;
  }

  public int hashCode() {
      int result;
      result = serverTempFile.hashCode();
      result = 31 * result + reportType.hashCode();
      return result;
  }
}
