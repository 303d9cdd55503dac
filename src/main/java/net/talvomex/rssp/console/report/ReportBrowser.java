package net.talvomex.rssp.console.report;

import java.awt.Component;
import java.io.File;

/**
 * Shows a generated report file, either inside the console or through an outside viewer.
 */
public interface ReportBrowser
{
    public Component getView();

    public void openReport(File reportFile);

    public File getReport();

    public void detectAcrobatReader();

    public boolean isDisposed();

    public boolean isReportOpened();
}
