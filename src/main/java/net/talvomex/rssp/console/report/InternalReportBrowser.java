/*
 * Embeds a native OLE browser panel as a ReportBrowser for PDF reports. It records whether the
 * last URL opened was a PDF and maps the current URL back to a File. It also runs Acrobat Reader
 * detection: detectAcrobatReader loads a configured page and sets a flag. navigateComplete then
 * tells the ReportViewerContentController to show the report on "about:blank", or to show the
 * missing-reader notice on the configured missing page. A static instance count decides whether
 * native resources are released when a panel is removed.
 */
package net.talvomex.rssp.console.report;

import java.awt.Component;
import java.io.File;

import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.view.HeavyBrowserPanel;
import net.talvomex.rssp.console.AppContext;

import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleListener;

public class InternalReportBrowser extends HeavyBrowserPanel implements ReportBrowser {

    /**
     * Shared by all instances. The constructor increments it and removeNotify decrements it, never
     * below 0.
     */
    private static int count = 0;

    private boolean isDisposed = false; 
    private boolean detectionInProgress = false;
    private ReportViewerContentController controller;
    private boolean reportOpened = false;
    
    public InternalReportBrowser(ReportViewerContentController controller, String targetURL) {  
        
        // The translator returns relative URLs unchanged, so every URL is opened exactly as given.
        super(new RelativeUrlTranslator() {
            public String convertRelativeToUrl(String relativeUrl) {
                return relativeUrl;
            }
        }, targetURL);
        this.controller = controller;
        count++;
    }

    public Component getView() {
        return this;
    }

    public void openReport(File reportFile) {
        openAbsoluteUrl(reportFile.getAbsolutePath());
    }
    
    /**
     * Maps the current URL back to a file. A URL ending in ".pdf" is used as is, and one trailing
     * "#" is stripped, so "C:\r\a.pdf#" gives "C:\r\a.pdf". Any other URL, or a disposed panel,
     * gives null.
     */
    public File getReport() {
        if (! isDisposed) {
            String url = getUrl();
            if (url.endsWith(".pdf")) {
                return new File(url);
            } else if (url.endsWith("#")) {
                return new File(url.substring(0, url.length()-1));
            }  
        }
        return null;
    }
    
    @Override
    public void openAbsoluteUrl(String url) {
        // Tracks only the URL most recently opened through this method, matching ".pdf" in any
        // case ("A.PDF" counts). Reopening "a.pdf#" sets the flag to false.
        super.openAbsoluteUrl(url);
        if ((url != null) && (url.toLowerCase().endsWith(".pdf"))) {
            reportOpened = true;
        } else {
            reportOpened = false;
        }
    }

    @Override
    public void removeNotify() {
        // While other instances remain, the panel is marked disposed before removal, which lets
        // disposeOwnedResources release native resources. For the last instance the flag stays
        // false and disposeOwnedResources skips releasing them. The count is then lowered, clamped
        // at 0.
        if (count > 1) {
            isDisposed = true;
            super.removeNotify();
        } else {
            super.removeNotify();
        }
        count = count == 0 ? 0 : count -1;
    }

    @Override
    protected void disposeOwnedResources() {
        if (isDisposed) {
            super.disposeOwnedResources();
        }
    }

    /**
     * Once the shared count reaches 0, every instance reports itself disposed, whatever its own
     * flag says.
     */
    public boolean isDisposed() {
        return isDisposed || count == 0;
    }
    
    public boolean isReportOpened() {
        return reportOpened;
    }

    @Override
    protected void addListener () {
        super.addListener();
        // watch completed navigations to learn the outcome of the Acrobat Reader detection
        controlSite.addEventListener(252, new OleListener() {
            public void handleEvent(OleEvent event) {
                // The event's second argument is taken as the URL of the finished navigation.
                navigateComplete(event.arguments[1].getString());
            }
        });
    }

    /**
     * Completed navigations, of the native browser or of the panel's own, tell the outcome of the
     * Acrobat Reader detection.
     */
    @Override
    protected void navigateComplete(String newUrl) {
        // Acts only while detection is pending. The flag is cleared on either outcome, so later
        // navigations such as opening the report are ignored. The missing page is matched by
        // suffix and defaults to "acrobatReaderMissing.html". Any other URL leaves detection
        // pending.
        if (detectionInProgress) {
            String missingPage = getAppContext().getInternalConfig(
            		"/iss/console/report/acrobatReader/@missingPage", "acrobatReaderMissing.html");
          
            if (newUrl.equals("about:blank")) {
                controller.showReport();
                detectionInProgress = false;
            } else if (newUrl.endsWith(missingPage)) {
                controller.showAcrobatReaderMissing();
                detectionInProgress = false;
            }
        }
    }
    
    public void detectAcrobatReader() {
        // The flag is set before navigation starts so the completion event is not missed. The page
        // is looked up as config/<configured page> under the console directory.
        detectionInProgress = true;
        String detectionPage = getAppContext().getInternalConfig("/iss/console/report/acrobatReader/@detectionPage");
        detectionPage = "config" + File.separator +detectionPage;
        File detectionFile = new File (controller.getContext().getConsoleDirectory(), detectionPage);
        openAbsoluteUrl(detectionFile.getAbsolutePath());
    }
    
    private AppContext getAppContext() {
        return controller.getContext().getAppContext();
    }
    
}
