/*
 * Builds a vertical Swing box listing installed XPU updates for the About dialog. It parses
 * updateResponse.xml in the console home directory, selects XPU elements at any depth under
 * /iss/console-update/Updates, and adds a row for each element that has all four required
 * attributes and whose update file exists in the XPU save directory. Each row shows the localized
 * release date and the description, which becomes a link that opens the readme when that file also
 * exists. Any failure reading or parsing the response yields an empty list, so the result is then
 * an empty box with no title.
 */
package net.talvomex.rssp.console.help;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.OpenAFileAction;
import net.talvomex.rssp.consoleupdate.client.XPUDownloader;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.XmlUtil;

import org.jaxen.SimpleNamespaceContext;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class HelpAboutXPU
{
    private static final String PRODUCT = "product";
    private static final String DESC = "description";
    private static final String README = "readme_file";
    private static final String RELEASE = "release_date";
    private static final String FILE = "file";

    /**
     * The double slash matches XPU elements nested at any depth below Updates.
     */
    private static final String XPU_XPATH = "/iss/console-update/Updates//XPU";

    /**
     * The release_date attribute is expected in month/day/year form; localizeDate falls back to
     * the raw text when parsing fails.
     */
    private static final String XPU_MSG_DATE_PATTERN = "MM/dd/yyyy";

    protected File consoleHomeDir;

    public HelpAboutXPU(File consoleHomeDir)
    {
        this.consoleHomeDir = consoleHomeDir;
    }

    private File getUpdateResponse()
    {
        return new File(consoleHomeDir, "updateResponse.xml");
    }

    private File getXPULocation()
    {
        // The directory holding downloaded XPU files and readmes is decided by XPUDownloader.
        return XPUDownloader.getXPUSaveDir(this.consoleHomeDir);
    }

    private List getXPUElement()
    {
        File updateResponse = getUpdateResponse();
        // Any exception, including a missing file or unparseable XML, is turned into an empty
        // list, so callers never see a failure.
        try
        {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(updateResponse));
            Document doc = XmlUtil.parseWithDefaultEncoding(bis);
            // An empty namespace context is enough because the path uses no prefixes.
            return XPathAdaptor.selectNodes(doc.getRootElement(), HelpAboutXPU.XPU_XPATH, new SimpleNamespaceContext());
        }
        catch(Exception e)
        {
            return Collections.EMPTY_LIST;
        }
    }

    @SuppressWarnings("boxing")
    public Component buildXPUPanel()
    {
        Iterator i = getXPUElement().iterator();
        Box outerBox =  Box.createVerticalBox();
        // The title is added whenever at least one node was selected, even if none of them later
        // yields a row.
        if (i.hasNext())
        {
            Box title = Box.createHorizontalBox();
            title.add(new JLabel(I18n.getInstance().getI18n("HelpAboutXPU.title")));
            title.add(Box.createHorizontalGlue());
            outerBox.add(title);
            outerBox.add(Box.createVerticalStrut(5));

            while (i.hasNext())
            {
                Object o = i.next();
                // Non-element nodes are skipped.
                if (o instanceof Element)
                {
                    Element e = (Element) o;
                    // A null result means the element lacked an attribute or its update file is
                    // not present.
                    Component c = buildUIForXPU(e);
                    if (c != null)
                    {
                        outerBox.add(c);
                    }
                }
            }
        }

        return outerBox;
    }


    private Component buildUIForXPU(Element e)
    {
        Box b =  null;
        Attribute desc = e.getAttribute(DESC);
        Attribute readme = e.getAttribute(README);
        Attribute release = e.getAttribute(RELEASE);
        Attribute file = e.getAttribute(FILE);
        // All four attributes must be present; otherwise the element produces no row.
        if (desc != null && readme != null && release != null &&  file != null)
        {
            File readmeFile = getFilename(readme.getValue());
            File xpuFile = getFilename(file.getValue());
            if (xpuFile.exists())
            {
                b = Box.createHorizontalBox();
                // The 45-pixel strut indents each XPU row under the title.
                b.add(Box.createHorizontalStrut(45));
                b.add(new JLabel(createLabelText(release.getValue())));
                b.add(Box.createHorizontalStrut(3));
                if (readmeFile.exists())
                {
                    // Clicking the description runs OpenReadme, which opens the readme through the
                    // system file association.
                    HyperlinkLabel hyperlink = new HyperlinkLabel(desc.getValue(), new OpenReadme(desc.getValue(), readmeFile));
                    b.add(hyperlink);
                }
                else
                {
                    b.add(new JLabel(desc.getValue()));
                }
            }
        }
        return b;
    }

    private String createLabelText(String xpuReleaseDate)
    {
        String pattern = I18n.getInstance().getI18n("HelpAboutXPU.xpu");
        MessageFormat mf = new MessageFormat(pattern);
        // The localized medium date fills argument {0} of the message pattern.
        Object[] args = { localizeDate(xpuReleaseDate, XPU_MSG_DATE_PATTERN) };
        return mf.format(args);
    }

    /**
     * Given a date string formatted according to 'datePattern', return the date in the
     * default locale's medium date format. If the string cannot be parsed it is returned unchanged.
     */
    public static String localizeDate(String aDate, String datePattern)
    {
        // SimpleDateFormat is lenient by default, so out-of-range fields such as a month of 13
        // roll over into the next year instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        try
        {
            Date date = dateFormat.parse(aDate);
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        }
        catch(ParseException pe)
        {
            // the date format is NOT parseable; return the date as it appears in param 'aDate'.
            return aDate;
        }
    }

    private File getFilename(String filenameAttribute)
    {
        // Keeps only the text after the last '/', so "updates/xpu/readme.txt" becomes
        // "readme.txt"; with no slash, lastIndexOf gives -1 and the whole string is kept.
        String filename = filenameAttribute.substring(filenameAttribute.lastIndexOf("/")+1, filenameAttribute.length());
        return new File(getXPULocation(), filename);
    }

    /**
     * Opens a readme file using the system file association instead of a built-in viewer.
     */
    protected class OpenReadme extends OpenAFileAction
    {
        private File readmeFile;

        public OpenReadme(String actionName, File readmeFile)
        {
            super(actionName);
            useFileAssociationToOpen();
            this.readmeFile = readmeFile;
        }

        @Override
        protected String getFilename()
        {
            // The absolute path is handed to the open action whatever directory it was resolved
            // against.
            return readmeFile.getAbsolutePath();
        }
    }

}
