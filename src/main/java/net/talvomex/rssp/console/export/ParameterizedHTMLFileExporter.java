/*
 * Writes exported console data as HTML by filling a text template whose dollar-delimited
 * placeholders are replaced with a date, a title, site parameters and the content; when the
 * template cannot be read, it falls back to the superclass's own HTML output. Each print method
 * runs the same sequence: readTemplate creates the parameter map and loads the template, then
 * initParametersMap fills the map and the UTF-8 output file is opened. generateOutputFromTemplate
 * then streams the template, the superclass navigation page is made, and the template directory's
 * other files are copied beside the output. The content is either an HTML table of a JTable,
 * optionally split per tag name with vulnerability help after each group, or image tags pointing
 * at JPEG renderings of Swing components. The isTableOutput flag and the jpgFileNameTag field
 * carry that choice of content between these steps.
 */
package net.talvomex.rssp.console.export;

import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JCEncodeComponent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.StatusCellRenderer;
import net.talvomex.rssp.entity.ExternalReference;
import net.talvomex.rssp.entity.VulnDetailInfo;
import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;
import net.talvomex.util.FileUtil;
import net.talvomex.util.UrlImageIcon;

import org.apache.log4j.Logger;

/**
 * A specific exporter for displaying data in a html file.  But the style of the export can contain template variables,
 * so that the export can be repeated.
 */
public class ParameterizedHTMLFileExporter extends HTMLFileExporter
{
    /**
     * Name of the JPEG for a single component, as returned by getRelativeFilePathNameWithNoSuffix
     * plus ".jpg"; it is used both to create the file and as the IMG source.
     */
    private String jpgFileName;
    /**
     * IMG markup that becomes the CONTENT value when components are exported; it stays null until
     * a component export runs.
     */
    private String jpgFileNameTag;

    /**
     * Read by generateOutputFromTemplate to choose whether CONTENT becomes a rendered table (true)
     * or the stored image tags; only the table paths set it.
     */
    protected boolean isTableOutput = false;
    /**
     * Path of the template; it may be null, in which case readTemplate throws
     * FileNotFoundException and every print method uses the superclass output instead.
     */
    protected String templateFilePathName;
    /**
     * The whole template as one string, with its lines joined without any line separators.
     */
    protected String templateHTML;

    /**
     * Maps placeholder names to replacement text; readTemplate replaces it with a new map, so
     * initParametersMap must run after readTemplate.
     */
    protected HashMap parametersMap;
    /**
     * Placeholder keys are compared case-insensitively with the text between dollar signs, so
     * "$current_date$" in a template matches as well.
     */
    public static String PARAMETER_KEY_CURRENT_DATE = "CURRENT_DATE";
    public static String PARAMETER_KEY_START_DATE = "START_DATE";
    public static String PARAMETER_KEY_END_DATE = "END_DATE";
    public static String PARAMETER_KEY_OUTPUT_TITLE = "TITLE";
    public static String PARAMETER_KEY_CONTENT = "CONTENT";
    public static String PARAMETER_KEY_SITE_PARAMS = "SITE_PARAMS";
    public static String PARAMETER_REPORT_GENERATED = "Report Generated:";

    protected static Logger trace = Logger.getLogger(ParameterizedHTMLFileExporter.class.getName());

    private static final String SPACE = " ";
    /**
     * Looked up first next to the output file, then under REPORT_TEMPLATE_DIR in the install base;
     * see getTemplateFile.
     */
    private static final String REPORT_TEMPLATE_NAME = "sp_report.template";
    private static final String REPORT_TEMPLATE_DIR ="sp_report";


    /**
     * The template path is stored only and not checked here; a missing or null path is detected
     * when a print method calls readTemplate.
     */
    public ParameterizedHTMLFileExporter( DataExportSource theSource,
            File theFile,
            String templateFile )
    {
        super(theSource, theFile, true);

        this.templateFilePathName = templateFile;
    }

    public void printTable( JTable table )
            throws DataExportingException
    {
        if ( trace.isDebugEnabled())
        {
            trace.debug("printTable...");
        }

        try
        {
            // The template is read before the output file is opened, so a missing template leaves
            // the output entirely to super.printTable.
            readTemplate();
        }
        catch ( FileNotFoundException exp )
        {
            // Both failure cases log, print the stack trace and delegate, so a bad template never
            // aborts the export.
            trace.warn( "the tempalte file: " + templateFilePathName +
                    " could not be found.  Using default report setting instead");
            exp.printStackTrace();
            super.printTable(table);
            return;
        }
        catch( IOException exp )
        {
            trace.warn( "An error occurred when process the tempalte file: " + templateFilePathName +
                    ".  Using default report setting instead");
            exp.printStackTrace();
            super.printTable(table);
            return;
        }
        // Must be set before generateOutputFromTemplate so the CONTENT placeholder renders the
        // table rather than image tags.
        isTableOutput = true;
        // Must follow readTemplate, which has just created a new, empty parametersMap.
        initParametersMap();
        try
        {
            // Assigned to the inherited filePrinter; closeOutputStream in the finally block runs
            // whether writing succeeds or fails.
            this.filePrinter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(outputFile), "UTF-8" ));
            generateOutputFromTemplate(filePrinter, table, false);
            // The navigation page and the copied static files come only after the main page has
            // been fully written.
            super.createNavigationPage();
            copyStaticTemplateFiles();
        }
        catch ( IOException exp )
        {
            trace.error("Error writing output to file: " + this.outputFile);
            exp.printStackTrace();
            // Write failures are logged and rethrown wrapped; unlike template failures, they do
            // not fall back.
            throw new DataExportingException(exp);
        }
        finally
        {
            closeOutputStream();
        }
    }

    /**
     * Like printTable, but with the tag-name column present, the table is split into one table per
     * run of equal tag names, each followed by its vulnerability help.
     */
    public void printVulnInfoTable(JTable table)
    throws DataExportingException{
        if ( trace.isDebugEnabled())
        {
            trace.debug("printTable...");
        }

        // A negative index means the model lacks the localized tag-name column, so a plain
        // template table is produced instead.
        int index = getTagNameIndex(table);
        if(index<0){
            printTable(table);
            return;
        }
        try
        {
            readTemplate();
        }
        catch ( FileNotFoundException exp )
        {
            trace.warn( "the tempalte file: " + templateFilePathName +
                    " could not be found.  Using default report setting instead");
            exp.printStackTrace();
            super.printTable(table);
            return;
        }
        catch( IOException exp )
        {
            trace.warn( "An error occurred when process the tempalte file: " + templateFilePathName +
                    ".  Using default report setting instead");
            exp.printStackTrace();
            super.printTable(table);
            return;
        }
        isTableOutput = true;
        initParametersMap();
        try
        {
            this.filePrinter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(outputFile), "UTF-8" ));
            // Passing true makes the CONTENT placeholder call createVulnInfoTable instead of the
            // superclass table.
            generateOutputFromTemplate(filePrinter, table, true);
            super.createNavigationPage();
            copyStaticTemplateFiles();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            throw new DataExportingException(e);
        }
        finally
        {
            closeOutputStream();
        }
    }
    /**
     * Finds the model column whose name is the localized "AnalysisPersistenceManager.TagName"
     * text; callers treat a negative result as absent.
     */
    private int getTagNameIndex(JTable table){
        String tagNameCol = I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName");
        int index = getColunmIndex(table.getModel(), tagNameCol);
        return index;
    }
    /**
     * Writes the rows of consecutive equal tag names as one HTML table, then help for that tag. A
     * tag change closes the table, appends the help and reopens a header, so rows must already be
     * grouped by tag to get one section per tag.
     */
    private void createVulnInfoTable( BufferedWriter writer,
            JTable table,
            int index)
    throws IOException
    {
        TableModel model = table.getModel();
        int colCount = model.getColumnCount();
        int rowCount = model.getRowCount();

        printTableHeader(writer, colCount,table);
        String tagName ="";
        String previousTagName ="";
        // Per-call cache of help by tag name, so a tag appearing in several separate runs is
        // looked up only once.
        Map tagHelpCache = new HashMap();
        String tagNameCol = I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName");
        for( int row = 0; row < rowCount; row++ )
        {
            // Rows are skipped entirely if the model column at index is not headed with the
            // tag-name text.
            if(!table.getModel().getColumnName(index).equals(tagNameCol)){
                continue;
            }
            // getValueAt and the renderer work in view coordinates, so the model index is
            // converted, keeping the right column when columns are reordered.
            int viewIndex = table.convertColumnIndexToView(index);
            Object tagNameValue =  table.getValueAt(row, viewIndex);
            Object rendererTagName = getCellRenderer(viewIndex).getTableCellRendererComponent(table, tagNameValue,
                    false, false, row,viewIndex);
            // The comparison uses the rendered label text, so grouping follows what is displayed
            // rather than the raw cell value.
            tagName = ((JLabel)rendererTagName).getText();
            // Example with tags A, A, B: rows 0 and 1 are written under one header; at row 2, B
            // differs from A, so A's table is closed and its help written.
            if(!tagName.equals(previousTagName) && row!=0){
                // close the previous tag's table, append its help and revisit this row under a new header
                writer.write("</TABLE></CENTER>");
                embedVulnInfo(tagHelpCache, previousTagName, writer);
                printTableHeader(writer, colCount,table);
                previousTagName = tagName;
                // Together with the loop increment, this revisits the same row; since
                // previousTagName now equals its tag, the second pass writes the row under the new
                // header.
                row--;
                continue;
            }
            previousTagName = tagName;

            for( int col = 0; col < colCount; col++ )
            {

                // col is a view column index here, matching the getValueAt call on the JTable.
                TableCellRenderer renderer = getCellRenderer( col );
                JLabel label = (JLabel)renderer.getTableCellRendererComponent( table, table.getValueAt( row, col ), false, false, row, col );
                String value = label.getText();
                try
                {
                    // Only the alignment depends on the parse: "42" is right-aligned, while "4.2",
                    // "-" or an empty label fall to the left-aligned branch.
                    Integer.parseInt( value );
                    writer.write( "<TD VALIGN=\"MIDDLE\" ALIGN=\"RIGHT\">&nbsp;" );
                }
                catch ( NumberFormatException nfe )
                {
                    writer.write( "<TD VALIGN=\"MIDDLE\" ALIGN=\"LEFT\">&nbsp;" );
                }

                // Status icons are written as files named by StatusFilterNameIconMap into the
                // output directory, so the relative IMG source resolves next to the HTML.
                if (renderer instanceof StatusCellRenderer)
                {
                    ImageIcon icon = (ImageIcon)label.getIcon();
                    if (icon != null)
                    {
                        String iconName = StatusFilterNameIconMap.getInstance().getIconName(value);
                        StatusFilterNameIconMap.getInstance().saveIcon(value,
                                outputFile.getParent() + File.separator + iconName, false );
                        writer.write("<IMG VALIGN=\"MIDDLE\" SRC=\"" + iconName + "\">&nbsp;");
                    }
                }
                else
                {
                    // Every non-status renderer's icon is cast to UrlImageIcon; a non-null icon is
                    // saved beside the HTML under its own image file name.
                    UrlImageIcon icon = (UrlImageIcon)label.getIcon();
                    if (icon != null)
                    {
                        icon.saveToFile( outputFile.getParent() + File.separator + icon.getImageFilename() );
                        writer.write( "<IMG VALIGN=\"MIDDLE\" SRC=\"" + icon.getImageFilename() + "\">&nbsp;");
                    }
                }
                // The label text passes through encodeHTML, while header text in printTableHeader
                // is written as is.
                writer.write( encodeHTML(label.getText()));
                writer.write( "&nbsp;</TD>" );
            }

            writer.write( "</TR>" + System.getProperty("line.separator") );
        }
        // After the loop, the last group is closed and its help added; with no rows, only the
        // header is written before the closing tags and the help lookup.
        writer.write("</TABLE></CENTER>");
        embedVulnInfo(tagHelpCache, previousTagName, writer);
    }
    /**
     * Opens a centered, bordered table and writes one TH per column from the column model headers.
     */
    private void printTableHeader(BufferedWriter writer, int colCount,JTable table) throws IOException{
        writer.write("<CENTER><TABLE BORDER=\"1\"><TR>");
        for( int i = 0; i < colCount; i++ )
        {
            writer.write( "<TH>" );
            Object headerValue = table.getColumnModel().getColumn(i).getHeaderValue();
            // A missing header value becomes a single space, so the TH is never written with the
            // text "null".
            String colHeader = (headerValue == null) ? null : headerValue.toString();
            if (null == colHeader)
            {
                colHeader = SPACE;
            }
            writer.write( colHeader );
            writer.write( "</TH>" );
        }
        writer.write( "</TR>" );

    }
    /**
     * Writes a help block for one tag, taken from the cache or from retrieveVulnInfo, with a brief
     * title and labelled paragraphs.
     */
    protected void embedVulnInfo(Map tagHelpCache, String tagName, BufferedWriter writer)
    throws IOException{
        VulnDetailInfo info =(VulnDetailInfo)tagHelpCache.get(tagName);

        if(info == null){
            // A cache miss is filled from retrieveVulnInfo.
            info = retrieveVulnInfo(tagName);

            if(info == null){
                // A failed lookup is not cached, so a later group with the same tag tries again.
                writer.write("<BR>Vulnerability Help Not Available Due to Database Connection Problem.<BR>");
                return;
            }
            tagHelpCache.put(tagName, info);
        }
        writer.write("<BR>");
        writer.write("<BR>");
        // The bold centered title appears only when a brief description exists; the other fields
        // are always written.
        String title = info.getChkBriefDesc();
        if(title !=null){
            writer.write("<P ALIGN=\"CENTER\"> <B>" + info.getChkBriefDesc() + "</B> </P>");
        }
        // Labels come from I18n and each gets a trailing space; fields are written in a fixed
        // order: tag, risk, products, platforms, description, remedy, references.
        writer.write(formatString(I18n.getInstance().getI18n("Exporter.TagName") +" ", info.getTagName()));
        writer.write(formatString(I18n.getInstance().getI18n("Exporter.RiskLevel") +" ", info.getRiskLevel()));
        writer.write(formatString(I18n.getInstance().getI18n("Exporter.Products")+" ", info.getProductName()));
        writer.write(formatString(I18n.getInstance().getI18n("Exporter.Platforms")+" ", info.getPlatform()));
        writer.write(formatString(I18n.getInstance().getI18n("Exporter.Description")+" ", info.getChkDetailDesc()));
        writer.write(formatRemedy(I18n.getInstance().getI18n("Exporter.Remedy")+" ", info.getRemedyDesc()));
        writer.write(formatReferences(I18n.getInstance().getI18n("Exporter.ExternalReferences")+" ", info.getExternalReferenceAll()));
        writer.write("<BR>");

    }
    /**
     * Wraps a bold title and a value in one left-aligned paragraph; a null value gives the title
     * alone.
     */
    private String formatString(String title, String value){
        if(value ==null) value ="";
        String append = "<P ALIGN=\"LEFT\"><B>" + title+"</B>"+value+"</P>";
        return append;

    }
    /**
     * Like formatString, but the remedy text goes in its own paragraph after the title; a null
     * remedy becomes empty.
     */
    private String  formatRemedy(String title, String value){
        if(value ==null) value ="";
        String append = "<P ALIGN=\"LEFT\"><B>" + title+"</B>"+"<P ALIGN=\"LEFT\">"+ value + "</P>";
        return append;

    }
    /**
     * With a null or empty list, returns just the titled paragraph; otherwise returns the title
     * followed by each reference.
     */
    private String  formatReferences(String title, List values){
        if(values == null ||values.size()==0){
            String value ="";
            String append = "<P ALIGN=\"LEFT\"><B>" + title+"</B>"+value+"</P>";
            return append;
        }
        StringBuffer append = new StringBuffer("<P ALIGN=\"LEFT\"><B>" + title+"</B> " +"</P>");
        for(int i=0; i<values.size(); i++){
            ExternalReference ref = (ExternalReference)values.get(i);
            // A titled reference gives a paragraph of title, source and external reference
            // separated by line breaks; an untitled one adds only a space.
            if(ref.getTitle()!=null){
                append.append("<P ALIGN=\"LEFT\">").append(ref.getTitle()).append("<BR>")
                .append(ref.getSource()).append("<BR>").append(ref.getExternalRef()).append("</P>");

                append.append("<BR>");
            }else{
                append.append(" ");
            }


        }
        return append.toString();

    }

    /*********************************************************************************************************************
     * Overrode super class's method to remove surrounding <HTML> and </HTML> elements, which will be managed from
     * template file instead.
     * *******************************************************************************************************************/
    protected void printComponent(JComponent component)
        throws DataExportingException
    {
        if ( trace.isDebugEnabled())
        {
            trace.debug("printComponent...");
        }
        // The template must be read first; if it cannot be read, the superclass renders the
        // component in its own format.
        try
        {
            readTemplate();
        }
        catch ( FileNotFoundException exp )
        {
            trace.warn( "the tempalte file: " + templateFilePathName +
                    " could not be found.  Using default report setting instead");
            exp.printStackTrace();
            super.printComponent(component);
            return;
        }
        catch( IOException exp )
        {
            trace.warn( "An error occurred when process the tempalte file: " + templateFilePathName +
                    ".  Using default report setting instead");
            exp.printStackTrace();
            super.printComponent(component);
            return;
        }
        // The relative name serves both as the file name on disk and as the IMG source, keeping
        // the page and the image side by side.
        jpgFileName = getRelativeFilePathNameWithNoSuffix(outputFile);
        jpgFileName = jpgFileName + ".jpg";

        try
        {
            this.filePrinter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(outputFile), "UTF-8" ));
            // The image lands in the directory of the HTML file.
            File jpgFile = new File(outputFile.getParent(), jpgFileName);
            // The component is encoded after the output file has been opened; encoding failures
            // are wrapped in DataExportingException.
            JCEncodeComponent.encode(JCEncodeComponent.JPEG, component, jpgFile);
            jpgFileNameTag = "<IMG SRC=\"" +  jpgFileName + "\"><br>";
            // The map stores jpgFileNameTag's value at this moment, so the tag must be set before
            // this call.
            initParametersMap();
            // No table is passed because isTableOutput is false by default here, and CONTENT is
            // then taken from the map.
            generateOutputFromTemplate(filePrinter, null, false);
            super.createNavigationPage();
            copyStaticTemplateFiles();
        }
        catch ( IOException exc )
        {
            trace.error( "error opening output file (" + outputFile + ")" );
            exc.printStackTrace();
            throw new DataExportingException(exc);
        }
        catch ( EncoderException exc )
        {
            trace.error( "error encoding component to JPEG file" );
            exc.printStackTrace();
            throw new DataExportingException(exc);
        }
        finally {
            closeOutputStream();
        }


    }


    /*********************************************************************************************************************
     * Overrode super class's method to remove surrounding <HTML> and </HTML> elements, which will be managed from
     * template file instead.
     * *******************************************************************************************************************/
    protected void printMultipleComponents( ArrayList components )
        throws DataExportingException
    {
        if ( trace.isDebugEnabled())
        {
            trace.debug("printMultipleComponents...");
        }
        try
        {
            readTemplate();
        }
        catch ( FileNotFoundException exp )
        {
            trace.warn( "the tempalte file: " + templateFilePathName +
                    " could not be found.  Using default report setting instead");
            exp.printStackTrace();
            super.printMultipleComponents(components);
            return;
        }
        catch( IOException exp )
        {
            trace.warn( "An error occurred when process the tempalte file: " + templateFilePathName +
                    ".  Using default report setting instead");
            exp.printStackTrace();
            super.printMultipleComponents(components);
            return;
        }
        // One JPEG per component, numbered by its position in the list.
        String[] fileNames = new String[components.size()];
        // Starts empty so the tags can be appended; an empty component list yields an empty
        // CONTENT value.
        jpgFileNameTag = new String();
        try
        {
            this.filePrinter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(outputFile), "UTF-8" ));
            String fileName = getRelativeFilePathNameWithNoSuffix(outputFile);
            for (int i=0; i<components.size(); i++)
            {
                // For example, if the helper returns "report", three components become
                // report_0.jpg, report_1.jpg and report_2.jpg, each followed by a br tag in the
                // content.
                fileNames[i] = fileName + "_" + i + ".jpg";
                JComponent component = (JComponent)components.get(i);
                // As with a single component, the image lands in the directory of the HTML file.
                File oneFile = new File(outputFile.getParent(), fileNames[i]);
                JCEncodeComponent.encode(JCEncodeComponent.JPEG, component, oneFile);
                jpgFileNameTag = jpgFileNameTag + "<IMG SRC=\"" +  fileNames[i] + "\"><br>";
            }
            initParametersMap();
            generateOutputFromTemplate(filePrinter, null, false);
            super.createNavigationPage();
            copyStaticTemplateFiles();
        }
        catch ( IOException exc )
        {
            trace.error( "error opening output file (" + outputFile + ")" );
            exc.printStackTrace();
            throw new DataExportingException(exc);
        }
        catch ( EncoderException exc )
        {
            trace.error( "error encoding component to JPEG file" );
            exc.printStackTrace();
            throw new DataExportingException(exc);
        }
        finally {
            closeOutputStream();
        }
    }

    /**
     * Builds an exporter whose template is chosen by getTemplateFile.
     */
    public static ParameterizedHTMLFileExporter getDefaultExporter(DataExportSource dataSource, File outFile, String installBase)
    {
        String template = getTemplateFile(outFile, installBase );
        return new ParameterizedHTMLFileExporter(dataSource, outFile, template);
    }

    /**
     * Get the template file for report to export
     * @param outFile
     * @param installBase
     * @return String the path name of the report template
     */
	public static String getTemplateFile(File outFile, String installBase) {
		// Prefers a template placed beside the output file, so a report directory can carry its
		// own layout.
		String reportTemplateDir = outFile.getParent();
		String userReportTemplate = outFile.getParent() + File.separator + REPORT_TEMPLATE_NAME;
		File templFile = new File(userReportTemplate);
		// Example: for output /tmp/r/out.html, /tmp/r/sp_report.template is used if it exists;
		// otherwise the path under installBase's sp_report directory is used.
		if (!templFile.exists()) {
			String defaultTemplateDir = getDefaultReportTemplateDir(installBase);
			if (defaultTemplateDir != null) {
				reportTemplateDir = defaultTemplateDir;
			}
		}
		// The chosen path is not checked for existence; a missing file later makes readTemplate
		// fail and the print methods fall back.
		String template = reportTemplateDir + File.separator + REPORT_TEMPLATE_NAME;
		trace.debug("ParameterizedHTMLFileExporter getDefaultExporter::template="+template);
		return template;
	}

    /**
     * Joins the install base and the template directory name with the platform separator.
     */
    private static String getDefaultReportTemplateDir(String installBase)
    {
        return installBase + File.separator + REPORT_TEMPLATE_DIR;
    }

    /**
     * Fills every placeholder value; START_DATE and END_DATE are always blank, and CONTENT holds
     * whatever jpgFileNameTag is at the time of the call.
     */
    protected void initParametersMap()
    {
        // Date.toString gives the current time in the default time zone and format.
        parametersMap.put(PARAMETER_KEY_CURRENT_DATE, new Date().toString());
        parametersMap.put(PARAMETER_KEY_START_DATE, "");
        parametersMap.put(PARAMETER_KEY_END_DATE, "");
        parametersMap.put(PARAMETER_KEY_OUTPUT_TITLE, dataSource.getDefaultSourceHeader());
        parametersMap.put(PARAMETER_KEY_CONTENT, jpgFileNameTag);
        // site parameters of the data source, or an empty string if there are none
        if ( dataSource.getAdditionalParameters() != null )
        {
            parametersMap.put(PARAMETER_KEY_SITE_PARAMS, dataSource.getAdditionalParameters());
        }
        else
        {
            parametersMap.put(PARAMETER_KEY_SITE_PARAMS, "");            
        }
    }

    /**
     * Loads the template into templateHTML and resets parametersMap; the reader is closed in
     * finally even when reading fails.
     */
    protected void readTemplate() throws FileNotFoundException, IOException
    {

        BufferedReader reader=null;
        parametersMap = new HashMap();
        try
        {
            if (templateFilePathName == null)
            {
                // Reported as FileNotFoundException so callers take their fallback path for a
                // missing template.
                throw new FileNotFoundException("no template file given");
            }
            reader = new  BufferedReader( new   FileReader(templateFilePathName) );
            StringBuffer template = new StringBuffer();
            // The loop first appends an empty string, then each line until readLine returns null,
            // so lines are concatenated without separators.
            for (String temp = new String(); temp != null; temp = reader.readLine())
            {
                template.append(temp);
            }
            this.templateHTML = template.toString();
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }
    }

    /**
     * Streams the template, replacing each recognised placeholder with its value and writing other
     * text unchanged.
     */
    protected void generateOutputFromTemplate(BufferedWriter writer, JTable table, boolean vulnHelp) throws IOException
    {
            // Splitting on "$" drops every dollar sign; "<h1>$TITLE$</h1>" gives the tokens
            // "<h1>", "TITLE" and "</h1>", and only "TITLE" is replaced.
            StringTokenizer sk = new StringTokenizer(templateHTML, "$");
            String tempStr;
            while(sk.hasMoreTokens())
            {
                tempStr = sk.nextToken();
                if (tempStr.equalsIgnoreCase(PARAMETER_KEY_CURRENT_DATE))
                {
                    tempStr = (String)parametersMap.get(PARAMETER_KEY_CURRENT_DATE);
                    if (null == tempStr)
                    {
                        tempStr = "";
                    }
                    writer.write(tempStr);
                    continue;
                }
                if (tempStr.equalsIgnoreCase(PARAMETER_KEY_START_DATE))
                {
                    tempStr = (String)parametersMap.get(PARAMETER_KEY_START_DATE);
                    if (null == tempStr)
                    {
                        tempStr = "";
                    }
                    writer.write(tempStr);
                    continue;
                }
                if (tempStr.equalsIgnoreCase(PARAMETER_KEY_END_DATE))
                {
                    tempStr = (String)parametersMap.get(PARAMETER_KEY_END_DATE);
                    if (null == tempStr)
                    {
                        tempStr = "";
                    }
                    writer.write(tempStr);
                    continue;
                }
                // In table mode, CONTENT is rendered directly into the writer; vulnHelp picks
                // between the per-tag help table and the superclass table.
                if (tempStr.equalsIgnoreCase(PARAMETER_KEY_CONTENT))
                {
                    if (this.isTableOutput)
                    {
                        if(!vulnHelp)
                            super.createHTMLTable(writer, table);
                        else
                            createVulnInfoTable(writer, table, getTagNameIndex(table));
                    } else
                    {
                        // In image mode, CONTENT writes the stored IMG tags, or nothing if none
                        // were set.
                        tempStr = (String)parametersMap.get(PARAMETER_KEY_CONTENT);
                        if (null == tempStr)
                        {
                            tempStr = "";
                        }
                        writer.write(tempStr);
                    }
                    continue;
                }
                if (tempStr.equalsIgnoreCase(PARAMETER_KEY_OUTPUT_TITLE))
                {
                    tempStr = (String)parametersMap.get(PARAMETER_KEY_OUTPUT_TITLE);
                    if (null == tempStr)
                    {
                        tempStr = "";
                    }
                    writer.write(tempStr);
                    continue;
                }
                if (tempStr.equalsIgnoreCase(PARAMETER_KEY_SITE_PARAMS))
                {
                    tempStr = (String)parametersMap.get(PARAMETER_KEY_SITE_PARAMS);
                    if (null == tempStr)
                    {
                        tempStr = "";
                    }
                    writer.write(tempStr);
                    continue;
                }
                // any other token is plain template text and is written unchanged
                if (null == tempStr)
                {
                    tempStr = "";
                }
                writer.write(tempStr);
            }
    }

    /**
     * Copy all other files (not subdirectories) in the directory of the template file to the directory
     * of the newly generated output.
     * @throws IOException
     */
    protected void copyStaticTemplateFiles() throws IOException
    {
        // Without a template path, there is no directory to copy from.
        if (templateFilePathName == null)
        {
            return;
        }

        String destinationDir = outputFile.getParent();
        // The template's own directory is the source, so the template file itself is copied along
        // with the other files.
        File fileTemplateDir = new File(templateFilePathName).getParentFile();
        if (fileTemplateDir.isDirectory() )
        {
            File[] allFilesFound = fileTemplateDir.listFiles();
            for ( int i=0; i<allFilesFound.length; i++ )
            {
                File oneSrcFile = allFilesFound[i];
                // Subdirectories are skipped; only plain files at the top level are copied into
                // the output directory.
                if (!oneSrcFile.isDirectory())
                {
                    File oneDestFile = new File( destinationDir + File.separator + oneSrcFile.getName() );
                    FileUtil.copyFile( oneSrcFile, oneDestFile, false, true );
                }
            }
        }
    }
}
