/*
 * Serves a zip or jar archive of a directory tree whose root path is read from a config property,
 * for HTTP GET requests. Each archive is built once, written to a temporary file and moved into
 * the web application's root, and later requests reuse it while it exists. The zip variant skips
 * file names ending in any suffix from the "exclude" init parameter, while the jar variant takes
 * every file. Responses honour If-Modified-Since, and a main method fetches a URL and prints the
 * response body for manual checks.
 */
package net.talvomex.rssp.web.servlet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.jar.JarOutputStream;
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

import org.apache.log4j.Logger;

/**
 * Simple servlet to zip up the Cml Repository
 * 
 */
public class CmlRepositoryZipServlet extends HttpServlet implements FilenameFilter
{
	private static final Logger trace = Logger.getLogger(CmlRepositoryZipServlet.class);

	private File cmlRepository;
	/**
	 * Suffixes set up in init and read by accept; an empty array makes accept take every name.
	 */
	private String[] exclusionFilter;

	public void init(ServletConfig servletConfig) throws ServletException
	{
		super.init(servletConfig);
		// The parameter is split on commas with no trimming, so "a.bak, .tmp" gives the suffixes
		// "a.bak" and " .tmp".
		String filterSpec = servletConfig.getInitParameter("exclude");
		if (filterSpec == null)
		{
			exclusionFilter = new String[0];
		}
		else
		{
			exclusionFilter = filterSpec.split(",");
		}
	}

	public boolean accept(File dir, String name)
	{
		for (int i = 0; i < exclusionFilter.length; i++)
		{
			// With exclude ".bak,.tmp", "notes.bak" is rejected and "notes.xml" is accepted; a
			// directory whose name matches is also dropped, and so is everything below it.
			if (name.endsWith(exclusionFilter[i]))
			{
				return false;
			}
		}
		return true;
	}

	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ServletException, IOException
	{
		try
		{
			// Each archive is built in its own temporary file and renamed into place once complete
			ServletContext context = getServletContext();
			String path = context.getRealPath("/");
			File cmlRepositoryFile = null;
			// Any URI ending in ".jar" selects the jar archive; every other URI gets the filtered
			// zip.
			if (httpServletRequest.getRequestURI().endsWith(".jar"))
			{
				trace.debug("jar file requested");
				cmlRepositoryFile = new File(path, "cmlrepository.jar");
				if (!cmlRepositoryFile.exists())
				{
					// The temporary file lives in the same directory as its target so that the
					// atomic move stays on one file system.
					File tempFile = File.createTempFile("cmlrepository", ".tmp", cmlRepositoryFile.getParentFile());
					ZipOutputStream stream = new JarOutputStream(
							new BufferedOutputStream(new FileOutputStream(tempFile)));
					createZipFile(stream, new FilenameFilter()
					{
						public boolean accept(File dir, String name)
						{
							return true;
						}
					});
					// The archive appears under its final name only when complete, so the exists
					// check never sees a partly written file.
					Files.move(tempFile.toPath(), cmlRepositoryFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
				}
			}
			else
			{
				trace.debug("zip file requested");
				cmlRepositoryFile = new File(path, "cmlrespository.zip");
				if (!cmlRepositoryFile.exists())
				{
					File tempFile = File.createTempFile("cmlrespository", ".tmp", cmlRepositoryFile.getParentFile());
					ZipOutputStream stream = new ZipOutputStream(
							new BufferedOutputStream(new FileOutputStream(tempFile)));
					createZipFile(stream, this);
					Files.move(tempFile.toPath(), cmlRepositoryFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
				}
			}
			// If if modified since handling
			long lastDate = httpServletRequest.getDateHeader("If-Modified-Since");
			if (trace.isDebugEnabled())
			{
				trace.debug("If-Modified-Since: " + lastDate);
			}
			// getDateHeader returns -1 when the header is absent, so the file is always sent then;
			// a header of 1000 against a modified time of 1500 ms strips to 1000, is not smaller,
			// and gives 304.
			if (lastDate < stripMilliSeconds(cmlRepositoryFile.lastModified()))
			{
				httpServletResponse.setDateHeader("Last-Modified", cmlRepositoryFile.lastModified());
				// Lengths above Integer.MAX_VALUE are sent with no Content-Length header.
				if (cmlRepositoryFile.length() <= Integer.MAX_VALUE)
				{
					httpServletResponse.setContentLength((int) cmlRepositoryFile.length());
				}
				httpServletResponse.setContentType(getServletContext().getMimeType(cmlRepositoryFile.getName()));
				httpServletResponse.setStatus(HttpServletResponse.SC_OK);
				sendFile(cmlRepositoryFile, httpServletResponse.getOutputStream(), new byte[4096]);
			}
			else
			{
				if (trace.isDebugEnabled())
				{
					trace.debug("cmlrepostory.zip is not modified.");
				}
				httpServletResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			}
		}
		catch (ConfigBundleException e)
		{
			httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Cannot read config file.  CmlRespository could not be found.");
			trace.error("Config file not found.", e);
		}
		catch (IOException e)
		{
			httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "IO Error while processing request");
			trace.error("IOException while processing request.", e);
		}
	}

	private long stripMilliSeconds(long timeMillis)
	{
		// HTTP dates carry whole seconds, so 12345 ms becomes 12000 ms to compare fairly with the
		// request header.
		return (timeMillis / 1000) * 1000;
	}

	private void createZipFile(ZipOutputStream stream, FilenameFilter filter) throws IOException, ConfigBundleException
	{
		// Re-reads the repository root on each build, since addFileToZip computes entry names from
		// that field.
		initCmlRepository();
		LinkedList filesToVisit = new LinkedList();
		filesToVisit.add(cmlRepository);
		try
		{
			byte[] tempBuf = new byte[4096];
			// Breadth-first walk: each directory is queued after its own entry is written, so
			// parents precede their children in the archive.
			while (!filesToVisit.isEmpty())
			{
				File current = (File) filesToVisit.removeFirst();
				// The filter is applied to every listing, so exclusions work at every depth.
				File[] children = current.listFiles(filter);
				for (int i = 0; i < children.length; i++)
				{
					addFileToZip(children[i], stream, tempBuf);
					if (children[i].isDirectory())
					{
						filesToVisit.add(children[i]);
					}
				}
			}
		}
		finally
		{
			stream.flush();
			// Closing the stream also writes the archive's trailing directory, without which the
			// file would not be a readable zip.
			stream.close();
		}
	}

	private void addFileToZip(File file, ZipOutputStream stream, byte[] tempBuf) throws IOException
	{
		// Entry names are the path with the root prefix removed, so root /data/cml and file
		// /data/cml/a/b.xml give "/a/b.xml".
		String relativePath = file.getPath().substring(cmlRepository.getPath().length());
		relativePath = relativePath.replace(File.separatorChar, '/');
		if (file.isDirectory())
		{
			// A trailing slash marks a directory entry, which is written with no content.
			relativePath += '/';
		}
		ZipEntry entry = new ZipEntry(relativePath);
		entry.setMethod(ZipEntry.DEFLATED);
		entry.setTime(file.lastModified());
		stream.putNextEntry(entry);
		if (file.isFile())
		{
			sendFile(file, stream, tempBuf);
		}
		stream.closeEntry();
	}

	/**
	 * Copies the whole file into a stream that the caller owns and closes, reusing the caller's
	 * buffer.
	 */
	private void sendFile(File file, OutputStream stream, byte[] tempBuf) throws IOException
	{
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try
		{
			int len = -1;
			while ((len = raf.read(tempBuf, 0, tempBuf.length)) >= 0)
			{
				stream.write(tempBuf, 0, len);
			}
		}
		finally
		{
			raf.close();
		}
	}

	private synchronized void initCmlRepository() throws ConfigBundleException
	{
		ConfigBundleFinder finder = new ConfigBundleFinderImpl();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		String repository = bundle.getConfigProperty("iss.sync.root.schemas");
		if (repository == null)
		{
			// This exception is not caught in doGet, so it reaches the servlet container.
			throw new IllegalStateException("CML Repository Not Found: iss.sync.root.schemas property is not set.");
		}
		cmlRepository = new File(repository);
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length == 0)
		{
			System.out.println("Usage: CmlSchemaServlet <URL>");
			return;
		}
		URL requestUrl = new URL(args[0]);
		URLConnection connection = SecureUtil.turnOffTrust(requestUrl);
		InputStream stream = connection.getInputStream();
		int len = 0;
		// Each byte is printed as one char, so multi-byte text is not decoded.
		while ((len = stream.read()) >= 0)
		{
			System.out.print((char) len);
		}
	}

}
