/*
 * Holds a portlet's default settings: its name, a time-period string, and whether exceptions are
 * included. includeExceptions starts false, and both strings stay null until set.
 */
package net.talvomex.rssp.console.summary;

public class PortletDefaultData
{
   private String portletName;
   private String timePeriod;
   private boolean includeExceptions = false;
   
   public String getPortletName()
   {
      return portletName;
   }
   public void setPortletName(String portletName)
   {
      this.portletName = portletName;
   }
   public String getTimePeriod()
   {
      return timePeriod;
   }
   public void setTimePeriod(String timePeriod)
   {
      this.timePeriod = timePeriod;
   }
   public boolean isIncludeExceptions()
   {
      return includeExceptions;
   }
   public void setIncludeExceptions(boolean includeExceptions)
   {
      this.includeExceptions = includeExceptions;
   }
}
