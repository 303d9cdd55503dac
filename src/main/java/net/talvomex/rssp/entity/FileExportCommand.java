/*
 * Scheduled file export command that carries its ExportParameters next to the schedule held by
 * AbstractCommand and hands execution to a FileExportCommandProcessorDbImpl built around itself.
 * It is created with command id 14 and the import/export renderer key.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.export.ExportParameters;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.FileExportCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServiceFacade;

public class FileExportCommand extends AbstractCommand {
    
    private ExportParameters parameters;
	private String scheduledBy;
    
    public FileExportCommand(ExportParameters parameters,
                             CommandSchedule schedule) {
		
		super(14, "CommandJobObjectRenderer.importExport", schedule);
        this.parameters = parameters;
    }
    
    public String getActionName() {
    	return "Not Used In New Console";
    }
    
    public boolean equals(Object obj) {
    	if (!(obj instanceof FileExportCommand)) return false;
    	
    	// Equal only when parameters are equal, schedules are both null or equal, and command ids
    	// match; this object's parameters must be non-null, since equals is called on them.
    	if (!parameters.equals(((FileExportCommand)obj).getParameters())) return false;
    	if (schedule == null && ((FileExportCommand)obj).getSchedule() != null) return false;
    	if (schedule != null && ((FileExportCommand)obj).getSchedule() == null) return false;
    	if (schedule != null && ((FileExportCommand)obj).getSchedule() != null) {

    		if (!schedule.equals(((FileExportCommand)obj).getSchedule())) return false;
    	}
    		
    	return (getCommandId() == ((FileExportCommand)obj).getCommandId());
    }
    
    public ExportParameters getParameters() {
        return parameters;
    }
    
    public void setParameters(ExportParameters params) {
        this.parameters = params;
    }
     
    public CommandProcessor getCommandProcessor(ServiceFacade facade) {
		return new FileExportCommandProcessorDbImpl(this);
	}
    
	public BaseCommandOperator getCommandOperator() {
		// Uses the class name for both operator strings instead of an I18n lookup.
		return new GenericCommandOperator("FileExportCommand", "FileExportCommand");
    }
}
