package net.talvomex.rssp.reporting;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.model.api.DefaultResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * Finds the resources of a report (libraries, images, style sheets) in the report templates
 * folder first, so that templates and additional images can be dropped into that one folder;
 * falls back to BIRT's own lookup.
 */
public class BirtResourceLocator extends DefaultResourceLocator {
    private static final Logger log = Logger.getLogger(BirtResourceLocator.class);

    private final File reportTemplatesDir;

    public BirtResourceLocator(File reportTemplatesDir) {
        this.reportTemplatesDir = reportTemplatesDir;
    }

    public URL findResource(ModuleHandle moduleHandle, String fileName, int type) {
        URL url = findInTemplatesDir(fileName);
        return (url != null) ? url : super.findResource(moduleHandle, fileName, type);
    }

    public URL findResource(ModuleHandle moduleHandle, String fileName, int type, Map appContext) {
        URL url = findInTemplatesDir(fileName);
        return (url != null) ? url : super.findResource(moduleHandle, fileName, type, appContext);
    }

    private URL findInTemplatesDir(String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(reportTemplatesDir, fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
}
