/*
 * Fetches two HTML pages from the server's /XPU/ path: one holds the current progress and one is
 * written when the update has finished. The entry point checkAndShowProgress fetches both pages.
 * If progress exists but no final page does, it shows a modal dialog on the event thread. While
 * that dialog is open, a daemon thread refreshes it every 10 seconds on the event thread, and F5
 * does the same. Each refresh prefers the final page and enables Continue only when that page's
 * title reports success. The dialog buttons, the window listener and the fetch logic all write
 * shouldContinue, which the caller reads through shoudlContinue after checkAndShowProgress
 * returns.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.ccengine.applicationdata.SynchronizedBoolean;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Reads the SPCore update (XPU) progress pages from the server's /XPU/ location and, while an update is in
 * progress, shows them in a modal dialog that refreshes automatically and on F5.
 * <p/>
 * The user can quit or, once the update has completed successfully, continue.
 */
public class SPCoreUpdateStatusCheck
{

   private static final String PROGRESS_FILE_NAME = "UpdateCoreProgress.html";

   private static final String FINAL_PROGRESS_FILE_NAME = "UpdateCoreProgress_Last.html";

   Logger trace = Logger.getLogger(this.getClass().getName());

   private Component parent;

   private TabContext context;

   private String server;

   private int httsport;

   private AbstractAction continueAction;

   /**
    * Outcome for the caller: true lets it proceed, false means quit; written by the fetch logic,
    * the buttons, the window listener and the error path in check.
    */
   private boolean shouldContinue;

   private JEditorPane contentPanel;

   private StandardDialog spCoreUpdateStatusDlg;

   private String titleString;

   private JProgressBar fakeProgress;

   /**
    * True while no final page has been seen; refreshDisplayFromServer uses it to decide when to
    * switch the progress bar to its completed state.
    */
   private boolean xpuInProgress;

   /**
    * Milliseconds the monitor thread sleeps between refreshes.
    */
   private static final int AUTO_REFRESH_INTERVAL = 10000;

   /**
    * Loop flag shared between the monitor thread and the event thread; it starts false so nothing
    * refreshes until a dialog is built.
    */
   private SynchronizedBoolean keepRunning;

   private Thread monitor;


   public SPCoreUpdateStatusCheck(Component parent, TabContext context, String serverName, int serverHttpSSLPort)
   {
      this.parent = parent;
      this.context = context;

      this.server = serverName;
      this.httsport = serverHttpSSLPort;
      this.keepRunning = new SynchronizedBoolean(false);

      this.titleString = I18n.getInstance().getI18n("SPCoreXPUStatus.title");
   }


   public boolean shoudlContinue()
   {
      return shouldContinue;
   }


   /**
    * get latest xpu status files information.
    *
    * @param internalRefresh indicate if this is internal refresh, if true, shouldContinue is set from the final
    *                        status page.
    *
    * @return xpu status content; <code>null</code> if there is no such file, an error happened or (when not an
    *         internal refresh) no update is in progress.
    */
   private String getXPUStatusContent(boolean internalRefresh)
   {
      // Both pages are fetched on every call, and each fetch can wait up to its connect and read
      // timeouts.
      String progressMsg = getProgress(PROGRESS_FILE_NAME);
      String finalProgressMsg = getProgress(FINAL_PROGRESS_FILE_NAME);

      // Internal refresh: the final page wins once it exists. shouldContinue becomes true only
      // when that page reports success; otherwise it is left unchanged.
      if (internalRefresh)
      {
         if (!StringUtil.isNullOrEmpty(finalProgressMsg))
         {
            this.xpuInProgress = false;

            if (isXPUSuccessful(finalProgressMsg))
               shouldContinue = true;

            return finalProgressMsg;
         }
         else
         {
            shouldContinue = false;
            return progressMsg;
         }
      }
      else
      {
         // Cases for the first check: progress present and final absent returns the progress page
         // with shouldContinue false. Progress and final both present, or progress absent or
         // unreachable, return null with shouldContinue true, so no dialog is shown.
         if (!StringUtil.isNullOrEmpty(progressMsg))
         {
            xpuInProgress = true;

            if (!StringUtil.isNullOrEmpty(finalProgressMsg))
            { //final message exists on the server side, the update is finished so continue
            }
            else
            {
               shouldContinue = false;
               return progressMsg;
            }
         }

         shouldContinue = true;
         return null;
      }// else
   }// getXPUStatusContent


   /**
    * check if XPU is completed successfully base on the content.
    *
    * @param finalProgressMsg the xpu completion message (or xpu html text)
    *
    * @return true if completed successfully, else false.
    */
   private boolean isXPUSuccessful(String finalProgressMsg)
   {
      // Lowercasing makes the tag search and the success test case-insensitive.
      String lFinalStr = finalProgressMsg.toLowerCase();
      int titleIndexStart = lFinalStr.indexOf("<title>");
      int titleIndexEnd = lFinalStr.indexOf("</title>");
      // Rejects a missing title and an end tag found before the start tag; 7 is the length of
      // "<title>", so this also keeps the substring bounds valid.
      if (titleIndexStart < 0 || titleIndexEnd < titleIndexStart + 7)
         return false;

      String result = lFinalStr.substring(titleIndexStart + 7,titleIndexEnd); // 7 length of <title>
      trace.debug("result = " + result);
      // The word boundary matters: a title of "<title>Update Success</title>" yields "update
      // success" and matches, but "unsuccessful" does not, because "success" follows the letter n.
      return Pattern.compile("\\bsuccess").matcher(result).find();
   }// isXPUSuccessful


   private void check(String progressContent)
   {
      try
      {
         // A null content means no update is running, so no dialog is built.
         if (progressContent != null)//found flag, really need to update something.
         {
            spCoreUpdateStatusDlg = initDialog(progressContent);

            //blocks until the dialog is closed.
            spCoreUpdateStatusDlg.showDialog(false);
         }
      }
      catch (Throwable e)
      {
         // Any failure while building or showing the dialog lets the caller go on rather than
         // block it.
         shouldContinue = true; //on failure just continue.
         trace.error("caught runtime exception", e);
      }
   }// check


   private void startAutoRefreshCycles()
   {
      keepRunning.setValue(true);

      monitor = new Thread(new Runnable()
      {
         public void run()
         {
            while (keepRunning.getValue())
            {
               trace.debug("SPCoreUpdateStatusCheck.run - keep running");
               try
               {
                  // The thread sleeps before the first refresh, so the first automatic refresh
                  // comes about 10 seconds after the dialog is built.
                  Thread.sleep(AUTO_REFRESH_INTERVAL);
               }
               catch (InterruptedException e)
               {
                  // The window listener interrupts this sleep when the dialog closes, which ends
                  // the loop at once.
                  break; //break the while loop since time to die.
               }
               try
               {
                  // The refresh touches Swing components, so it runs on the event thread;
                  // invokeAndWait also keeps refreshes from queuing up behind a slow fetch.
                  SwingUtilities.invokeAndWait(new Runnable()
                  {
                     public void run()
                     {
                        refreshDisplayFromServer();
                     }
                  });
               }
               catch (Throwable t)
               {
                  trace.error("caught excetion in refresh thread.", t);
                  // One failed refresh stops automatic refreshing for good; F5 still triggers
                  // refreshes.
                  break;
               }
            }// while

            trace.debug("SPCoreUpdateStatusCheck.run ended");
         }// run
      });

      monitor.setDaemon(true); // so when Application Controller exits this thread shall die.

      monitor.start();
   }// startAutoRefreshCycles


   public void checkAndShowProgress()
   {
      // The first fetch runs on the caller's thread, before any dialog exists.
      final String progressContent = getXPUStatusContent(false);
      if (progressContent == null)
         return;

      // SwingUtilities.invokeAndWait throws an Error when called on the event thread, so that case
      // calls check directly.
      if (SwingUtilities.isEventDispatchThread())
      {
         check(progressContent);
      }
      else
      {
         try
         {
            SwingUtilities.invokeAndWait(new Runnable()
            {
               public void run()
               {
                  check(progressContent);
               }
            });
         }
         catch (InterruptedException e)
         {
            e.printStackTrace();
         }
         catch (InvocationTargetException e)
         {
            e.printStackTrace();
         }
      }
   }


   private StandardDialog initDialog(String content)
   {
      // createDisplay must run first: it creates contentPanel and fakeProgress, which every
      // refresh uses.
      JComponent display = createDisplay(content);

      final StandardDialog dlg = StandardDialog.createStandardDialog(parent, display);
      ArrayList leftActions = new ArrayList();
      leftActions.add(context.getHelpAction(getClass(), "SPCoreUpdateStatusCheck"));
      // shouldContinue is false here because a dialog is only built while an update is in
      // progress, so Continue starts disabled.
      ArrayList rightActions = createRightActions();
      dlg.setButtons(leftActions, rightActions);
      dlg.setModal(true);
      dlg.addWindowListener(new WindowAdapter()
      {
         // Closing from the window frame counts as quitting; both handlers stop the monitor
         // thread.
         public void windowClosing(WindowEvent e)
         {
            shouldContinue = false;
            keepRunning.setValue(false);
            monitor.interrupt();
         }


         // Also fires after the buttons call dispose, so the monitor stops however the dialog
         // ends.
         public void windowClosed(WindowEvent e)
         {
            trace.debug("SPCoreUpdateStatusCheck.windowClosed");
            keepRunning.setValue(false);
            monitor.interrupt();
         }
      });
      dlg.setTitle(titleString);
      dlg.setSize(350, 280);

      // WHEN_IN_FOCUSED_WINDOW makes F5 work whichever component in the dialog has focus.
      InputMap map = display.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "Refresh");

      ActionMap actMap = display.getActionMap();
      actMap.put("Refresh", new AbstractAction()
      {
         public void actionPerformed(ActionEvent event)
         {
            refreshDisplayFromServer();
         }
      });//action

      dlg.setLocationRelativeTo(parent);
      dlg.setTitle(titleString);
      dlg.validate();
      dlg.setResizable(false);


      // The monitor starts before the dialog is shown; its first refresh waits a full interval.
      startAutoRefreshCycles();

      return dlg;
   }


   private ArrayList createRightActions()
   {
      Action quitAction = new AbstractAction(I18n.getInstance().getI18n("SPCoreXPUStatus.QuitLogon"))
      {
         public void actionPerformed(ActionEvent evt)
         {
            // The actions rely on check having assigned spCoreUpdateStatusDlg after initDialog
            // returned.
            spCoreUpdateStatusDlg.setVisible(false);
            shouldContinue = false;
            spCoreUpdateStatusDlg.dispose();
         }
      };

      continueAction = new AbstractAction(I18nCommon.CONTINUE.getString())
      {
         public void actionPerformed(ActionEvent evt)
         {
            spCoreUpdateStatusDlg.setVisible(false);
            shouldContinue = true;
            spCoreUpdateStatusDlg.dispose();
         }
      };// continueAction

      // Sets the starting state; refreshDisplayFromServer updates it after each fetch.
      continueAction.setEnabled(shouldContinue);

      ArrayList actions = new ArrayList();
      actions.add(quitAction);
      actions.add(continueAction);

      return actions;
   }


   private void refreshDisplayFromServer()
   {
      Cursor currentCursor = contentPanel.getCursor();
      contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The dialog's root pane is disabled while the pages are fetched and enabled again
      // afterwards.
      spCoreUpdateStatusDlg.disableRootPane();
      final String xpuStatus = getXPUStatusContent(true);
      spCoreUpdateStatusDlg.enableRootPane();

      trace.debug("xpuStatus = " + xpuStatus);

      // Once the final page has appeared, the indeterminate bar becomes a full bar reading
      // "complete with" success or error, chosen by shouldContinue.
      if (!xpuInProgress) //xpu complete.
      {
         fakeProgress.setIndeterminate(false);
         fakeProgress.setValue(100);

         String completionStatus = I18n.getInstance().getI18n("SPCoreXPUStatus.CompleteWith") + " ";
         String success = I18nCommon.SUCCESS.getString();
         String error = I18nCommon.ERROR.getString();

         completionStatus += (shouldContinue ? success : error);

         fakeProgress.setString(completionStatus);
      }

      contentPanel.setText(xpuStatus);
      contentPanel.setCursor(currentCursor);

      // Continue becomes usable only after the final page has reported success.
      continueAction.setEnabled(shouldContinue);
   }


   private JComponent createDisplay(String content)
   {
      // Content is rendered as HTML, so the server pages display formatted.
      contentPanel = new JEditorPane("text/html", "");
      contentPanel.setSize(350, 250);
      contentPanel.setText(content);
      contentPanel.setEditable(false);

      JScrollPane scroll = new JScrollPane(contentPanel);
      JPanel display = new JPanel(new BorderLayout());
      display.add(scroll, BorderLayout.CENTER);

      fakeProgress = new JProgressBar(0, 100);
      fakeProgress.setStringPainted(false); //setString() won't show.
      fakeProgress.setBackground(SystemColor.white);
      fakeProgress.setBackground(new Color(130, 190, 232));
      fakeProgress.setString("");
      // BorderLayout gives the south component the full width anyway, so only the height of 15
      // takes effect.
      Dimension newSize = new Dimension(Integer.MAX_VALUE, 15);
      fakeProgress.setPreferredSize(newSize);
      fakeProgress.setString(I18n.getInstance().getI18n("SPCoreXPUStatus.InProgress"));
      // The bar stays indeterminate until a refresh sees the final page.
      fakeProgress.setIndeterminate(true);
      fakeProgress.setStringPainted(true);
      display.add(fakeProgress, BorderLayout.SOUTH);

      return display;
   }


   private String getProgress(String filename)
   {
      String theProgressText = null;

      String url = "https://"; //access the xpu server on its secure port by default

      if (httsport == 80 || httsport == 8080) // these web ports are served over plain http
         url = "http://";
      
      url = url + server + ":" + httsport + "/XPU/" + filename;

      URL spCoreProgressUrl = null;
      HttpURLConnection conn = null;
      InputStream stream = null;
      BufferedReader reader = null;
      try
      {
         spCoreProgressUrl = new URL(url);
         conn = (HttpURLConnection)spCoreProgressUrl.openConnection();
         conn.setDoInput(true);
         conn.setUseCaches(false);
         // The connect and each read have a 5 second limit.
         conn.setConnectTimeout(5000);
         conn.setReadTimeout(5000);
         conn.connect();

         int retCode = conn.getResponseCode();
         // Any status other than 200, such as 404 when the page does not exist yet, returns null;
         // the finally block still disconnects.
         if (retCode != HttpURLConnection.HTTP_OK)
         {
            return null;
         }

         stream = conn.getInputStream();
         // InputStreamReader without a charset decodes with the platform default.
         reader = new BufferedReader(new InputStreamReader(stream));

         StringBuffer sbText = new StringBuffer();
         String line;

         while ((line = reader.readLine()) != null)
         {
            // readLine drops line terminators, so every line, including the last, ends with a
            // single newline.
            sbText.append(line).append("\n");
         }

         theProgressText = sbText.toString();
      }
      catch (MalformedURLException e)
      {
         trace.error("Invalid URL: " + url, e);
      }
      catch (ConnectException ce)
      {
         // In dev mode an unreachable server is expected, so the failure is logged at debug level
         // only.
         if (!isDevMode())
         {
            trace.error("Connection to " + url + " failed.", ce);
         }
         else
         {
            trace.debug("Connection to " + url + " failed.", ce);
         }
      }
      catch (IOException e)
      {
         // Every failure path leaves theProgressText null, which callers treat the same as a
         // missing page.
         trace.error("connection to " + url + " caught IOException", e);
      }
      catch (Throwable t)
      {
         trace.error("Caught throwable when calling https on (" + url + ")", t);
      }
      finally
      {
         // The reader, the stream and the connection are each released if they were created,
         // whatever path the fetch took.
         if (reader != null)
            try
            {
               reader.close();
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         if (stream != null)
            try
            {
               stream.close();
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         if (conn != null)
            conn.disconnect();
      }

      return theProgressText;
   }


   /**
    * @return whether the Command and Control Console is running in dev mode.
    */
   private boolean isDevMode()
   {
      // Dev mode means no version could be read from the jar.
      String versionFromJar = AppControllerVersion.getVersion();
      return (versionFromJar == null);
   }

}
