/*
 * Header panel for an analysis view: an icon, a bold title, load and save hyperlinks and a
 * last-updated label. A Swing timer refreshes that label once a minute from lastUpdatedDate.
 * setTitle reworks two layout columns depending on whether the title fits, then calls
 * setLastUpdated, which stores the date and restarts the timer. setLoading stops the timer before
 * showing loading text. dispose stops and drops the timer, and the null checks elsewhere skip it
 * after that.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RelativeDateTableCellRenderer;
import net.talvomex.rssp.entity.ImageManager;

public class TitlePanel extends JPanel {
  
    private AnalysisContentController controller;
    private JLabel titleLabel;
    private JLabel lastUpdatedLabel;
    private Timer timer;
    private ActionListener actionListener;
    private Date lastUpdatedDate;
    private JPanel loadSavePanel;
    JPanel lastUpdatedPanel;
    
    public TitlePanel(AnalysisContentController pController) {
        controller = pController;
        
        createActionListener();
        
        titleLabel = new JLabel();
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 13));
        lastUpdatedLabel = new JLabel();
        lastUpdatedPanel = new JPanel();
        lastUpdatedPanel.setLayout(new BoxLayout(lastUpdatedPanel, BoxLayout.X_AXIS));
        
        lastUpdatedPanel.add(lastUpdatedLabel);
        
        //extra space after the label
        lastUpdatedPanel.add(Box.createHorizontalStrut(5));
        
        loadSavePanel = buildLoadSavePanel();
        
        // Columns: 1 holds the icon, 3 the title, 5 the load/save panel fixed at its preferred
        // width, and 7 the last-updated panel taking the rest; even columns are gaps. Row 1 holds
        // the content and row 5 the separator.
        double[][] size = {{4, TableLayout.PREFERRED, 4, TableLayout.PREFERRED, 4, loadSavePanel.getPreferredSize().width, 8, TableLayout.FILL, 4},
                {3, TableLayout.PREFERRED,3,TableLayout.PREFERRED,1,4,2}};
        TableLayout layout = new TableLayout(size);
        
        
        this.setLayout(layout);
        
        this.add(new JLabel(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ANALYSIS)),"1,1");
        this.add(titleLabel, "3,1"); 
        this.add(loadSavePanel,"5,1");
        
        // "r,c" right-aligns the panel in its cell and centres it vertically.
        this.add(lastUpdatedPanel,"7,1,r,c");
        
        this.add(new TitledSeperator(""),"1,5,7,5");
    }

    private JPanel buildLoadSavePanel() {
        double[][] size = {{6, TableLayout.PREFERRED, 6, TableLayout.PREFERRED},
                {TableLayout.PREFERRED}};
        
        TableLayout layout = new TableLayout(size);
        
        JPanel panel = new JPanel(layout);
        
        panel.add(getLoadHyperlink(),"1,0");
        panel.add(getSaveHyperlink(),"3,0");
        
        return panel;
    }
    
    private void createActionListener() {
        actionListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {

                // With no date yet, the not-loaded text is placed inside the last-updated message.
                String lastUpdated = I18n.getInstance().getI18n("Analysis.TitlePanel.NotLoaded");
                if (lastUpdatedDate != null) {             
                    TimeZone timezone = controller.getContext().getCurrentTimeZone();
                    String strFormat = controller.getContext().getCurrentDateFormat();
                    // The renderer is built on every tick, so a change to the context's time zone
                    // or date format shows at the next refresh.
                    RelativeDateTableCellRenderer relativeDateRenderer = 
                        new RelativeDateTableCellRenderer(strFormat,timezone);            
                    lastUpdated = relativeDateRenderer.formatDate(lastUpdatedDate);                
                }
                
                lastUpdatedLabel.setText(I18n.getInstance().getI18n("Analysis.TitlePanel.LastUpdated",new Object[]{lastUpdated}));
            }
        };
        
       // The Timer constructor sets both the initial delay and the repeat delay to 0; setDelay
       // changes only the repeat delay. Each restart therefore fires at once and then every 60000
       // ms.
       timer = new Timer(0,actionListener);
       timer.setDelay(1000 * 60);        
    }
    
    private HyperlinkLabel getSaveHyperlink() {
        Action saveAction = controller.getAction("iss.menu.view.saveView");
        return new HyperlinkLabel(I18n.getInstance().getI18n("iss.analysis.saveView"),saveAction);
    }
    
    private HyperlinkLabel getLoadHyperlink() {
        Action loadAction = controller.getAction("iss.menu.view.loadView");
        return new HyperlinkLabel(I18n.getInstance().getI18n("net.talvomex.rssp.i18n.I18nCommon.load"),loadAction);
    }

    public void setTitle(String pName) {
        lastUpdatedLabel.getText();
        
        
        
        // The widths measured below use these placeholder texts, not the final title or
        // last-updated text.
        titleLabel.setText("Saving....");
        lastUpdatedLabel.setText("Data Loaded.....");
        this.revalidate();
        
        int total = controller.getView().getPreferredSize().width;

        
        int loadViewPanelSize = loadSavePanel.getPreferredSize().width;

        int lastUpdatedSize = lastUpdatedLabel.getPreferredSize().width;


        int icon = new JLabel(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ANALYSIS)).getPreferredSize().width;


        // Example: total 800, load/save 120, last-updated 100 and icon 16 give 564, so a title
        // wider than 544 pixels takes the overflow branch.
        int available = total - loadViewPanelSize - lastUpdatedSize - icon;

        int pixelWidth = titleLabel.getFontMetrics(titleLabel.getFont()).stringWidth(pName);
       
        if (pixelWidth > available-20) {
            //append with tooltip
            TableLayout layout = (TableLayout)this.getLayout();
            // A title that overflows gets a FILL column, so it is limited to the space left and
            // its full text goes to the tooltip. The last-updated column shrinks to its preferred
            // width. Both components are added again with their constraints after their columns
            // are replaced.
            layout.deleteColumn(3);
            layout.insertColumn(3, TableLayout.FILL);
            this.add(titleLabel, "3,1");
            
            layout.deleteColumn(7);
            layout.insertColumn(7, TableLayout.PREFERRED);
            this.add(lastUpdatedPanel,"7,1,r,c");
            
            titleLabel.setToolTipText(pName);

            this.validate();
        } else {
            //normal
            TableLayout layout = (TableLayout)this.getLayout();
            // A title that fits takes its preferred width, and the last-updated column fills the
            // remainder with the panel right-aligned.
            layout.deleteColumn(3);
            layout.insertColumn(3, TableLayout.PREFERRED);
            this.add(titleLabel, "3,1");  
            
            layout.deleteColumn(7);
            layout.insertColumn(7, TableLayout.FILL);
            this.add(lastUpdatedPanel,"7,1,r,c");            
            
            this.validate();
        }

        titleLabel.setText(pName);
        // This restarts the timer, so the placeholder last-updated text is replaced on the next
        // tick.
        setLastUpdated(lastUpdatedDate);
    }
    
    public void setLastUpdated(Date pLastUpdatedDate) {
        this.lastUpdatedDate = pLastUpdatedDate;
        // After dispose the timer is null, so this only stores the date.
        if (timer != null) {
            //always restart the timer, the timer is only used to update periodically.
            timer.restart();
        } 
    }

    public void setLoading() {
        if (timer != null) {
            timer.stop();
        }
        
        // setTitle reaches setLastUpdated, which restarts the timer stopped above.
        this.setTitle(I18n.getInstance().getI18n("Analysis.TitlePanel.Loading"));
        lastUpdatedLabel.setText(I18n.getInstance().getI18n("Analysis.TitlePanel.UpdateLoading"));
    }
    
    /**
     * Call at most once: the timer is used here without the null check the other methods apply.
     */
    public void dispose() {
        timer.stop();
        timer.removeActionListener(actionListener);
       
        
        timer = null;
    }

    public void setBlankLabel() {
        // This text stays until the next timer tick rewrites the label.
        lastUpdatedLabel.setText(I18n.getInstance().getI18n("iss.analysis.blankView.message"));        
    }
}
