package net.talvomex.rssp.web.servlet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.security.SecureUtil;
import net.talvomex.util.FileUtil;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
 * Builds a single archive (.jar) out of the vulnstatus resource directory
 * of the CML repository and sends it to the client.
 */      
public class VulnStatusAppletServlet extends HttpServlet {

	private static final Logger    trace = Logger.getLogger(VulnStatusAppletServlet.class);
	/**
	 * Static, so every instance shares it and it resets only when the class is loaded again. The
	 * first request after that deletes and rebuilds the jar.
	 */
	private static boolean jarFileInitialized = false;

	private File vulnStatus;

	private String[] exclusionFilter; // filters files to be excluded from the archive
	private String[] inclusionFilter; // filters files to be included in the archive

	/**
	 * Holds the parent directory entries already written, so each is added once per archive. It is
	 * reset before every build.
	 */
	private HashMap directoriesInZip;

	/**
	 * Standard servlet init() method.  Sets up exclude and include filters from the
	 * "exclude" and "include" init parameters.  Multiple filters can be specified in
	 * a single string using a comma (,) as a separator.  (Regular expressions are
	 * allowed but remember that comma separates filters.)
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		
		String excludeFilterSpec = servletConfig.getInitParameter("exclude");
		if( excludeFilterSpec == null ) {
			exclusionFilter = new String[0];
		}
		else {
			// A comma always separates patterns, so it cannot appear inside one. An empty spec
			// gives one empty pattern, which find() matches in every path. A bad regex is not
			// caught here; it throws PatternSyntaxException when fileMatchesPattern first uses it.
			exclusionFilter = excludeFilterSpec.split(",");
		}
		
		String includeFilterSpec = servletConfig.getInitParameter("include");
		if( includeFilterSpec== null ) {
			inclusionFilter=new String[0];
		}
		else {
			inclusionFilter= includeFilterSpec.split(",");
		}
		
		trace.debug("VulnStatusAppletServlet init: includeFilterSpec = '"+includeFilterSpec+"', excludeFilterSpec = '"+excludeFilterSpec);
	}

	
	/**
	 * Filters a file by using the exclude and include filters.
	 * This routine does the actually regular expresion matching for
	 * both exclude and include filters.
	 */
	public boolean fileMatchesPattern(String path ) {
		// Exclusion wins: a path matched by any exclude pattern is rejected even if an include
		// pattern also matches. find() matches anywhere in the path, so a pattern needs anchors to
		// test only a prefix or suffix. Patterns are compiled again on every call.
		for(int i=0;i<exclusionFilter.length;i++) {
			Pattern exclusionPattern = Pattern.compile(exclusionFilter[i]);
			Matcher matcher = exclusionPattern.matcher(path);
			if( matcher.find() ) {
				trace.debug("'"+path+"' excluded by exclusion filter");
				return false;
			}
		}
		// With no include patterns every path not excluded is accepted. With any include pattern,
		// the path must match at least one.
		if( inclusionFilter.length == 0 ) {
			return true;
		}
		for(int i=0;i<inclusionFilter.length;i++) {
			Pattern inclusionPattern = Pattern.compile(inclusionFilter[i]);
			Matcher matcher = inclusionPattern.matcher(path);
			if( matcher.find() )
				return true;
		}
		trace.debug("'"+path+"' not explicitly included when inclusion filter specified");
		return false;
	}


	
	/**
	 * Sends back one of two things:<ul>
	 * <li>vulnstatus-for-applets.jar
	 * <li>Nothing</ul>
	 *
	 * Nothing is sent back if the requested file has not been modified
	 * since the last access ("If-Modified-Since" header == modification
	 * time of the last vulnstatus-for-applets.jar).  This allows for caching
	 * of the file in the client.
	 */
	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	throws ServletException, IOException{
		try {
			ServletContext context = getServletContext();
			String path = context.getRealPath("/");
			trace.debug("VulnStatusAppletServlet: request URI = "+httpServletRequest.getRequestURI());
			File vulnStatusFile = null;
			
			// send the class jar
			trace.debug("jar file requested");
			
			// The class lock stops two requests from building or deleting the jar at the same
			// time. Sending the file happens outside the lock.
			synchronized (VulnStatusAppletServlet.class) {
			// Reset inside the lock, because createZipFile needs it empty at the start of a build.
			directoriesInZip = new HashMap();

			vulnStatusFile = new File(path, "vulnstatus-for-applets.jar");
			
			// Get rid of the old jar if the web app was just restarted.
			if( ! jarFileInitialized ) {
				// The result is ignored. If deletion fails, the old file is served below and the
				// delete is tried again on the next request.
				vulnStatusFile.delete();
			}
			
			if(!vulnStatusFile.exists()) {
				trace.debug("creating new jar file");
				// Opening the FileOutputStream already creates or truncates the file.
				// createZipFile always closes the stream. The flag is set only if the build
				// finishes without an exception; otherwise the next request deletes and rebuilds.
				ZipOutputStream	stream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(vulnStatusFile)));
				vulnStatusFile.createNewFile();
				createZipFile(stream);
				jarFileInitialized = true;
			}
			}

			// getDateHeader returns -1 when the header is absent, so a request without it always
			// gets the file.
			long lastDate = httpServletRequest.getDateHeader("If-Modified-Since");

			if(trace.isDebugEnabled()) {
				trace.debug("If-Modified-Since: "+lastDate);
			}

			// The header carries only whole seconds, so the file time is truncated before
			// comparing. For example, 1000500 ms becomes 1000000, so a client that sends back the
			// same Last-Modified value gets 304.
			if(lastDate < stripMilliSeconds(vulnStatusFile.lastModified())) {
				trace.debug("sending file");
				httpServletResponse.setDateHeader("Last-Modified", vulnStatusFile.lastModified());

				// setContentLength takes an int, so a larger file is sent without a declared
				// length.
				if(vulnStatusFile.length() <= Integer.MAX_VALUE)
					httpServletResponse.setContentLength((int)vulnStatusFile.length());

				httpServletResponse.setContentType(getServletContext().getMimeType(vulnStatusFile.getName()));

				httpServletResponse.setStatus(HttpServletResponse.SC_OK);

				sendFile(vulnStatusFile, httpServletResponse.getOutputStream(), new byte[4 * 1024]); 

				trace.debug("done sending file ...");
			} else {
				if(trace.isDebugEnabled())
					trace.debug("vulnStatusFile.zip is not modified.");

				trace.debug("sending notice that file not modified (use cached copy)");

				// Per RFC 2616 - Section 10.3.5 304 is a redirect not an error condition
				httpServletResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			}
		} catch(ConfigBundleException cboe){
			trace.error("Config file not found.", cboe);
			httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Cannot read config file.  CmlRespository could not be found.");
		} catch(IOException io) {
			// An IllegalStateException from initCmlRepository is not caught here and reaches the
			// container.
			trace.error("IOException while processing request.", io);

			// Per RFC 2616 - 5xx errors are server side ones
			httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "IO Error while processing request");
		} 
		catch (JDOMException jde) {
			trace.error("JDOMException while processing request.", jde);

			// Per RFC 2616 - 5xx errors are server side ones
			httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "JDOM Error while processing request");
		}

	}

	/**
	 * This method strips off the milli-seconds component of the timestamp
	 * since HTTP Date headers do not contain a milli-second component
	 */
	private long stripMilliSeconds(long timeMillis) {
		// Integer division truncates: 1234567 becomes 1234000.
		return (timeMillis / 1000) * 1000;
	}

	
	/**
	 * Collects a list of all files listed
	 * in the input parameter 'inFile' and
	 * all sub-directories.
	 */
	private void recurseFileList(LinkedList fileList,  File inFile) {
		// Only regular files are collected. Directory entries are added later by addFileToZip as
		// parents of files.
		if(inFile.isDirectory()) {
			File[] children = inFile.listFiles();
			for(int i=0;i<children.length;i++)
				recurseFileList(fileList, children[i]);
		} else
			fileList.add(inFile);
	}

	
	/**
	 * Creates a zip file by visiting the .jar files and the
	 * non-jar files of the vulnstatus directory.
	 */
	private void createZipFile(ZipOutputStream stream) 
	throws IOException, ConfigBundleException, JDOMException
	{
		// Sets vulnStatus from the current config; recurseFileList and addFileToZip both depend on
		// it.
		initCmlRepository();

		LinkedList listOfFiles = new LinkedList();

		// collect all files below the vulnstatus directory
		recurseFileList(listOfFiles, vulnStatus);

		try {
			byte[] tempBuf = new byte[4096];

			Iterator i = listOfFiles.iterator();

			while(i.hasNext()) {
				File nextFile = (File)i.next();
				// non jar files, add them to the new zip we're building
				if(!nextFile.getName().endsWith(".jar")) {
					// Backslashes become '/' so filter patterns can use '/' on every platform.
					String path = nextFile.getPath().replaceAll("\\\\", "/");
					// filter out excluded files and only include those included.  If not filter, then all files are included.
					if( fileMatchesPattern(path) )
						addFileToZip(nextFile, stream, tempBuf);
				} else { // a jar file: copy only its .png and .gif images

					JarFile jarFile = new JarFile(nextFile);

					Enumeration entries = jarFile.entries();
					while(entries.hasMoreElements()) {
						JarEntry jarEntry = (JarEntry)entries.nextElement();
						String name = jarEntry.getName();
						// The suffix test is case-sensitive, so an entry ending in ".PNG" is
						// skipped.
						if (!(name.endsWith(".png") || name.endsWith(".gif"))) {
							continue;
						}

						// create the entry in the new zip
						File file = new File(jarEntry.getName());
						// The entry name is used as a path under the process working directory. A
						// name that canonicalizes outside it, such as one with "..", is skipped
						// before anything is written.
						if (!isInsideWorkingDirectory(file)) {
							trace.debug("'"+name+"' skipped: resolves outside the working directory");
							continue;
						}

						// extract contents into a temporary file
						// and place it in the new zip
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						FileUtil.consumeStream(jarFile.getInputStream(jarEntry) , bos);

						String path = file.getPath().replaceAll("\\\\", "/");
						// The entry keeps its in-jar path instead of a path relative to
						// vulnStatus. The same name in two jars makes putNextEntry throw
						// ZipException.
						ZipEntry entry = new ZipEntry(path);

						entry.setMethod(ZipEntry.DEFLATED);
						entry.setTime(file.lastModified());

						stream.putNextEntry(entry);

						if(file.isFile()) {
							sendFile(file, stream, tempBuf);
						}

						stream.closeEntry();
					}
				}
			}

		} finally {
			// Closing here also closes the underlying file; the caller never closes the stream
			// itself.
			stream.flush();
			stream.close();
		}
	} // end of createZipFile(ZipOutputStream)


	/**
	 * Tells whether the given file resolves to a location below the
	 * current working directory.
	 */
	private boolean isInsideWorkingDirectory(File file) throws IOException {
		// new File("") resolves to the process working directory. The trailing separator stops a
		// sibling such as "/work2" from passing a "/work" prefix test.
		String base = new File("").getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}


	/**
	 * Utility routine which handles the heavy lifting of adding a file
	 * to the zip file.  Files and directories are deflated.
	 */
	private void addFileToZip(File file, ZipOutputStream stream, byte[] tempBuf)
	throws IOException
	{
		String relativePath;

		try {
			// remove the root path from the name
			relativePath = file.getPath().substring(vulnStatus.getPath().length()+1);

			// ZipEntry names use '/' as the separator.
			relativePath = relativePath.replace(File.separatorChar, '/');

			if(file.isDirectory())
				relativePath += '/';

			trace.debug("adding "+relativePath);

			// add an entry for the parent directory once.
			if(relativePath.indexOf("/") != -1) {
				String parentFile = file.getParentFile().getPath().substring(vulnStatus.getPath().length()+1);

				// ZipEntry names use '/' as the separator.
				parentFile = parentFile.replace(File.separatorChar, '/');

				trace.debug("parent file is "+parentFile);

				if(!directoriesInZip.containsKey(parentFile)) {
					directoriesInZip.put(parentFile, Boolean.TRUE);

					ZipEntry parentEntry = new ZipEntry(parentFile + "/");
					parentEntry.setMethod(ZipEntry.DEFLATED);
					stream.putNextEntry(parentEntry);
				}
			}

			ZipEntry entry = new ZipEntry(relativePath);

			entry.setMethod(ZipEntry.DEFLATED);
			entry.setTime(file.lastModified());

			stream.putNextEntry(entry);

			if(file.isFile())
				sendFile(file, stream, tempBuf);

			stream.closeEntry();

		} catch(IOException ioe) {
			// Rethrown after printing, so the caller still sees the failure.
			ioe.printStackTrace();
			throw ioe;
		}
	}


	/**
	 * This is the code to stream the contents of a file.
	 */
	private void sendFile(File file, OutputStream stream, byte[] tempBuf)
	throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");

		try {
			int len = -1;

			// read returns -1 only at end of file; an empty file writes nothing.
			while((len = raf.read(tempBuf, 0, tempBuf.length)) >= 0) {
				stream.write(tempBuf, 0, len);
			}
		} finally {
			raf.close();
		}
	}


	//  This routine requires that the config directory is correct so that it
	//  can find the repository.
	private synchronized void initCmlRepository()
	throws ConfigBundleException
	{
		ConfigBundleFinder finder = new ConfigBundleFinderImpl();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		// A missing property throws IllegalStateException, not ConfigBundleException.
		String repository = bundle.getConfigProperty("iss.sync.root.schemas");
		if (repository == null) throw new IllegalStateException("CML Repository Not Found: iss.sync.root.schemas property is not set.");
		vulnStatus = new File(repository + "/cml/SiteProtector/res");
	}

	/**
	 * Builds an archive with fixed filters outside a container, setting directly the fields that
	 * init and doGet would set.
	 */
	public static void testFilters() throws Exception {
		VulnStatusAppletServlet theInstance = new VulnStatusAppletServlet();

		theInstance.directoriesInZip = new HashMap();

		// set up an inclusion filter so that we can test the
		// exclude list.
		theInstance.inclusionFilter = "Iss.*\\.xsd,.*/schemas/[^/]*\\.xsd,.*/analysisfilter/.*,.*/cre/.*,.*/cml/cml2_0_0\\.xsd,.*/cml/PolicyBase2_0_0\\.xsd,.*/cml/common/common2_0_0\\.xsd,.*/cml/common/Responses2_0_0\\.xsd".split(",");

		theInstance.exclusionFilter = ".*/analysisfilter/.*\\.bak,.*/analysisfilter/Web_analysisfilter1_0_0_helpmap\\.properties".split(",");

		File cmlRepositoryFile = new File("c:/tmp/cmlrepository-for-applets.zip");

		ZipOutputStream	stream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(cmlRepositoryFile)));

		cmlRepositoryFile.createNewFile();

		theInstance.createZipFile(stream);
	}

	public static void main(String args[]) throws Exception {
		if(args.length == 0) {	
			System.out.println("Usage: CmlSchemaServlet <URL>");
			return;
		}

		// "testfilters" in any case runs the filter test and exits. Any other argument is treated
		// as a URL.
		if( args[0].toLowerCase().equals("testfilters") ) {
			testFilters();
			System.exit(0);
		}
		URL requestUrl = new URL(args[0]);
		URLConnection connection  = SecureUtil.turnOffTrust(requestUrl);

		InputStream urlInputStream = connection.getInputStream();

		int oneInt = 0;
	
		// Each byte is printed as one char, so multi-byte text is not decoded.
		while((oneInt = urlInputStream.read()) >= 0) {
			System.out.print((char)oneInt);
		}
	}



}
