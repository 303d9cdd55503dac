package net.talvomex.rssp.server.updater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.talvomex.rssp.entity.UpdateMessage;
import net.talvomex.rssp.entity.UpdateStatusMessage;
import net.talvomex.rssp.entity.exceptions.UpdateProcessingException;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
* Class which implements a in-memory queue of UpdateMessage objects being sent from the server component.
*/
public class UpdateMessageQueue 
{
    /**
    * Default value for message queue duration, 300,000 ms (5 minutes).
    */
    public static final long DEFAULT_EXPIRATION_WINDOW = 300000;

    /**
    * Value for when update message counter should roll.
    */
    public static final int ROLL_POINT = -1;


    //Variables
    protected int queueCounter = 0;
    /**
     * Messages are appended in arrival order. Since each gets its timestamp on add, the list is
     * also ordered oldest to newest, and the expiry scan relies on that.
     */
    protected LinkedList messageQueue = new LinkedList();

    /**
     * One shared instance is created lazily by getInstance().
     */
    protected static UpdateMessageQueue theQueue = null;
    /**
     * This static value applies to the single instance and is read on every access for
     * maintenance.
     */
    protected static long expirationWindow = DEFAULT_EXPIRATION_WINDOW;

    //Logging
    private Logger logCategory = null;


    /**
    * Constructor for internal creation.
    */
    protected UpdateMessageQueue() {
        logCategory = Logger.getLogger(getClass().getName());
    }


    /**
    * Gets the an instance of the UpdateMessageQueue.
    *
    * @return Instance of UpdateMessageQueue.
    */
    public static synchronized UpdateMessageQueue getInstance() {
        if(theQueue == null) {
            theQueue = new UpdateMessageQueue();
        }
        return theQueue;
    }


    /**
    * Configures the window of UpdateMessages held in the message queue.
    *
    * @param window Duration of messages to hold in the queue in milliseconds.
    */
    public static void setExpirationWindow(long window) {
        expirationWindow = window;
    }


    /**
    * Gets the window of UpdateMessages held in the message queue.
    *
    * @return Duration of messages held in the queue in milliseconds.
    */
    public static long getExpirationWindow() {
        return expirationWindow;
    }


    /**
    * Adds a UpdateMessage to the message queue.
    *
    * @param message UpdateMessage to be added.
    */
    public synchronized void addMessage(UpdateMessage message) {
        //Do maintenance
        performQueueMaintenance();

        // Expiry runs even for a null message, which is then ignored and takes no id.
        if(message == null) return;

        //Do counter maintenance
        if(queueCounter == ROLL_POINT) {
            // The counter starts at 0, so the first message gets id 1. After Integer.MAX_VALUE the
            // increment wraps to negative values. When it reaches ROLL_POINT (-1), the next id is
            // 0 instead.
            queueCounter = 0;
        } else {
            queueCounter++;
        }

        //Set counter and timestamp
        message.setMessageId(queueCounter);
        // The timestamp is taken at enqueue time, which keeps the list in time order for expiry.
        message.setTimeStamp();

        //Add message to queue
        messageQueue.add(message);
    }


    /**
    * Gets the defined number of last messages from the queue.
    *
    * @param count Number of messages to return.
    * @return List of UpdateMessage objects.
    * @exception UpdateProcessingException if message parameter count is < 1. 
    */
    public synchronized List getLastMessages(int count) 
        throws UpdateProcessingException
    {
        //Do maintenance
        performQueueMaintenance();

        //Input check
        if(count < 1) {
            Object[] args = new Object[] {new Integer(count)};
            LocalizedMessage msg = new LocalizedMessage("UpdateMessageQueue.InvalidInputReturnNumber", args);
            throw new UpdateProcessingException(msg);
        }

        //Message queue is empty?
        int max = messageQueue.size();
        // An empty queue gives an empty list rather than an error, even when count is valid.
        if(max < 1) return new ArrayList();

        //Handle requesting more than exist
        if(count > max) {
            count = max;
        }

        //Get messages
        ArrayList arr = new ArrayList(count);
        // This takes the newest count messages in oldest-to-newest order. For example, with 5
        // queued and count 2, it copies indexes 3 and 4. The copy keeps later queue changes from
        // affecting the caller.
        arr.addAll(messageQueue.subList(max-count, max));

        return arr;
    }


    /**
    * Gets all messages from the queue starting at the specified message Id.
    *
    * @param id Message Id to start.
    * @return List of UpdateMessage objects.
    */
    public synchronized List getMessagesFromId(int id) {
        //Do maintenance
        performQueueMaintenance();

        // Expired messages are removed first, so an old id may no longer be present.
        int max = messageQueue.size();

        //Check for special values
        if((max < 1) || (id == (queueCounter+1))) return new ArrayList();

        //Search for submitted message id
        int idx = 0;
        // The loop finds the position of the message with the given id, and that message is
        // included in the result.
        boolean found = false;
        Iterator it = messageQueue.listIterator();
        while(it.hasNext()) {
            UpdateMessage msg = (UpdateMessage)it.next();
            if(msg.getMessageId() == id) {
                found = true;
                break;
            }
            idx++;
        }

        //Check for no starting point, return all elements
        if(!found) return new ArrayList(messageQueue);

        //Get messages from message queue starting with index at position idx
        ArrayList arr = null;
        // A copy is returned so the caller never holds a live view of the queue.
        arr = new ArrayList(max - idx);
        arr.addAll(messageQueue.subList(idx, max));

        return arr;
    }


    /**
    * Causes expiration of messages in the queue based on the configured window.
    *
    * @return Count of messages that were removed.
    * @exception UpdateProcessingException if the configured window is invalid.
    */
    public synchronized int expireMessages() 
        throws UpdateProcessingException
    {
        // This uses the shared static window, the same one that maintenance applies.
        return expireMessages(expirationWindow);
    }


    /**
    * Causes expiration of messages in the queue based on time reference.
    *
    * @param window Time window for expiration of messages in milliseconds. A value of 0 
    * causes the queue to be cleared.
    * @return Count of messages that were removed.
    * @exception UpdateProcessingException if message parameter window is < 0 or too big.
    */
    public synchronized int expireMessages(long window) 
        throws UpdateProcessingException
    {
        //Validate
        if(window < 0) {
            Object[] args = new Object[] {new Long(window)};
            LocalizedMessage msg = new LocalizedMessage("UpdateMessageQueue.InvalidInputExpireWindow", args);
            throw new UpdateProcessingException(msg);
        }

        int count = 0;

        //Check for empty queue
        if(messageQueue.isEmpty()) return 0;

        //Check for 0 which causes message queue to clear
        if(window == 0) {
            // A window of 0 empties the queue and reports how many messages were removed.
            count = messageQueue.size();
            messageQueue.clear();
            return count;
        }

        //Get current time and subtract expiration window
        long refTime = System.currentTimeMillis();
        // For example, a window of 300,000 ms at time T expires every message stamped at or before
        // T-300,000.
        refTime -= window;
        // A window larger than the current epoch time cannot give a valid reference time, so it is
        // rejected.
        if(refTime < 0) {
            Object[] args = new Object[] {new Long(window)};
            LocalizedMessage msg = new LocalizedMessage("UpdateMessageQueue.InvalidInputExpireWindowToBig", args);
            throw new UpdateProcessingException(msg);
        }

        //Check first message, nothing to expire if it is still within the expiration window
        if(((UpdateMessage)messageQueue.get(0)).getTimeStamp() > refTime) return 0;

        //Let's remove the expired messages
        long msgTime = 0;
        // The scan stops at the first message that is still inside the window. This is correct
        // only because the queue is ordered by time.
        Iterator it = messageQueue.listIterator();
        while(it.hasNext()) {
            msgTime = ((UpdateMessage)it.next()).getTimeStamp();
            //Are we within the time window in this message?
            if(msgTime > refTime) {
                break;
            }
            //Remove message from collection
            it.remove();
            //Increment counter
            count++;
        }
        return count;
    }


    /**
    * Gets the current active counter value for update messages.
    *
    * @return Counter value.
    */
    public synchronized int getQueueCounter() {
        return queueCounter;
    }


    /**
    * Method which performs the required maintenance to the queue whenever the queue is accessed.
    */
    protected void performQueueMaintenance() {
        //Do expiration
        try {
            // This runs on every queue access, so expiry needs no separate timer.
            int count = expireMessages(expirationWindow);
            if(logCategory.isInfoEnabled()) {
                if(count > 0) {
                    Object[] args = new Object[] {
                            new Integer(count), 
                            new Integer(messageQueue.size())};
                    logCategory.info(new LocalizedMessage("UpdateMessageQueue.ExpiredMessages", args));
                }
            }
        } catch(UpdateProcessingException upe) {
            logCategory.error(upe.toString());
            if(logCategory.isDebugEnabled()) {
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), upe);
            }
            //Insert into queue for notification
            UpdateStatusMessage uem = new UpdateStatusMessage(upe);
            // An expiry failure is queued as a status message so clients polling the queue see it.
            addMessage(uem);
        }
    }


}
