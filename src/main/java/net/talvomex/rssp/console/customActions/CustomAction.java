/*
 * A Swing action that runs one stored custom action against the row selected in the strategy's
 * view, and is enabled only while exactly one row is selected. It first replaces "${column}"
 * tokens in the command with that row's values, taken from the strategy. Commands starting with
 * "http" or "ftp" are validated with commons-validator and opened in a browser on the calling
 * thread. Any other command runs as a process through executeAsynchronous, and its standard error
 * and output are only logged.
 */
package net.talvomex.rssp.console.customActions;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.BrowserUtil;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.rssp.utils.WindowsCommand;

import org.apache.commons.validator.UrlValidator;
import org.apache.log4j.Logger;

public class CustomAction extends EnablingAction
{
	private CustomActionsStrategy customActionsStrategy;
	private CustomActionElement actionElement;
	public static Logger logger = Logger.getLogger(CustomAction.class);

	
	/**
	 * Matches runs of ${...} whose name holds only letters, spaces or "*"; names containing digits
	 * or underscores never match and stay in the command literally, and adjacent tokens such as
	 * ${A}${B} form one match.
	 */
	private static final String ARGUMENT_COLUMN_PATTERN = "((\\$\\{([A-Za-z\\* ]+)\\})+)";
	
	public CustomAction(final CustomActionElement actionElement, final CustomActionsStrategy customActionsStrategy)
	{
		this.customActionsStrategy = customActionsStrategy;
		this.actionElement = actionElement;
		putValue(Action.NAME, actionElement.getName());
		putValue(Action.LONG_DESCRIPTION, actionElement.getDescription());
		
		addActionEnabler(new ActionEnabler()
		{
			public boolean shouldEnable()
			{
				// Re-evaluated through the enabler, so the action turns off whenever zero or
				// several rows are selected.
				return customActionsStrategy.getSelectedRowCount()==1;
		}
		}


);
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	UrlValidator validator = new UrlValidator();
    	// A URL is resolved and validated synchronously; only non-URL commands go through the
    	// asynchronous call.
    	if (isUrl(actionElement.getCommand()))
    	{
	    	String command  = populateArgumentTokens(customActionsStrategy, actionElement.getCommand(),true);
	    	if (validator.isValid(command))
	    	{
	    		try
				{
	    			logger.info("Opening url: " + command);
					BrowserUtil.displayURL(command);
				}
				catch (IOException e1)
				{
					logger.error(e1);
					customActionsStrategy.getContext().showError("Unable to open URL: ", e1.getMessage());
				}
	    	}
	    	else
	    	{
	    		customActionsStrategy.getContext().showError(I18n.getInstance().getI18n("CustomActions.error.InvalidUrl.message", new Object[] {command}), I18n.getInstance().getI18n("CustomActions.error.InvalidUrl.title"));
	    	}
    	}
    	else
    	{
	    	customActionsStrategy.getContext().executeAsynchronous(new AsynchronousCall() {
				public Object execute() throws Exception
	            {
					// Substitution runs inside the asynchronous call, and here the quotes written
					// around each token are kept so a value with spaces stays a single argument.
					String command = populateArgumentTokens(customActionsStrategy, actionElement.getCommand(),false);
	                WindowsCommand wCommand = new WindowsCommand(command, -1L);
	                logger.info(command);

	                List errors = wCommand.getStdErr();
	                Iterator iter = errors.listIterator();
	                // Error markers are written only if the process produced any standard-error
	                // lines.
	                if (iter.hasNext())
	                {
	                	logger.error(I18n.getInstance().getI18n("CustomActions.error.StreamGobblerStream.begin") + actionElement.getName());
	                	while (iter.hasNext()){
	                		logger.error(iter.next());
	                	}
	                	logger.error(I18n.getInstance().getI18n("CustomActions.error.StreamGobblerStream.end"));

	                }
	                List output = wCommand.getStdOut();
	                // Standard output is read in every case but logged only when debug logging is
	                // enabled.
	                if (logger.isDebugEnabled())
	                {
		                Iterator outputIter = output.listIterator();
		                logger.debug(I18n.getInstance().getI18n("CustomActions.output.StreamGobblerStream.begin")+actionElement.getName());
		                while (outputIter.hasNext()){
		                	logger.debug(outputIter.next());
		                }
		                logger.debug(I18n.getInstance().getI18n("CustomActions.output.StreamGobblerStream.end"));
	                }
	                
	                return null;
	            }
				
				public void updateUI(Object result){}

				public void onException(Throwable t)
				{
					logger.error(t);
				}
			});   
    	}
    }
    
    private boolean isUrl(String command)
    {
    	// A plain prefix test, so "https" and "ftps" addresses also count, as does any command
    	// that merely starts with these letters.
    	return command.startsWith("http") || command.startsWith("ftp");
    }
    
    
    /**
     * The flag name is reversed from the per-value step: with removeQuotes false each value loses
     * its own quotes but the command's quotes survive, so ping "${Host}" with Host srv"1 gives
     * ping "srv1"; with true the values stay intact and every quote in the final command is
     * removed.
     */
    private String populateArgumentTokens(CustomActionsStrategy customActionsStrategy, String command, boolean removeQuotes)
    {
    	//get tokens list
    	List<Pair<String, String>> tokensList = getTokens(customActionsStrategy,command);
    	for (Pair<String,String> p : tokensList)
    	{
    		//replace all of the tokens with the respective values
    		String value = removeQuotes ? p.getSecond() : p.getSecond().replace("\"", "");
    		command = command.replace(p.getFirst(), value);
    	}
    	return removeQuotes ? command.replace("\"", ""): command;
    }
    
    private String getColumnName(String param)
    {
    	if (!StringUtil.isNullOrEmpty(param) && param.startsWith("${"))
    	{
    		// Drops the leading "${" and the final character, so "${Host}" gives "Host"; anything
    		// not starting with "${" gives null.
    		return param.substring(2, param.length()-1);
    	}
    	return null;
    }
    
    
    private List<Pair<String, String>> getTokens(CustomActionsStrategy customActionsStrategy, String command)
	{
		
		List<Pair<String, String>> tokenValueList = new ArrayList<Pair<String, String>>();
		
		Pattern pattern = Pattern.compile(ARGUMENT_COLUMN_PATTERN);
	    Matcher matcher = pattern.matcher(command);
	    // Each match becomes a (token, value) pair; String.replace in the caller then replaces
	    // every occurrence of the token, so repeated tokens resolve once.
	    while (matcher.find()) {
	    	Pair<String, String> pair = new Pair<String, String>(matcher.group(), "");
	    	String param = pair.getFirst();
	    	String columnName = getColumnName(param);
	    	if (StringUtil.isNullOrEmpty(columnName))
	    	{
	    		continue;
	    	}
	    	String argumentValue = customActionsStrategy.getArgumentValue(columnName);
	    			
	    	if(StringUtil.isNullOrEmpty(argumentValue))
	    	{
	    		//set argument value to the raw token, since it might be '*'
	    		argumentValue = param;
	    	}
	    	// When the strategy has no value the token maps to itself, so "${*}" survives
	    	// substitution unchanged.
	    	pair.setSecond(argumentValue);
	    	tokenValueList.add(pair);
	    }
		return tokenValueList;
	}
    
}
