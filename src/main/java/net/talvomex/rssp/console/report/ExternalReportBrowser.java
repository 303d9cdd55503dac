/*
 * Shows a generated report file outside the console by handing it to the Windows file handler. The
 * panel from getView holds a hyperlink that opens the last remembered file again.
 * detectAcrobatReader reads the system's file-type associations on a background call. On the UI
 * side it tells the controller to show the report when .pdf has an association, or the
 * missing-reader notice when it does not.
 */
package net.talvomex.rssp.console.report;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;

public class ExternalReportBrowser implements ReportBrowser {
    private File reportFile;
    private ReportViewerContentController controller;

    public ExternalReportBrowser(ReportViewerContentController controller) {
        this.controller = controller;
    }

    public Component getView() {
        String title = I18n.getInstance().getI18n("iss.report.ExternalReportBrowser.title");
        String message = I18n.getInstance().getI18n("iss.report.ExternalReportBrowser.message");
        Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Reopens whatever file was last passed to openReport.
                openReport(reportFile);
            }
        };
        HyperlinkLabel hyperlink = new HyperlinkLabel(I18n.getInstance().getI18n("iss.report.ExternalReportBrowser.hyperlink"), action);
        JPanel panel = WatermarkMessagePanel.hyperlinkMessagePanel(title, message, ImageManager.getInstance().getImage("WM_reporting.png"), hyperlink);
        panel.setBorder(new ShadowBorder());
        return panel;
    }

    public File getReport() {
        return reportFile;
    }

    public void openReport(File reportFile) {
        // Remembers the file before launching it, so isReportOpened and the hyperlink work even if
        // the launch fails.
        this.reportFile = reportFile;
        try {
            // The path is passed as a single argument, so a path containing spaces reaches the
            // handler whole.
            Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", getReport().getAbsolutePath()});
        } catch (Exception e) {
            controller.getContext().showError(e);
        }
    }

    public void detectAcrobatReader() {
        controller.getContext().executeAsynchronous(new AsynchronousCall() {
            public Object execute() throws Exception {
                // "assoc" prints one ".ext=filetype" line per association, which Properties.load
                // reads as key/value pairs, so ".pdf" becomes a key when PDFs have a handler.
                Process process = Runtime.getRuntime().exec("cmd /c assoc");
                Properties props = new Properties();
                BufferedInputStream inputStream =
                    new BufferedInputStream(process.getInputStream());
                props.load(inputStream);
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                }
                inputStream.close();
                return props;
            }

            public void onException(Throwable t) {
                controller.getContext().showError(t);
                // A failed association check is reported, and the report tab is closed.
                controller.getContext().closeTab();
            }

            public void updateUI(Object result) {
                Properties props = (Properties) result;
                if (props.get(".pdf") == null) {
                    controller.showAcrobatReaderMissing();
                } else {
                    controller.showReport();
                }
            }
        });
    }

    /**
     * Always returns false; this browser holds no resources to dispose.
     */
    public boolean isDisposed() {
        return false;
    }

    public boolean isReportOpened() {
        return this.reportFile != null;
    }
}
