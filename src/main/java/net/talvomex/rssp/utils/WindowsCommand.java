/*
 * Runs an external program through Runtime.exec, from either one command string or an argument
 * array, and keeps its standard output and error as lists of lines along with the wall-clock time
 * taken. The constructor does all the work. doCommand resets the results, CommandHandlerThread
 * starts the process, and two StreamHandlerThread readers drain its streams while the handler
 * polls for exit until the process ends or the timeout passes. The getters return the results once
 * construction has returned.
 */
package net.talvomex.rssp.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WindowsCommand
{
  
  /**
   * Passing this as the timeout disables the kill check, so the wait lasts until the process exits
   * by itself.
   */
  public static final long TIMEOUT_INFINITE = -1;  
  
  protected static final String WINDOWS_ID = "Windows";
  protected static final long TIMEOUT_DEFAULT = 60000;
  
  protected List stdout;
  protected List stderr;
  protected long elapsed;
  
  /**
   * Returns true only when os.name is set and starts with "Windows"; an absent property gives
   * false.
   */
  public static boolean isWindowsPlatform()
  {
    boolean noobyFix = false;
    String platformName = null;
    
    platformName = System.getProperty("os.name");

    if (platformName != null)
    {
      if (platformName.startsWith(WINDOWS_ID))
      {
        noobyFix = true;
      }
    }
    
    return noobyFix;
  }
  
  public WindowsCommand(String theCommand)
  {
    this(theCommand, TIMEOUT_DEFAULT);
  }
  
  public WindowsCommand(String aCommand, long aTimeout)
  {
    
    doCommand(aCommand, (String []) null, aTimeout);
  }
  
  public WindowsCommand(String[] aCommand, long aTimeout)
  {
    doCommand((String) null, aCommand, aTimeout);
  }

  /**
   * If both commandStr and commands are null nothing runs, leaving empty lists and an elapsed time
   * near zero.
   */
  private void doCommand(String commandStr, String[] commands, long aTimeout)
  {
    this.stdout = new ArrayList();
    this.stderr = new ArrayList();
    this.elapsed = 0L;
    
    Date dateStart = new Date();

    if (commandStr != null)
    {
      runCommand(commandStr, aTimeout);
    }
    else if (commands != null)
    {
      runCommand(commands, aTimeout);
    }
    
    Date dateEnd = new Date();
    // Elapsed covers process start, the 250 ms polling steps and the wait for the readers, so it
    // is rounded up by the polling.
    this.elapsed = dateEnd.getTime() - dateStart.getTime();
  }  
  
  public List getStdOut()
  {
    return this.stdout;
  }
  
  public List getStdErr()
  {
    return this.stderr;
  }
  
  public long getElapsed()
  {
    return this.elapsed;
  }
  
  protected void runCommand(String aCommand, long aTimeout)
  {
    CommandHandlerThread handler = new CommandHandlerThread(aCommand, aTimeout);
    // run() is called directly rather than start(), so the handler executes on the caller's thread
    // and the constructor blocks until the process ends or is killed.
    handler.run();
  }
  
  protected void runCommand(String[] aCommand, long aTimeout)
  {
    CommandHandlerThread handler = new CommandHandlerThread(aCommand, aTimeout);
    handler.run();
  }
  
  public class CommandHandlerThread extends Thread
  {
    
    protected static final long SLEEP_INTERVAL = 250;
    
    protected String commandStr;
    protected String[] commands;
    protected long timeout;
    
    public CommandHandlerThread(String aCommand, long aTimeout)
    {
      super(CommandHandlerThread.class.getName());
      this.commandStr = aCommand;
      this.timeout = aTimeout;
    }
    
    public CommandHandlerThread(String[] aCommandArray, long aTimeout)
    {
      super(CommandHandlerThread.class.getName());
      this.commands = aCommandArray;
      this.timeout = aTimeout;
    }
    
    public void run()
    {
      boolean isComplete;
      Process p = null;
      int exitCode;
      StreamHandlerThread handlerOut;
      StreamHandlerThread handlerErr;
      Date dateStart;
      Date dateNow;
      
      isComplete = false;
      
      dateStart = new Date();
      
      try
      {
        if (this.commands != null)
        {
          p = Runtime.getRuntime().exec(this.commands);
        }
        else
        {
          p = Runtime.getRuntime().exec(this.commandStr);
        }
      }
      catch (IOException ioe) 
      {
        // If the process cannot start, the error is put into stderr.
        WindowsCommand.this.stderr.add(ioe.toString());
        return;
      }  
      
      // Both streams are drained concurrently so the process cannot stall on a full output pipe
      // while this thread waits for it to exit.
      handlerOut = new StreamHandlerThread(p.getInputStream());
      handlerOut.start();

      handlerErr = new StreamHandlerThread(p.getErrorStream());
      handlerErr.start();
      
      exitCode = 0;
      

      while (! isComplete)
      {
        try 
        {
          // sleep acts on the current thread, which is the caller's; an interrupt here returns
          // with no output captured.
          sleep(SLEEP_INTERVAL);
        }
        catch (InterruptedException ie) 
        {
          return;
        }
        
        try
        {
          // exitValue throws IllegalThreadStateException while the process is alive, which is how
          // this loop polls. The timeout is checked only every 250 ms, so a 60000 ms timeout kills
          // the process at the first poll after 60 s.
          exitCode = p.exitValue();
          isComplete = true;
        }
        catch (IllegalThreadStateException e)
        {
          // still running: kill it once the timeout has passed
          if(this.timeout != TIMEOUT_INFINITE)
          {
            dateNow = new Date();
            if ((dateNow.getTime() - dateStart.getTime()) > this.timeout)
            {
              p.destroy();
              handlerOut.interrupt();
              handlerErr.interrupt();
              isComplete = true;
            }
          }
        }
        
      }
      
      // The reader threads are joined so the lists are complete before they are taken here.
      try
      {
        handlerOut.join();
        handlerErr.join();
      }
      catch (InterruptedException ie)
      {
        // An interrupt while waiting for the readers returns early, leaving the output lists
        // empty.
        return;
      }
      // The lists are replaced as a whole here, so captured lines become visible only after both
      // readers have finished.
      WindowsCommand.this.stdout = handlerOut.getOutput();
      WindowsCommand.this.stderr = handlerErr.getOutput();
    }
  }
  
  public class StreamHandlerThread extends Thread
  {
    InputStream is;
    boolean isOkOutput;
    List output;
    
    public StreamHandlerThread(InputStream theIS)
    {
      is = theIS;
      isOkOutput = true;
      this.output = new ArrayList();
    }
    
    public boolean isOkOutput()
    {
      return isOkOutput;
    }
    
    public List getOutput()
    {
      return this.output;
    }
    
    public void run()
    {
      String lineOutput;
      
      try 
      {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        lineOutput = null;
        // Reads with the platform default charset until end of stream.
        while ( (lineOutput = br.readLine()) != null)
        {
          this.output.add(lineOutput);
        }
      } 
      catch (IOException ioe)
      {
        // Lines read before the failure stay in output; only isOkOutput records the error.
        this.isOkOutput = false;
      }
    }
  }
}
