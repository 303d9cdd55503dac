package net.talvomex.rssp.console.help;

import EDU.oswego.cs.dl.util.concurrent.CountDown;

import java.util.Collection;
import java.util.Iterator;

/**
 * class URLSelector Main class for finding the URL to use by querying each
 * one and seeing which one returns HTTP response code 200 or 401. Does this in
 * a new thread for each URL.
 */
public class URLSelector {
  /**
   * The value can be written only once, so a second call on the same instance returns the first
   * result.
   */
  WriteOnceWaitableRef selectedUrl = new WriteOnceWaitableRef();

  /**
   * Returns the first URL to respond.
   * 
   * @param urls
   *          - Collection of URLs
   * @return get the first URL to respond
   */
  public String getFirstRespondingURL(Collection urls) {
    // With no checkers, nothing would ever set a value and the wait would never end.
    if (urls.size() == 0) {
      throw new IllegalArgumentException();
    }
    startUrlCheckers(urls);
    return getSelectedUrl();
  }

  private String getSelectedUrl() {
    // The interrupt flag is cleared so the wait can finish, and it is restored before returning.
    boolean wasInterrupted = Thread.interrupted(); // clears interrupted bit, signalling now
                                      // here to complete the 'request'.
    while (true) {
      try {
        selectedUrl.waitOnAValue();
        break;
      } catch (InterruptedException ex) {
        // ignoring InterruptedException by setting the interrupted flag
        // so we can complete our request as soon as possible
        wasInterrupted = true;
      }
    }
    if (wasInterrupted) {
      Thread.currentThread().interrupt();
    }
    return (String) selectedUrl.get();
  }

  private void startUrlCheckers(Collection urls) {
    // The count equals the number of URLs, so the last checker to finish knows it is last. Every
    // element must be a String.
    CountDown countDown = new CountDown(urls.size());
    Iterator iterator = urls.iterator();
    while (iterator.hasNext()) {
      String urlString = (String) iterator.next();
      new Thread(new URLChecker(countDown, urlString, selectedUrl),
          getClass().getName()).start();
    }
  }
}
