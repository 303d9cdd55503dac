package net.talvomex.rssp.console.export;

import com.klg.jclass.page.JCUnit;

import java.awt.Dimension;
import java.awt.print.PageFormat;

/**
 * A OutputProperty object is a convenient wrapper for all the JCDocument
 * properties of a report being generated. Use a JCDocumentTemplate to actually
 * create the output property otherwise, you will have to know all the
 * constants. This is a simple bean with a constructor.
 */
public class OutputProperty
{
    private String template;
    private JCUnit jcUnit;
    private double width;
    private double height;
    private Dimension preferredSize;
    private int jcDrawStyle;
    private String type;

    private Dimension dimension;
    private PageFormat pageFormat;

    public OutputProperty(PageFormat pagefmtIn, Dimension dimension)
    {
        pageFormat = pagefmtIn;
        this.dimension = dimension;
    }

    public OutputProperty(String templateIn, JCUnit unitIn, double width,
        double height, Dimension preferred, int styleIn, String templateType)
    {
        template = templateIn;
        jcUnit = unitIn;
        this.width = width;
        this.height = height;
        preferredSize = preferred;
        jcDrawStyle = styleIn;
        type = templateType;
    }

    public JCUnit.Dimension getJCDimension()
    {
        // Builds a new JClass dimension each call from unit, width and height; with a null unit
        // the units are left unset.
        return new JCUnit.Dimension(jcUnit, width, height);
    }

    public Dimension getPreferredSize()
    {
        return preferredSize;
    }

    public PageFormat getPageFormat()
    {
        return pageFormat;
    }

    public Dimension getPrintableArea()
    {
        return dimension;
    }

    public int getJCDrawStyle()
    {
        return jcDrawStyle;
    }

    public String getTemplate()
    {
        return template;
    }

    /**
     * Returns the template file type.
     *
     * @return a <code>String</code> that is the row in the properties
     */
    public String getTemplateType()
    {
        return type;
    }

    public void setTemplate(String newTemplate)
    {
        template = newTemplate;
    }

    public void setJCDrawStyle(int newStyle)
    {
        jcDrawStyle = newStyle;
    }

    public void setPreferredSize(Dimension size)
    {
        preferredSize = size;
    }

    /**
     * Copies the three parts out of dim, so later changes to dim do not affect this object; a null
     * dim throws NullPointerException.
     */
    public void setJCDimension(JCUnit.Dimension dim)
    {
        jcUnit = dim.units;
        width = dim.width;
        height = dim.height;
    }
}
