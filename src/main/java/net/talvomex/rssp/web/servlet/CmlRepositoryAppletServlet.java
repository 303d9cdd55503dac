/*
 * Builds one jar of schema files from the repository directory named by the iss.sync.root.schemas
 * config property, and serves it over HTTP. doGet takes a class-wide lock, deletes the jar on the
 * first request after the class is loaded, and rebuilds it whenever it is missing. To build it,
 * createZipFile lists every file under the repository root, keeps those that pass the exclude and
 * include regexes read in init, and writes each one through addFileToZip. Along the way it swaps
 * in a translated analysis filter schema and a web help map. The jar is then streamed to the
 * client, or 304 is returned when If-Modified-Since is not older than the jar's time truncated to
 * seconds.
 */
package net.talvomex.rssp.web.servlet;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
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
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Sends the filtered cml schema files to the client in one jar file.
 */

public class CmlRepositoryAppletServlet extends HttpServlet
{
  private static final Logger trace = Logger.getLogger(CmlRepositoryAppletServlet.class);
  /**
   * Static, so one flag covers every instance loaded by this class loader. It becomes true only
   * after a build finishes, and while it is false the next request deletes the jar on disk.
   */
  private static boolean jarFileInitialized = false;
  /**
   * Set by initCmlRepository at the start of each build. Jar entry names are file paths made
   * relative to this directory.
   */
  private File cmlRepository;
  /**
   * Regexes from the comma-separated init parameters, each an empty array when its parameter is
   * absent.
   */
  private String [] exclusionFilter;
  private String [] inclusionFilter;
  /**
   * Relative, '/'-separated parent paths already written as directory entries in the jar being
   * built, so each such entry is written once. doGet replaces the map on every request.
   */
  private HashMap directoriesInZip;
  /** First IO error of the current build; the build fails with it once all files are visited. */
  private IOException zipError;

  /**
   * Initializes the servlet.
   * Construct file exclude and include filters based on initialization parameter 'exclude' and 'include' values.
   */
  public void init( ServletConfig servletConfig ) throws ServletException
  {
    super.init (servletConfig);

    String excludeFilterSpec = servletConfig.getInitParameter("exclude");
    if ( excludeFilterSpec == null )
    {
      exclusionFilter = new String[0];
    }
    else
    {
      // Each comma-separated piece becomes its own regex, so a pattern cannot contain a comma. An
      // empty parameter value gives one empty pattern, and find() matches that in every path.
      exclusionFilter = excludeFilterSpec.split(",");
    }

    String includeFilterSpec = servletConfig.getInitParameter("include");
    if ( includeFilterSpec == null )
    {
      inclusionFilter = new String[0];
    }
    else
    {
      inclusionFilter = includeFilterSpec.split(",");
    }

    trace.debug("CmlRepositoryAppletServlet init: includeFilterSpec = '" + includeFilterSpec + "', excludeFilterSpec = '" + excludeFilterSpec );
  }

  /**
   * Returns false if the given path matches one of the exclude filters. Otherwise returns true if no include
   * filters are specified or the path matches one of them, and false otherwise.
   *
   * @param path - the path to test
   */

  public boolean fileMatchesPattern( String path )
  {
    // Test the exclusion filter patterns
    for ( int i = 0; i < exclusionFilter.length; i++ )
    {
      // Patterns are compiled again on each call. find() matches anywhere in the path, so an
      // unanchored "\\.bak" catches any path containing .bak. Exclusion is checked first, so it
      // wins over a matching include pattern.
      Pattern exclusionPattern = Pattern.compile(exclusionFilter[i]);
      Matcher matcher = exclusionPattern.matcher(path);
      if ( matcher.find() )
      {
        trace.debug("'" + path + "' excluded by exclusion filter");
        return false;
      }
    }

    // Test the inclusion filter patterns
    if ( inclusionFilter.length == 0 )
    {
      return true;
    }
    else
    {
      for ( int i = 0; i < inclusionFilter.length; i++ )
      {
        Pattern inclusionPattern = Pattern.compile(inclusionFilter[i]);
        Matcher matcher = inclusionPattern.matcher(path);
        if ( matcher.find() )
        {
          return true;
        }
      }
    }

    trace.debug("'" + path + "' not explicitly included when inclusion filter specified");

    return false;
  }


  /**
   * Handles HTTP GET requests.
   */
  protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException
  {
    try
    {
      ServletContext context = getServletContext();
      // The jar is written into the web application's root directory on disk.
      String path = context.getRealPath("/");
      trace.debug("CmlRepositoryAppletServlet: request URI = " + httpServletRequest.getRequestURI());

      File cmlRepositoryFile = null;
      trace.debug("jar file requested");
      // Deleting, checking and building happen under one class-level lock, so concurrent requests
      // cannot build the jar at the same time or see it half written.
      synchronized (CmlRepositoryAppletServlet.class)
      {
      directoriesInZip = new HashMap();

      // First time into this servlet after redeployment. Delete the zip file that was created.
      cmlRepositoryFile = new File( path, "cmlrepository-for-applets.jar");
      if ( ! jarFileInitialized )
        cmlRepositoryFile.delete();

      if( ! cmlRepositoryFile.exists() )
      {
        trace.debug("creating new jar file");
        // Opening the FileOutputStream already creates the file. The flag stays false during the
        // build, so if createZipFile throws, the next request deletes the partial jar and builds
        // it again.
        ZipOutputStream stream = new JarOutputStream( new BufferedOutputStream(new FileOutputStream( cmlRepositoryFile ) ));
        cmlRepositoryFile.createNewFile();
        jarFileInitialized = false;
        createZipFile(stream);
        jarFileInitialized = true;
      }
      }
      // getDateHeader returns -1 when the header is absent, which is lower than any file time, so
      // the file is sent.
      long lastDate = httpServletRequest.getDateHeader( "If-Modified-Since");


      if ( trace.isDebugEnabled() )
        trace.debug("If-Modified-Since: " + lastDate);


      // The If-Modified-Since header has only second precision, so compare against the file time without milliseconds
      long compareTime = stripMilliSeconds(cmlRepositoryFile.lastModified());
      if ( lastDate < compareTime )
      {
        trace.debug("sending file");

        httpServletResponse.setDateHeader( "Last-Modified", cmlRepositoryFile.lastModified() );

        // Only set the content length if this is less than Integer.MAX
        if ( cmlRepositoryFile.length() <= Integer.MAX_VALUE )
          httpServletResponse.setContentLength( (int)cmlRepositoryFile.length());

        // The content type comes from the container's mapping for the jar file's extension.
        httpServletResponse.setContentType( getServletContext().getMimeType(cmlRepositoryFile.getName()));
        httpServletResponse.setStatus( HttpServletResponse.SC_OK );

        byte [] tempBuf = new byte[4096];

        // The jar is copied to the response in 4 KB chunks.
        sendFile( cmlRepositoryFile, httpServletResponse.getOutputStream(), tempBuf );

        trace.debug("done sending file ...");
      }
      else
      {
        if ( trace.isDebugEnabled() )
          trace.debug( "cmlrepository.zip is not modified.");

        trace.debug("sending notice that file not modified (use cached copy)");
        httpServletResponse.setStatus( HttpServletResponse.SC_NOT_MODIFIED );
      }
    }
    catch ( ConfigBundleException e )
    {
      // ConfigBundleException can only come from initCmlRepository, during a build. Every failure
      // becomes a 500 with a short message, and the detail goes only to the log.
      trace.error("Config file not found.", e);
      httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Cannot read config file.  CmlRespository could not be found." );
    }
    catch ( IOException e )
    {
      trace.error( "IOException while processing request.", e );
      httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "IO Error while processing request" );
    }
    catch ( JDOMException e )
    {
      trace.error( "JDOMException while processing request.", e );
      httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "JDOM Error while processing request" );
    }
  }


  /**
   * Strips the milliseconds from the given time.
   *
   * @param time
   * @return (time / 1000L) * 1000L
   */
  private long stripMilliSeconds(long time)
  {
    // Example: 1 699 999 ms becomes 1 699 000.
    return ( (time / 1000L) * 1000L );
  }

  /**
   * Depth-first walk that adds only files to the list. An empty directory therefore gets no entry
   * in the jar.
   */
  private void recurseFileList(LinkedList fileList, File inFile) {
    if (inFile.isDirectory()) {
      File thisDirectory[] = inFile.listFiles();
      for (int i=0; i < thisDirectory.length; i++) {
        recurseFileList(fileList, thisDirectory[i]);
      }
    } else {
      fileList.add(inFile);
    }
  }

  /**
   * Rolls up the CML schemas into one big zip file on the fly.  The entire file list is collected
   * before the files are processed.
   *
   * @param stream
   * @throws IOException
   * @throws ConfigBundleException
   * @throws JDOMException
   */
  private void createZipFile(ZipOutputStream stream) throws IOException, ConfigBundleException, JDOMException {
    // The repository root is read from the config again on every build.
    initCmlRepository();
    zipError = null;
    LinkedList filesToVisit = new LinkedList();
    recurseFileList(filesToVisit, cmlRepository);

    try
    {
      byte[] tempBuf = new byte[4096];
      for (Iterator i = filesToVisit.iterator(); i.hasNext(); )
      {
        File nextFile = (File)i.next();
        // Backslashes become forward slashes, so '/'-based filter patterns also work on Windows
        // paths. Example: "C:\repo\cml\a.xsd" becomes "C:/repo/cml/a.xsd". The filters see the
        // full path, not the path relative to the repository.
        String path = nextFile.getPath().replaceAll("\\\\", "/");
        if (fileMatchesPattern(path))
        {
          // translateSchema overwrites the schema in place. The .bak copy taken first is copied
          // back after the file is added, so the jar holds the translated schema and the file on
          // disk ends up as it was.
          if ( path.endsWith("analysisfilter1_0_0.xsd") )
          {
            trace.debug( "Applying analysis filter schema translation to "  + path );

            // Backup the original file, since the translation overwrites it
            File backupFile = new File( nextFile.getPath() + ".bak" );
            trace.debug( "backing up " + nextFile.getPath() + " to " + backupFile.getPath() );
            FileUtil.copyFile(nextFile, backupFile, true, true );

            // Translate the schema and add it to the zip file
            File translatedFile = AnalysisFilterSchemaTranslation.translateSchema(nextFile);
            addFileToZip( translatedFile, stream, tempBuf );

            // Restore the backup file to the original
            trace.debug( "restoring " + nextFile.getPath() + " to " + backupFile.getPath() );
            FileUtil.copyFile(backupFile, nextFile, true, true );
          }
          else if ( path.endsWith("/analysisfilter1_0_0_helpmap.properties") )
          {
            // The plain help map is left out here, because the Web_ branch below adds its entry
            // under this same name.
            trace.debug( "skip analysisfilter1_0_0_helpmap.properties" );
          }
          else if ( path.endsWith("/Web_analysisfilter1_0_0_helpmap.properties") )
          {
            trace.debug( "use Web_analysisfilter_1_0_0_helpmap.properties in place of analysisfilter1_0_0_helpmap.properties" );

            // Backup the original analysisfilter1_0_0_helpmap.properties and temporarily
            // replace it with web version named Web_analysisfilter1_0_0_helpmap.properties

            int idx = path.indexOf("Web_analysisfilter");
            // Removes the four characters "Web_". Example:
            // ".../analysisfilter/Web_analysisfilter1_0_0_helpmap.properties" becomes
            // ".../analysisfilter/analysisfilter1_0_0_helpmap.properties".
            final String analysisFilterHelpMapPropertiesPath = path.substring(0, idx) + path.substring(idx+4);
            final String analysisFilterHelpMapPropertiesBackupPath = analysisFilterHelpMapPropertiesPath + ".bak";

            File analysisFilterHelpMapPropertiesFile = new File(analysisFilterHelpMapPropertiesPath);
            File analysisFilterHelpMapPropertiesBackupFile = new File(analysisFilterHelpMapPropertiesBackupPath);

            trace.debug( "backing up " + analysisFilterHelpMapPropertiesPath + " to " + analysisFilterHelpMapPropertiesBackupPath );
            // The original is backed up, the web version is copied over it and added to the jar
            // under the original name, then the original is restored and its backup deleted.
            FileUtil.copyFile(analysisFilterHelpMapPropertiesFile, analysisFilterHelpMapPropertiesBackupFile, true, true);

            trace.debug( "temporarily renaming " + path + " to " + analysisFilterHelpMapPropertiesPath );
            File webAnalysisFilterHelpMapPropertiesFile = new File( path );
            FileUtil.copyFile(webAnalysisFilterHelpMapPropertiesFile,analysisFilterHelpMapPropertiesFile, true, true);

            // addFileToZip records IO errors instead of throwing them, so the restore below still
            // runs.
            addFileToZip( analysisFilterHelpMapPropertiesFile, stream, tempBuf );

            // Restore the backup copy of the original file
            trace.debug( "restoring " + analysisFilterHelpMapPropertiesPath );
            FileUtil.copyFile( analysisFilterHelpMapPropertiesBackupFile,analysisFilterHelpMapPropertiesFile, true, true );
            analysisFilterHelpMapPropertiesBackupFile.delete();
          }
          else
          {
            addFileToZip(nextFile, stream, tempBuf );
          }
        }
      }
      // This is thrown inside the try, so the finally still closes the jar, and doGet turns the
      // error into a 500.
      if ( zipError != null )
        throw zipError;
    }
    finally
    {
      // Always closes the jar, even after a failure. A failed build is not marked as built, so the
      // next request deletes the incomplete jar and builds it again.
      stream.flush();
      stream.close();
    }
  }

  /**
   * Precondition: the file lies under cmlRepository. Example: root "/srv/schemas" and file
   * "/srv/schemas/cml/common/x.xsd" give the entry "cml/common/x.xsd", preceded once by
   * "cml/common/". Only the immediate parent gets a directory entry, so no "cml/" entry is
   * written.
   */
  private void addFileToZip(File file, ZipOutputStream stream, byte [] tempBuf ) {
    try {
      // format the filename
      String relativePath = file.getPath().substring(cmlRepository.getPath().length() + 1);
      relativePath = relativePath.replace(File.separatorChar, '/');
      if (file.isDirectory()) {
        relativePath = relativePath + '/';
      }
      trace.debug("adding " + relativePath );

      if (relativePath.indexOf("/") != -1)
      {
        String parentFile = file.getParentFile().getPath().substring(cmlRepository.getPath().length() +1);
        parentFile = parentFile.replace(File.separatorChar, '/');
        trace.debug("parent file is " + parentFile);
        if (!directoriesInZip.containsKey(parentFile)) {
          directoriesInZip.put(parentFile, Boolean.TRUE);
          ZipEntry parentEntry = new ZipEntry(parentFile + "/");
          // DEFLATED entries need no size or CRC set in advance.
          parentEntry.setMethod(ZipEntry.DEFLATED);
          stream.putNextEntry(parentEntry);
        }
      }
      ZipEntry entry = new ZipEntry(relativePath);
      entry.setMethod(ZipEntry.DEFLATED);
      // The entry keeps the file's modification time.
      entry.setTime(file.lastModified());
      stream.putNextEntry(entry);
      // Only regular files have content to copy. A directory entry is opened and closed empty.
      if (file.isFile()) {
        sendFile( file, stream, tempBuf );
      }
      stream.closeEntry();
    } catch (IOException ioe) {
      // IO errors fail the build after the loop, so an incomplete jar is not marked as built and
      // the files swapped for the jar are still restored.
      ioe.printStackTrace();
      if ( zipError == null )
        zipError = ioe;
    }

  }


  private void sendFile( File file, OutputStream stream, byte [] tempBuf ) throws IOException
  {
    // The file is opened read-only and closed in the finally block, even when a write fails.
    RandomAccessFile raf = new RandomAccessFile( file, "r" );
    try
    {
      int len = -1;

      // read returns -1 at end of file, and each chunk is written with the length actually read.
      while ( (len = raf.read( tempBuf, 0, tempBuf.length)) >= 0 )
      {
        stream.write(tempBuf, 0, len-0);
      }
    }
    finally
    {
      raf.close();
    }
  }


  /**
   * Synchronized on the instance, separately from the class-level lock in doGet. A missing
   * property raises an unchecked IllegalStateException, which the catch blocks in doGet do not
   * handle.
   */
  private synchronized void initCmlRepository() throws ConfigBundleException
  {
    ConfigBundleFinder finder = new ConfigBundleFinderImpl();
    ConfigBundle bundle = finder.find( PropertyBundleConstants.getConfigPropertiesFileName() );
    String repository = bundle.getConfigProperty("iss.sync.root.schemas");
    if( repository ==  null )
    {
      throw new IllegalStateException("CML Repository Not Found: iss.sync.root.schemas property is not set.");
    }

    cmlRepository = new File( repository );
  }


  /**
   * Builds the archive outside a container, with hard-coded sample filters and a fixed local
   * output file. init and doGet do not run, so the filters and directoriesInZip are set directly.
   * The config property must still resolve, because createZipFile reads it.
   */
  public static void testFilters() throws Exception
  {
    CmlRepositoryAppletServlet theInstance = new CmlRepositoryAppletServlet();
    theInstance.directoriesInZip = new HashMap();
    theInstance.inclusionFilter = "Iss.*\\.xsd,.*/schemas/[^/]*\\.xsd,.*/analysisfilter/.*,.*/cre/.*,.*/cml/cml2_0_0\\.xsd,.*/cml/PolicyBase2_0_0\\.xsd,.*/cml/common/common2_0_0\\.xsd,.*/cml/common/Responses2_0_0\\.xsd".split(",");
    theInstance.exclusionFilter = ".*/analysisfilter/.*\\.bak,.*/analysisfilter/Web_analysisfilter1_0_0_helpmap\\.properties".split(",");
    File cmlRepositoryFile = new File("c:/tmp/cmlrepository-for-applets.zip");
    ZipOutputStream stream = new ZipOutputStream( new BufferedOutputStream(new FileOutputStream( cmlRepositoryFile ) ));
    cmlRepositoryFile.createNewFile();
    theInstance.createZipFile(stream);
  }


  /**
   * With no arguments, prints usage. "testfilters", in any case, runs testFilters and exits. Any
   * other argument is treated as a URL whose body is printed one byte at a time, through a
   * connection from SecureUtil.turnOffTrust.
   */
  public static void main( String[] args ) throws Exception
  {
    if ( args.length == 0 )
    {
      System.out.println("Usage: CmlSchemaServlet <URL>");
      return;
    }

    if ( args[0].toLowerCase().equals("testfilters") )
    {
      testFilters();
      System.exit(0);
    }

        URL requestUrl = new URL(args[0]);
    URLConnection connection = SecureUtil.turnOffTrust(requestUrl);
    InputStream stream = connection.getInputStream();
    int len = 0;
    while ( (len = stream.read()) >= 0 )
    {
      System.out.print((char) len);
    }
  }

  /**
   * Translates the analysis filter schema: the selectedColumns and detailsFilter elements of FilterType
   * are marked as hidden for the client.
   */
  static class AnalysisFilterSchemaTranslation
  {
    /**
     * Elements match by this namespace URI, whatever prefix the schema binds to it.
     */
    private static Namespace namespace = Namespace.getNamespace("http://www.w3.org/2001/XMLSchema");

    public static File translateSchema(File schemaFile) throws IOException, JDOMException
    {
      try
      {
        // The schema is decoded as UTF-8, and its external entities are answered with empty input,
        // as in the servlet above.
        Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(schemaFile), "UTF-8"));
        Document doc;
        try
        {
          SAXBuilder builder = new SAXBuilder();
          builder.setEntityResolver(new EntityResolver()
          {
            public InputSource resolveEntity(String publicId, String systemId)
            {
              return new InputSource(new StringReader(""));
            }
          });
          doc = builder.build(reader);
        }
        finally
        {
          reader.close();
        }
        Element rootElement = doc.getRootElement();

        // Only complexType elements directly under the schema root are searched, and only the
        // sequence of the one named FilterType is changed.
        List childList = rootElement.getChildren("complexType", namespace);
        for (int i = 0; i < childList.size(); i++)
        {
          Element childElement = (Element) childList.get(i);
          Attribute name = childElement.getAttribute("name");
          if (name.getValue().equals("FilterType"))
          {
            Element sequenceElement = childElement.getChild("sequence", namespace);
            hideElements(sequenceElement);
          }
        }
        File translatedSchemaFile = schemaFile;
        // The translated document replaces the input file, which is why createZipFile backs that
        // file up first.
        FileWriter writer = new FileWriter(translatedSchemaFile);
        try
        {
          XmlUtil.output(doc, writer);
        }
        finally
        {
          writer.close();
        }
        return translatedSchemaFile;
      }
      catch (IOException e)
      {
        System.out.println("IOException: " + e);
        e.printStackTrace();
        throw e;
      }
      catch (JDOMException e)
      {
        System.out.println("JDOMException: " + e);
        e.printStackTrace();
        throw e;
      }
    }

    private static void hideElements(Element sequenceElement)
    {
      Namespace cpeNamespace = Namespace.getNamespace("cpe","http://www.talvomex.net/cml/cpe");

      List sequenceList = sequenceElement.getChildren("element", namespace);
      for (int j = 0; j < sequenceList.size(); j++)
      {
        Element sequenceChildElement = (Element) sequenceList.get(j);
        Attribute sequenceElementName = sequenceChildElement.getAttribute("name");
        // Only selectedColumns and detailsFilter get cpe:hidden="true". Other elements in the
        // sequence are left unchanged.
        if (sequenceElementName.getValue().equals("selectedColumns"))
        {
          sequenceChildElement.setAttribute("hidden", "true", cpeNamespace);
        }
        else if (sequenceElementName.getValue().equals("detailsFilter"))
        {
          sequenceChildElement.setAttribute("hidden", "true", cpeNamespace);
        }
      }
    }


  }
}
