/*
 * Static helpers shared by data access code. A class-wide registry maps a tab id to the running
 * queries that can be cancelled, keyed by query id; adding, removing and cancelling are
 * synchronized on the class. SQL and other exceptions are turned into DBSException by DBSManager's
 * error handler when one is set, or by a default that prints the stack trace. The close helpers
 * accept null and route any failure through those handlers, so closing never throws to the caller.
 */
package net.talvomex.rssp.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class DAOCommon {

	/**
	 * Two levels: tab id to an inner map of query id to cancellable object. getSqlStmtMap hands
	 * out this live map without locking.
	 */
	private static HashMap<Integer, Map<String,CancellableObject>> theSQLStmtMap = 
            new HashMap<Integer, Map<String,CancellableObject>>();
	
    public DAOCommon() {
		super();
	}

	public static HashMap getSqlStmtMap() {
		return theSQLStmtMap;
	}
      
    /**
     * The inner map is created on first use for a tab; a repeated queryId replaces the earlier
     * object.
     */
    public synchronized static void addStmtToMap(Integer tabId, String queryId, CancellableObject obj) {
    	Map<String,CancellableObject> queryMap;
    	if(theSQLStmtMap.containsKey(tabId)) {
    		queryMap = theSQLStmtMap.get(tabId);
    	} else {
    		queryMap = new HashMap<String,CancellableObject>();
    	}
    	queryMap.put(queryId, obj);
    	theSQLStmtMap.put(tabId, queryMap);
    }
    
    /**
     * A null queryId drops every query of the tab; otherwise one entry goes, and an inner map
     * emptied this way stays in the outer map.
     */
    public synchronized static void removeStmtFromMap(Integer id, String queryId) {
        if (theSQLStmtMap.containsKey(id)) {
        	if( queryId == null ) {
        		theSQLStmtMap.remove(id);        		
        	} else {
        		Map queryMap =  theSQLStmtMap.get(id);
        		if(queryMap.containsKey(queryId)) {
        			queryMap.remove(queryId);        			
        		}
        	}
        }
    }
    
    /**
     * Returns the exception instead of throwing it, so the caller decides whether to throw; the
     * close helpers discard it.
     */
    public static DBSException handleSQLException(SQLException e) {
		DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
		if(handler!=null) {
		    return handler.handleDBSQLErrors(e);
		}
		else {
			// Fallback when no handler is registered: the trace is printed and the error is
			// wrapped under a fixed localized message key.
			e.printStackTrace();
			return new DBSException(
					new LocalizedMessage("DBSResetErrorHandlerImpl.WarnReset"),
					e);	
		}		
	}
    
    public static DBSException handleUnknownException(Exception e)
    {
		DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
		if(handler!=null) {
		    return handler.handleUnknownErrors(e);
		}
		else {
			e.printStackTrace();
			return new DBSException(
					new LocalizedMessage("DBSResetErrorHandlerImpl.WarnReset"),
					e);	
		}
    	
    }
	
  public static void close(Connection conn)
  {
      try {
          if(conn!=null)
          {
              conn.close();
          }     
      } catch (SQLException sqle) {            
          handleSQLException(sqle);
      } catch (Exception e) {
    	  handleUnknownException(e);
      }
  }
  public static void close(ResultSet rs)
  {
      try {
          if(rs!=null)
          {
              rs.close();
          }     
      } catch (SQLException sqle) {            
          handleSQLException(sqle);
      } catch (Exception e) {
    	  handleUnknownException(e);
      }
  }
  public static void close(Statement stmt)
  {
      try {
          if(stmt!=null)
          {
              stmt.close();
          }     
      } catch (SQLException sqle) {            
          handleSQLException(sqle);
      } catch (Exception e) {
    	  handleUnknownException(e);
      }
  }
  public static void close(Statement stmt,Connection conn)
  {
      if(stmt!=null) {
    	  close(stmt);  
      }
      if (conn!=null) {
        close(conn);
      }
      
  }
  /**
   * Each close catches its own failure, so a result set that fails to close still lets the
   * statement and connection be closed, in that order.
   */
  public static void close(ResultSet rs,Statement stmt,Connection conn)
  {
      if(rs!=null) {
    	  close(rs);  
      }
      if(stmt!=null) {
    	  close(stmt);  
      }
      if (conn!=null) {
        close(conn);
      }
      
  }
  
  /**
   * Cancels one query, or all queries of the tab when queryId is null. Example: tab 3 holds "a"
   * and "b"; cancelQuery(3, "a") cancels and removes "a" only, then cancelQuery(3, null) cancels
   * "b", clears the map and removes tab 3. A queryId not present cancels nothing. Failures go to
   * the handlers and are not thrown.
   */
  public static synchronized void cancelQuery(Integer tabId, String queryId) throws DBSException
  {
	  if (theSQLStmtMap.containsKey(tabId)) {
		  Map<String,CancellableObject> queryMap = theSQLStmtMap.get(tabId);
		  try {
			  // Cancel Query
			  if ( queryId != null && queryMap.containsKey(queryId) ) {
				  CancellableObject cancelObj = queryMap.get(queryId);
				   if (cancelObj!=null) {
					   cancelObj.cancel();
					   // Removal follows cancel, so an entry whose cancel throws stays registered.
					   queryMap.remove(queryId);
					} 
			  }
			  else if ( queryId == null) {
				  for (CancellableObject cancellableObject : queryMap.values()) {
					  if ( cancellableObject != null )
						  cancellableObject.cancel();
				  }
				  // Skipped if any cancel in the loop throws, leaving every entry in place.
				  queryMap.clear();
			  }
		   } 
		   catch (SQLException sqle) {            
		       handleSQLException(sqle);
		   } 
		   catch (Exception e) {
		       handleUnknownException(e);
		   } 
		   finally {
		       // After canceling the statement, we can go ahead and remove the
		       // statement from the hashMap.
			   if ( queryMap.isEmpty() )
				   theSQLStmtMap.remove(tabId);
		   }
	  }   
  }
}
