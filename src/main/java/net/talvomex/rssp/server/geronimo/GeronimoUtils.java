package net.talvomex.rssp.server.geronimo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.JVMStats;
import javax.naming.NamingException;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.RMIStartupMBean;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.server.ServiceFacade;

import org.apache.geronimo.gbean.AbstractName;
import org.apache.geronimo.gbean.AbstractNameQuery;
import org.apache.geronimo.kernel.Kernel;
import org.apache.geronimo.kernel.KernelRegistry;
import org.apache.geronimo.management.StatisticsProvider;
import org.apache.geronimo.management.geronimo.J2EEDomain;
import org.apache.geronimo.management.geronimo.J2EEServer;
import org.apache.geronimo.management.geronimo.JVM;
import org.apache.geronimo.management.geronimo.WebContainer;
import org.apache.geronimo.management.geronimo.WebManager;
import org.apache.geronimo.management.geronimo.stats.ThreadPoolStats;
import org.apache.geronimo.management.geronimo.stats.WebContainerStats;
import org.apache.geronimo.system.threads.ThreadPool;
import org.apache.log4j.Logger;

/**
 * Helpers over the Geronimo kernel for EJB lookup, RMI lookup and server statistics. When no
 * kernel is running, lookups fall back to objects registered in this process.
 */
public class GeronimoUtils
{
	private static Logger log = Logger.getLogger(GeronimoUtils.class);

	/**
	 * The session beans of a server started without a kernel (loader.AppServer), by name.
	 */
	private static final Map<String, EJBObject> ejbs = new HashMap<String, EJBObject>();

	public GeronimoUtils()
	{
	}

	/**
	 * Binds the session bean under the name, for a server started without a kernel.
	 */
	public static void bindEJB(String name, EJBObject ejb)
	{
		// Binding a name again replaces the earlier bean.
		ejbs.put(name, ejb);
	}

	/**
	 * Looks up the remote EJB object of the session bean registered under the given name.
	 * 
	 * @param remotename
	 * @return the remote EJB object
	 * @throws NamingException
	 */

	public static EJBObject getEJB(String remotename) throws NamingException,
			CreateException
	{
		// Without a kernel, only beans given to bindEJB can be found. Otherwise the kernel is
		// queried by name.
		if (KernelRegistry.getSingleKernel() == null)
		{
			// started without a kernel (loader.AppServer): the session beans it bound
			if (!ejbs.containsKey(remotename))
			{
				throw new NamingException("No EJB bean with name: " + remotename);
			}
			return ejbs.get(remotename);
		}
		Set<AbstractName> matchNames = getAbstractNameSet(remotename);
		AbstractName sessionBean = null;

		// Several GBeans can share a name. A single match is used as is, and among several the
		// first stateless session bean wins. If none qualifies, the lookup fails.
		if (matchNames.size() == 0)
		{
			throw new NamingException("No EJB bean with name: " + remotename);
		}

		if (matchNames.size() == 1)
		{
			sessionBean = matchNames.iterator().next();
		}
		else
		{
			for (Iterator iterator = matchNames.iterator(); iterator.hasNext();)
			{
				AbstractName possible = (AbstractName) iterator.next();

				// pick the stateless session bean among several matches
				Map props = possible.getName();
				if (props.get("j2eeType").equals("StatelessSessionBean"))
				{
					sessionBean = possible;
					break;
				}
			}
		}

		Kernel kernel = KernelRegistry.getSingleKernel();
		if (sessionBean != null)
		{
			try
			{
				// The bean is asked for its EJB object with one null argument typed as Object. Any
				// failure becomes a NamingException that carries only the cause's text.
				Object obj = kernel.invoke(sessionBean, "getEjbObject",
						new Object[]
						{ null }, new String[]
						{ "java.lang.Object" });
				return (EJBObject) obj;
			}
			catch (Exception ex)
			{
				throw new NamingException(ex.toString());
			}
		}
		else
		{
			throw new NamingException("No EJB bean with name: " + remotename);
		}
	}

	/**
	 * Looks up the local EJB object of the session bean registered under the given name.
	 * 
	 * @param localname
	 * @return the local EJB object
	 * @throws NamingException
	 */

	public static EJBLocalObject getEJBLocal(String localname)
			throws NamingException
	{
		// Unlike getEJB, this has no path for a server started without a kernel.
		Set<AbstractName> matchNames = getAbstractNameSet(localname);
		AbstractName sessionBean = null;

		if (matchNames.size() == 0)
		{
			throw new NamingException("No EJB bean with name: " + localname);
		}

		if (matchNames.size() == 1)
		{
			sessionBean = matchNames.iterator().next();
		}
		else
		{
			for (Iterator iterator = matchNames.iterator(); iterator.hasNext();)
			{
				AbstractName possible = (AbstractName) iterator.next();

				// pick the stateless session bean among several matches
				Map props = possible.getName();
				if (props.get("j2eeType").equals("StatelessSessionBean"))
				{
					sessionBean = possible;
					break;
				}
			}
		}

		Kernel kernel = KernelRegistry.getSingleKernel();
		if (sessionBean != null)
		{
			try
			{
				Object obj = kernel.invoke(sessionBean, "getEjbLocalObject",
						new Object[]
						{ null }, new String[]
						{ "java.lang.Object" });
				return (EJBLocalObject) obj;
			}
			catch (Exception ex)
			{
				throw new NamingException(ex.toString());
			}
		}
		else
		{
			throw new NamingException("No EJB bean with name: " + localname);
		}
	}

	/**
	 * Lists the GBeans registered under the given name.
	 * 
	 * @param name
	 * @return the matching abstract names
	 */

	public static Set<AbstractName> getAbstractNameSet(String name)
	{
		// Matches every GBean whose abstract name has "name" equal to the given value, whatever
		// its type.
		Kernel kernel = KernelRegistry.getSingleKernel();
		Map map = new HashMap();
		map.put("name", name);

		Set<AbstractName> matchNames = kernel.listGBeans(new AbstractNameQuery(
				null, map));
		return matchNames;
	}

	/**
	 * Looks up an object through the registered RMI startup GBean; returns null if the lookup
	 * fails.
	 */
	public static Object lookupRMIInternal(String name)
	{
		// gets this kernel
		Kernel kernel = KernelRegistry.getSingleKernel();
		if (kernel == null)
		{
			// started without a kernel (loader.AppServer): the RMI startup GBean is the service
			// facade it registered
			ServiceFacade facade = LocalServiceFacade.getServiceFacade();
			return facade instanceof RMIStartupMBean ? ((RMIStartupMBean) facade).lookup(name) : null;
		}

		// get the RMI startup GBeans from the kernel
		Set<AbstractName> beans = kernel
				.listGBeans(new AbstractNameQuery("net.talvomex.rssp.server.RMIStartupMBean"));
		AbstractName gbeanName = null;
		Object rmiObject = null;
		// With several RMI startup GBeans, the first from the set is used. With none, the result
		// is null.
		if (beans != null && beans.size() > 0)
		{
			// Get the first registered RMI startup GBean
			gbeanName = beans.iterator().next();
			// And use it to lookup the object
			try
			{
				rmiObject = kernel.invoke(gbeanName, "lookup",
						new Object[]
						{ name }, new String[]
						{ String.class.getName() });
			}
			catch (Exception e)
			{
				// warn and return null
				log.warn("Could not invoke lookup on Gbean: " + gbeanName + "; "
						+ e);
				return null;
			}
		}
		return rmiObject;
	}

	/**
	 * Get statistics about the current J2EE application server.
	 * 
	 * @return Map<String,List<HealthDBResult>> A map of returned results where each list in
	 *         the map contains the results for one stat name.
	 */
	public static java.util.Map<String, List<HealthDBResult>> getStats()
	{
		// gets this kernel
		Kernel kernel = KernelRegistry.getSingleKernel();

		// Expects at least one domain, server and JVM, and reads only the first of each.
		Set names = kernel.listGBeans(new AbstractNameQuery(J2EEDomain.class
				.getName()));

		J2EEDomain[] domains = new J2EEDomain[names.size()];
		int i = 0;
		for (Iterator itor = names.iterator(); itor.hasNext();)
		{
			AbstractName name = (AbstractName) itor.next();
			domains[i++] = kernel.getProxyManager().createProxy(
					name, J2EEDomain.class);
		}

		J2EEServer[] servers = domains[0].getServerInstances();

		JVM[] jvms = servers[0].getJavaVMInstances();

		// Create a map to return the results
		java.util.Map<String, List<HealthDBResult>> allResults = new HashMap<String, List<HealthDBResult>>();

		allResults.put("appserver.kernelBootTime", Collections
				.singletonList(new HealthDBResult(0, 0, null, new Date(jvms[0]
						.getKernelBootTime().getTime()))));

		// Wrap the first JVM module so we can get stats.
		JVMStats stats = (JVMStats) ((StatisticsProvider) jvms[0]).getStats();

		// List all the HealthDB results for this statistic.
		BoundedRangeStatistic heapSize = stats.getHeapSize();
		// Heap entries are in MiB, in this order: upper bound, current, then low and high water
		// marks. For example, 536870912 bytes / 1048576 = 512.
		HealthDBResult[] heapResults =
		{
				new HealthDBResult((int) (heapSize.getUpperBound() / 1048576),
						0, null, null),
				new HealthDBResult((int) (heapSize.getCurrent() / 1048576), 0,
						null, null),
				new HealthDBResult((int) (heapSize.getLowWaterMark() / 1048576),
						(int) (heapSize.getHighWaterMark() / 1048576), null,
						null) };

		allResults.put("appserver.memoryUsage", Arrays.asList(heapResults));

		// Get statistics for all the thread pools in use.
		ThreadPool[] pools = servers[0].getThreadPools();
		for (ThreadPool pool : pools)
		{
			// Get all HealthDB results for this thread pool
			List<HealthDBResult> tresults = new ArrayList<HealthDBResult>();
			AbstractName ab = kernel.getAbstractNameFor(pool);
			// The pool's "name" key becomes the suffix of the statistic key, so pools with the
			// same name overwrite one another.
			String poolName = (String) ab.getName().get("name");

			StatisticsProvider tpool = (StatisticsProvider) kernel
					.getProxyManager().createProxy(ab,
							GeronimoUtils.class.getClassLoader());

			// The pool proxy provides thread pool statistics
			ThreadPoolStats poolstats = (ThreadPoolStats) tpool.getStats();

			// Get the current/lowwater/highwater statistics for the pool
			BoundedRangeStatistic tstats = poolstats.getThreadsInUse();
			// Thread counts are stored unscaled, in the same three-entry order as the heap.
			tresults.add(new HealthDBResult((int) tstats.getUpperBound(), 0,
					poolName, null));
			tresults.add(new HealthDBResult((int) tstats.getCurrent(), 0,
					poolName, null));
			tresults.add(new HealthDBResult((int) tstats.getLowWaterMark(),
					(int) tstats.getHighWaterMark(), poolName, null));
			allResults.put("appserver.threadUsage." + poolName, tresults);
		}

		// Look for any available web servers.
		WebManager[] managers = servers[0].getWebManagers();
		if (managers != null)
		{
			// Use the first web manager
			WebManager manager = managers[0];
			WebContainer[] containers = (WebContainer[]) manager.getContainers();
			if (containers != null)
			{
				// Use the first container
				WebContainer container = containers[0];
				if (container.isStatisticsProvider())
				{
					// Finally, get an interface to get some statistics.
					WebContainerStats webStats = ((WebContainerStats) ((StatisticsProvider) container)
							.getStats());
					if (webStats.getStatistics().length > 0)
					{
						// web server statistics are not recorded
					}
				}
			}
		}

		// Write disk usage but only of AppServer config repository.
		File file;

		try
		{
			file = new File(ServerUtils
					.getConfigurationProperty("iss.config.dir"));
		}
		catch (ConfigBundleException cbe)
		{
			// Without iss.config.dir, disk usage is measured on C:\.
			file = new File("C:\\");
		}

		long lmaxSize = file.getTotalSpace();
		long lcurrentSize = lmaxSize - file.getFreeSpace();
		// Whole GiB, truncated. For example, 500107862016 bytes / 1073741824 gives 465.
		int maxSize = (int) (lmaxSize / (1024 * 1024 * 1024));
		int currentSize = (int) (lcurrentSize / (1024 * 1024 * 1024));

		allResults.put("appserver.diskUsage", Collections
				.singletonList(new HealthDBResult(maxSize, currentSize, null,
						null)));

		// Write size of directory containing log files
		file = new File(System.getProperty("org.apache.geronimo.server.dir")
				+ "/var/log");
				
		long size = getSize(file);

		// Log directory size is in whole MiB, truncated.
		allResults.put("appserver.logDirectoryUsage", Collections
				.singletonList(new HealthDBResult((int) (size / (1024 * 1024)),
						0, null, null)));

		return allResults;
	}

	/**
	 * Calculate the size of files and subdirectories below a given object. For a file, the length of
	 * the file is reported. For a directory, all of the subfiles and subdirectories are recursively
	 * visited and the lengths added.
	 * 
	 * @param file
	 *            A pointer to a file or directory.
	 * @return Size of all files in bytes.
	 */
	private static long getSize(File file)
	{
		// If this is a file, return its size.
		if (file.isFile())
			return file.length();
		// This is a directory; get list of files/subdirectories and
		// recursively add them.
		File[] files = file.listFiles();
		long size = 0;
		// listFiles returns null for a path that is not a directory or cannot be read, which adds
		// nothing.
		if (files != null)
		{
			for (File child : files)
				size += getSize(child);
		}
		return size;
	}

}
