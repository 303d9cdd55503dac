/*
 * Builds the static opening page of the migration wizard: three localized paragraphs and two
 * bullet lists stacked in one GridBagLayout column, followed by a right-aligned link that opens a
 * local help page in the browser. All text is fetched from I18n once, at construction.
 */
package net.talvomex.rssp.migration;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.BrowserUtil;

public class StartPanel
    extends JPanel
{
    /**
     * Builds the same page as the no-argument constructor.
     */
    public StartPanel(MigrationWizardController controller)
    {
        this();
    }

    public StartPanel()
    {
        this.setLayout(new GridBagLayout());

        // The <HTML> wrapper makes JLabel render the text as HTML, which applies the bold tags
        // below and lets long text wrap to the width it is given.
        JLabel para1 = new JLabel("<HTML>" + I18n.getInstance().getI18n("migration.startPage.para1")
                + "</HTML>");

        JLabel para2 = new JLabel("<HTML><B>" + I18n.getInstance().getI18n("migration.startPage.para2")
                + "</B></HTML>");

        JLabel para3 = new JLabel("<HTML><B>" + I18n.getInstance().getI18n("migration.startPage.para3")
                + "</B></HTML>");

        // Each list holds two localized items: bullet1 and bullet2 here, and bullet3 and bullet4
        // in the second list.
        String bulletList1 = "<HTML><UL><LI>" + I18n.getInstance().getI18n("migration.startPage.bullet1")
                + "</LI><LI>" + I18n.getInstance().getI18n("migration.startPage.bullet2") + "</UL></HTML>";

        JLabel list1 = new JLabel(bulletList1);

        String bulletList2 = "<HTML><UL><LI>" + I18n.getInstance().getI18n("migration.startPage.bullet3")
                + "</LI><LI>" + I18n.getInstance().getI18n("migration.startPage.bullet4") + "</UL></HTML>";

        JLabel list2 = new JLabel(bulletList2);

        // Rows 0 to 5 share column 0 and each has a weight of 1.0 in both directions, so extra
        // height is split evenly between the rows instead of collecting at the bottom.
        this.add(para1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(para2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(list1, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(para3, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(list2, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        // Add the "More Details..." link that opens the migration tool help page.
        JPanel moreDetailsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        HyperlinkLabel whatToDoLabel = new HyperlinkLabel(
            I18n.getInstance().getI18n("migration.moreDetailsLink.text"), new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // The help file is resolved against the process working directory, so it
                        // must sit where the tool was launched from; the backslash joins it as a
                        // Windows path.
                        String workingDir = System.getProperty("user.dir");
                        BrowserUtil.displayURL("file:///" + workingDir + "\\SP_Migration_Tool.htm");
                    }
                    catch (IOException ioe)
                    {
                        // A failure to open the browser is only printed to standard error; the
                        // user sees no message.
                        ioe.printStackTrace();
                    }
                }
            });
        moreDetailsPanel.add(whatToDoLabel);
        this.add(moreDetailsPanel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
                1, 1));

        // An empty titled border draws a frame around the page with no caption.
        this.setBorder(BorderFactory.createTitledBorder(""));

    }
}
