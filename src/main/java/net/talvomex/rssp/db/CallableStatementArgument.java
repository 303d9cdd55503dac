/*
 * Holds one parameter of a stored procedure call: a java.sql.Types code, its value, an OUT flag, a
 * 1-based position and a time zone for TIMESTAMP values.
 * CallableStatementOption.populateStatementFromArgs binds input values or registers OUT parameters
 * from these fields, and getOutputVariables writes results back through setValue. An index of 0
 * means no position is set yet; binding then uses the argument's list position plus one and stores
 * it back.
 */
package net.talvomex.rssp.db;

import java.sql.Types;
import java.util.TimeZone;

public class CallableStatementArgument {
   private int variableType;
   private Object variableValue;           
   private boolean isOutput=false;
   private int index=0;
   /**
    * Defaults to GMT and is changed only by the TimeZone constructor; binding reads it only when
    * the type is Types.TIMESTAMP.
    */
   private TimeZone timeZone = TimeZone.getTimeZone("GMT");
   
   
   /**
    * Picks the type code from the value's class, e.g. Double 2.5 becomes DECIMAL and "abc" becomes
    * VARCHAR; null, Long or any other class fails every check and throws IllegalArgumentException.
    */
   public CallableStatementArgument(Object aVariableValue) 
   {
      if (aVariableValue instanceof Integer) {
         variableType = Types.INTEGER;
      } else if (aVariableValue instanceof Boolean) {
         variableType = Types.BOOLEAN;
      } else if (aVariableValue instanceof Character) {
         variableType = Types.CHAR;
      } else if (aVariableValue instanceof String) {
         variableType = Types.VARCHAR;               
      } else if (aVariableValue instanceof Float || aVariableValue instanceof Double) {
         // Floating point values are passed as DECIMAL
         variableType = Types.DECIMAL;
      } else {
         throw new IllegalArgumentException("Couldn't map object onto a known type " +
                  "(i.e. Integer, Boolean, Character, String, Float, or Decimal)" );
      }
      variableValue = aVariableValue;
      isOutput=false;
      index=0;
   }
   
   /**
    * The type code is not checked against the value; a null value is later bound with setNull
    * using this type.
    */
   public CallableStatementArgument(int variableType, Object variableValue) {
	   this(variableType,variableValue,false,0);	   
   }
   public CallableStatementArgument(int variableType, Object variableValue,TimeZone tz) {
      this(variableType,variableValue,false,0);
      // Set after delegation because the four-argument constructor keeps the GMT default.
      this.timeZone=tz;
   }   
   public CallableStatementArgument(int variableType, Object variableValue, boolean isOutput) {
	   this(variableType,variableValue,isOutput,0);	   
   }   
   
   public CallableStatementArgument(int variableType, Object variableValue, boolean isOutput, int indexArg) {
	   this.variableType = variableType;
	   this.variableValue = variableValue;
	   this.isOutput=isOutput;
	   this.index=indexArg;
   }
   public int getType() {
	   return variableType;
   }
   
   public Object getValue() {
	   return this.variableValue;
   }
   
   public boolean isOutput() {
	   return this.isOutput;
   }

   public int getIndex() {
	   return this.index;
   }
    
   public TimeZone getTimeZone() {
      return this.timeZone;
   }
	   
	   
   public void setIndex(int indexArg) {
	   this.index = indexArg;
   }
   
   /**
    * Receives the OUT value read from the executed statement.
    */
   public void setValue(Object valueArg) {
	   this.variableValue=valueArg;
   }
}
