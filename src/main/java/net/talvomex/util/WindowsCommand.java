package net.talvomex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is used to execute a command on Windows.
 *
 * The constructors of this class take the same command parameters as
 * java.lang.Runtime.exec().
 */
public class WindowsCommand
{
   public static final long TIMEOUT_INFINITE = -1;
   protected static final String WINDOWS_ID = "Windows";

   // Use this timeout or turn it off by setting it to TIMEOUT_INFINITE
   protected static final long TIMEOUT_DEFAULT = 60000;

   // =========================================================================
   // Beginning of the public but auxillary portion of this class.
   // =========================================================================
   /**
    * Check whether the program is running on Windows.
    *
    * @return boolean
    */
   public static boolean isWindowsPlatform()
   {
      boolean isWindows = false;
      String os = System.getProperty("os.name");
      if (os != null && os.startsWith(WindowsCommand.WINDOWS_ID))
      {
         isWindows = true;
      }
      return isWindows;
   }

   public WindowsCommand(String command)
   {
      this(command, TIMEOUT_DEFAULT);
   }

   public WindowsCommand(String command, long timeout)
   {
      doCommand(command, null, timeout);
   }

   public WindowsCommand(String[] commands, long timeout)
   {
      doCommand(null, commands, timeout);
   }

   private void doCommand(String commandStr, String[] commands, long timeout)
   {
      stdout = new ArrayList();
      stderr = new ArrayList();

      elapsed = 0;
      Date dateStart = new Date();

      if (commandStr != null)
      {
         runCommand(commandStr, timeout);
      }
      else if (commands != null)
      {
         runCommand(commands, timeout);
      }
      elapsed = new Date().getTime() - dateStart.getTime();
   }

   protected List stdout, stderr;

   protected long elapsed;

   public List getStdOut()
   {
      return stdout;
   }

   public List getStdErr()
   {
      return stderr;
   }

   public long getElapsed()
   {
      return elapsed;
   }

   // =========================================================================
   // Beginning of the protected and main portion of this class.
   // =========================================================================
   /**
    * This method performs the implementation of executing the specified command.
    *
    * @param command
    * @param timeout
    */
   protected void runCommand(String command, long timeout)
   {
      CommandHandlerThread thread = new CommandHandlerThread(command, timeout);
      // run is called directly and not started, so the command runs on the caller's thread, and
      // the constructor blocks until the command ends or times out.
      thread.run();
   }

   protected void runCommand(String[] commands, long timeout)
   {
      CommandHandlerThread thread = new CommandHandlerThread(commands, timeout);
      thread.run();
   }

   /**
    * This handles the execution of the command and the data streams of the new
    * process.
    */
   public class CommandHandlerThread extends Thread
   {
      protected static final long SLEEP_INTERVAL = 250;

      protected String commandStr;
      protected String[] commands;
      protected long timeout;

      /**
       * Constructs the thread with a timeout.
       *
       * @param aCommand
       * @param aTimeout
       */
      public CommandHandlerThread(String aCommand, long aTimeout)
      {
         super(CommandHandlerThread.class.getName());
         commandStr = aCommand;
         timeout = aTimeout;
      }

      public CommandHandlerThread(String[] aCommandArray, long aTimeout)
      {
         super(CommandHandlerThread.class.getName());
         commands = aCommandArray;
         timeout = aTimeout;
      }

      /**
       * @see java.lang.Runnable#run()
       */
      public void run()
      {
         Process p = null;
         Date dateStart = new Date();
         try
         {
            if (commands != null)
            {
               p = Runtime.getRuntime().exec(commands);
            }
            else
            {
               p = Runtime.getRuntime().exec(commandStr);
            }
         }
         catch (IOException ioe)
         {
            Logger.getLogger(getClass()).error(ioe);
            stderr.add(ioe.toString());
            return;
         }

         // The output and error streams are drained in separate threads
         // so the process doesn't block on full buffers
         StreamHandlerThread handlerOut =
            new StreamHandlerThread(p.getInputStream());
         handlerOut.start();

         StreamHandlerThread handlerErr =
            new StreamHandlerThread(p.getErrorStream());
         handlerErr.start();

         int exitCode = 0;
         boolean isComplete = false;
         while (!isComplete)
         {
            // Check the status of our readers
            try
            {
               // The process is polled every 250 ms. exitValue throws until the process ends,
               // which is what drives the timeout check.
               sleep(SLEEP_INTERVAL);
            }
            catch (InterruptedException e)
            {
               Logger.getLogger(getClass()).debug(e);
            }
            try
            {
               exitCode = p.exitValue();
               isComplete = true;
            }
            catch (IllegalThreadStateException e)
            {
               long timeNow = new Date().getTime();
               // TIMEOUT_INFINITE is -1, so this case has to be tested first. Otherwise any
               // elapsed time would count as past the timeout.
               if (timeout == TIMEOUT_INFINITE)
               {
                  continue;
               }
               if (timeNow - dateStart.getTime() > timeout)
               {
                  // Taking way too long, let's kill the process
                  p.destroy();
                  try
                  {
                     exitCode = p.waitFor();
                  }
                  catch (InterruptedException ie)
                  {
                     Logger.getLogger(getClass()).debug(ie);
                  }
                  // Stop our stream handlers
                  handlerOut.interrupt();
                  handlerErr.interrupt();

                  // After a kill, exitCode holds the exit code of the destroyed process.
                  isComplete = true;
               }
            }
         }

         // Get the output
         stdout = handlerOut.getOutput();
         // getOutput waits on the handler's lock, which run holds until the stream ends. After a
         // kill the streams close, and the lines read so far are returned.
         stderr = handlerErr.getOutput();

         // This puts the process's exit code into the first element
         // of the returned List.
         stdout.add(0, Integer.toString(exitCode));
      }
   }

   /**
    * This handles reading data from the data stream of the process.
    *
    * @see net.talvomex.util.WindowsCommand.CommandHandlerThread
    */
   public class StreamHandlerThread extends Thread
   {
      // Contains the InputStream
      InputStream is;

      // true if no IOException, false otherwise
      boolean isOkOutput;

      // Holds the lines read from the InputStream
      List output;

      /**
       * Creates the thread to read the stream.
       *
       * @param theIS
       */
      public StreamHandlerThread(InputStream theIS)
      {
         is = theIS;
         isOkOutput = true;
         output = new ArrayList();
      }

      public boolean isOkOutput()
      {
         return isOkOutput;
      }

      public List getOutput()
      {
         synchronized (this)
         {
            List output = this.output;
            // The list is swapped for a new one under the lock, so the caller owns the returned
            // list and later reads go into a fresh list.
            this.output = new ArrayList();
            return output;
         }
      }

      public void run()
      {
         try
         {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String lineOutput = null;
            // The lock is held for the whole read, so getOutput can only take the list once the
            // stream is exhausted.
            synchronized (this)
            {
               while ((lineOutput = br.readLine()) != null)
               {
                  output.add(lineOutput);
               }
            }
         }
         catch (IOException ioe)
         {
            isOkOutput = false;
         }
      }
   }
}
