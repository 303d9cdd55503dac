package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import net.talvomex.cpe.RelativeUrlTranslator;

/**
 * Browser panel that embeds the native web browser control of Windows (through SWT OLE) once the
 * panel is shown; its events reach subclasses through {@link #controlSite}, registered in
 * {@link #addListener()}. Where the control cannot be had (other systems, no display) the panel
 * shows pages as BrowserPanel does, telling them to {@link #navigateComplete(String)}, and
 * controlSite stays null.
 */
public class HeavyBrowserPanel extends BrowserPanel {

    private static final Logger logger = Logger.getLogger(HeavyBrowserPanel.class.getName());

    private static Display display;

    protected OleControlSite controlSite;
    private OleAutomation automation;
    private Shell shell;
    private Canvas canvas;

    public HeavyBrowserPanel(RelativeUrlTranslator translator, String targetURL) {
        super(translator, targetURL);
    }

    private static boolean isNativeBrowserAvailable() {
        String os = System.getProperty("os.name", "");
        return os.startsWith("Windows") && !GraphicsEnvironment.isHeadless();
    }

    private static synchronized Display getDisplay() throws InterruptedException {
        if (display == null) {
            final Display[] created = new Display[1];
            final CountDownLatch ready = new CountDownLatch(1);
            Thread swtThread = new Thread("SWT browser") {
                public void run() {
                    Display swtDisplay = new Display();
                    created[0] = swtDisplay;
                    ready.countDown();
                    while (!swtDisplay.isDisposed()) {
                        if (!swtDisplay.readAndDispatch()) {
                            swtDisplay.sleep();
                        }
                    }
                }
            };
            swtThread.setDaemon(true);
            swtThread.start();
            ready.await();
            display = created[0];
        }
        return display;
    }

    public void addNotify() {
        super.addNotify();
        if (shell == null && isNativeBrowserAvailable()) {
            try {
                createNativeBrowser();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "the native browser is not available", t);
                controlSite = null;
                automation = null;
                if (canvas != null) {
                    remove(canvas);
                    canvas = null;
                    add(getLightBrowser(), BorderLayout.CENTER);
                    validate();
                }
            }
        }
    }

    private void createNativeBrowser() throws InterruptedException {
        final Display swtDisplay = getDisplay();
        canvas = new Canvas();
        remove(getLightBrowser());
        add(canvas, BorderLayout.CENTER);
        validate();
        swtDisplay.syncExec(new Runnable() {
            public void run() {
                shell = SWT_AWT.new_Shell(swtDisplay, canvas);
                shell.setLayout(new FillLayout());
                OleFrame frame = new OleFrame(shell, SWT.NONE);
                controlSite = new OleControlSite(frame, SWT.NONE, "Shell.Explorer");
                controlSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
                automation = new OleAutomation(controlSite);
                addListener();
                shell.layout();
            }
        });
        display(getUrl());
    }

    /**
     * Registers the listeners of the native browser's events; called once the control exists.
     */
    protected void addListener() {
    }

    /**
     * Runs the task on the thread of the native browser, if there is one.
     */
    protected void runOnSwtThread(Runnable task) {
        if (display != null && !display.isDisposed() && controlSite != null) {
            display.syncExec(task);
        }
    }

    protected void display(final String location) {
        if (automation == null) {
            super.display(location);
            return;
        }
        runOnSwtThread(new Runnable() {
            public void run() {
                int[] navigate = automation.getIDsOfNames(new String[]{"Navigate"});
                if (navigate != null && location != null) {
                    automation.invoke(navigate[0], new Variant[]{new Variant(location)});
                }
            }
        });
    }

    public void removeNotify() {
        disposeOwnedResources();
        super.removeNotify();
    }

    /**
     * Releases the native browser; it is made again when the panel is shown again.
     */
    protected void disposeOwnedResources() {
        if (shell == null) {
            return;
        }
        final Shell oldShell = shell;
        runOnSwtThread(new Runnable() {
            public void run() {
                if (automation != null) {
                    automation.dispose();
                }
                if (!oldShell.isDisposed()) {
                    oldShell.dispose();
                }
            }
        });
        shell = null;
        automation = null;
        controlSite = null;
        if (canvas != null) {
            remove(canvas);
            canvas = null;
            add(getLightBrowser(), BorderLayout.CENTER);
        }
    }
}
