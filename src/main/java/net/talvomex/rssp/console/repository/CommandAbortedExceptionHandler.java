/*
 * Treats a CommandAbortedException as handled and logs it at debug level, while every other
 * throwable is reported as not handled.
 */
package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandExceptionHandler;

import org.apache.log4j.Logger;

/**
 * <p>
 * Convenience class for handling CommandAborted exceptions.
 * </p>
 */
public class CommandAbortedExceptionHandler extends CommandExceptionHandler {

    @Override
    public boolean handle(Throwable e, Map session) {
        if (e instanceof CommandAbortedException) {
            Logger.getLogger(CommandAbortedExceptionHandler.class).debug("CommandAbortedException handled");
            // Returning true reports the abort as handled; the session map is never read.
            return true;
        }
        return false;
    }

}
