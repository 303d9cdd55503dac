/*
 * Runs a single worker thread that drains a bounded, process-wide queue of CAInfo objects.
 * addCAInfo appends at the tail and wakes the worker; each callbackOnInterval blocks until an item
 * exists, removes the oldest and calls generateCAEvents on it. Both sides synchronize on
 * s_caInfoListMutex, and stopThread notifies it so a waiting worker can see m_isToStopThread.
 * startThread initializes CASProcessor before the loop starts.
 */
package net.talvomex.rssp.cas;

import java.util.LinkedList;

import javax.servlet.ServletException;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class CAInfoProcessThread extends CASThread {
    public static long _CA_INFO_PROCESS_INTERVAL = 5;

    protected static int MAX_CAINFO_LIST_SIZE = 50000;

    private static CAInfoProcessThread s_instance;

    protected static LinkedList s_caInfoList = new LinkedList();

    protected static Object s_caInfoListMutex = new Object();

    protected CAInfoProcessThread () throws ServletException {
        super(new String("Info Process thread"), _CA_INFO_PROCESS_INTERVAL);
    }

    public static CAInfoProcessThread getInstance() throws ServletException {
        if (s_instance == null) {
            s_instance = new CAInfoProcessThread();
        }

        return s_instance;
    }

    @Override
    public void startThread() throws ServletException {
        CASProcessor.getInstance().init();
        super.startThread();
    }

    @Override
    public void stopThread () {
        synchronized(s_caInfoListMutex) {
            s_caInfoListMutex.notifyAll();
        }

        super.stopThread();
    }

    /**
     * Applies only to later addCAInfo calls; items already queued stay even if they exceed the new
     * limit.
     */
    public static void setMaxInfoListSize(int size) {
        MAX_CAINFO_LIST_SIZE = size;
    }

    public static int getMaxInfoListSize() {
        return MAX_CAINFO_LIST_SIZE;
    }

    /**
     * When the queue holds MAX_CAINFO_LIST_SIZE items (50000 by default), the new info is dropped
     * with only a debug message.
     */
    public void addCAInfo(CAInfo caInfo) {
        synchronized(s_caInfoListMutex) {
            // Check entire list size here.
            if (s_caInfoList.size() >= MAX_CAINFO_LIST_SIZE) {
                LocalizedMessage msg = new LocalizedMessage("CAS.Info.CASCAInfoListTooLongDrop");
                trace.debug(msg);
            } else {
                s_caInfoList.addLast(caInfo);
                s_caInfoListMutex.notifyAll();
            }
        }
    }

    public static int getCAInfoListSize() {
        int listSize = 0;

        synchronized(s_caInfoListMutex) {
            listSize = s_caInfoList.size();
        }

        return listSize;
    }
     
    @Override
    protected void callbackOnInterval() {
        CAInfo caInfo = null;

        // Pull out CA Info from internal linked list
        synchronized(s_caInfoListMutex) {
            // Wait until something gets into the list
            while(s_caInfoList.size() <= 0 && !m_isToStopThread) {
                try {
                    s_caInfoListMutex.wait();
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and returns without taking an item.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // After a stop request, the queue is left as it is and nothing is taken.
            if (!m_isToStopThread) {
                // There is something waiting for us.
                caInfo = (CAInfo) s_caInfoList.removeFirst();
            }
        }

        // Parsing runs outside the lock so producers are not blocked. A MalformedCAInfo abandons
        // the rest of that info, but events that matured earlier in it have already been
        // dispatched.
        if (caInfo != null) {
            try {
		 	caInfo.generateCAEvents();
            } catch (MalformedCAInfo e) {
                // Malformed info is dropped.
            }
        }
    }
}
