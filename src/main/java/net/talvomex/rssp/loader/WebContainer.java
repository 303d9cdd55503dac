package net.talvomex.rssp.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.entity.ServerConfigBuilder;
import net.talvomex.rssp.server.KeyStoreUtil;
import net.talvomex.rssp.server.ServerUtils;

import org.apache.geronimo.gbean.GBeanLifecycle;
import org.apache.log4j.Logger;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The servlet container of the application server, an embedded Jetty. It serves over HTTPS, on
 * the port of config.properties (iss.server.webserver.ssl.port) with the server's keystore, the
 * web applications found on the class path under webapps/ (one folder each). Each is copied to
 * ${iss.j2ee.base}/webapps/&lt;name&gt; and served from there, since the applications write into
 * their own folders; and the CML repository's files on /Schemas.
 */
public class WebContainer implements GBeanLifecycle
{
    private static final Logger log = Logger.getLogger(WebContainer.class);

    private static final String WEBAPPS = "webapps";

    /**
     * Context paths that are not "/" followed by the folder name.
     */
    private static final Map<String, String> CONTEXT_PATHS = new HashMap<String, String>();

    static
    {
        CONTEXT_PATHS.put("ROOT", "/");
        CONTEXT_PATHS.put("policy", "/iss/policy");
    }

    /**
     * Jars on the class path whose tag libraries the JSPs use.
     */
    private static final String TLD_JARS = ".*/struts-taglib-[^/]*\\.jar$|.*/displaytag-[^/]*\\.jar$";

    private org.eclipse.jetty.server.Server jetty;

    public void doStart() throws Exception
    {
        int port = ServerConfigBuilder.getServerConfig().getSslWebserverPort().intValue();
        File j2eeBase = new File(ServerUtils.getConfigurationProperty("iss.j2ee.base"));

        SslContextFactory ssl = new SslContextFactory.Server();
        ssl.setKeyStore(KeyStoreUtil.getKeyStore());
        ssl.setKeyStorePassword(new String(KeyStoreUtil.getPassPhrase()));

        HttpConfiguration https = new HttpConfiguration();
        https.setSecureScheme("https");
        https.setSecurePort(port);
        https.addCustomizer(new SecureRequestCustomizer());

        jetty = new org.eclipse.jetty.server.Server();
        ServerConnector connector = new ServerConnector(jetty,
            new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(https));
        connector.setPort(port);
        jetty.addConnector(connector);

        ContextHandlerCollection contexts = new ContextHandlerCollection();
        Resource webapps = Resource.newClassPathResource("/" + WEBAPPS + "/");
        if (webapps == null)
        {
            log.warn("No web applications on the class path (" + WEBAPPS + "/)");
        }
        else
        {
            String[] names = webapps.list();
            Arrays.sort(names);
            for (String name : names)
            {
                Resource app = webapps.addPath(name);
                if (app.isDirectory())
                {
                    contexts.addHandler(deploy(app, j2eeBase, stripSlash(name)));
                }
            }
        }
        // the CML repository (iss.sync.root.schemas) as plain files on /Schemas, where the console's
        // cml.downloader.CMLDownloader fetches the files that the repository sync lists
        ContextHandler schemas = new ContextHandler("/Schemas");
        schemas.setResourceBase(ServerUtils.getConfigurationProperty("iss.sync.root.schemas"));
        schemas.setHandler(new ResourceHandler());
        contexts.addHandler(schemas);
        jetty.setHandler(contexts);
        jetty.start();
        log.info("Web container listening on port " + port);
    }

    private WebAppContext deploy(Resource app, File j2eeBase, String name) throws Exception
    {
        File dir = new File(new File(j2eeBase, WEBAPPS), name);
        copy(app, dir);

        String contextPath = CONTEXT_PATHS.containsKey(name) ? CONTEXT_PATHS.get(name) : "/" + name;
        WebAppContext context = new WebAppContext(dir.getPath(), contextPath)
        {
            {
                // the real path of a folder ends in a separator, as the applications expect of
                // getRealPath("/")
                _scontext = new Context()
                {
                    @Override
                    public String getRealPath(String path)
                    {
                        String realPath = super.getRealPath(path);
                        return realPath != null && path.endsWith("/") && !realPath.endsWith(File.separator)
                            ? realPath + File.separator : realPath;
                    }
                };
            }
        };
        context.setParentLoaderPriority(true);
        File work = new File(new File(j2eeBase, "work"), name);
        work.mkdirs();
        context.setTempDirectory(work);
        // JSP support: the JSP initializer, and the tag library jars of the class path
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", TLD_JARS);
        context.setAttribute("org.eclipse.jetty.containerInitializers",
            Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        log.info("Deploying " + dir + " on " + contextPath);
        return context;
    }

    /**
     * Copies the folder resource with all it holds into the directory, over the files there.
     */
    private static void copy(Resource folder, File dir) throws IOException
    {
        dir.mkdirs();
        for (String entry : folder.list())
        {
            Resource resource = folder.addPath(entry);
            File file = new File(dir, stripSlash(entry));
            if (resource.isDirectory())
            {
                copy(resource, file);
            }
            else
            {
                InputStream in = resource.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try
                {
                    IO.copy(in, out);
                }
                finally
                {
                    out.close();
                    in.close();
                }
            }
        }
    }

    /**
     * @return the entry name of a folder listing without the slash that marks a folder
     */
    private static String stripSlash(String entry)
    {
        return entry.endsWith("/") ? entry.substring(0, entry.length() - 1) : entry;
    }

    public void doStop() throws Exception
    {
        if (jetty != null)
        {
            jetty.stop();
            jetty = null;
        }
    }

    public void doFail()
    {
    }
}
