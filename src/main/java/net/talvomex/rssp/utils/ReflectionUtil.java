package net.talvomex.rssp.utils;

import java.lang.reflect.Field;

/**
 * ReflectionUtil
 */
public class ReflectionUtil{

	/**
	 * Returns just the class name from the class name including package.
	 * 
	 * @param object Object whose class name is to be returned.
	 * @return name of the class without package prepended to it.
	 */
	public static String getShortClassName(Object object)
	{
		String fullName;
		int index;
		fullName = object.getClass().getName();
		index = fullName.lastIndexOf('.');

		// lastIndexOf returns -1 for a class in the default package, so index + 1 is 0 and the
		// whole name is returned; for a nested class the '$' part is kept.
		return fullName.substring(index + 1, fullName.length());
	}

	public static void debugFields(Object object, boolean recurse)
	{
		debugFields(object.getClass(), recurse);
	}

	/**
	 * Prints each declared field to stderr, then, if recurse is set, repeats for each superclass
	 * up to and including Object.
	 */
	public static void debugFields(Class c, boolean recurse)
	{
		Field[] fields = c.getDeclaredFields();

		System.err.println("Fields for: " + c + "\n");

		for (int i = 0; i < fields.length; i++)
		{
			// Reports the field's current accessible flag, so fields made accessible earlier
			// through getFieldValue show as Accessible.
			System.err.println("Field: " + fields[i].getName() + ", type: " + fields[i].getType() + " (" + (fields[i].isAccessible() ? "Accessible" : "Not Accessible") + ")");
		}

		if (recurse)
		{
			if (c.getSuperclass() != null)
			{
				debugFields(c.getSuperclass(), recurse);
			}
		}
	}
	
	/**
	   * Reads the named field of the object, even if it is not accessible.
	   * 
	   * @param object 
	   * @param fieldName 
	   * @return Object 
	   */
	  public static Object getFieldValue(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException
	  {
	    Object value;
	    Field f;
	    
	    f = getField(object.getClass(), fieldName);
	    // Needed to read private or protected fields; without it get throws
	    // IllegalAccessException.
	    f.setAccessible(true);
	    
	    value = f.get(object);
	    
	    return value;
	  }

	  /**
	   * Looks up the declared field by walking up the class hierarchy.
	   * 
	   * @param clazz 
	   * @param fieldName 
	   * @return Field 
	   */
	  public static Field getField(Class clazz, String fieldName) throws
	  NoSuchFieldException
	  {
	    Field f;
	    Class walkingClass;

	    walkingClass = clazz;

	    f = null;

	    // The loop stops before Object is searched, so a field name declared only on Object is
	    // never found and NoSuchFieldException is thrown.
	    while (walkingClass.getSuperclass() != null)
	    {
	      try
	      {
	        // The first match going up the hierarchy wins, so a subclass field hides a superclass
	        // field with the same name.
	        f = walkingClass.getDeclaredField(fieldName);
	        break;
	      }
	      catch (NoSuchFieldException e)
	      {
	      }
	      walkingClass = walkingClass.getSuperclass();
	    }

	    if (f == null)
	    {
	      throw new NoSuchFieldException(fieldName);
	    }

	    return f;
	  }

}
