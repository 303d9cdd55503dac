/*
 * Lets a command carry an Integer progress value that can be set and read.
 */
package net.talvomex.rssp.console.commandjob;

public interface ProgressableCommand {

    public void setProgress(Integer progress);

    public Integer getProgress();

}
