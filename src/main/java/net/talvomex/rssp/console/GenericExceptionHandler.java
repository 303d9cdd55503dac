package net.talvomex.rssp.console;

import java.util.Map;

import net.talvomex.command.CommandExceptionHandler;

/**
 *
 * Generic command execution exception handler which dislays a popup dialog
 * with the error.  This should be the last handler in your list
 * in most cases.
 *
 */
public class GenericExceptionHandler extends CommandExceptionHandler {

   private TabContext tabContext;

   public GenericExceptionHandler(TabContext context) {
      this.tabContext = context;
   }

   /**
    * Always returns true, so any handler placed after this one is never reached.
    */
   public boolean handle(Throwable e, Map session) {
      String msg = e.getMessage();
      tabContext.showError(msg,e);
      return true;
   }

   /**
    * Shows a dialog, so it must run on the Swing event thread.
    */
   public boolean requiresAwtThread() {
      return true;
   }
}
