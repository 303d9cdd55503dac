package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.Vector;

/**
 * TicketFilterSensorData is used to store SQL query filter values. 
 */
public class TicketFilterSensorData implements Serializable 
{
  /**
   * The filter list here uses its own delimiter, which the constructor sets to "|" and not to this
   * value.
   */
  public static String DELIMITER = ",";

  //Specifies whether nodes should be examined as sensors.
  protected boolean bNodeSensorFlag;
  //Specifies whether nodes should be examined as sources.
  protected boolean bNodeSourceFlag;
  //Specifies whether nodes should be examined as targets.
  protected boolean bNodeTargetFlag;  
  //Specifies the type of nodes in the node list.
  protected String strNodeType;
  //A list of node IDs separated by commas.
  protected String strNodeList;
  //The delimiter used in the filter list.
  protected String strFilterListDelimiter;
  //A list of filter IDs separated by the delimiter 
  //defined by strFilterListDelimiter.
  protected String strFilterList;
  /**
   * The observance filters and row IDs start as null until a setter is called, so readers must
   * check for null.
   */
  protected Vector<String> observanceFilters;

  //A list of rule IDs.  Only alerts with these rule IDs will be included 
  //in the query.
  protected Vector<Long> rowIDs;
  //Specifies whether all child notification groups of the currently 
  //selected notification group should be included in the query.
  protected boolean recursive;
  //Specifies which list of notification groups should be used in the query.
  protected int groupViewID;
  protected TicketUser user;
  protected String nodeList;
  protected String filterList;
  protected boolean isRecursive;
  //Used to let the Data Access layer know that the user asked for cleared
  //alerts as well.
  protected boolean clearedFilter = false;
  //Lets us know if this query is for vulnerabilities or
  //not
  protected boolean isVulnData = false;

  /**
   * By default only the target role is examined, and the node type is "G".
   */
  public TicketFilterSensorData()
  {
    // This differs from DELIMITER, so filter lists and node lists are split on different
    // characters.
    strFilterListDelimiter = "|";
    strNodeType = "G";
    bNodeSensorFlag = false;
    bNodeSourceFlag = false;
    bNodeTargetFlag = true;
  }

  public void setNodeSensorFlag(boolean bool)
  {
    bNodeSensorFlag = bool;
  }
  public boolean getNodeSensorFlag()
  {
    return bNodeSensorFlag;
  }
  public void setNodeSourceFlag(boolean bool)
  {
    bNodeSourceFlag = bool;
  }
  public boolean getNodeSourceFlag()
  {
    return bNodeSourceFlag;
  }
  public void setNodeTargetFlag(boolean bool)
  {
    bNodeTargetFlag = bool;
  }
  public boolean getNodeTargetFlag()
  {
    return bNodeTargetFlag;
  }  
  public String getNodeType()
  {
    return strNodeType;
  }
  public void setNodeType(String type)
  {
    strNodeType = type;
  }  
  public String getNodeList()
  {
    return strNodeList;
  }
  public void setNodeList(String list)
  {
    strNodeList = list;
  }
  public String getFilterListDelimiter()
  {
    return strFilterListDelimiter;
  }
  public void setFilterListDelimiter(String delimiter)
  {
    strFilterListDelimiter = delimiter;
  }  
  public String getFilterList()
  {
    return strFilterList;
  }
  public void setFilterList(String list)
  {
    strFilterList = list;
  }
  
  public Vector<String> getObservanceFilters() {
	return this.observanceFilters;
  }
  public void setObservanceFilters(Vector<String> observanceFilters) {
    this.observanceFilters = observanceFilters;
  }

  public Vector<Long> getRowIDs()
  {
    return rowIDs;
  }
  public void setRowIDs(Vector<Long> rowIDs)
  {
    this.rowIDs = rowIDs;
  }
  public void setRecursive(boolean bool) 
  {
    recursive = bool;
  }
  public boolean getRecursive() 
  {
    return recursive;
  }

  public void setGroupViewID(int id) 
  {
    groupViewID = id;
  }
  public int getGroupViewID()
  {
    return groupViewID;
  }
  public void setUser(TicketUser user) 
  {
    this.user = user;
  }
  public TicketUser getUser() 
  {
    return user;
  }

  public void setClearedFilter(boolean bool) 
  {
    clearedFilter = bool;
  }
  public boolean getClearedFilter() 
  {
    return clearedFilter;
  }
  /**
   * The setter and getter say "Vul" while the field says "Vuln"; they read and write the same
   * field.
   */
  public void setIsVulData(boolean bool) 
  {
    isVulnData = bool;
  }
  public boolean isVulData() 
  {
    return isVulnData;
  }
}
