/*
 * Holds a selection filter for an analysis tree: a list of items turned once into a parenthesised,
 * comma-separated string, an object type, and source, target and sensor flags stored as "Y" or "N"
 * strings. The constructor does all conversion through two private helpers, and the flag setters
 * reuse the same Y/N helper so the stored form stays the same. Equality covers the list string,
 * the type and the three string flags, but not the details flag.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AnalysisDBTreeSelectionFilter implements Serializable
{
   private String dataList;
   private String type;
   private String sourceStringFlag;
   private String targetStringFlag;
   private String sensorStringFlag;

   private boolean detFlag = false;
   private boolean exceptionsFlag = false;
   private boolean incidentsFlag = false;
   private boolean uncategorizedFlag = false;

   public AnalysisDBTreeSelectionFilter(ArrayList newFilterList, String objType, boolean srcFlag, boolean trgFlag, boolean snsrFlag)
   {
      // Null when the list is null or empty; otherwise, for example, [3, 7] becomes "(3,7)".
      this.dataList = buildCommaListFromArrayList(newFilterList);
      this.type = objType;
      this.sourceStringFlag = buildYorNFromBoolean(srcFlag);
      this.targetStringFlag = buildYorNFromBoolean(trgFlag);
      this.sensorStringFlag = buildYorNFromBoolean(snsrFlag);
   }

   public String getType()
   {
      return this.type;
   }

   public String getDataList()
   {
      return this.dataList;
   }

   public String getSourceStringFlag()
   {
      return this.sourceStringFlag;
   }

   public String getTargetStringFlag()
   {
      return this.targetStringFlag;
   }


   public String getSensorStringFlag()
   {
      return this.sensorStringFlag;
   }

   public void setTargetFlag(boolean flag)
   {
      this.targetStringFlag = buildYorNFromBoolean(flag);
   }

   public void setSourceFlag(boolean flag)
   {
      this.sourceStringFlag = buildYorNFromBoolean(flag);
   }

   public void setSensorFlag(boolean flag)
   {
      this.sensorStringFlag = buildYorNFromBoolean(flag);
   }

   public void setDetailsFlag(boolean flag)
   {
      this.detFlag = flag;
   }

   public boolean getDetailsFlag()
   {
      return this.detFlag;
   }
   
     @Override
   public boolean equals(Object o)
   {  
     if(!(o instanceof AnalysisDBTreeSelectionFilter)) return false;
     
     AnalysisDBTreeSelectionFilter obj = (AnalysisDBTreeSelectionFilter) o;
     
     if(this == obj) return true;
       
     // Each field is compared only when the argument's copy is non-null, so a null field on the
     // argument matches any value on this side.
     if(obj.dataList != null)
       if(!obj.dataList.equals(this.dataList)) return false; 
     
     if(obj.sensorStringFlag != null)
       if(!obj.sensorStringFlag.equals(this.sensorStringFlag)) return false;
     
     if(obj.sourceStringFlag != null)
       if(!obj.sourceStringFlag.equals(this.sourceStringFlag)) return false;
     
     if(obj.targetStringFlag != null)
       if(!obj.targetStringFlag.equals(this.targetStringFlag)) return false;
     
     if(obj.type != null)
       if(!obj.type.equals(this.type)) return false;  
     
     return true;
   }

   private String buildCommaListFromArrayList(ArrayList list)
   {
      // A null list and an empty list both give null rather than "()".
      if(list == null || list.size() == 0)
         return null;
      String selectionList = "(";
      // Elements are joined by string concatenation, so each adds its toString form with no spaces
      // or quoting.
      selectionList += list.get(0);
      for(int i=1; i< list.size(); i++)
      {
         selectionList+=","+list.get(i);
      }
      selectionList += ")";
      return selectionList;
   }

   private String buildYorNFromBoolean(boolean flag)
   {
      String strFlag = null;
      // True maps to "Y" and false to "N", so the result is never null.
      if(flag)
         strFlag = "Y";
      else
         strFlag = "N";
      return strFlag;
   }
}
