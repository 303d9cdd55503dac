/*
 * Classifies an analysis form request into flags that callers read through the getters. init sets
 * one flag from the command parameter, or isUndetermined when it is absent or unknown. It then
 * checks paging and sorting parameters and two session markers; each match sets its own flag and
 * clears isUndetermined, so several flags can be true together. Both session markers are set back
 * to "false" once seen, so they affect a single request.
 */
package net.talvomex.rssp.web.analysis;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FormCommandLookup
{

   private boolean isSummary = false;
   private boolean isAssetVulns = false;
   private boolean isRefresh = false;
   private boolean isReload = false;
   private boolean isReset = false;
   private boolean isViewChange = false;
   private boolean isModeChange = false;
   private boolean isFastAnalysis = false;
   private boolean isPageOrSort = false;
   private boolean isUndetermined = false;
   private boolean isAdvancedEdit = false;
   private boolean isGroupChange = false;

   public FormCommandLookup(HttpServletRequest request)
   {
     init(request);
   }

   private void init(HttpServletRequest request) {

     String command = request.getParameter("command");
     if (command != null)
     {
       // A command string that is present but not recognised also ends as undetermined inside
       // getCommandType.
       getCommandType(command);
     } else {
       isUndetermined = true;
     }
     // These run after the command check, so a page, sort or session marker can override an
     // undetermined result.
     handlePageSort(request);
     handleAdvancedEdit(request);
     handleGroupChange(request);
   }

   private void handleAdvancedEdit(HttpServletRequest request)
   {
     String advancedEdit = (String)request.getSession().getAttribute("advancedFilterEdit");
     // The check ignores case, so "TRUE" or "True" also count.
     if (advancedEdit != null && advancedEdit.toLowerCase().equals("true"))
     {
       isAdvancedEdit = true;
       isUndetermined = false;

       // Resetting the marker makes the advanced-edit state apply to this request only.
       request.getSession().setAttribute("advancedFilterEdit", "false");
     }
   }

   private void handleGroupChange(HttpServletRequest request)
   {
     String advancedEdit = (String)request.getSession().getAttribute("commandGroupChange");
     if (advancedEdit != null && advancedEdit.toLowerCase().equals("true"))
     {
       isGroupChange = true;
       isUndetermined = false;
       // Same one-shot reset as for the advanced-edit marker.
       request.getSession().setAttribute("commandGroupChange", "false");
     }
   }

   private void handlePageSort(HttpServletRequest request)
   {
     String page = request.getParameter("page");
     String sort = request.getParameter("sort");
     String order = request.getParameter("order");
     // page=2 alone sets the flag; sort=name without order does not; sort and order together set
     // it even without page.
     if (!(page == null && (sort == null || order == null)))
     {
       // any page value, or both a sort and an order value
       isPageOrSort = true;
       isUndetermined = false;
     }
   }

   /**
    * @return true for the commands getCommandType knows
    */
   public static boolean isValidCommandString(String command)
   {
     // Returns true exactly for the strings getCommandType maps to a specific flag. A null command
     // throws NullPointerException.
     return command.equals("commandSummary") || command.equals("commandAssetVulns")
         || command.equals("commandRefresh") || command.equals("commandReset")
         || command.equals("commandReload") || command.equals("commandViewChange")
         || command.equals("commandModeChange") || command.equals("commandFastAnalysis");
   }

   private void getCommandType(String command)
   {
     if (command.equals("commandSummary"))
     {
       isSummary = true;
     }
     else if (command.equals("commandAssetVulns"))
     {
       isAssetVulns = true;
     }
     else if (command.equals("commandRefresh"))
     {
       isRefresh = true;
     }
     else if (command.equals("commandReset"))
     {
       isReset = true;
     }
     else if (command.equals("commandReload"))
     {
       isReload = true;
     }
     else if (command.equals("commandViewChange"))
     {
       isViewChange = true;
     }
     else if (command.equals("commandModeChange"))
     {
       isModeChange = true;
     }
     else if (command.equals("commandFastAnalysis"))
     {
       isFastAnalysis = true;
     }
     else isUndetermined = true;
  }

  public boolean isPageOrSort() { return isPageOrSort; }
  public boolean isSummary() { return isSummary; }
  public boolean isAssetVulns() { return isAssetVulns; }
  public boolean isRefresh() { return isRefresh; }
  public boolean isReload() { return isReload; }
  public boolean isReset() { return isReset; }
  public boolean isViewChange() { return isViewChange; }
  public boolean isModeChange() { return isModeChange; }
  public boolean isFastAnalysis() { return isFastAnalysis; }
  public boolean isUndetermined() { return isUndetermined; }
  public boolean isAdvancedEdit() { return isAdvancedEdit; }
  public boolean isGroupChange() { return isGroupChange; }

  /**
   * Prints each parameter name and its values to standard output, for example "key =page [0] = 2".
   */
  private void showParameters(Map parameterMap)
  {
    Iterator i = parameterMap.keySet().iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      System.out.print("key =" + key);
      String[] valueArray = (String[]) parameterMap.get(key);
      for (int j = 0; j < valueArray.length; j++) {
        String s = valueArray[j];
        System.out.print(" [" + j + "] = " + s);
      }
      System.out.println("");
    }
  }
}
