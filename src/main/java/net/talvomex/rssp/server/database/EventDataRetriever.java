/*
 * Abstract base for readers that fetch alert, ipfix or other event data into an
 * AnalysisViewResult. Subclasses implement the two abstract retrieveData variants, and the
 * three-argument form fills in defaults for the six-argument one. Helpers are provided for sharing
 * equal values across rows and for looking up ObservanceColumn definitions. A fresh
 * ObservanceColumnDAO is built on every getAllColumns call, so each lookup asks the DAO again.
 */
package net.talvomex.rssp.server.database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ObservanceColumnDAO;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.exceptions.AnalysisDataNotFoundException;

import org.apache.log4j.Logger;

/**
 * This class  will retrieve event based data. 
 * 
 */
public abstract class EventDataRetriever extends DatabaseObjectHandlerBase {


  public EventDataRetriever(Logger cat, String user, String passwd) {
    super (cat,user,passwd);
  }

  /**
   * Returns the instance already stored in sharedData that equals the given object,
   * storing the object first if none is present.
   */
  protected Object collapseReferences(Map sharedData, Object object) {
    // containsKey is used rather than a null check on get, so a null value is stored once and
    // handed back as null. When two rows both hold an equal String "abc", the second call returns
    // the first instance, so both rows share it.
    if (sharedData.containsKey(object)) {
      return sharedData.get(object);
    } else {
      sharedData.put(object, object);
      return object;
    }
  }


  /**
   * Retrieve alert,ipfix or other event data from the db.
   * 
   * @param view
   * @param maxCount
   * @param userIdList
   * @return the retrieved data
   * @throws DataAccessException
   * @throws AnalysisDataNotFoundException
   */
  public AnalysisViewResult retrieveData(PersistenceView view, int maxCount, String userIdList)
  throws DataAccessException,AnalysisDataNotFoundException {
  
    // Defaults are all=true, offset 0 and no detail filter.
    return retrieveData(view,maxCount,userIdList,true,0,null);
  }
  
  public abstract AnalysisViewResult retrieveData(PersistenceView view, int maxCount, String userIdList,boolean all, int offset,String detailFilterWithMA)
  throws DataAccessException,AnalysisDataNotFoundException;

  public abstract AnalysisViewResult retrieveData(PersistenceView view, int maxCount, String userIdList,boolean all)
  throws DataAccessException,AnalysisDataNotFoundException;

  protected ObservanceColumn getObservanceColumn (String databaseName , List<ObservanceColumn> allColumns) {
   
    for (ObservanceColumn column : allColumns) {
      if (column.getDatabaseName().equals(databaseName)) {
        return column;
      }
    }
    // When no column has this exact, case-sensitive database name, a new column is returned that
    // carries only the name and is flagged as an AVP column. It is not added to allColumns, so
    // each miss yields a separate object.
    ObservanceColumn column = new ObservanceColumn();
    column.setDatabaseName(databaseName);
    column.setAvpColumn(true);
    return column;
  }
  
  protected List <ObservanceColumn> getAllColumns() {
    ObservanceColumnDAO dao = new ObservanceColumnDAO(JpaSessionManager.getEntityManager());
    return dao.findAll();
  }
  
  protected Map <String, ObservanceColumn> getAllColumnsMap() {
    Map <String, ObservanceColumn> allColumnsMap = new HashMap();
    List <ObservanceColumn> columns = getAllColumns();
    for (ObservanceColumn column : columns) {
      // If two columns share a database name, the later one in the list replaces the earlier.
      allColumnsMap.put(column.getDatabaseName(), column);
    }
    return allColumnsMap;
  }

  
}
