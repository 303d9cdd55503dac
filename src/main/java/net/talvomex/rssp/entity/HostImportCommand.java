/*
 * Describes a host import job bound to a file name and a schedule, handled by a processor built
 * around the facade's job broker, neither editable nor rerunnable, and tracking a progress value
 * that only moves forward.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.commandjob.ProgressableCommand;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.RunImmediatelyCommandProcessor;

public class HostImportCommand extends AbstractCommand implements ProgressableCommand {
    String filename;
    Integer progress = 0;

    public HostImportCommand(CommandSchedule schedule) {
        super(CommandConstants.HOST_IMPORT, "CommandJobObjectRenderer.importExport", schedule);
    }

    public String getActionName() {
        return "iss.importHosts";
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public BaseCommandOperator getCommandOperator() {
        return new GenericCommandOperator("ImportHosts", getActionName());
    }

    public CommandProcessor getCommandProcessor(ServiceFacade facade) {
        // A new processor is created on each call, wrapping the facade's job broker and this
        // command.
        return new RunImmediatelyCommandProcessor(facade.getJobBroker(), this);
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isRerunnable() {
        return false;
    }

    public void setProgress(Integer progress) {
        // Progress never decreases: with progress at 40, setProgress(30) leaves 40 and
        // setProgress(55) sets 55. A null argument fails when it is unboxed for the comparison.
        if (progress > this.progress)
            this.progress = progress;
    }

    public Integer getProgress() {
        return progress;
    }
}
