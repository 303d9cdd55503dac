package net.talvomex.rssp.cas.server;

import java.util.LinkedList;
import java.util.Queue;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class CentralAlertingInfoProcessingService extends CentralAlertingThread
{
	public static long PROCESS_INTERVAL = 5;
	protected static int MAX_LIST_SIZE = 50000;
 
	private static CentralAlertingInfoProcessingService processor = null;

	/**
	 * This is a dummy object which serves as the lock for the
	 * caInfoList variable. So whenever the list is used
	 * the caller must grab the lock on this
	 * Object BEFORE using the value in caInfoList thus eliminating
	 * synchronization issues.
	 * ie
	 * synchronized(caInfoListLock){
	 *    caInfoList.size();
	 *    caInfo = caInfoList.remove();
	 * }
	 */
	private static Object caInfoListLock = new Object();
	
	/**
	 * Used to hold incoming CAInfo info. It must be saved in 
	 * memory since the main thread will put events in here
	 * while this thread will be dishing them out.
	 * Since concurrent threads are accessing this member 
	 * it should be locked.
	 *
	 * ALWAYS CHECK THE caInfoListLock before use.
	 * @see #caInfoListLock
	 */
	protected static Queue<CAInfo> caInfoList = null;
	
	
	/**
	 * Creates the processing thread and its empty info queue.
	 */
	private CentralAlertingInfoProcessingService() 
  {
		super(new String("Info Process thread"), PROCESS_INTERVAL);
		caInfoList = new LinkedList<CAInfo>();
	}

	private static CentralAlertingInfoProcessingService getInstance()
	{
		// Lazily creates the single instance on first use; the check is not synchronized, so the
		// first call should come from one thread.
		if(processor == null)
			processor = new CentralAlertingInfoProcessingService();
		return processor;
	}

	public static void startService() { getInstance().start(); }
	public static void stopService() {	getInstance().stop(); }

	
	protected void stop()
	{
		// Wakes any thread waiting on the queue lock before asking the superclass to shut down.
		synchronized(caInfoListLock) { 
			caInfoListLock.notifyAll(); 
		}
		super.shutdown();
	}

	public static void setMaxInfoListSize(int size) {
		MAX_LIST_SIZE = size;
	}
	
	public static int getMaxInfoListSize() {
		return MAX_LIST_SIZE;
	}
	
	
	public static void addCAInfo(CAInfo caInfo)
	{
		getInstance().add(caInfo);
	}
	
	private void add(CAInfo caInfo)
	{
		synchronized(caInfoListLock) { 
			// When the queue already holds MAX_LIST_SIZE entries the new CAInfo is dropped and
			// only logged at debug level; the caller is not told.
			if(caInfoList.size() >= MAX_LIST_SIZE) {
				LocalizedMessage msg = new LocalizedMessage("CAS.Info.CASCAInfoListTooLongDrop");
				logger.debug(msg);
				return;
			}
			caInfoList.add(caInfo); 
		}
	}

	
	public static int getCAInfoListSize()
	{
		int listSize = 0;
		synchronized(caInfoListLock) { listSize = caInfoList.size(); }
		return listSize;
	}	
	
	
	/**
	 * Called after each interval by the superclass thread.
	 * Takes the next queued CAInfo, if any, and generates its events.
	 */
	@Override
	protected void callbackOnInterval() 
	{
		// Once stopThread is set, queued entries are no longer drained; waiters are woken and the
		// callback returns.
		if(stopThread){ 
			synchronized(caInfoListLock) {
				caInfoListLock.notifyAll(); 
			}
			String msg = "This thread is signaled to stop.";
			logger.debug(msg);
			return;
		}

		CAInfo caInfo = null;
		// first from queue
		synchronized(caInfoListLock) {
      // Only one entry is removed per interval, so the drain rate is bounded by PROCESS_INTERVAL.
      if(!caInfoList.isEmpty())
        caInfo = caInfoList.remove();
		}
		
		// Events are generated outside the lock so that producers calling add are not blocked
		// while a CAInfo is processed.
		if(caInfo != null) {
			caInfo.generateCAEvents();
		}
	}

}
