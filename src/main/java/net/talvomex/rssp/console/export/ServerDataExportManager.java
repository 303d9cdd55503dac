package net.talvomex.rssp.console.export;

import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.print.PrinterException;
import java.io.File;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;

import org.apache.log4j.Logger;

/**
 * For server-side ISS RSSPConsole uses, this class provides the single
 * point of access for export-management.
 */
public class ServerDataExportManager {
    //
    // fields
    //

    private Logger trace = Logger.getLogger(ServerDataExportManager.class.getName());
    /**
     * Read only for HTML exports, to find the install base.
     */
    private static final String CONFIG_PROPERTIES_FILE_NAME = "config.properties";

    //
    // public interface
    //

    public void export(ExportParameters parameters) throws DataExportingException {
        trace.debug("ServerDataExportManager::export()");
        //
        // use parameters to initialize an exporter
        // and kick off the export to file
        //
        DataExportSource dataSource = parameters.getDataExportSource();
        // Output type 0 = PDF, 1 = HTML, 2 = CSV, 3 = XLS; any other value throws
        // IllegalArgumentException.
        DataExporter dataExporter =
                createFileExporter(
                        parameters.getOutType(),
                        dataSource,
                        parameters.getOutFile());
        // No exporter means the user cancelled the print dialog, which is not an error.
        if (dataExporter != null) {
            dataExporter.print();
        }
    }

    //
    // internal API
    //

    private DataExporter createFileExporter(int outType, DataExportSource dataSource, File outFile)
            throws DataExportingException {
        trace.debug("ServerDataExportManager::createFileExporter()...");
        DataExporter fileExporter = null;

        // output types: 0 = PDF, 1 = HTML, 2 = CSV, 3 = XLS
        if (outType == 2) {
            fileExporter = new CSVFileExporter(dataSource, outFile);
        } else if (outType == 0) {
            // A printer exception here is reported as an export error; a cancel leaves the
            // exporter null, so nothing is exported.
            try {
                fileExporter = new PDFFileExporter(dataSource, outFile);
            } catch (PrinterException neverMind) {
                neverMind.printStackTrace();
                throw new DataExportingException(neverMind);
            } catch (JCAWTPrinter.PrinterJobCancelledException neverMindAgain) {
                neverMindAgain.printStackTrace();

            }
        } else if (outType == 1) {
            ConfigBundleFinder finder = null;
            ConfigBundle bundle = null;

            try {
                finder = ConfigFinderFactory.getConfigFinder();
                bundle = finder.find(CONFIG_PROPERTIES_FILE_NAME);
            } catch (ConfigBundleException cfe) {
                // without the config bundle fall back to the plain HTML exporter
                fileExporter = new HTMLFileExporter(dataSource, outFile, true);


            }

            // Non-null only when the config lookup failed and the plain HTML exporter was picked
            // in the catch block.
            if (fileExporter == null) {

                // The configured install base is passed to the parameterized HTML exporter.
                String installBase = bundle.getConfigProperty("iss.install.base");

                fileExporter =
                        ParameterizedHTMLFileExporter.getDefaultExporter(
                                dataSource, outFile, installBase);
            }

        } else if (outType == 3) {
            fileExporter = new XLSFileExporter(dataSource, outFile);

        } else {
            trace.error("ServerDataExportManager::createFileExporter()- Unsupported source object");
            throw new IllegalArgumentException("Unsupported source object");
        }
        return fileExporter;
    }

}
