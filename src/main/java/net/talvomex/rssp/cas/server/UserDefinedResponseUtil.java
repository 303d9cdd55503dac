package net.talvomex.rssp.cas.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.rssp.cas.CommandRunner;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * This class provides the utility methods for executing user-defined command 
 * response.
 */
public class UserDefinedResponseUtil {
    
    

	/** Logger object */
	private static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
	
    private static UserDefinedResponseUtil thisInstance;

    /**
     * constructor
     */
    private UserDefinedResponseUtil(){

    }

    /**
     * Returns an instance variable to the UserDefinedResponseUtil.
     * @return	The UserDefinedResponseUtil instance
     */
    public static UserDefinedResponseUtil getInstance() {
        if (null == thisInstance) {
            thisInstance = new UserDefinedResponseUtil();
        }
        return thisInstance;
    }
    
    /**
     * This method processes the command string and arguments
     * String and tries to execute the UserDefinedcommand
     * @param command The command string
     * @param arguments The argument string
     */
    public boolean processUserDefinedCommand(String command, String arguments) {
    	try{
	    	int i = 0;
	    	// The command attribute is comma-separated into program and leading arguments, ahead
	    	// of the event-derived arguments.
	    	StringTokenizer stCom = new StringTokenizer(command,",");
	    	int countCom = stCom.countTokens();
	    	
	    	List<String> argList = splitArguments(arguments);
	    	int countArgs = argList.size(); 
	    	
	    	// Sized exactly for command tokens plus split arguments, so both loops fill every
	    	// slot.
	    	String cmd[] = new String[countCom + countArgs];
	    	
	    	// Populate cmd command buffer
	    	while (stCom.hasMoreTokens())
	    	{
	    		cmd[i] = stCom.nextToken();
	    		i++;
	    	}
	    	
	    	// Populate cmd arguments buffer
	    	for (String arg : argList)
	    	{
	    		cmd[i] = arg;
	    		i++;
	    	}
	    	if(logger.isDebugEnabled()) {
	    	// An empty command string leaves cmd empty when there are no arguments, and this
	    	// throws ArrayIndexOutOfBoundsException.
	    	logger.debug(new LocalizedMessage("CAS.Debug.UserDefinedCommand", cmd[0]));
	    	logger.debug(new LocalizedMessage("CAS.Debug.UserDefinedCommandArgumentLabel"));
	    		for(int j = 1; j < cmd.length; j++){
	                logger.debug(cmd[j]);
	            }
	    	}
	    	//Execute User-Defined command
	    	CommandRunner runner = new CommandRunner();
	    	int exitVal =  runner.executeProgram(cmd);
	    	
	    	Process proc = runner.getProcessObj();
	    	
	        // Both streams are drained on separate threads so the process output is logged.
	        StreamGobbler errorGobbler = new 
	            StreamGobbler(runner.getProccessErrorStream(), "ERROR");                
	            
	        // any output?
	        StreamGobbler outputGobbler = new 
	            StreamGobbler(proc.getInputStream(), "OUTPUT");
	            
	        // kick them off
	        errorGobbler.start();
	        outputGobbler.start();
	        // Exit value 16 is logged with its own message rather than as an ordinary exit code.
	        if (exitVal == 16)
	        	logger.info(new LocalizedMessage("CAS.Debug.UserDefinedExitValueDestroy"));
	        else
	        	logger.info(new LocalizedMessage("CAS.Debug.UserDefinedExitCode",new Integer(exitVal)));
    	}
    	catch(IllegalThreadStateException ie) {
    		logger.info(new LocalizedMessage("CAS.UserDefinedIllegalThreadStateException"));
    	}
		catch(InterruptedException ie){
    		logger.debug(new LocalizedMessage("CAS.UserDefinedIinterruptedException"));
    	}
    	// Always true, even when execution failed.
    	return true;

    }

    /**
     * Splits the argument string on unescaped '!' separators, skipping empty
     * arguments. A backslash escapes a following '!' or backslash.
     * @param arguments The argument string
     * @return The list of arguments
     */
    private static List<String> splitArguments(String arguments) {
        List<String> args = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < arguments.length(); i++) {
            char c = arguments.charAt(i);
            // Reverses escapeArgument: "\!" yields '!', "\\" yields one backslash; a backslash
            // before anything else is kept.
            if (c == '\\' && i + 1 < arguments.length()
                    && (arguments.charAt(i + 1) == '!' || arguments.charAt(i + 1) == '\\')) {
                current.append(arguments.charAt(++i));
            } else if (c == '!') {
                // Consecutive separators produce no empty argument, so "a!!b" gives two arguments.
                if (current.length() > 0)
                    args.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0)
            args.add(current.toString());
        return args;
    }

    /**
     * This class handles the error stream and output stream from the exec process.
     *
     */
    public class StreamGobbler extends Thread
    {
        InputStream is;
        String type;
        
        /**
         * StreamGobbler Constructor
         * @param is	The stream to read
         * @param type	The label logged with each line
         */
        StreamGobbler(InputStream is, String type)
        {
            this.is = is;
            this.type = type;
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        public void run()
        {
            try
            {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line=null;
                while ( (line = br.readLine()) != null)
                {
                    logger.debug(new LocalizedMessage("CAS.Debug.StreamGobblerStream", type, line));
                    logger.debug(type + ":" + line);    
                }
                } catch (IOException ioe)
                  {
            		logger.error(new LocalizedMessage("CAS.UserDefinedIOException"));
                  }
        }
    }

}
