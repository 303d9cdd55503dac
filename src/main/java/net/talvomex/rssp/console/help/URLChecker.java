/*
 * Probes one URL on its own thread and records it in a write-once holder shared with the other
 * checkers when the server answers. A 200 or 401 response, or a failed SSL handshake, counts as an
 * answer; the first value committed to the holder wins. Every checker releases a shared countdown
 * when it finishes. If the last one to finish sees no value yet, it stores the empty string so
 * threads waiting on the holder wake up.
 */
package net.talvomex.rssp.console.help;

import EDU.oswego.cs.dl.util.concurrent.CountDown;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

import org.apache.log4j.Logger;

/**
 * class URLChecker Responsible for checking if this URL is responding.
 */
class URLChecker implements Runnable {
  private static Logger log = Logger.getLogger(URLChecker.class);
  /**
   * Ten seconds, applied separately to connecting and to reading the response.
   */
  private static final int TIMEOUT_MILLIS = 10000;
  private final CountDown countDown;
  private String urlStr;
  private final WriteOnceWaitableRef selectedUrl;

  URLChecker(CountDown aCountDown, String aUrl,
      WriteOnceWaitableRef selectedUrlHolder) {
    countDown = aCountDown;
    urlStr = aUrl;
    selectedUrl = selectedUrlHolder;
  }

  public void run() {
    try {
      if (urlStr == null) {
        log.error("URL was null.  Configuration error.");
        return;
      }
      if (log.isInfoEnabled()) {
        log.info("Trying: " + urlStr);
      }
      URL url = new URL(urlStr);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(TIMEOUT_MILLIS);
      conn.setReadTimeout(TIMEOUT_MILLIS);
      conn.connect();
      int response = conn.getResponseCode();
      // A 401 still shows the server is up, even though it wants credentials.
      if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_UNAUTHORIZED) {
        if (log.isInfoEnabled()) {
          log.info("This URL is good: " + urlStr);
        }
        // The commit only succeeds while the holder is empty, so later good URLs are logged but
        // ignored.
        selectedUrl.setOnce(urlStr);
      } else {
        if (log.isInfoEnabled()) {
          log.info("This URL " + urlStr
              + " is not good because http response code = "
              + conn.getResponseCode());
        }
      }
    } catch (SSLHandshakeException she) {
      // A failed certificate check still means the server answered.
      selectedUrl.setOnce(urlStr);    
      log.info(she.getMessage());
      return;
    } catch (MalformedURLException e) {
      log.error(
          "There is a configuration problem.  Check the config file.", e);
      return;
    } catch (IOException e) {
      log.info(urlStr + " failed because " + e.getMessage(), e);
      return;
    } finally {
      // Runs on every exit path, including the null-URL return and each catch. With three URLs the
      // count goes 3, 2, 1, 0, and only the checker that reaches 0 can find that all are done.
      signalThreadDone();
      if (allThreadsAreDone() && noneOfThemWorked()) {
        // Set the selected URL to be the empty string so
        // we know we did try, but this case doesn't work.
        if (log.isInfoEnabled()) {
          log.info("All threads are done and none of the them worked.  Selecting empty string. ");
        }
        // The empty string is non-null, so it releases waiters.
        selectedUrl.setOnce("");
      }
    }
  }

  private boolean noneOfThemWorked() {
    return selectedUrl.get() == null;
  }

  private boolean allThreadsAreDone() {
    return countDown.currentCount() <= 0;
  }

  private void signalThreadDone() {
    countDown.release();
  }
}
