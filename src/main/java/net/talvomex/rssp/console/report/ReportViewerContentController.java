/*
 * Drives a console tab that runs one report and then shows it, switching a CardLayout among three
 * cards: a progress card, a browser card holding the finished report with its save, rerun, email
 * and toolbar-toggle buttons, and a card shown when the PDF reader is missing. A ReportLoader
 * first calls loadReport, which shows the progress card and marks the run active. It then calls
 * showReport, which fetches the output asynchronously while updateProgress polls isReportRunning
 * once a second to feed the progress bar. On success the output opens in the browser and the flag
 * clears; on failure the exception is recorded, shown and the tab closed.
 */
package net.talvomex.rssp.console.report;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.UIManager;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.CancelTabAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.utils.BrowserUtil;

import org.apache.log4j.Logger;

/**
 * Report Viewer Content Controller.
 *
 */
public class ReportViewerContentController
   extends     ContentController
   implements  ActionListener, ReportSelection, ReportTemplateSelection
{
  // This class relies on the layout manager to choose which "screen" is visible:
  //    (a) The "progress panel" - displayed while a report is running
  //    (b) The browser panel - displayed after a report has completed
  //    (c) The "acrobat reader missing" panel - only displayed if acrobat reader is missing
  
  private static final Logger log = Logger.getLogger(ReportViewerContentController.class);

  /**
   * Each card is added under one of the panel name constants below, and layout.show with that name
   * is the only way the visible screen changes; getTopCard reads the result back.
   */
  private CardLayout layout = new CardLayout();

  private JPanel view;
  private ReportBrowser browser;
  private JPanel browserPanel;
  private Timer animationTimer;
  private ReportViewerNavigationObject navigationObject;
  private ReportLoader loader;
  private ReportViewerBlockableWindow progressPanel;
  /**
   * A non-empty list makes isReportRunning false, which ends the progress polling loop even while
   * isRunning is still true.
   */
  private ArrayList exceptions = new ArrayList();  // Record exceptions that occurred when generating the report, so we don't display the report view
  /**
   * Set true by loadReport and false when the output is shown or generation fails; cancel leaves
   * it alone, as loader.isCancelled covers that case.
   */
  private boolean isRunning = false;
  
  public static final String REPORT_PANEL = "reportPanel";
  public static final String PROGRESS_PANEL = "progressPanel";
  public static final String ACROBAT_READER_WARNING_PANEL = "acrobatReaderPanel";
  
  public static final String RERUN_REPORT = "net.talvomex.rssp.console.report.RerunReportAction.action";
  public static final String EMAIL_REPORT = "iss.report.EmailReportAction";
  public static final String SAVE_REPORT = "net.talvomex.rssp.console.report.SaveReportAction.action";
  public static final String SAVE_REPORT_TO_DATABASE = "net.talvomex.rssp.console.report.SaveReportToDatabaseAction.action";
  
  public static final String HIDE_ACROBAT_TOOLBAR = "net.talvomex.rssp.console.report.HideAcrobatToolbarAction";
  
  // Time conversions
  private static final long MILLIS_IN_SECOND = 1000;
  private static final long MILLIS_IN_MINUTE = 60 * MILLIS_IN_SECOND;
  private static final long MILLIS_IN_HOUR = 60 * MILLIS_IN_MINUTE;
  
  /**
   * The order of steps matters: the browser must exist before createActions, because
   * HideAcrobatToolbarAction is built with it. createActions must fill the view's action map
   * before createBrowserPanel, whose toolbar fetches its buttons from that map by key.
   */
  public ReportViewerContentController(String name, TabContext context)  
   {
      super(name, context);

      view = new JPanel(layout);
      
      browser = createReportBrowser();
      
      createActions();
      
      browserPanel = createBrowserPanel();

      view.add(browserPanel, REPORT_PANEL);
      
      progressPanel = new ReportViewerBlockableWindow(this);
      
      view.add(progressPanel.getView(), PROGRESS_PANEL);
      
      JPanel acrobatReaderPanel = createAcrobatReaderPanel();
      view.add(acrobatReaderPanel, ACROBAT_READER_WARNING_PANEL);
      
      // The timer only calls actionPerformed, which repaints the view so the progress card keeps
      // animating; it runs from loadReport until the report shows, fails, is cancelled or the tab
      // is disposed.
      animationTimer = new Timer(77, this);
   }
   
  private ReportBrowser createReportBrowser()
    {
      // The config defaults to "true", so the report opens inside the console, starting on a blank
      // page, unless the setting is explicitly something else.
      if(Boolean.parseBoolean(context.getConfig("/iss/console/reporting/viewer/@displayInConsole", "true")))
      {
        return new InternalReportBrowser(this, "about:blank");
      }
      else
        return new ExternalReportBrowser(this);
    }
  
  private JPanel createBrowserPanel()
   {
      JPanel browserPanel = new JPanel(new BorderLayout());

      browserPanel.add(browser.getView(), BorderLayout.CENTER);

      // Two columns (filler, then preferred width) and two rows (preferred height, then a fixed
      // 5-pixel gap); placing the toolbar at "1,0" puts it in the right column, pushed to the
      // right edge by the filler.
      double[][] sizes = new double[][]
         {
            new double[] {TableLayout.FILL, TableLayout.PREFERRED},
            new double[] {TableLayout.PREFERRED, 5}
         };

      JPanel buttonPanel = new JPanel(new TableLayout(sizes));

      JToolBar toolbar = new JToolBar();
      toolbar.setRollover(true);
      toolbar.setFloatable(false);
      toolbar.setFocusable(false);
      toolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
      
      JButton button = toolbar.add(view.getActionMap().get(SAVE_REPORT));
      button.setToolTipText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.SaveReportAction.action.description"));
      
      button = toolbar.add(view.getActionMap().get(SAVE_REPORT_TO_DATABASE));
      button.setToolTipText(I18n.getInstance().getI18n("iss.report.SaveReportToDatabaseAction.description"));
      
      toolbar.addSeparator();
      
      button = toolbar.add(view.getActionMap().get(RERUN_REPORT));
      button.setToolTipText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.RerunReportAction.action.description"));
      
      button = toolbar.add(view.getActionMap().get(EMAIL_REPORT));
      button.setToolTipText(I18n.getInstance().getI18n("iss.report.EmailReportAction.description"));

      toolbar.addSeparator();
      
      button = toolbar.add(view.getActionMap().get(HIDE_ACROBAT_TOOLBAR));
      button.setToolTipText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportViewerContentController.hideAcrobatReaderToolbar.description"));

      buttonPanel.add(toolbar, "1,0");

      browserPanel.add(buttonPanel, BorderLayout.NORTH);

      return browserPanel;
   }
  
  /* (non-Javadoc)
   * @see net.talvomex.rssp.console.ContentController#shouldNavigate(net.talvomex.rssp.console.history.NavigationObject)
   */
  @Override
  public boolean shouldNavigate(NavigationObject navObject)
   {
      // A running report prompts unless the progress panel reports a schedule action. Answering
      // Yes lets navigation go ahead, and the loader is left as is here.
      if (isReportRunning() && !progressPanel.isScheduleAction())
      {
        String message = I18n.getInstance()
              .getI18n("iss.reporting.cancelReportQuestion");
        String title = I18n.getInstance()
              .getI18n("iss.reporting.cancelReportQuestion.title");
        return JOptionPane.showConfirmDialog(view, message, title,
              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION; 
      }
      else if (isBrowserDisplayed())
      {
        ReportLoader reportLoader = getReportLoader();
        // The loader is null until loadReport has run, so there may be no report to check.
        Report report = reportLoader != null ? reportLoader.getReport() : null;
         
        // if this report has not been saved yet, then prompt the user to see if the user
        // would like to save it
        if (report != null && report.canBeSavedToDatabase())
          return confirmBeforeNavigate();
      }
      
      return true;
   } 
     
  /**
   * Returns false only when the user cancels; Yes saves to the database first, No leaves without
   * saving, and both return true. When the preference is off, nothing is shown and true is
   * returned at once.
   */
  private boolean confirmBeforeNavigate() 
  {
    boolean shouldPrompt = Boolean.parseBoolean(context.getConfig("/iss/console/reporting/viewer/@promptBeforeClose")); 
    
    if(shouldPrompt)
    { 
      // Columns: 10-px margin, icon, 10-px gap, message filling the rest, 10-px margin; rows:
      // 10-px margin, the icon/message row, a zero gap, then the checkbox row spanning icon
      // through message.
      double[][] sizes = new double[][]
         {
           new double[] {10, TableLayout.PREFERRED, 10, TableLayout.FILL, 10},
           new double[] {10, TableLayout.PREFERRED, 0, TableLayout.FILL}
         };
      JPanel panel = new JPanel(new TableLayout(sizes));
      JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
      panel.add(iconLabel, "1,1,c,t");
      
      String message = I18n.getInstance().getI18n("iss.reporting.saveBeforeClose");
      MultiLineLabel messageLabel = new MultiLineLabel(message);
      messageLabel.setRows(4);
      panel.add(messageLabel, "3,1,l,b");
      
      JCheckBox reminderCheckBox = new JCheckBox(
            I18n.getInstance().getI18n("iss.reporting.saveBeforeClose.doNotShowAgain"));
      
      panel.add(reminderCheckBox, "1,3,3,3");
      
      final StandardDialog dialog = StandardDialog.createStandardDialog(view, panel);
      dialog.setTitle(I18n.getInstance().getI18n("iss.reporting.saveBeforeClose.title"));
      
      // Yes/no default actions; only the "yes" action is reused
      List actions = dialog.createDefaultActions(StandardDialog.OK_OPTION, null, null);
      Action yesAction = (Action) actions.get(0);
      yesAction.putValue("Name", I18nCommon.YES.getString());
      // The No action hides the dialog with this selection value; it is neither OK_OPTION nor
      // CANCEL_OPTION, so the code below treats it as "leave without saving".
      int NO_OPTION = 16;
      Action noAction = new AbstractAction(I18nCommon.NO.getString()) {
         public void actionPerformed(ActionEvent e)
         {
           if(dialog.isVerified())
           { 
             dialog.setUserSelection(NO_OPTION);
             dialog.setVisible(false);
           } 
         }
      };
      // Cancel default action
      actions = dialog.createDefaultActions(StandardDialog.CANCEL_OPTION, null, null);
      Action cancelAction = (Action) actions.get(0);
      
      actions = new ArrayList();
      actions.add(yesAction);
      actions.add(noAction);
      actions.add(cancelAction);
      dialog.setButtons(null, actions);
      
      int selection = dialog.showDialog(true);
      // 2: cancelled, 1: yes
      if(selection == StandardDialog.CANCEL_OPTION)
        return false;        
      if(selection == StandardDialog.OK_OPTION)
      {
        SaveReportToDatabaseAction saveAction = 
           (SaveReportToDatabaseAction) view.getActionMap().get(SAVE_REPORT_TO_DATABASE);
        saveAction.performSave();
      } 
      
      // The stored value is the inverse of the checkbox: ticking it writes "false", and later
      // calls then skip the whole prompt.
      context.setConfig("/iss/console/reporting/viewer/@promptBeforeClose", Boolean.toString(!reminderCheckBox.isSelected()));
    } 
    return true;
  } 
  
   /* (non-Javadoc)
    * @see net.talvomex.rssp.console.ContentController#isCancelable()
    */
   @Override
   public boolean isCancelable()
   {
       return true;
   }
   
   /* (non-Javadoc)
    * @see net.talvomex.rssp.console.ContentController#closeTabWhenCancelled()
    */
   @Override
   public boolean closeTabWhenCancelled()
   {
       return true;
   }
   
   /* (non-Javadoc)
    * @see net.talvomex.rssp.console.ContentController#getCurrentViewOnScreen()
    */
   @Override
   public NavigationObject getCurrentViewOnScreen()
   {
       // A fresh object with no site or title, not the navigationObject held by this controller.
       return new ReportViewerNavigationObject();
   }

   @Override
   public JComponent getView()
   {
      return view;
   }

   @Override
   public void refresh()
   {
      // nothing to do here
   }

  private void createActions()
   {
      view.getActionMap().put(RERUN_REPORT, new RerunReportAction(this));
      view.getActionMap().put("iss.menu.view.cancel", new CancelTabAction(
            context.getWindowContext()));
      
      // Here are all the items related to saving reports.
      view.getActionMap().put(SAVE_REPORT, new SaveReportAction(this, context));
      view.getActionMap().put(SAVE_REPORT_TO_DATABASE, new SaveReportToDatabaseAction(this, context));
     
      view.getActionMap().put(EMAIL_REPORT, new EmailReportAction(this, context));
      
      view.getActionMap().put(HIDE_ACROBAT_TOOLBAR, new HideAcrobatToolbarAction(context, browser));
      
   }

   @Override
   public boolean populateActionMenu(JMenu actionMenu)
   {
      actionMenu.add(view.getActionMap().get(SAVE_REPORT));
      actionMenu.add(view.getActionMap().get(SAVE_REPORT_TO_DATABASE));
      actionMenu.addSeparator();
      actionMenu.add(view.getActionMap().get(RERUN_REPORT));
      actionMenu.add(view.getActionMap().get(EMAIL_REPORT));
      actionMenu.addSeparator();
      actionMenu.add(view.getActionMap().get(HIDE_ACROBAT_TOOLBAR));

      return true;
   }
   
   @Override
   public void populateToolbar(ViewToolBar viewSpecificToolbar)
   {
      viewSpecificToolbar.addSeparator(); 
      viewSpecificToolbar.add(context, view.getActionMap().get(SAVE_REPORT));
      viewSpecificToolbar.add(context, view.getActionMap().get(SAVE_REPORT_TO_DATABASE));
      viewSpecificToolbar.addSeparator();
      viewSpecificToolbar.add(context, view.getActionMap().get(RERUN_REPORT));
      viewSpecificToolbar.add(context, view.getActionMap().get(EMAIL_REPORT));
   }

   @Override
   public String getTitle()
   {
      // With a navigation object the result is the base title, " : ", the site, " : ", then the
      // report title; without one it is the base title alone.
      StringBuilder builder = new StringBuilder();
      builder.append(super.getTitle());

      if (navigationObject != null)
      {
         builder.append(" : ");
         builder.append(navigationObject.getSiteMemento().getSite());
         builder.append(" : ");
         builder.append(navigationObject.getReportTitle());
      }

      return builder.toString();
   }

   @Override
   public void setViewStateFrom(NavigationObject obj)
   {
      // Other navigation object types are ignored; setViewTitle makes the tab pick up the new site
      // and report title through getTitle.
      if(obj instanceof ReportViewerNavigationObject)
      {
         navigationObject = (ReportViewerNavigationObject) obj;
         context.setViewTitle(this);
      }
   }
   
   private Component getTopCard()
   {
      // Relies on CardLayout keeping only the shown card visible; returns null when no card is
      // visible.
      for(Component component : view.getComponents())
         if(component.isVisible())
            return component;
         
      return null;   
   }

   protected boolean isReportRunning()
   {
      // Evaluates false before touching loader when isRunning is false, so it is usable before
      // loadReport has set a loader.
      return isRunning && !loader.isCancelled() && exceptions.isEmpty();
   }
   
   private void setRunning(boolean running)
   {
      this.isRunning = running;
   }
   
   /**
    * Called from loader, begins the 'load' process
    */
   public void loadReport(ReportLoader loader)
   {   
      // Must be called before showReport, updateProgress, cancel and the template/settings
      // getters, which all dereference this loader.
      this.loader = loader;
      
      animationTimer.start();
     
      layout.show(view, PROGRESS_PANEL);
      
      setRunning(true);
      
      context.enableTab();
      
      // The browser's reader check runs after the progress card is shown.
      browser.detectAcrobatReader();
   }
   
   public ReportLoader getReportLoader()
   {
      return loader;
   } 
   
   @Override
   public void activate()
   { 
     view.requestFocus();
     // A report that finished while another view was active was opened but left behind the
     // progress card by showReportBrowser; switching to this tab shows it now.
     if(browser.isReportOpened() && !isBrowserDisplayed())
       showReportBrowser();
   }

   /**
    * Called from loader, starts report output generation
    */
   public void showReport()
   {
      // Two asynchronous calls run side by side: this one produces the output, and the one started
      // by updateProgress below animates the bar until isReportRunning turns false.
      context.executeAsynchronous(loader.getSiteMemento(context), new AsynchronousCall()
            {
               @Override
               public Object execute() throws Exception
               {
                  // The root pane is disabled while the output is generated and re-enabled only in
                  // the success path below.
                  progressPanel.disableRootPane();
                  return loader.getReportOutput(context, progressPanel);
               }
               @Override
               public void onException(Throwable e)
               {
                  progressPanel.stopProgressBar();
                  animationTimer.stop();
            	  setRunning(false);
                  // Recording the exception makes isReportRunning false, which ends the progress
                  // loop; the tab is then closed.
                  exceptions.add(e);
                  context.showError(e);
                  context.closeTab();
               }
               @Override
               public void updateUI(Object result)
               {
                  // The result can be null here if the report has been cancelled
                  if (result != null && !loader.isCancelled())
                  {
                    // The browser may already have been disposed by the time the report arrives
                    if(!browser.isDisposed())
                    { 
                      ReportOutput reportOutput = (ReportOutput) result;
                      // Open report in the browser
                      browser.openReport(reportOutput.getFile());
                      // Clearing the running flag here also stops the updateProgress loop at its
                      // next one-second check.
                      showReportBrowser();
                      animationTimer.stop();
                      setRunning(false);
                      context.enableTab();
                      progressPanel.enableRootPane();
                     
                    }
                    else
                      log.error("The browser has already been disposed and cannot render reports.  " + 
                          "This could have happened if a running report was cancelled but the server returned the report anyway.");
                  }
               }
            });
       updateProgress();
       // Replaces the exception list with a fresh, empty one after both asynchronous calls have
       // been started.
       exceptions = new ArrayList();
   }
  
   private void showReportBrowser()
   {
     // Only show the report if this is the active view, so a report
     // completing in the background does not take over another view
     if(context.getWindowContext().getActiveContentController() == this)
     { 
       // Re-evaluating the enable rules lets actions that depend on the visible card, such as
       // those reading getSelectedReportCount, update.
       layout.show(view, REPORT_PANEL);
       context.evaluateActionEnableRules();
     } 
   } 
   
   private boolean isBrowserDisplayed()
   {
     return getTopCard() == browserPanel;
   }
   

   /**
    * Called from the ReportBrowser, shows 'Acrobat reader missing' panel
    */
   public void showAcrobatReaderMissing()
   {
      // Stops the progress animation and enables the tab, but leaves the running flag unchanged.
      layout.show(view, ACROBAT_READER_WARNING_PANEL);   
      animationTimer.stop();
      context.enableTab();
   }

   private JPanel createAcrobatReaderPanel()
   {
      String title =  I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportViewerContentController.acrobatReaderMissing.title");
      String message = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportViewerContentController.acrobatReaderMissing.message");
      
      Action action = new AbstractAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            try
            {
               // The reader download URL comes from the internal configuration and opens in the
               // system browser; an IOException from that is shown to the user rather than thrown.
               String url = context.getAppContext().getInternalConfig(
               "/iss/console/report/acrobatReader/@url");
               BrowserUtil.displayURL(url);
            }
            catch (IOException exc)
            {
               context.showError(exc);
            }
         }
      };

      HyperlinkLabel hyperlink = new HyperlinkLabel(I18n
         .getInstance().getI18n(
       "net.talvomex.rssp.console.report.ReportViewerContentController.acrobatReaderMissing.hyperlink"), action);
      
      JPanel panel = WatermarkMessagePanel.hyperlinkMessagePanel(title, message,
         ImageManager.getInstance().getImage("WM_genericAlert.png"), hyperlink);

      panel.setBorder(new ShadowBorder());

      return panel;
   }

   public void actionPerformed(ActionEvent e)
   {
      view.repaint();
   }

   @Override
   public SiteMemento getCurrentSite()
   {
      return navigationObject != null ? navigationObject.getSiteMemento() : null;
   }
   
   @Override
   public boolean shouldBlock()
   {
      return progressPanel.isBlocked();
   }

   /* (non-Javadoc)
    * @see net.talvomex.rssp.console.report.ReportSelection#getReportOutput(net.talvomex.rssp.entity.report.ReportType)
    */
   public ReportOutput getReportOutput(ReportType reportType) throws Exception
   {
      // Is the report we are showing still on disk?
      if(reportType.equals(ReportType.PDF))
      { 
        File file = browser.getReport();
        return new ReportOutput(reportType, file);
      } 
      // If the report we were showing is not in PDF, then we need to re-generate
      // it in the requested format
      ReportLoader loader = getReportLoader();
      ReportBroker reportBroker = (ReportBroker) getContext()
            .getRemoteObject(ReportBroker.class, true);
      return loader.getReportOutput(
            loader.getReport(),
            reportBroker,
            reportType); 
   }

   public List<Report> getSelectedReports()
   {
      // Null, not an empty list, before a loader exists; otherwise a new list holding just the
      // loader's report.
      if(loader != null)
      {
        List<Report> reports = new ArrayList<Report>();
        reports.add(loader.getReport());
        return reports;
      }
      else
        return null;
   }
   
   public int getSelectedReportCount()
   {
     // Counts the report as selected only while the browser card is on top, so the progress and
     // reader-missing cards yield 0.
     return isBrowserDisplayed() ? 1 : 0;
   }

   public void removeReports(List<Report> reports)
   {
     
   }

   /* (non-Javadoc)
    * @see net.talvomex.rssp.console.report.ReportTemplateSelection#getReportTemplate()
    */
   public ReportTemplate getReportTemplate()
   {
     return loader.getReportTemplate();
   }
   
   public ReportSettings getReportSettings()
   {
      return loader.getReportSettings();
   }
   
   /**
    * Update the progress bar as report is running.
    */
   public void updateProgress()
   {

      context.executeAsynchronous(loader.getSiteMemento(context), new AsynchronousCall()
            {
               @Override
               public Object execute() throws Exception {
                  progressPanel.startProgressBar();
                  // Progress is fed the elapsed milliseconds since this loop started; for example
                  // after about three seconds the bar receives roughly 3000.
                  long start = System.currentTimeMillis();
                  // Loops while isRunning is true, the loader is not cancelled and no exception
                  // was recorded.
                  while (isReportRunning()) {
                     long duration = System.currentTimeMillis() - start;
                     progressPanel.setProgress(duration);
                     try {
                        Thread.sleep(1000);
                     } catch (InterruptedException e) {
                     }
                  }
                  progressPanel.stopProgressBar();
                  return null;
               }
               @Override
               public void onException(Throwable e) {
                   log.error(e);
               }
               @Override
               public void updateUI(Object result) {
               }
            
            });
   }

   /**
    * pretty print time
    * @param avRunTime
    * @return
    */
public static String getFormattedTime(Long avRunTime)
   {
      // A null runtime yields an empty string.
      if (avRunTime == null)
         return "";

      // Worked example for 3,723,000 ms: hours = 3,723,000 / 3,600,000 = 1; mins = 123,000 /
      // 60,000 = 2; seconds = 3,000 / 1,000 = 3; the result reads "1 <hours> 2 <minutes> 3
      // <seconds>".
      Long hours = avRunTime / MILLIS_IN_HOUR;
      Long mins = (avRunTime % MILLIS_IN_HOUR) / MILLIS_IN_MINUTE;
      Long seconds = (avRunTime % MILLIS_IN_MINUTE) / MILLIS_IN_SECOND;

      StringBuilder builder = new StringBuilder();

      // Each unit is appended only when non-zero, so 3,600,000 ms gives just "1 <hours> " with a
      // trailing space.
      if (hours > 0)

         builder.append(hours)
                .append(" ")
                .append(
                      I18n
                         .getInstance()
                         .getI18n(
                               "net.talvomex.rssp.console.report.ReportViewerContentController.hoursLabel"))
                .append(" ");

      if (mins > 0)
         builder.append(mins)
                .append(" ")
                .append(
                      I18n
                         .getInstance()
                         .getI18n(
                               "net.talvomex.rssp.console.report.ReportViewerContentController.minutesLabel"))
                .append(" ");

      if (seconds > 0)
         builder.append(seconds)
                .append(" ")
                .append(
                      I18n
                         .getInstance()
                         .getI18n(
                               "net.talvomex.rssp.console.report.ReportViewerContentController.secondsLabel"));

      // Below one second every unit is zero, so the raw milliseconds are printed instead: 450
      // gives "450 <less than a second>", and 0 gives "0 <less than a second>".
      if ((hours == 0) && (mins == 0) && (seconds == 0))
         builder.append(avRunTime)
                .append(" ")
                .append(
                      I18n
                         .getInstance()
                         .getI18n(
                               "net.talvomex.rssp.console.report.ReportViewerContentController.lessThanASecondLabel"));

      return builder.toString();
   }
   
   /**
    * Is the report being run a policy report?
    * @return - true or false.
    */
   
   public boolean isRunningPolicyReport()
   {
   		// False when no navigation object has been set yet.
   		return navigationObject != null && navigationObject.isPolicyReport();
   }
   
   /**
    * Gets the name of the policy report
    * @return Name of the policy report, or null if no policy report is running
    */
   public String getPolicyReportName()
   {
   		return isRunningPolicyReport() ? navigationObject.getReportTitle() : null;
   }
   
   @Override
   public void cancel() {
     animationTimer.stop();
     try
     {
       // Errors from the loader's cancel are logged, not rethrown; stopping the timer comes first,
       // so the animation stops even if cancel fails.
       loader.cancel(context, progressPanel);
     }
     catch(Exception e)
     {
       log.error(e);      
     }
    
   }
   
   @Override
   public void dispose() {
     // The tab can also close without cancel or a failed load, e.g. when the reader check fails.
     animationTimer.stop();
   }
   
}
