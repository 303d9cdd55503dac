/*
 * Builds a Swing window that collects load-test settings, starts a TestAgent with them and shows
 * that agent's log. The input fields are read only when RUN is pressed: their text is trimmed,
 * parsed and packed into a getter-only TestParams, which AgentFactory turns into an agent along
 * with the shared log area and this frame. The agent field and the enabled state of RUN and STOP
 * are the state shared by the actions. RUN disables itself and enables STOP, and STOP, a failed
 * start or a call to agentStoped switches them back. Closing the window or pressing EXIT ends the
 * JVM.
 */
package net.talvomex.rssp.web.webtester;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.talvomex.gui.SwingUtils;

public class AgentSmith extends JFrame {
  private JTextField urlValue;
  /**
   * The Sessions and Threads combo boxes both list the strings "1" to "3", so RUN casts the
   * selection to String and parses it to a count from 1 to 3.
   */
  private JComboBox numberOfProcessesValue;
  private JComboBox numberOfThreadsValue;
  private JTextField durationValue;
  private JTextArea area;
  private JTextField userNameValue;
  private JPasswordField passwordValue;
  /**
   * Agent from the latest RUN that got past the factory call. It is null until then, which is why
   * STOP checks it before calling stop.
   */
  private TestAgent agent;
  private JCheckBox showServerResponse;
  private JButton runButton;
  private JButton stopButton;

  /**
   * The system look and feel is set before any component is built, so every widget created below
   * uses it. The exceptions declared here are the ones that call can throw. The frame has a fixed
   * 500 by 560 size and cannot be resized.
   */
  public AgentSmith() throws ClassNotFoundException, InstantiationException,
      IllegalAccessException, UnsupportedLookAndFeelException {
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(getTopPane(), BorderLayout.NORTH);
    contentPane.add(createOutputPanel(), BorderLayout.CENTER);
    contentPane.add(getLowerButtonPanel(), BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        System.out.println("AgentSmith exiting");
        System.exit(0);
      }
    });
    setSize(500, 560);
    setTitle("Agent Smith");
    setResizable(false);
  }

  /**
   * Puts the buttons back in the idle state, with RUN on and STOP off. It is public so that
   * holders of this frame, which is passed to the agent as its controller, can report that a run
   * ended. The RUN failure path uses it as well.
   */
  public void agentStoped() {
    runButton.setEnabled(true);
    stopButton.setEnabled(false);
  }

  /**
   * bottom panel, which includes the button to clear the log area.
   */
  private JPanel getLowerButtonPanel() {
    JPanel panel = new JPanel();
    JButton clearButton = new JButton(new AbstractAction("CLEAR LOG") {
      public void actionPerformed(ActionEvent e) {
        // This only empties the visible text. The agent was given the same area and can keep
        // appending to it.
        area.setText("");
      }
    });
    panel.add(clearButton);

    JButton exitButton = new JButton(new AbstractAction("EXIT") {
      public void actionPerformed(ActionEvent e) {
        System.out.println("exiting...");
        System.exit(0);
      }
    });

    panel.add(exitButton);
    return panel;
  }

  /**
   * create the Operation panel, which contains the run and stop buttons.
   */
  private JPanel getOperationPane() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    runButton = new JButton(new AbstractAction("RUN") {
      public void actionPerformed(ActionEvent evt) {
        // setting the run and stop button.
        runButton.setEnabled(false);
        stopButton.setEnabled(true);

        try {
          // Parsing the parameters.
          String baseurl = urlValue.getText().trim();
          int sessions = Integer.parseInt(
              ((String) numberOfProcessesValue.getSelectedItem()).trim());
          int threads = Integer.parseInt(
              ((String) numberOfThreadsValue.getSelectedItem()).trim());
          String user = userNameValue.getText().trim();
          char[] passwdArray = passwordValue.getPassword();
          // The password goes from a char array into a String and is trimmed like the other
          // fields, so leading and trailing spaces in it are removed.
          String passwd = new String(passwdArray).trim();
          // The default duration text is "30  ", which trims to "30", giving 30 minutes.
          // Non-numeric text throws NumberFormatException and ends in the catch below.
          int duration = new Integer(durationValue.getText().trim());
          boolean showRsp = showServerResponse.isSelected();

          //constructing the test parameters.
          TestParams params = new TestParams(user, passwd, baseurl, sessions,
              threads, duration, showRsp);

          // retrieving the testing agent according to the input parameters.
          agent = AgentFactory.getSPAgent(params, area, AgentSmith.this);

          // RUN's action runs on the Swing event dispatch thread, so the frame does not respond to
          // other input until run returns.
          agent.run();
        } catch (Throwable t) {
          // Catching Throwable covers parse errors, errors from the factory and errors from run.
          // The message is appended to the log without a trailing newline.
          t.printStackTrace();
          area.append("oops, program encountered problem. Message = " +
              t.getMessage());
          // When parsing fails before the factory call, agent still holds the previous run's agent
          // (if any), and that agent is the one stopped here.
          if (agent != null) {
            agent.stop();
          }
          agentStoped();
        }
      }
    });
    panel.add(Box.createVerticalStrut(10));
    panel.add(runButton);
    panel.add(Box.createVerticalStrut(5));

    stopButton = new JButton(new AbstractAction("STOP") {
      public void actionPerformed(ActionEvent evt) {
        // STOP resets the buttons even when no agent exists, then stops only the agent created by
        // the most recent RUN.
        runButton.setEnabled(true);
        stopButton.setEnabled(false);
        if (agent == null) {
          return;
        }
        agent.stop();
        area.append("------------------\n --agent stopped.\n");
      }
    });

    stopButton.setEnabled(false);

    // RUN copies STOP's preferred, minimum and maximum sizes, so BoxLayout gives both buttons the
    // same width in the vertical column.
    runButton.setPreferredSize(stopButton.getPreferredSize());
    runButton.setMinimumSize(stopButton.getMinimumSize());
    runButton.setMaximumSize(stopButton.getMaximumSize());

    panel.add(stopButton);

    JPanel opPane = new JPanel(new BorderLayout());
    opPane.add(panel, BorderLayout.CENTER);

    return opPane;
  }

  /**
   * Input form in the center with the RUN/STOP column on its east side. getOperationPane is what
   * creates runButton and stopButton.
   */
  private JPanel getTopPane() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    panel.add(createInputPanel(), BorderLayout.CENTER);
    panel.add(getOperationPane(), BorderLayout.EAST);

    return panel;
  }

  /**
   * Create the output area, which display the test case log
   */
  private JPanel createOutputPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createTitledBorder("LOGS"));
    // The log is 20 rows by 50 columns, and line wrapping is on at word boundaries, so long log
    // lines wrap instead of widening the view. It is read-only but focusable, so text can still be
    // selected.
    area = new JTextArea(20, 50);
    area.setEditable(false);
    area.setWrapStyleWord(true);
    area.setFocusable(true);
    area.setLineWrap(true);

    panel.add(new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

    return panel;
  }

  /**
   * Creates the input widgets and their labels and places them with
   * SwingUtils.addUsingConstraints. Struts act as vertical spacers between the groups of fields.
   * One item array backs both combo boxes.
   */
  private JPanel createInputPanel() {
    Insets insets = new Insets(2, 2, 2, 2);
    JPanel panel = new JPanel(new GridBagLayout());

    JLabel urlLabel = new JLabel("Base URL");
    // A trailing slash typed here is removed by TestParams, so this default reaches the agent
    // without its final '/'.
    urlValue = new JTextField("https://testhost.example/siteprotector/", 23);

    JLabel numberOfProcesses = new JLabel("Sessions");
    Object[] item = new Object[] {"1", "2", "3"};
    numberOfProcessesValue = new JComboBox(item);

    JLabel numberOfThreads = new JLabel("Threads/Per Sesssion");
    numberOfThreadsValue = new JComboBox(item);

    JLabel duration = new JLabel("Duration (Minutes)");
    durationValue = new JTextField("30  ");

    JLabel userName = new JLabel("User Name");
    // The padded default trims to "test" when RUN reads it.
    userNameValue = new JTextField(" test       ");

    JLabel password = new JLabel("Password");
    passwordValue = new JPasswordField();
    passwordValue.setColumns(10);

    showServerResponse = new JCheckBox("Show Response");

    SwingUtils.addUsingConstraints(Box.createVerticalStrut(10), panel, 0, 0, 1,
                                   1, 0, 0, GridBagConstraints.EAST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(urlLabel, panel, 0, 1, 1, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);
    SwingUtils.addUsingConstraints(urlValue, panel, 1, 1, 7, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(Box.createVerticalStrut(5), panel, 0, 2, 1,
                                   1, 0, 0, GridBagConstraints.EAST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(numberOfProcesses, panel, 0, 3, 2, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);
    SwingUtils.addUsingConstraints(numberOfProcessesValue, panel, 2, 3, 1, 1, 0,
                                   0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(numberOfThreads, panel, 3, 3, 2, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);
    SwingUtils.addUsingConstraints(numberOfThreadsValue, panel, 5, 3, 1, 1, 0,
                                   0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(duration, panel, 6, 3, 1, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);
    SwingUtils.addUsingConstraints(durationValue, panel, 7, 3, 1, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(Box.createVerticalStrut(5), panel, 0, 4, 1,
                                   1, 0, 0, GridBagConstraints.EAST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(userName, panel, 0, 5, 1, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);
    SwingUtils.addUsingConstraints(userNameValue, panel, 1, 5, 2, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(password, panel, 3, 5, 1, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);
    SwingUtils.addUsingConstraints(passwordValue, panel, 4, 5, 2, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    SwingUtils.addUsingConstraints(showServerResponse, panel, 6, 5, 2, 1, 0, 0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, 0, 0, insets);

    return panel;
  }

  /**
   * The frame is created and shown from the main thread. After that, all work is driven by the
   * button actions.
   */
  public static void main(String[] args) throws Exception {
    AgentSmith as = new AgentSmith();
    as.setVisible(true);
  }

  /**
   * encapsulate the test parameters that AgentSmith wants to pass on to the
   * TestAgent object
   */
  public static class TestParams {
    private String passwd;
    private String baseurl;
    /**
     * Receives the Sessions selection from the form.
     */
    private int processes;
    private int durationMin;
    private String userName;
    private int threads;
    private boolean showRsp;

    public boolean isShowRsp() {
      return showRsp;
    }

    public String getPasswd() {
      return passwd;
    }

    public int getThreads() {
      return threads;
    }

    public String getBaseurl() {
      return baseurl;
    }

    public int getProcesses() {
      return processes;
    }

    public int getDurationMin() {
      return durationMin;
    }

    public String getUserName() {
      return userName;
    }

    public TestParams(String userName, String passwd, String baseURL,
                      int processes, int threads, int durationMinutes,
                      boolean showServerRsp) {
      super();
      this.userName = userName;
      this.passwd = passwd;
      this.processes = processes;
      this.threads = threads;
      this.durationMin = durationMinutes;
      // The field is first set to the raw URL, so a URL without a trailing slash is kept
      // unchanged.
      baseurl = baseURL;
      // drop a trailing slash
      int index = baseURL.lastIndexOf('/');
      if (index == baseURL.length() - 1) {
        baseurl = baseURL.substring(0, index);
      }
      this.showRsp = showServerRsp;
    }
  }

  public static class SSLHelper {
    /**
     * issue :  when the server has different certificate information ( e.g.
     * Host name ), You will get some java.security.cert.CertificateException.<br>
     * This method is used to bypass the problem. .<br>
     *
     */

    public void  enableSSL(){
      try {
        X509TrustManager fakeMgr = new CertificateIgnorer();
        HostnameVerifier fakeVerfier = new CertificateIgnorer();

        KeyManager[] km = null;
        TrustManager[] tma = new TrustManager[] {fakeMgr};
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(km, tma, new SecureRandom());
        SSLSocketFactory sf1 = sc.getSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(sf1);
        HttpsURLConnection.setDefaultHostnameVerifier(fakeVerfier);
      } catch (Exception e) {
        System.out.println("caught exception while setup ssl: SSLHelper.enableSSL()");
        e.printStackTrace();
      }
    }

     private class CertificateIgnorer
        implements X509TrustManager, HostnameVerifier {

      public CertificateIgnorer() {
        System.out.println(
            " Allowing Possibly Insecure connections - CertificateIgnorer ");
      }

      public void checkClientTrusted(X509Certificate[] x509Certificates,
                                     String s) throws CertificateException {
        System.out.println(
            "CertificateIgnorer.checkClientTrusted");
      }

      public void checkServerTrusted(X509Certificate[] x509Certificates,
                                     String s) throws CertificateException {
        System.out.println(
            "CertificateIgnorer.checkServerTrusted");
      }

      public X509Certificate[] getAcceptedIssuers() {
        System.out.println("CertificateIgnorer.getAcceptedIssuers");
        return null;
      }

      public boolean verify(String urlHostname, String certHostname) {
        System.out.println("CertificateIgnorer.verify");
        return true;
      }

      public boolean verify(String s, SSLSession sslSession) {
        return true;
      }
    }
  }
}
