package net.talvomex.rssp.utils;

import java.lang.reflect.InvocationTargetException;

import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * <SUMMARY>A ReflectionFactory produces objects of a predictable type based on the class of the argument passed:
 * the output class name is the short name of the input class plus a suffix, in a given package or, if none is
 * given, in the package of the input class. Subclasses may supply constructor arguments through
 * getConstructorArgs(Object).</SUMMARY>
 */
public class ReflectionFactory
{
    /**
     * A sentinel, compared with equals, meaning no output package was given; the input object's
     * package is used instead.
     */
    protected static final String VALUE_NOT_SET = "ValueNotSet";
    protected String outputClassSuffix;
    protected String outputClassPackage;
    protected Class[] ctorArgTypes;
    protected Object[] ctorArgs;

    /**
     * Bare minimum constructor required to create a new factory object.
     * 
     * @param outputClassSuffix The suffix appended to the short input class name.
     */
    public ReflectionFactory(String outputClassSuffix)
    {
        // With no package given, each input object's own package is used.
        this(outputClassSuffix, ReflectionFactory.VALUE_NOT_SET);
    }

    /**
     * Suggested constructor.
     * 
     * @param outputClassSuffix
     * @param outputClassPackage
     */
    public ReflectionFactory(String outputClassSuffix,
        String outputClassPackage)
    {
        this.outputClassSuffix = outputClassSuffix;
        this.outputClassPackage = outputClassPackage;
    }

    /**
     * Returns an appropriate output object that is based on the input object.
     * 
     * @param inputObj The object whose class determines the output class.
     * @return the newly constructed output object
     * @throws ReflectionFactoryException if the output class or a matching constructor cannot be found or invoked
     */
    public Object getOutputObjectFor(Object inputObj)
        throws ReflectionFactoryException
    {
        Throwable t = null;
        Class outputClass = null;
        Object outputObj = null;

        // Cleared on every call, so values set by a subclass never carry over between calls; null
        // means the no-argument constructor.
        ctorArgTypes = null;
        ctorArgs = null;

        // Create a skeleton in case we get an error.
        Object[] exceptionArgs = new Object[2];

        boolean packageNotSet = outputClassPackage.equals(ReflectionFactory.VALUE_NOT_SET);
        if (packageNotSet)
        {
            // This sets the field for this call only; it is reset when the call ends. A
            // class with no package, or a null input, throws NullPointerException here.
            outputClassPackage = inputObj.getClass().getPackage().getName();
        }

        try
        {
            String outputClassName = getOutputClassName(inputObj);

            // Let subclasses supply the constructor arguments.
            getConstructorArgs(inputObj);

            // This is used as a default message if we need to create an
            // exception to throw containing these arguments.
            exceptionArgs[0] = outputClassName;
            // If getOutputClassName or getConstructorArgs throws first, these slots stay null in
            // any message.
            exceptionArgs[1] = inputObj.getClass().getName();
            outputClass = Class.forName(outputClassName);
            outputObj =
                outputClass.getConstructor(ctorArgTypes).newInstance(ctorArgs);
        }
        catch (ClassNotFoundException cnfe)
        {
            t = cnfe;
        }
        catch (NoSuchMethodException nsme)
        {
            t = nsme;
        }
        catch (InvocationTargetException ite)
        {
            t = ite;
        }
        catch (IllegalAccessException iae)
        {
            t = iae;
        }
        catch (InstantiationException ie)
        {
            t = ie;
        }
        finally
        {
            if (packageNotSet)
            {
                outputClassPackage = ReflectionFactory.VALUE_NOT_SET;
            }
        }

        if (t != null)
        {
            LocalizedMessage msg =
                new LocalizedMessage("ReflectionFactoryException.MsgFormat",
                    exceptionArgs);
            // Every reflective failure turns into one checked exception carrying the original
            // cause; runtime exceptions pass through unwrapped.
            throw new ReflectionFactoryException(msg, t);
        }

        return outputObj;
    }

    /**
     * <e>return - this returns the name of the output class and package based on the input object.</e>
     * 
     * @param inputObj
     */
    protected String getOutputClassName(Object inputObj)
    {
        String inputClassName = ReflectionUtil.getShortClassName(inputObj);
        // For example, an input of class Foo with suffix "View" and package "a.b" gives
        // "a.b.FooView".
        return outputClassPackage + "." + inputClassName + outputClassSuffix;
    }

    /**
     * <e>inputObj - the object input into the getOutputObjectFor method call.</e>
     * <e>return - none, stores the appropriate values into the class, can be overridde by sub class.</e>
     * <m3>The constructor args and type array must be of matching length,
     *       and must be equivalent number-wise to the number of args to be passed into the constructor.</m3>
     * 
     * @param inputObj
     */
    protected void getConstructorArgs(Object inputObj)
    {
    }
}
