package net.talvomex.rssp.ticketing.service;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * Runs processResponseQueue repeatedly on one named thread until it is stopped or replaced by a
 * newer thread.
 */
public abstract class TicketingResponseThread implements Runnable {

    /**The thread name  *  */
    protected String m_threadName;  

    /**The thread */
    protected Thread m_processorThread; 

    /** boolean value for stoping thread   */
    protected volatile boolean m_isToStopThread; 
    
    /** the default Logger   */
    protected transient Logger trace = null;
    
    protected  TicketingResponseThread(String threadName){
        m_threadName=threadName;
        m_processorThread=null;
        m_isToStopThread=false;  
        trace = Logger.getLogger("net.talvomex.rssp.ticketing");

    }
    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        Thread currentThread=Thread.currentThread();
        // The loop ends when the stop flag is set or when startThread has installed a different
        // thread, so an old thread exits on its own.
        while((m_processorThread==currentThread)&&!m_isToStopThread){
            try{
                processResponseQueue();
            }catch(Exception e){
                Object args [] = {m_threadName};
                LocalizedMessage msg = new LocalizedMessage("Ticketing.ThreadRunningException",args);
                trace.error (msg, e);
            }
        }//end while  
    }
    
    
    
    /**Start processing the queue of responses in a new thread,
     * first stopping any processor thread that is still running.
     */
    public void startThread(){
        // While a stop is pending, startThread does nothing.
        if(!m_isToStopThread){
            //to make sure only one queue processor is running 
            if(m_processorThread != null && m_processorThread.isAlive()){
                try{
                    // The flag is set before the join so the running loop can see it and exit;
                    // otherwise join would wait forever.
                    m_isToStopThread = true;
                    // This join has no timeout and blocks until the old thread returns from
                    // processResponseQueue.
                    m_processorThread.join();
                }catch(Exception e){
                    Object args [] = {m_threadName};
                    LocalizedMessage msg = new LocalizedMessage("Ticketing.StartThreadException",args);
                    trace.error (msg, e);
                }
                // should never happen...
                if(m_processorThread.isAlive()){
                    this.stopThread();
                }    
            }//end if queue processor is alive
            // Cleared before the new thread starts so its loop condition is true on entry.
            m_isToStopThread = false;
            m_processorThread = new Thread(this, m_threadName);
            m_processorThread.start();
            if (m_processorThread.isAlive()){
                Object args [] = {m_threadName};
                LocalizedMessage msg = new LocalizedMessage("Ticketing.Debug.ThreadIsStarted",args);
                trace.debug(msg);
            }
        }
    }

    /**
     * Stop thread.
     */
    public void stopThread(){
        m_isToStopThread = true;
        // Never joins on itself, since a thread that joins itself would wait forever.
        if(m_processorThread!=null &&  m_processorThread.isAlive() &&  m_processorThread != Thread.currentThread())
        {                
            try {
                Object args [] = {m_threadName};
                LocalizedMessage msg = new LocalizedMessage("Ticketing.Debug.WaitingThreadToStop",args);
                trace.debug(msg);
                // Waits at most 3 seconds; the reference is cleared even if the thread is still
                // running.
                m_processorThread.join(3000);
                // Setting the reference to null also ends an old loop still running, because it no
                // longer matches its own thread.
                m_processorThread=null;
            } catch (java.lang.InterruptedException e) {
                trace.error(e);
            }
        }//end thread is alive                    
    }
    


    /**
     * @return true if alive
     */
    protected boolean isAlive(){
        if(null==m_processorThread) return false;
        return m_processorThread!=null && m_processorThread.isAlive();
    }
    
    /**
     * This function is to process the response queue.
     */
    protected abstract void processResponseQueue();
    
}
