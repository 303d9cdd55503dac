package net.talvomex.rssp.console.export;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.CloneableTableCellRenderer;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;

/**
 * When viewing tabular data in a table, the
 * data is often formatted in the cell renderer.  This can introduce complex
 * cell rendering for the tabular data -- more complex than just showing the
 * raw data.
 *
 * For this reason, a table that is to be exported -- for an alternative format
 * like CSV, or to be printed -- needs the table's cell-renderer [or a copy of it] to
 * do the exporting work.  This ensures the data will not be printed or rendered 
 * incorrectly.
 */
public class TableDataExportHelper {

    /**
     * Copies are made on the Swing event thread because renderers are GUI objects; the list holds
     * one copy per column, in column order.
     */
    public ArrayList getGUICellRendererCopies(final JTable table) throws DataExportingException {
        final int cols = table.getColumnCount();
        final ArrayList tableRenderers = new ArrayList(cols);

        try {
            SwingUtils.safelyInvokeAndWait(new Runnable() {
                public void run() {
                    for (int i = 0; i < cols; i++) {
                        // The renderer is read from row 1, so each column is assumed to use a
                        // single renderer for all rows.
                        TableCellRenderer original = table.getCellRenderer(1, i);
                        TableCellRenderer copy = createCopiedCellRenderer(original);
                        tableRenderers.add(copy);
                    }
                }
            }
            );
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new DataExportingException(e);

        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new DataExportingException(e);
        }

        return tableRenderers;
    }

    /**
     * The server variant runs on the calling thread with no event-thread hop, but first makes sure
     * the status icon map exists, since renderers may look it up.
     */
    public ArrayList getServerCellRendererCopies(final JTable table) throws DataExportingException {
        final int cols = table.getColumnCount();

        // initialize the status filter name/icon map:
        initStatusFilterNameIconMap();

        final ArrayList tableRenderers = new ArrayList(cols);
        for (int i = 0; i < cols; i++) {
            TableCellRenderer original = table.getCellRenderer(1, i);
            TableCellRenderer copy = createCopiedCellRenderer(original);
            tableRenderers.add(copy);

        }

        return tableRenderers;
    }

    private void initStatusFilterNameIconMap() throws DataExportingException {
        try {
            // The map is set up once; later calls find the instance and skip the config lookup.
            if (StatusFilterNameIconMap.getInstance() == null) {
                ConfigBundleFinder cbf = ConfigFinderFactory.getConfigFinder();
                ConfigBundle configBundle = cbf.find(PropertyBundleConstants.getConfigPropertiesFileName());
                String cmlProperty = configBundle.getConfigProperty("iss.sync.root.schemas");
                CmlRepository cmlRepository = new CmlRepository(cmlProperty);
                // initialize the singleton:
                StatusFilterNameIconMap.setInstance(cmlRepository.getRepositoryPath());
            }

        } catch (ConfigBundleException cbe) {
            throw new DataExportingException(cbe);
        }
    }


    /**
     * A renderer that cannot be cloned, such as one not implementing CloneableTableCellRenderer,
     * falls back to a default renderer that shows the raw values.
     */
    private TableCellRenderer createCopiedCellRenderer(TableCellRenderer original) {
        TableCellRenderer copy = null;
        try {
            copy = (TableCellRenderer) ((CloneableTableCellRenderer) original).clone();
        } catch (Throwable e) {

            // just get a default one.  This will result in
            // less than ideal export, but at least it's something.
            copy = new DefaultTableCellRenderer();
        }

        return copy;
    }
}
