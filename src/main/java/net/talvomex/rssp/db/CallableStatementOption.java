package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import net.talvomex.rssp.utils.TimestampUtil;

/**
 * <p>1.1 Format of Store Procedure Call </p>
 * 
 * The storeProcdureName and the associated input and output parameters must be provided 
 * a array list of the custom arguments. The output parameter and the specific index, for example, 
 * output parameter is at index "2", the value is provided 
 * in CallableStatementArgument(int variableType, Object variableValue, boolean isOutput, int indexArg).  
 * 
 * <p>1.2 Example</p>
 * 
 * <br>ArrayList objs = new ArrayList();
 * <br>objs.add(new CallableStatementArgument(Types.INTEGER,4));
 * <br>objs.add(new CallableStatementArgument(Types.VARCHAR,"Test2"));
 * <br>objs.add(new CallableStatementArgument(Types.INTEGER,10)); <br>
 * <br>new CallableStatementOption("UpdateCustomProductType", objs)
 * <br>
 * <br>{call UpdateCustomProductType(?,?,?)}
 * <br>
 * <br>objs.get(0).getValue() == 4 
 * <br>objs.get(1).getValue() == "Test2" 
 * <br>objs.get(2).getValue() == 10
 */

public class CallableStatementOption {
	  private String name;
	  private ArrayList args = null;
	  private int fetchSize = 1000;
	  private Integer maxFieldSize;
	  
	  private ResultsProcessor resultsProcessor;
	  
	  /**
	   * @param name the stored procedure name.
	   */	
	  public CallableStatementOption(String name) {
	      if (name == null) {
	         throw new RuntimeException("Invalid callable statement options, name = " + name);
	      }
	      this.name = name;
	  }
	
	  /**
	   * 
	   * @param name the stored procedure name.
	   * @param customArgs the array list of the custom arguments. The output parameter and the specific index, for example, 
	   * Output parameter is at index "2", the value is provided 
	   * in ArrayList.add(new CallableStatementArgument(int variableType, Object variableValue, boolean isOutput, int indexArg)); 
	   *    
	   */
	  public CallableStatementOption(String name, ArrayList customArgs) {
	      this(name);      
	      if (customArgs != null) {
	         // The list is shallow-copied, so adding to or removing from the caller's list later
	         // has no effect, but the argument objects are shared and get their index and OUT
	         // values written back.
	         this.args = (ArrayList) customArgs.clone();
	      }
	  }
	  
	  /**
	   * set the custom argument list
	   * @param customArgs
	   */
	  public void setArgs(ArrayList customArgs)
	  {
	      // Unlike the constructor, this keeps the caller's list itself, not a copy.
	      this.args = customArgs;
	  }
	  
	  public String getName() {
	      return name;
	  }
	  
	  public ArrayList getArgs() {
	      return this.args;
	  }  
	   
	  /**
	   * Returns the arguments for the current stored procedure call.
	   */
	  public ArrayList getCustomArgs() {
	      return this.args;
	  }   
	   
	  /**
	   * Generates the text for the stored procedure.
	   * 
	   * @return String - a string like "{call ProcedureName(?,?)}"
	   */
	  public String getProcedureString() {
	      // With null args no parentheses are added, giving "{call Name}"; an empty list also
	      // gives "{call Name}" because the placeholder string is empty.
	      ArrayList variables = null;
	      String inputParameters = null;
	      variables = args;
	      inputParameters = getInputParameterString(variables);
	      StringBuffer buf = new StringBuffer("{call ");
	      buf.append(name); 
	      if (inputParameters != null && inputParameters.length() > 0) {
	         buf.append("(");
	         buf.append(inputParameters);
	         buf.append(")");
	      }
	      buf.append("}");
	      return buf.toString();
	  }
	   
	  /**
	   * Retrieves appropriate OUT variable values from a <code>CallableStatement</code>, after its
	   * execution, and stores them in the output arguments of this option.
	   * 
	   * @param cs - the <code>CallableStatement</code> object that was used to execute a stored procedure.
	   * 
	   * @throws SQLException in case of a database access error.
	   */      
	  public void getOutputVariables(CallableStatement cs, boolean hasResultSet) throws SQLException {
		  // Must run after execution and after populateStatementFromArgs, which assigns the
		  // indexes that OUT arguments with index 0 are read from.
		  if (args == null || args.size() == 0) {
	         return;
	      }
	      // When the call produced no result set, this moves past the current result before the
	      // OUT values are read; the return value is ignored.
	      if( ! hasResultSet ) {
	    	  cs.getMoreResults();
	      }
	      for (int i=0; i < args.size(); i++) {
	    	  CallableStatementArgument csa = (CallableStatementArgument)args.get(i);
	          if (csa.isOutput()) {
		    	  Object obj = cs.getObject(csa.getIndex());
		    	  csa.setValue(obj);
	          }
	      }
	  }
	 
	  
	  public void addCustomArg(CallableStatementArgument arg)
	  {
		  if( arg == null)
			  return;
		  if( args == null)
			  args = new ArrayList();
		  args.add(arg);
	  }
	  /**
	   * Compares current CallableStatementOption with one passed in.
	   * 
	   * @param Object object - another CallableStatementOption object.
	   * 
	   * @return boolean
	   */      
	  public boolean equals(Object object) {
	      // Throws ClassCastException for a non-option argument and NullPointerException for null.
	      // Argument lists are compared with ArrayList.equals, which uses the arguments' identity
	      // equality, so only lists holding the same argument objects match. hashCode is not
	      // overridden.
	      CallableStatementOption cso = (CallableStatementOption) object;
	      if (!(cso.getName().equals(this.name))) {
	         return false;
	      }
	      ArrayList args = cso.getArgs();
	      
	      if ((args == null && this.args != null)
	       || (args != null && this.args == null)) {
	         return false;
	      } 
	      
	      if (args == null && this.args == null) {
	          return true;
	      }
	      
	      if (!args.equals(this.args)) {
	         return false;
	      }
	      return true;
	  }
	  
	  /**
	   * The statement belongs to the caller, who must close it. Binding writes assigned indexes
	   * back into the arguments.
	   */
	  public CallableStatement generateStatement(Connection connection) throws DataAccessException, SQLException
	  {
		  CallableStatement statement = null;
		  statement = connection.prepareCall(getProcedureString());
		  if (this.maxFieldSize != null) {
	          statement.setMaxFieldSize(this.maxFieldSize.intValue());         
	       }
	       populateStatementFromArgs(statement);
	       return statement;
	  }
	  
	   /**
	    * Builds the comma-separated list of "?" placeholders, one per argument.
	    * 
	    * @param args list of arguments, may be null.
	    * @return the placeholder list, or null if args is null.
	    */
	   private String getInputParameterString(ArrayList args) {
	      if (args == null) {
	         return null;
	      } else {
	         StringBuffer buf = new StringBuffer();
	         for (int i=0; i < args.size(); i++) {
	             Object obj = args.get(i);
	             // Every entry yields one placeholder whatever its type, so the count of "?"
	             // always equals args.size(), OUT arguments included.
	             boolean isParameter = false;
	             if (obj instanceof CallableStatementArgument) {
	            	 isParameter = true;	            		 
	             } else {
	                 isParameter = true;
	             }           
	             if (isParameter) {
	                if (buf.length() > 0) {
	                   buf.append(",");
	                }
	                buf.append("?");
	             }
	         }         
	         return buf.toString();
	      }
	   }
	   
	   /**
	    * Arguments are taken in list order. An argument with index 0 gets i + 1 and keeps it, so a
	    * later call reuses the same position. Explicit indexes are not checked against placeholder
	    * count or for duplicates.
	    */
	   private void populateStatementFromArgs(CallableStatement statement) throws SQLException {
		      if (args == null) {
		         return;
		      }
		      for (int i=0; i < args.size(); i++) {
		         CallableStatementArgument arg = (CallableStatementArgument)args.get(i);
		         if(! arg.isOutput()) {
		        	 int index = 0;		        	 
		        	 if((index = arg.getIndex()) == 0)
		        	 {
		        		 index = i + 1;
		        		 arg.setIndex(index);
		        	 }
		        	 if (arg.getValue() == null) {
		            	 statement.setNull(index, arg.getType());
		             } else {
		                 // The value must be a java.sql.Timestamp or this throws
		                 // ClassCastException. The Calendar carries the argument's zone, default
		                 // GMT, for the driver's conversion.
		                 if (arg.getType() == Types.TIMESTAMP) {
		                    TimeZone tz = arg.getTimeZone(); 
		                    Timestamp timestamp = (Timestamp)arg.getValue();
		                    Calendar cal = Calendar.getInstance(tz);
		                    cal.setTimeInMillis(timestamp.getTime());
		                    TimestampUtil.setTimestamp(statement, index, timestamp, cal);
		                 } else {
		            	     statement.setObject(index,arg.getValue(),arg.getType());
		                 }
		             }
		         }
		         else {
		        	 if( arg.getIndex() == 0) {
		        		 statement.registerOutParameter(i + 1,arg.getType());
		        		 arg.setIndex(i + 1);
		        	 }
		        	 else
		        		 statement.registerOutParameter(arg.getIndex(),arg.getType());
		         }
		      }
	   }
	   
	   /**
	    * Returns an ArrayList of Object which represents all output values from stored procedure call.
	    * 
	    * @return ArrayList, or null if there are no arguments
	    * 
	    */    
	   
	   public ArrayList getOutputValues() {
		   // Values come back in list order, holding whatever getOutputVariables stored; before
		   // execution they are the values given at construction.
		   if( args==null || args.size() == 0 ) return null;
		   ArrayList values = new ArrayList();
		   
		   for (int i=0; i < args.size(); i++) {
		         CallableStatementArgument arg = (CallableStatementArgument)args.get(i);
		         if( arg.isOutput())
		        	 values.add(arg.getValue());		         
		   }
		   return values;
		   
	   }
	   
	   /**
	    * Sets the fetch size
	    * 
	    * @param fSize
	    */
	   public void setFetchSize(int fSize)
	   {
		   // Stored here only; generateStatement does not apply it.
		   this.fetchSize = fSize;		   
	   }
	   /**
	    * Returns the user set fetch size
	    * 
	    * @return int
	    */
	   public int getFetchSize() {
	       return this.fetchSize;
	   }   
	   
	   public void setMaxFieldSize(int aMaxFieldSize) {
	       // Left unset, the driver default stays in force because generateStatement only calls
	       // setMaxFieldSize when this is set.
	       this.maxFieldSize = new Integer(aMaxFieldSize);
	   }

	public ResultsProcessor getResultsProcessor() {
		return resultsProcessor;
	}

	public void setResultsProcessor(ResultsProcessor resultsProcessor) {
		this.resultsProcessor = resultsProcessor;
	}
	   
}
