package net.talvomex.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import net.talvomex.gui.SwingUtils;

/**
 * <b><code>ThreeTabbedExceptionDialog</code></b> is an exception dialog that
 * will present exception information in three tabs. The first tab is for a
 * user friendly message such as "we encountered an error, please do X".
 * The second tab is for an optional details message, that might say something
 * more customized to the context of the error.
 * The third tab is for exception details that technical support may need
 * to determine the source problem when it cannot be determined solely from
 * the first two tabs' messages.
 */
public class ThreeTabbedExceptionDialog
{
   /**
    * Default dialog size.
    */
   protected static Dimension DEFAULT_SIZE = new Dimension(600, 300);

   /**
    * Name of the resource bundle that provides the localized dialog texts.
    */
   public static final String RESOURCE_FILE = "net.talvomex.util.Util";

   /**
    * Configures the size of all <code>ThreeTabbedExceptionDialog</code>
    * windows shown after this call.
    * 
    * @param size
    *           <code>Dimension</code> with the desired height/width values, or
    *           <code>null</code> for the default.
    */
   public static void setDefaultSize(Dimension size)
   {
      // A null here makes later dialogs use no preferred size, so the layout picks the size
      // instead.
      DEFAULT_SIZE = size;
   }

   /**
    * Access keys for the ResourceBundle for this application.
    */
   private static ResourceBundle bundle = JarOnlyResourceLoader.getBundle(
      RESOURCE_FILE, ThreeTabbedExceptionDialog.class);

   /**
    * Displays a dialog that exposes three error messages to the end user - a
    * userFriendlyMsg, a detailsMsg, and a stack trace from exp.
    * 
    * @param parent
    * @param title
    * @param userFriendlyMsg
    *           Message presented to the end user, in the first tab of the
    *           dialog.
    * @param detailsMsg
    *           More detailed message presented to the end user, in the second
    *           tab of the dialog.
    * @param exp
    *           Details of this Exception are presented to the end user in the
    *           last tab of the dialog.
    */
   public static void showDialog(Component parent, String title,
                                 String userFriendlyMsg, String detailsMsg,
                                 Throwable exp)
   {
      // The friendly message and the details are wrapped. The stack trace is not, so its frame
      // lines keep their shape.
      JPanel userFriendlyPanel = createErrorPanelHelper(userFriendlyMsg, true);
      JPanel detailsPanel = null;
      // The details tab is only added when a message is given. With a null message the dialog
      // shows two tabs, not an empty third one.
      if (detailsMsg != null)
      {
         detailsPanel = createDetailsPanel(detailsMsg);
      }
      JPanel techSupportPanel = createTechSupportPanel(exp);

      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane
         .add(
            bundle.getString("ExceptionDialog.ErrorMessage.title"),
            userFriendlyPanel);
      if (detailsPanel != null)
      {
         tabbedPane.add(
            bundle.getString("ExceptionDialog.Details.title"), detailsPanel);
      }
      tabbedPane.add(
         bundle.getString("ExceptionDialog.TechSupport.title"),
         techSupportPanel);

      JPanel contentPane = new JPanel(new BorderLayout());
      // This uses whatever DEFAULT_SIZE holds at the time of the call, so setDefaultSize affects
      // only dialogs shown after it.
      contentPane.setPreferredSize(DEFAULT_SIZE);
      contentPane.add(tabbedPane, BorderLayout.CENTER);

      JOptionPane pane = new JOptionPane(contentPane, JOptionPane.ERROR_MESSAGE);
      JDialog dialog = pane.createDialog(parent, title);
      SwingUtils.centerWindow(dialog);
      dialog.setResizable(true);
      // The option pane's dialog is modal, so this call blocks until the user closes it. That is
      // why the dispose on the next line runs only after the dialog is gone.
      dialog.setVisible(true);
      dialog.dispose();
   }

   /**
    * Create a Panel that renders a detailed message.
    * 
    * @param detailsMsg
    *           Detailed message to display.
    * @return JPanel
    */
   private static JPanel createDetailsPanel(String detailsMsg)
   {
      // showDialog only calls this with a non-null message, so the default text is reached only by
      // other callers.
      if (detailsMsg == null)
      {
         detailsMsg =
            bundle.getString("ExceptionDialog.Details.defaultMessage");
      }
      return createErrorPanelHelper(detailsMsg, true);
   }

   /**
    * Create a panel that renders an exception and all of its nested Exceptions.
    * 
    * @param exp
    * @return JPanel
    */
   private static JPanel createTechSupportPanel(Throwable exp)
   {
      // Create StackTrace String
      StringWriter stackTrace = new StringWriter();
      // exp must not be null. A null exp throws NullPointerException before any dialog is built.
      exp.printStackTrace(new PrintWriter(stackTrace));
      String stackTraceText = stackTrace.toString();

      // Replace EOL with proper EOL when on Windows
      String os = System.getProperty("os.name");
      if (os != null && os.startsWith("Windows"))
      {
         // replaceAll treats the separator as a regular expression. On Windows "\r\n" holds no
         // regex metacharacters, so it is matched literally and each one becomes "\n".
         stackTraceText = stackTraceText.replaceAll(
            System.getProperty("line.separator"), "\n");
      }

      JPanel techPanel = createErrorPanelHelper(stackTraceText, false);
      return techPanel;
   }

   /**
    * Generic helper method for creating a scrollable error panel.
    * 
    * @param msgToDisplay
    * @param wrap
    *           Wrap text?
    * @return JPanel
    */
   private static JPanel createErrorPanelHelper(String msgToDisplay,
                                                boolean wrap)
   {
      JPanel errorPanel = new JPanel();
      errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.X_AXIS));

      // Disable pasting to the message field
      MenuedTextArea textArea = new MenuedTextArea(8, 40)
      {
         // The empty override makes paste do nothing, on top of the read-only setting.
         public void paste()
         {
         }
      };
      textArea.setEditable(false);
      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(wrap);
      textArea.setTabSize(2);
      textArea.setFont(UIManager.getFont("TextField.font"));
      textArea.append(msgToDisplay);
      errorPanel.add(new JScrollPane(textArea));

      return errorPanel;
   }

   /**
    * For development/debug purposes.
    */
   public static void main(String[] args)
   {
      try {
         UIManager.setLookAndFeel(
            UIManager.getSystemLookAndFeelClassName());
      }
      catch (Exception e) {}

      showDialog(null, "some title", "user friendly msg", "some details",
         new Exception());

      try {
         // This recurses from 0 until the iteration number passes 9, giving a stack trace with a
         // dozen nested frames to show in the dialog.
         CreateException.createDeepStackTrace(0);
      }
      catch(Exception e) {
         showDialog(null, "some title", "user friendly msg", null, e);
      }

      // This exit is needed because the Swing event thread would otherwise keep the JVM alive.
      System.exit (0);
   }

   /**
    * For development/debug purposes.
    */
   private static class CreateException
   {
      private static void createDeepStackTrace(int iteration) throws Exception
      {
         if (iteration > 9)
         {
            throw new Exception();
         }
         else
         {
            iteration ++;
            createDeepStackTrace(iteration);
         }
      }
   }
}
