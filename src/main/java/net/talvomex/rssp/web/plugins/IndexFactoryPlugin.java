/*
 * At Struts start-up, init resolves indexPage against the web application's root and creates an
 * empty file there if none exists; setIndexPage must have been called before init.
 */
package net.talvomex.rssp.web.plugins;

import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * Struts plug-in that creates the configured index page at startup if it does
 * not exist yet and back-dates its modification time.
 */
public class IndexFactoryPlugin implements PlugIn {

    private String indexPage;

    public IndexFactoryPlugin() {
    }

    public void destroy() {
    }

    public void init(ActionServlet servlet, ModuleConfig config)
            throws ServletException {
        File indexFile = new File(
                servlet.getServletContext().getRealPath(indexPage)
        );
        try {
            // Returns false for an existing file, which is kept as is; an I/O error is wrapped in
            // ServletException and aborts plug-in start-up.
            indexFile.createNewFile();
        } catch (IOException e) {
            throw new ServletException(e);
        }
        // Runs on every start-up, so an existing file is back-dated as well.
        indexFile.setLastModified(new GregorianCalendar(1980, 1, 1).
                                  getTimeInMillis());
    }

    public void setIndexPage(String indexPage) {
        this.indexPage = indexPage;
    }
}
