package net.talvomex.rssp.console.help;

import EDU.oswego.cs.dl.util.concurrent.WaitableRef;

import org.apache.log4j.Logger;

/**
 * class WriteOnceWaitableRef A class that can only be written to once. After
 * that, you must create a new instance. Threads can call
 * WriteOnceWaitableRef.waitOnAValue() to wait on the value. After value is
 * written, everyone gets notified.
 */
class WriteOnceWaitableRef {
  private static Logger log = Logger.getLogger(WriteOnceWaitableRef.class);
  WaitableRef ref = new WaitableRef(null);

  public Object get() {
    return ref.get();
  }

  public void waitOnAValue() throws InterruptedException {
    // Blocks until a value has been set.
    ref.whenNotNull(null);
  }

  public void setOnce(Object newValue) {
    // The commit succeeds only while the value is still null, so the first writer wins. newValue
    // must be non-null, because it is printed when info logging is on.
    boolean committed = ref.commit(null, newValue);
    if (log.isInfoEnabled()) {
      log.info("Committed: " + committed + " " + newValue.toString());
    }
  }
}
