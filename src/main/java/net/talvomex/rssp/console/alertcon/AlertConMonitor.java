package net.talvomex.rssp.console.alertcon;

import com.ibm.iss.webserviceclients.alertcon.AlertCon;

import net.talvomex.rssp.console.AppController;
import net.talvomex.rssp.ods.ODSWebServiceClient;
import net.talvomex.util.StringUtil;

/**
 * Periodically polls the AlertCon server and passes the result to the
 * application controller.
 */

public class AlertConMonitor extends AlertConThread
{
  /* Class instance */
  private static AlertConMonitor s_instance;

  /* Class attributes */

  private static boolean shouldThreadStop = false;
  private static AppController appController;

  /**
   * Milliseconds in one minute; the configured interval is in minutes.
   */
  static private final long MINUTE = 1000 * 60;
  /**
   * Lower bound in minutes on the poll interval; MININTERVAL_STR must hold the same value, since
   * it is written back to the configuration.
   */
  static private final long MININTERVAL = 15;
  static private final String MININTERVAL_STR = "15";

  /* Constructors */

  /**
   * Initializes a class instance. Use the static factory
   * {@link #getInstance(AppController)} instead.
   */
  public AlertConMonitor(AppController ac, long pollInterval) {
    super(new String("AlertCon Monitor thread"), pollInterval);

    // Static field, so the most recently constructed instance's controller is used by all
    // callbacks.
    appController = ac;

    String alertConUrl = ac.getConfig("/iss/console/base/alertcon/url/@value");
    // A missing URL is filled with the default and persisted, so later reads see it.
    if (StringUtil.isNullOrEmpty(alertConUrl)) {
      alertConUrl = "https://services.vendor.example/services/AlertCon";
      ac.setConfig("/iss/console/base/alertcon/url/@value", alertConUrl);
    }

    // Both URLs are fixed here; only the AlertCon URL comes from the configuration.
    ODSWebServiceClient.createInstance("https://services.vendor.example/services/SiteProtector", alertConUrl, 60);

  }

  /* Class methods */

  /**
   * Returns a class instance.
   */
  public static AlertConMonitor getInstance(AppController ac) {
    // Not synchronized; concurrent first calls could create two instances.
    if (s_instance == null) {

      String strPollInterval = ac.getConfig("/iss/console/base/alertcon/interval/@value", MININTERVAL_STR);
      long pollInterval = 0;
      // A non-numeric configured value throws NumberFormatException out of this method.
      pollInterval = Long.parseLong(strPollInterval);

      // Example: a configured "5" becomes 15 minutes, and the stored value is rewritten to "15".
      if (pollInterval < MININTERVAL) {
        pollInterval = MININTERVAL;
        ac.setConfig("/iss/console/base/alertcon/interval/@value", MININTERVAL_STR);
      }

      s_instance = new AlertConMonitor(ac, pollInterval * MINUTE);

    }

    return s_instance;
  }

  /* Operations */

  @Override
  public void startThread() {
    super.startThread();
  }

  @Override
  public void stopThread() {
    // Static flag, never reset, so after one stop every later callback on any instance returns at
    // once.
    AlertConMonitor.shouldThreadStop = true;
    super.stopThread();
  }

  @Override
  protected void callbackOnInterval() {
    AlertCon alertCon = null;

    if (true == AlertConMonitor.shouldThreadStop) {
      trace.debug("This thread is requested to stop (callbackOnInterval).");
      return;
    }

    // Checks whether AlertCon display is enabled or disabled.

    Boolean shouldRun = Boolean.parseBoolean(appController.getConfig("/iss/console/base/alertcon/active/@value",
        "true"));

    // When AlertCon display is disabled, tabs are still sent null so they clear any earlier value.
    if (false == shouldRun) {
      appController.updateAlertCon(null);
      return;
    }

    try {

      alertCon = ODSWebServiceClient.getInstance().getAlertCon();

    } catch (Throwable t) {
      trace.error(
          "Failure in communication with AlertCon server. No AlertCon information will be displayed.",
          t);
    }

    if (null != alertCon) {

      /*
       * Send the current AlertCon data object to all tabs. It is up to the tab to
       * decide what to do with.
       */

      appController.updateAlertCon(alertCon);

    } else {

      trace.error("AlertCon information received from the AlertCon-Server is null. No AlertCon information will be displayed.");
      appController.updateAlertCon(null);

    }

  }

}
