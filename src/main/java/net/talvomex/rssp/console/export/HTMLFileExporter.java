package net.talvomex.rssp.console.export;

import com.klg.jclass.util.swing.encode.JCEncodeComponent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import net.talvomex.gui.grid.GenericTreeTableCellRenderer;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.StatusCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;
import net.talvomex.util.FileUtil;
import net.talvomex.util.UrlImageIcon;

import org.apache.log4j.Logger;

/**
 * <b>Generates</b> a HTML representation from the given data source and
 * <b>writes it to file</b>, optionally together with index, banner and
 * navigation pages.
 */
public class HTMLFileExporter extends DataExporter
{
    private static Logger trace
        = Logger.getLogger(HTMLFileExporter.class.getName());

    protected BufferedWriter filePrinter;
    protected boolean createIndexFiles;
    protected static final String ENCODING = "UTF-8";

    /**
     * Creates an exporter writing the given source to the given file.
     */
    public HTMLFileExporter(DataExportSource theSource,
        File theFile, boolean createIndexFiles)
    {
        super(theSource, theFile);
        this.createIndexFiles = createIndexFiles;
    }

    protected void constructPrinter() throws DataExportingException
    {
    }

    /**
     * Writes a complete page for the whole table: the head goes through filePrinter, the body
     * through writer, so writer must be filePrinter or the page comes out split across two
     * streams.
     */
    protected void createHTMLTable(BufferedWriter writer, JTable table)
        throws IOException
    {
     TableModel model = table.getModel();
     int colCount = model.getColumnCount();
     int rowCount = model.getRowCount();

      // There is no space between the closing quote of http-equiv and "content", so the meta tag
      // is emitted as written here.
      filePrinter.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD "
        + "HTML 3.2 Final//EN\"><html><head>"
        + "<meta http-equiv=\"Content-Type\""
        + "content=\"text/html; charset=" + ENCODING + "\">"
        + "<meta name=\"GENERATOR\" content=\""
        + "SiteProtector" + "\">"
        + "<title>All SiteProtector Reports</title></head>");
     writer.write("<CENTER>");

     writer.write("<TABLE BORDER=\"1\">");
        writer.write("<TR>");
        for (int col = 0; col < colCount; col++)
        {
         writer.write("<TH>");
         String str = table.getColumnModel().getColumn(col).getHeaderValue().toString();
         // A null header value fails in toString() on the line above, so this branch is reached
         // only if toString() itself returns null.
         if (str == null)
         {
             str = " ";
         }

         writer.write(str);
         writer.write("</TH>");
     }
        writer.write("</TR>");

        for (int row = 0; row < rowCount; row++)
        {
         // Striping uses the model row index, so row 0 is always shaded.
         if (row % 2 == 0)
         {
          // Add striping for readability.
          writer.write("<TR BGCOLOR=\"#E0E0E0\">"
            + System.getProperty("line.separator"));
         }
         else
         {
          writer.write("<TR>" + System.getProperty("line.separator"));
         }
         for (int col = 0; col < colCount; col++)
         {
          // Renderers come from the base class per column, not from the JTable, so the HTML can
          // differ from what the table shows.
          TableCellRenderer renderer = getCellRenderer(col);

          JLabel aLabel = null;
          // Every renderer is assumed to return a JLabel; any other component throws
          // ClassCastException and ends the export.
          aLabel = (JLabel) renderer.getTableCellRendererComponent(table,
            table.getValueAt(row, col), false, false, row, col);

          String value = aLabel.getText();
          //check if value is an integer
          try
          {
           // Right-aligns only text that parses as an int, e.g. "42" or "-7"; "3.5", "" and values
           // beyond int range fall back to left alignment.
           Integer.parseInt(value);
           //value is an integer
           writer.write("<TD VALIGN=\"MIDDLE\" ALIGN=\"RIGHT\">&nbsp;");
          }
          catch (NumberFormatException exc)
          {
           //Value is not an integer
           writer.write("<TD VALIGN=\"MIDDLE\" ALIGN=\"LEFT\">&nbsp;");
          }

          writer.write(createImageTag(renderer, aLabel, value));

          // The text is escaped here; header text at line 88 is written unescaped.
          writer.write(encodeHTML(aLabel.getText()));
          writer.write("&nbsp;</TD>");
         }
         writer.write("</TR>" + System.getProperty("line.separator"));
        }
     writer.write("</TABLE></CENTER>");
     filePrinter.write("</html>");
     return;
    }

    /**
     * Creates a series of HTML string representing the data in table from rows
     * initialRowLimit to finalRowLimit, <b>not inclusive of finalRowLimit</b>.
     *
     * @param table JTable to be read from
     * @param initialRowLimit starting row index to begin creation of HTML
     * @param finalRowLimit ending row index to stop at, but <i>not</i> include
     */
    protected String createHTMLTable(JTable table, int initialRowLimit, int finalRowLimit)
        throws DataExportingException
    {
     TableModel model = table.getModel();

     int colCount = model.getColumnCount();
     int rowCount = model.getRowCount();

     StringBuffer stringTab = new StringBuffer();

     //we need a default header
     if (initialRowLimit == 0)
     {
      stringTab.append("<CENTER>");
      stringTab.append("<TABLE BORDER=\"1\">");
      stringTab.append("<TR>");
      for (int col = 0; col < colCount; col++)
      {
       stringTab.append("<TH>");
       stringTab.append(table.getColumnModel().getColumn(col).getHeaderValue().toString());
       stringTab.append("</TH>");
      }
      stringTab.append("</TR>");
     }
     else
     {
      stringTab.append("<CENTER>");
      stringTab.append("<TABLE BORDER=\"1\">");
     }

     //prevent from out of bounds if table not exceed max rows per page
     if (finalRowLimit > rowCount)
     {
      finalRowLimit = table.getRowCount();
     }

     for (int row = initialRowLimit; row < finalRowLimit; row++)
     {
      // Striping uses the absolute row index, so the stripe pattern carries on across pages.
      if (row % 2 == 0)
      {
       // Add striping for readability.
       stringTab.append("<TR BGCOLOR=\"#E0E0E0\">"
        + System.getProperty("line.separator"));
      }
      else
      {
       stringTab.append("<TR>" + System.getProperty("line.separator"));
      }
      for (int col = 0; col < colCount; col++)
      {
       TableCellRenderer renderer = super.getCellRenderer(col);

       JLabel aLabel = null;
       aLabel = (JLabel) renderer.getTableCellRendererComponent(table,
        table.getValueAt(row, col), false, false, row, col);

       String value = aLabel.getText();
       //check if value is an integer
       try
       {
        Integer.parseInt(value);
        //value is an integer
        stringTab.append("<TD VALIGN=\"MIDDLE\" ALIGN=\"RIGHT\">&nbsp;");
       }
       catch (NumberFormatException exc)
       {
        //Value is not an integer
        stringTab.append("<TD VALIGN=\"MIDDLE\" ALIGN=\"LEFT\">&nbsp;");
       }

       stringTab.append(createImageTag(renderer, aLabel, value));

       stringTab.append(encodeHTML(aLabel.getText()));
       stringTab.append("&nbsp;</TD>");
      }
      stringTab.append("</TR>" + System.getProperty("line.separator"));
     }
     stringTab.append("</TABLE></CENTER>");

     return stringTab.toString();
    }

    /**
     * Saves the icon of a cell next to the output file, so the relative SRC resolves once the page
     * is opened, and gives its IMG tag; an empty string when the cell has no icon.
     */
    private String createImageTag(TableCellRenderer renderer, JLabel aLabel, String value)
    {
     // Status cells, whether direct or as the leaf of a tree renderer, carry ImageIcons that
     // are not UrlImageIcons, so they are saved through the status map instead.
     if ((renderer instanceof StatusCellRenderer)
      || (renderer instanceof GenericTreeTableCellRenderer
      && ((GenericTreeTableCellRenderer)renderer).getLeafRenderer()
      instanceof StatusCellRenderer))
     {
      //need to save the icon to a file so it can be referenced in the HTML page
      ImageIcon anIcon = (ImageIcon) aLabel.getIcon();
      if (anIcon != null)
      {
       String iconName = StatusFilterNameIconMap.getInstance().getIconName(value);
       StatusFilterNameIconMap.getInstance().saveIcon(value,
        outputFile.getParent() + File.separator + iconName, false);
       return "<IMG VALIGN=\"MIDDLE\" SRC=\"" + iconName + "\">&nbsp;";
      }
     }
     else
     {
      //NOTE: the value returned here could reside in the assetsPlugin.jar
      //fileName needs to be moved to the output file
      UrlImageIcon anIcon = (UrlImageIcon) aLabel.getIcon();
      if (anIcon != null)
      {
       // Any other icon must be a UrlImageIcon or the cast above throws; it is copied beside
       // the HTML under its own file name.
       anIcon.saveToFile(outputFile.getParent() + File.separator
        + anIcon.getImageFilename());
       return "<IMG VALIGN=\"MIDDLE\" SRC=\"" + anIcon.getImageFilename() + "\">&nbsp;";
      }
     }
     return "";
    }

    /**
     * Generates HTML representation of a table
     *
     * @param table JTable to be exporting.
     * @throws DataExportingException if the data source is not exported.
     */
    public void printTable(JTable table) throws DataExportingException
    {
     // Any existing output file is truncated here. The stream is closed in finally before index
     // pages are made, because printIndex reuses filePrinter.
     try
     {
      filePrinter = new BufferedWriter(new OutputStreamWriter(
       new FileOutputStream(outputFile), ENCODING));

      createHTMLTable(filePrinter, table);
     }
     catch (FileNotFoundException fnfe)
     {
      throw new DataExportingException(new LocalizedMessage("fileNotFound"), fnfe);
     }
     catch (IOException exc)
     {
      trace.error("Could not write to output file: " + outputFile);
      throw new DataExportingException(exc);
     }
     finally
     {
      closeOutputStream();
     }

     // Check if we want to create index files.
     if (createIndexFiles)
     {
      printIndex();
     }
    }

    /**
     * Prints a component
     */
    protected void printComponent(JComponent aComponent)
        throws DataExportingException
    {
        if (trace.isDebugEnabled())
        {
            trace.debug("printComponent...");
        }

        try
        {
            filePrinter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(outputFile), ENCODING));

            // JPEG file should be in the same directory as the HTML file
            String fileName = getRelativeFilePathNameWithNoSuffix(outputFile);
            fileName = fileName + ".jpg";
            File file = new File(outputFile.getParent(), fileName);
            JCEncodeComponent.encode(JCEncodeComponent.JPEG, aComponent, file);

            filePrinter.write("<!DOCTYPE HTML PUBLIC "
                + "\"-//W3C//DTD HTML 3.2 Final//EN\">" + "<html><head>"
                + "\t<meta http-equiv=\"Content-Type\""
                + " content=\"text/html; " + ENCODING + "\">"
                + "<meta name=\"GENERATOR\" content=\"" + "SiteProtector"
                + "\">" + "<title>SiteProtector Report - "
                + dataSource.getDefaultSourceHeader() + "</title>" + "</head>"
                + "<body>" + "<H1>" + dataSource.getDefaultSourceHeader()
                + "</H1>" + "<IMG src=\"" + fileName + "\">" + "</body>"
                + "</html>");

            filePrinter.close();

            // Check if we want to create index files.
            if (createIndexFiles)
            {
                printIndex();
            }
            return;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            throw new DataExportingException(exc);
        }
        finally
        {
            closeOutputStream();
        }
    }

    /**
     * Returns the filename of the output HTML without its file extension,
     * such as ".html".
     *
     * @param outputFile File outputHTML file
     * @return String the output filename without its suffix, prefixed with
     *         "." + File.separator
     */
    protected String getRelativeFilePathNameWithNoSuffix(File outputFile)
    {
        // Kind of ugly, we strip off the file suffix like ".html"
        String fileName = outputFile.getName();
        int dotIndex = fileName.lastIndexOf(".");

        // A name with no dot gives lastIndexOf -1 and substring throws
        // StringIndexOutOfBoundsException.
        fileName = fileName.substring(0, dotIndex);
        // prepend a "./" because filename is in the same directory
        fileName = "." + File.separator + fileName;
        return fileName;
    }

    protected void printMultipleComponents(ArrayList components)
        throws DataExportingException
    {
        if (trace.isDebugEnabled())
        {
            trace.debug("printMultipleComponents...");
        }

        String[] fileNames = new String[components.size()];

        try
        {
            filePrinter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(outputFile), ENCODING));

            // JPEG file should be in the same directory as the HTML file
            String fileName = getRelativeFilePathNameWithNoSuffix(outputFile);
            for (int i = 0; i < components.size(); i++)
            {
                // Images are numbered from 0, e.g. report.html with two components gives
                // "./report_0.jpg" and "./report_1.jpg".
                fileNames[i] = fileName + "_" + i + ".jpg";
                JComponent aComponent = (JComponent) components.get(i);
                File oneFile = new File(outputFile.getParent(),
                    fileNames[i]);
                JCEncodeComponent.encode(JCEncodeComponent.JPEG, aComponent,
                    oneFile);
            }

            filePrinter.write("<!DOCTYPE HTML PUBLIC "
                + "\"-//W3C//DTD HTML 3.2 Final//EN\">" + "<html><head>"
                + "\t<meta http-equiv=\"Content-Type\""
                + " content=\"text/html; " + ENCODING + "\">"
                + "<meta name=\"GENERATOR\" content=\"" + "SiteProtector"
                + "\">" + "<title>SiteProtector Report - "
                + dataSource.getDefaultSourceHeader() + "</title>" + "</head>" + "<body>"
                + "<H1>" + dataSource.getDefaultSourceHeader()
                + "</H1>" + getMultipleImageTags(fileNames) + "</body>" + "</html>");

            filePrinter.close();

            // Check if we want to create index files.
            if (createIndexFiles)
            {
                printIndex();
            }
        }
        catch (Exception exc)
        {
            throw new DataExportingException(exc);
        }
        finally
        {
            closeOutputStream();
        }
    }

   /**
    * Method closeOutputStream. Close the stream in a safe way because
    * it is possible we never opened up the file for writing
    */
   protected void closeOutputStream()
   {
    try
    {
     if (filePrinter != null)
     {
      filePrinter.close();
     }
    }
    catch (IOException ignored)
    {
    }
   }

    /**
     * Stacks the images vertically in the given order, one per line.
     */
    private String getMultipleImageTags(String[] fileNames)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fileNames.length; i++)
        {
            buffer.append("<IMG src=\"" + fileNames[i] + "\"><br>");
        }
        return buffer.toString();
    }

    /**
     * Creates an index HTML page to hold frames for banner and navigation.
     * It's called from all the various print methods if we're actually
     * supposed to create an index.
     *
     * @throws DataExportingException
     */
    protected void printIndex() throws DataExportingException
    {
        if (trace.isDebugEnabled())
        {
            trace.debug("printIndex()");
        }

        // Create the index, banner, and navigate HTML files.
        try
        {
            createNavigationPage();
            createBannerFile();
            createInitialContextFile();
            createIndexFile();
            copyImageLocally("_spBanner.gif");
        }
        catch (IOException exc)
        {
            trace.error("I/O Error printing index pages for report.");
            exc.printStackTrace();
            // Only IOException is wrapped; runtime errors such as a failed image lookup pass
            // through unchanged.
            throw new DataExportingException(exc);
        }
    }

    /**
     * Creates an index file to hold banner and content frame. The content
     * frame is named "WINDOW_RIGHT".
     */
    protected void createIndexFile() throws IOException
    {
        String sDir = outputFile.getParent();
        String sFileName = sDir + File.separator + STR_INDEX_FILE;

        try
        {
            // Reuses the shared filePrinter field, so it must not be called while the main report
            // stream is still open.
            filePrinter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(sFileName), ENCODING));
            filePrinter.write("<!DOCTYPE HTML PUBLIC "
                + "\"-//W3C//DTD HTML 3.2 Final//EN\">" + "<html><head>"
                + "\t<meta http-equiv=\"Content-Type\""
                + " content=\"text/html; " + ENCODING + "\">"
                + "<meta name=\"GENERATOR\" content=\"" + "SiteProtector"
                + "\">" + "<title>All SiteProtector Reports</title>"
                + "</head>" + "<FRAMESET ROWS=\"60,*\" FRAMEBORDER=YES BORDER=1>"
                + "<FRAME SRC=\"" + STR_BANNER_FILE + "\" SCROLLING=NO NORESIZE>"
                + "<FRAMESET COLS=\"150,*\" FRAMEBORDER=NO BORDER=0>"
                + "<FRAME SRC=\"" + STR_NAVIGATION_FILE + "\" FRAMEBORDER=YES"
                + " SCROLLING=AUTO NAME=\"" + "WINDOW_LEFT" + "\">"
                + "<FRAME SRC=\"" + STR_INITIAL_FILE + "\" NAME=\"" + "WINDOW_RIGHT" + "\">"
                + "</FRAMESET>"
                + "</FRAMESET>");

        }
        finally
        {
            closeOutputStream();
        }

        if (trace.isDebugEnabled())
        {
            trace.debug("Created index page " + sFileName);
        }
    }

    /**
     * Creates the navigation page listing links to the report files in the
     * output directory; the links open in the right-hand frame.
     */
    protected void createNavigationPage() throws IOException
    {
        String sDir = outputFile.getParent();
        String sFileName = sDir + File.separator + STR_NAVIGATION_FILE;

        String sViewReport = I18n.getInstance().getI18n("DataExporter.IndexPage.ViewReport");

        BufferedWriter bufferedWriter = null;

        try
        {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(sFileName), ENCODING));
            bufferedWriter.write("<!DOCTYPE HTML PUBLIC "
                + "\"-//W3C//DTD HTML 3.2 Final//EN\">"
                + "<html><head>"
                + "\t<meta http-equiv=\"Content-Type\""
                + " content=\"text/html; " + ENCODING + "\">"
                + "<meta name=\"GENERATOR\" content=\""
                + "SiteProtector" + "\">"
                + "<title>Reports Navigation Page</title>"
                + "</head><body><h3>" + sViewReport + "</h3><UL>");

            // Lists every ".html" file in the output directory, so reports from earlier exports in
            // that directory are linked too.
            String[] asReportFiles = FileUtil.getFilteredFiles(sDir, "*" + STR_REPORT_SUFFIX);
            String sReports = "";
            String sReportFile = "";
            String sReportFileShort = "";

            for (int i = 0; i < asReportFiles.length; i++)
            {
                sReportFile = asReportFiles[i];

                // The four generated frame pages are left out so the list holds only reports.
                if (sReportFile.compareTo(STR_INDEX_FILE) != 0
                    && sReportFile.compareTo(STR_BANNER_FILE) != 0
                    && sReportFile.compareTo(STR_INITIAL_FILE) != 0
                    && sReportFile.compareTo(STR_NAVIGATION_FILE) != 0)
                {
                    // Link text is the file name without its last ".html", e.g. "scan.html" shows
                    // as "scan".
                    sReportFileShort = sReportFile.substring(0, sReportFile.lastIndexOf(STR_REPORT_SUFFIX));
                    sReports += "<li> <a href=\"" + sReportFile + "\" TARGET=\"" + "WINDOW_RIGHT" + "\">" +
                        sReportFileShort + "</a><br> &nbsp";
                }
            }

            bufferedWriter.write(sReports);

            bufferedWriter.write("</UL></BODY></HTML>");
        }
        finally
        {
            if (bufferedWriter != null)
            {
                bufferedWriter.close();
            }
        }

        if (trace.isDebugEnabled())
        {
            trace.debug("Created navigation page " + sFileName);
        }

    }

    /**
     * Creates the banner file
     */
    protected void createBannerFile() throws IOException
    {
        try
        {
            String sFileName = outputFile.getParent() + File.separator + STR_BANNER_FILE;
            filePrinter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(sFileName), ENCODING));
            filePrinter.write("<!DOCTYPE HTML PUBLIC "
                + "\"-//W3C//DTD HTML 3.2 Final//EN\">" + "<html><head>"
                + "\t<meta http-equiv=\"Content-Type\""
                + " content=\"text/html; " + ENCODING + "\">"
                + "<meta name=\"GENERATOR\" content=\"" + "SiteProtector"
                + "\">" + "<title>SiteProtector Reports Banner"
                + "</title></head><center>"
                + "<image src=\"" + "_spBanner.gif"
                + "\" WIDTH=100% HEIGHT=30>"
                + "<br></center></BODY></HTML>");
            // Closed here and again in finally; the second close goes through closeOutputStream,
            // which ignores any error.
            filePrinter.close();

            if (trace.isDebugEnabled())
            {
                trace.debug("Created banner page " + sFileName);
            }
        }
        finally
        {
            closeOutputStream();
        }

    }

    /**
     * Creates the initial context page
     */
    protected void createInitialContextFile() throws IOException
    {
        String sFileName = outputFile.getParent() + File.separator + STR_INITIAL_FILE;

        String sInitialMessage =
            I18n.getInstance().getI18n("DataExporter.IndexPage.InitialMessage");

        String sTitle =
            I18n.getInstance().getI18n("DataExporter.IndexPage.Title");

        try
        {
            filePrinter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(sFileName), ENCODING));
            filePrinter.write("<!DOCTYPE HTML PUBLIC "
                + "\"-//W3C//DTD HTML 3.2 Final//EN\">"
                + "<HTML><HEAD><TITLE>All SiteProtector Reports - Initial Report</TITLE></HEAD>"
                + "<BODY BGCOLOR=\"FFFFFF\">");
            filePrinter.write("<h1>" + sTitle + "</h1>");
            filePrinter.write(sInitialMessage);
            filePrinter.write("</BODY></HTML>");

            if (trace.isDebugEnabled())
            {
                trace.debug("Created initial page " + sFileName);
            }
        }
        finally
        {
            closeOutputStream();
        }
    }

    /**
     * This method copies images (like the banner image and icons) into same
     * directory as output is being written.
     *
     * @param sSourceImageFilename String simple, non-fully-qualified name of
     *                             image.
     */
    private void copyImageLocally(String sSourceImageFilename)
    {
        // Assumes the image manager returns a UrlImageIcon for this name; a null or other icon
        // type throws at runtime.
        UrlImageIcon splashImage = (UrlImageIcon) ImageManager.getInstance().getImage(sSourceImageFilename);
        String targetFilename = outputFile.getParent() + File.separator + sSourceImageFilename;
        splashImage.saveToFile(targetFilename);
    }

    /**
     * Returns "" for null and the same string for empty input; otherwise escapes the five markup
     * characters plus tab and newline as character references.
     */
    public static String encodeHTML(String s)
    {
        if (s == null)
        {
            return ("");
        }
        if (s.length() == 0)
        {
            return (s);
        }

        StringBuffer retString = new StringBuffer();

        String specialChars =
            new StringBuffer("&<>'").append('"').append('\n').append('\t').toString();
        // Delimiters are returned as tokens, so every special character arrives as a one-character
        // token.
        StringTokenizer st = new StringTokenizer(s, specialChars, true);

        while (st.hasMoreTokens())
        {
            String token = st.nextToken();

            // Tokens longer than one character hold no delimiters and are copied as they are; a
            // lone ordinary character falls to default.
            if (token.length() > 1)
            { // Token contains strings
                retString.append(token);
                continue;
            }

            switch (token.charAt(0))
            {

            case '&':
                retString.append("&amp;");
                break;

            case '<':
                retString.append("&lt;");
                break;

            case '>':
                retString.append("&gt;");
                break;

            case '\"':
                retString.append("&quot;");
                break;

            case '\'':
                retString.append("&apos;");
                break;

            case '\t':
                retString.append("&#x9;");
                break;

            case '\n':
                retString.append("&#xA;");
                break;

            default:
                retString.append(token);
            }
        }
        return (retString.toString());
    }

    protected final String STR_BANNER_FILE = "sp_reports_banner.html";

    protected final String STR_INDEX_FILE = "sp_reports_index.html";

    protected final String STR_NAVIGATION_FILE = "sp_reports_nav.html";

    protected final String STR_INITIAL_FILE = "sp_reports_initial.html";

    /**
     * Used both to find report files and to strip the suffix from link text.
     */
    protected final String STR_REPORT_SUFFIX = ".html";
}
