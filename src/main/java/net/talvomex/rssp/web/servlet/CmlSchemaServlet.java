/*
 * Answers schema lookup requests by reading a request of namespace and version entries from the
 * HTTP body, finding the highest compatible schema file for each entry under a repository
 * directory, and writing the parsed schemas back as XML. The repository root is read once from
 * configuration on first use and then shared by all later requests. Each schema's include elements
 * are appended to the same response, so included schemas are resolved in the same pass. A main
 * method acts as a command-line client that posts such a request to a URL and prints the reply.
 */
package net.talvomex.rssp.web.servlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.cpe.CompatibleSchemaUrlComparator;
import net.talvomex.cpe.LatestCompatibleSchemaFilter;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.cml.GetSchemaRequest;
import net.talvomex.rssp.cml.GetSchemaResponse;
import net.talvomex.rssp.cml.SchemaInfo;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.security.SecureUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class CmlSchemaServlet extends HttpServlet
{
    /**
     * Repository root directory, null until initCmlRepository runs on the first request; later
     * requests reuse it.
     */
    File cmlRepository;

    /**
     * Splits a schema file name into a name part and an underscore-separated three-number version,
     * e.g. "order-1_2_3.xsd" gives "order-" and "1_2_3".
     */
    Pattern pattern = Pattern.compile("(.+)(\\d+_\\d+_\\d+)\\.xsd");
    
    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException
    {
        // POST and GET are handled identically, since the request is read from the body either
        // way.
        doGet(httpServletRequest, httpServletResponse);
    }

    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException
    {
        try
        {
            if (cmlRepository == null)
            {
                initCmlRepository();
            }
            GetSchemaRequest schemaRequest = new GetSchemaRequest(httpServletRequest.getInputStream());
            GetSchemaResponse response = new GetSchemaResponse(schemaRequest);
            addAll(schemaRequest, response);
            // response.size() is read again on every pass, so entries appended by addAllDependents
            // during the loop are resolved too, which brings in includes of includes.
            for (int i = 0; i < response.size(); i++)
            {
                SchemaInfo schemaInfo = response.getSchemaInfo(i);
                File latest = getLatestCompatibleSchemas(schemaInfo);
                if(latest != null)
                {
                    Document schemaDoc = paraseSchema(latest);
                    schemaInfo.setSchema(schemaDoc);
                    schemaInfo.setSchemaVersion(getSchemaVersion(latest));
                    addAllDependents(response, schemaDoc, latest);
                }
                else
                {
                    // no compatible schema found in the repository
                    schemaInfo.setCode(1193345174);
                }
            }
            httpServletResponse.setContentType("text/xml");
            httpServletResponse.setStatus(HttpServletResponse.SC_OK);
            // Written only after every entry is resolved; any checked failure above skips this and
            // sends a 500 with the exception message instead.
            httpServletResponse.getWriter().write(response.asString());
        }
        catch (JDOMException e)
        {
            log(e.getMessage(), e);
            httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
        catch (IOException ioe)
        {
            log(ioe.getMessage(), ioe);
            httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ioe.getMessage());
        }
        catch (ResourceLoadingException e)
        {
            log(e.getMessage(), e);
            httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
        catch (ConfigBundleException e)
        {
            log(e.getMessage(), e);
            httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    private String getSchemaVersion(File schemaFile)
    {
        // Yields the version with dots, e.g. "1.2.3"; null if the file name does not match the
        // pattern.
        return applyPattern(schemaFile, 2);
    }

    private String getSchemaName(File schemaFile)
    {
        return applyPattern(schemaFile, 1);
    }

    private String applyPattern(File schemaFile, int group)
    {
        // matches() requires the whole file name to fit the pattern, so files without a version or
        // without the .xsd ending give null.
        Matcher matcher = pattern.matcher(schemaFile.getName());
        if(matcher.matches())
        {
            String version = matcher.group(group);
            return version.replace('_', '.');
        }
        return null;
    }
    
    private Namespace getSchemaNamespace(File includeFile)
    {
        // The namespace is derived from the directory path relative to the repository root, e.g.
        // root /repo and file /repo/cml/order/x.xsd give the suffix "/cml/order" appended to the
        // fixed prefix.
        String path = includeFile.getParentFile().getAbsolutePath();
        String cmlRepositoryPath = cmlRepository.getAbsolutePath();
        path = path.substring(cmlRepositoryPath.length());
        return Namespace.getNamespace("http://www.talvomex.net" + path.replace(File.separatorChar, '/'));
    }

    @SuppressWarnings("unchecked")
    private void addAllDependents(GetSchemaResponse response, Document schemaDoc, File schemaFile)
    {
        Element schemaRoot = schemaDoc.getRootElement();
        List childrenList = schemaRoot.getChildren("include", schemaRoot.getNamespace());
        for (Iterator i = childrenList.iterator(); i.hasNext(); /*Empty*/)
        {
            Element includeElement = (Element)i.next();
            String schemaLocation = includeElement.getAttributeValue("schemaLocation");
            try
            {
                // schemaLocation is resolved against the including schema's directory and
                // canonicalised, so relative segments such as ../ are collapsed before the
                // namespace is derived.
                File includeFile = new File(schemaFile.getParentFile(), schemaLocation).getCanonicalFile();
                SchemaInfo info = new SchemaInfo(getSchemaNamespace(includeFile), getSchemaVersion(includeFile));
                info.setName(getSchemaName(includeFile));
                response.addSchemaInfo(info);
            }
            catch (IOException ioe)
            {
                // A failing include is logged and skipped; the remaining includes and the main
                // schema are still returned.
                log("The schema file for the include doesn't exist.  Ignoring it.");
                log(ioe.getMessage(), ioe);
            }
        }
    }

    /**
     * Seeds the response with one entry per requested schema so the resolution loop in doGet can
     * fill them in.
     */
    private void addAll(GetSchemaRequest schemaRequest, GetSchemaResponse response)
    {
        for (Iterator i = schemaRequest.iterator(); i.hasNext(); /*Empty*/)
        {
            SchemaInfo info = (SchemaInfo)i.next();
            try
            {
                response.addSchemaInfo((SchemaInfo)info.clone());
            }
            catch (CloneNotSupportedException e)
            {
                // Fallback copy keeps only namespace and version; a requested name is not carried
                // over.
                response.addSchemaInfo(new SchemaInfo(info.getNamespace(), info.getSchemaVersion()));
            }
        }
    }

    private Document paraseSchema(File latest) throws JDOMException, IOException
    {
        InputStream is = null;
        try
        {
            is = new BufferedInputStream(new FileInputStream(latest));
            return XmlUtil.parse(is);
        }
        finally
        {
            // The stream is closed even when parsing throws, and the parse exception still
            // propagates to doGet.
            if (is != null)
                is.close();
        }
    }

    /**
     * A missing property raises IllegalStateException, which doGet does not catch, so it reaches
     * the servlet container.
     */
    private synchronized void initCmlRepository() throws ConfigBundleException
    {
        ConfigBundleFinder finder = new ConfigBundleFinderImpl();
        ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        String repository = bundle.getConfigProperty("iss.sync.root.schemas");
        if(repository == null)
        {
            throw new IllegalStateException("CML Repository Not Found: iss.sync.root.schemas property is not set.");
        }
        cmlRepository = new File(repository);
    }

    private File getLatestCompatibleSchemas(SchemaInfo schemaInfo) throws MalformedURLException, ResourceLoadingException
    {
        // The expected file path comes from CmlUtils; only its directory is used to find
        // candidates, with the file's URL given to the filter to select compatible versions.
        File schemaFile = new File(cmlRepository,getSchemaPath(schemaInfo));
        if (!isInsideRepository(schemaFile.getParentFile()))
        {
            return null;
        }
        File[] compatibleSchemaFiles = schemaFile.getParentFile().listFiles(new LatestCompatibleSchemaFilter(schemaFile.toURL()));
        // listFiles returns null when the directory does not exist; both that and no match lead to
        // the "not found" code in doGet.
        if(compatibleSchemaFiles == null || compatibleSchemaFiles.length == 0)
        {
            return null;
        }
        URL[] compatibleUrls = new URL[compatibleSchemaFiles.length];
        for (int i = 0; i < compatibleSchemaFiles.length; i++)
        {
            compatibleUrls[i] = compatibleSchemaFiles[i].toURL();
        }
        // The comparator orders by compatibility, so the last element is the latest compatible
        // version.
        Arrays.sort(compatibleUrls, new CompatibleSchemaUrlComparator());
        // map the highest sorted URL back to its file
        URL latestUrl = compatibleUrls[compatibleUrls.length - 1];
        for (int i = 0; i < compatibleSchemaFiles.length; i++)
        {
            if (compatibleSchemaFiles[i].toURL().equals(latestUrl))
            {
                return compatibleSchemaFiles[i];
            }
        }
        // Reached only if no file's URL equals the chosen one; falls back to the last listed file.
        return compatibleSchemaFiles[compatibleSchemaFiles.length - 1];
    }

    private boolean isInsideRepository(File file)
    {
        if (file == null)
        {
            return false;
        }
        try
        {
            String base = cmlRepository.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so a sibling such as /repo2 is not accepted for root
            // /repo; /repo/a and /repo itself are.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        }
        catch (IOException e)
        {
            // A path that cannot be canonicalised is treated as outside the repository.
            return false;
        }
    }

    private String getSchemaPath(SchemaInfo schemaInfo) throws ResourceLoadingException
    {
        // Requests without a name use the namespace-and-version form of the path; named entries,
        // such as includes, also pass the name.
        if(schemaInfo.getName() == null)
        {
            return CmlUtils.getSchemaPath(schemaInfo.getNamespace(), schemaInfo.getSchemaVersion());
        }
        return CmlUtils.getSchemaPath(schemaInfo.getNamespace(), schemaInfo.getName(), schemaInfo.getSchemaVersion());
    }
        
    public static void main(String[] args) throws IOException
    {
        if(args.length == 0)
        {
            System.out.println("Usage: CmlSchemaServlet <URL> <Namespace1> <Version1> <Namespace2> <Version2>...");
            return;
        }
        GetSchemaRequest request = new GetSchemaRequest();
        // Arguments after the URL are read as namespace/version pairs, advancing two at a time.
        for (int i = 1; i < args.length; i++, i++)
        {
            request.addSchemaInfo(new SchemaInfo(Namespace.getNamespace(args[i]), args[i+1]));
        }
        URL requestUrl = new URL(args[0]);
        URLConnection connection = SecureUtil.turnOffTrust(requestUrl);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        Writer writer = new OutputStreamWriter(new BufferedOutputStream(connection.getOutputStream()), "UTF-8");
        writer.write(request.asString());
        writer.flush();
        writer.close();
        InputStream stream = connection.getInputStream();
        int len = 0;
        // The reply is echoed one byte at a time, each byte printed as a char.
        while ((len = stream.read()) >= 0)
        {
            System.out.print((char)len);
        }
    }

}
