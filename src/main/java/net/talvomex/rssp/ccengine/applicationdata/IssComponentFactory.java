package net.talvomex.rssp.ccengine.applicationdata;

import java.lang.reflect.InvocationTargetException;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.util.StringUtil;

/**
 * Creates the IssComponent that handles a component's role: the class named by the role
 * (the component's role class name, else the SPCore component type of its sensor type), in this
 * package unless the name is qualified. A role that names no such class gets an
 * UncontrolledComponent.
 */
public class IssComponentFactory
{
	private IssComponentFactory()
	{
	}

	public static IssComponent createIssComponent(IssComponentDAO dao) throws DBSException
	{
		Class componentClass = findClass(dao.getRoleClassName());
		if (componentClass == null)
		{
			Role role = dao.getRole();
			if (role instanceof Sensor)
			{
				componentClass = findClass(((Sensor)role).getIssComponentType());
			}
		}
		if (componentClass == null)
		{
			return new UncontrolledComponent(dao);
		}

		try
		{
			return (IssComponent)componentClass.getConstructor(new Class[] {IssComponentDAO.class})
				.newInstance(new Object[] {dao});
		}
		catch (InvocationTargetException ite)
		{
			if (ite.getCause() instanceof DBSException)
			{
				throw (DBSException)ite.getCause();
			}
			CCEngine.error("Cannot create " + componentClass.getName() + " for sensor #" + dao.getComponentID(), ite.getCause());
		}
		catch (Exception e)
		{
			CCEngine.error("Cannot create " + componentClass.getName() + " for sensor #" + dao.getComponentID(), e);
		}
		return new UncontrolledComponent(dao);
	}

	private static Class findClass(String name)
	{
		if (StringUtil.isNullOrEmpty(name))
		{
			return null;
		}
		String className = (name.indexOf('.') < 0) ? IssComponentFactory.class.getPackage().getName() + "." + name.trim() : name.trim();
		try
		{
			Class c = Class.forName(className);
			return IssComponent.class.isAssignableFrom(c) ? c : null;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}
}
