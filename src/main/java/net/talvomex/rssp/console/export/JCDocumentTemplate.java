package net.talvomex.rssp.console.export;

import com.klg.jclass.page.JCUnit;

import java.awt.Dimension;
import java.awt.print.PageFormat;

import net.talvomex.rssp.console.I18n;

/**
 * Templates for use with JClass'es JCDocument object.
 *
 * From JClass documentation:
 * Document object allows to generate documents containing content from
 * JClass components.
 * Document is a container that keeps any number of JCContent objects.
 * Note: Every Document occupies physical size, even though it contains
 * no content. The default Document size is 8.5"x11" or 210mm*297mm, which
 * correspond to the standard paper format. To change the default Document size,
 * use setPaper method.
 * It is highly recommended to always set justified Document size to avoid
 * rounding errors.
 */

public class JCDocumentTemplate
{
    /**
     * The template with header and footer on 8.5x11 pages.
     */
    public static final String TEMPLATE_8p5x11_HEADER_FOOTER = "JCDocTemp8p5x11HeaderFooter";

    /**
     * The template with header on 11x8.5 pages.
     */
    public static final String TEMPLATE_11x8p5_HEADER = "JCDocTemp11x8p5Header";

    /**
     * The template used for printing a JTable report.
     */
    public static final String TEMPLATE_8p5x11_HEADER_PRINTER = "JCDoc8p5x11HeaderPrinter";

    /**
     * Retreive the desired template type.
     *
     * @param key a <code>String</code> that is the template type.
     * @return a <code>String</code> that is the template path and name.
     */
    public static String getTemplate(String key)
    {
        // Assume I18n properties used for template configuraiton.
        return I18n.getInstance().getI18n(key);
    }

    /**
     * Creates the output property.
     *
     * @param sourceType an <code>int</code> that is the data source type.
     * @return an <code>OutputProperty</code> that holds an instance of the configured output property.
     */
    public static OutputProperty createProperty(int sourceType)
    {
        // Defaults stay in effect for unknown source types: null template, unit and size, zero
        // dimensions and draw style 0.
        String template = null;
        String type = null;
        JCUnit unit = null;
        double width = 0.0;
        double height = 0.0;
        Dimension preferredSize = null;
        int jcDrawStyle = 0;

        // sourceType is the data source type code
        switch (sourceType)
        {
        // Type 0 sets only the template; unit stays null, so getJCDimension on the result has no
        // units.
        case DataExportSource.SOURCE_TYPE_TABLE:
            template = getTemplate(TEMPLATE_11x8p5_HEADER);
            type = TEMPLATE_11x8p5_HEADER;
            break;

        case DataExportSource.SOURCE_TYPE_CHART:
            template = getTemplate(TEMPLATE_11x8p5_HEADER);
            unit = JCUnit.INCHES;
            width = 10.0;
            height = 4.5;
            preferredSize = new Dimension(700, 150);
            jcDrawStyle = 2;
            type = TEMPLATE_11x8p5_HEADER;
            break;

        // Types 2 and 3 share one layout of 9.5 by 5 inches on the landscape template.
        case DataExportSource.SOURCE_TYPE_MULTI_CHART_COMPARISON:
        case DataExportSource.SOURCE_TYPE_MULTI_CHART_DETAIL:
            template = getTemplate(TEMPLATE_11x8p5_HEADER);
            unit = JCUnit.INCHES;
            width = 9.5;
            height = 5.00;
            preferredSize = new Dimension(50, 50);
            jcDrawStyle = 2;
            type = TEMPLATE_11x8p5_HEADER;
            break;
        }

        return new OutputProperty(template, unit, width, height, preferredSize,
            jcDrawStyle, type);
    }

    /**
     * Creates the printer property.
     *
     * @param format a <code>PageFormat</code> instance.
     * @param printableArea the desired <code>Dimension</code>.
     * @return an <code>OutputProperty</code> instance needed to print.
     */
    public static OutputProperty createPrinterProperty(PageFormat format,
        Dimension printableArea)
    {
        // The printer form leaves template, unit and draw style unset.
        return new OutputProperty(format, printableArea);
    }
}
