/*
 * Shows a bold title, a column of named steps with blank or check icons, and a progress bar, all
 * laid over a background image. As a ProgressListener it reacts to step keys: startAllProgress
 * resets every step to a blank icon and plain font, an EXECUTING update bolds the step and moves
 * the bar, and a SUCCESSFUL update swaps in the check icon. Step labels are found by their text,
 * so each key must equal one of the step strings given to the constructor.
 */
package net.talvomex.rssp.console.grouping;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.OverlayLayout;

import net.talvomex.command.CommandStatus;
import net.talvomex.command.ProgressListener;
import net.talvomex.rssp.entity.ImageManager;

public class ImageProgressPanel extends JPanel implements ProgressListener {
    public static final String CHECK_ICON_KEY = "check-icon";
    public static final String BLANK_ICON_KEY = "blank-icon";
    String[]              steps;
    /**
     * Keyed by step text; duplicate step texts overwrite each other here, so only the last label
     * with that text can be updated.
     */
    Map                   stepsToLabels     = new HashMap();  
    JProgressBar          progressBar;
    /**
     * Created with the first label and shared by all of them, with the check icon's size so the
     * text does not shift when the icons swap.
     */
    Icon blankIcon;
        
    public ImageProgressPanel(String title, String[] someSteps, Icon background){
        steps = someSteps;
        
        JLabel theBackground = new JLabel(background);      
        JLabel titleLabel = new JLabel(title); 
        Font titleFont  = titleLabel.getFont();
        titleFont       = titleFont.deriveFont(Font.BOLD, 18);
        titleLabel.setFont(titleFont);
        
        progressBar   = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setStringPainted(false);
        
        // The title goes in row 1 of the three leading rows, and each step takes one row followed
        // by a 3px gap except the last. With three steps, the steps sit on rows 4, 6 and 8 with
        // gaps on 5 and 7, row 9 is the 15px spacer, row 10 holds the progress bar and row 11
        // absorbs extra height.
        StringBuffer rowDefinitions = new StringBuffer("35px, pref, 25px"); 
        
        for(int i=0;i<steps.length;i++){
            rowDefinitions.append(", pref"); // step row
            if(i+1<steps.length) //more lines follow
                rowDefinitions.append(", 3px");
        }
        
        rowDefinitions.append(", 15px, pref, 1px:grow");  // progress row 
        
        // The two growing columns have equal weight, so step labels in column 3 are centered,
        // while the title and bar span columns 2 to 4 inside 19px margins.
        FormLayout layout     = new FormLayout("19px, fill:1px:grow, pref, fill:1px:grow, 19px", rowDefinitions.toString());
        PanelBuilder builder  = new PanelBuilder(layout);
        CellConstraints cc    = new CellConstraints();
        
        builder.add(titleLabel, cc.xywh(2, 1, 3, 1));
            // start is the first step row; start + i*2 skips the gap rows, and start + length*2
            // lands on the progress bar row.
            int start = 4;
            for(int i=0;i<steps.length;i++){
                JLabel stepLabel = createLabel(steps[i]);
                stepsToLabels.put(steps[i], stepLabel);
                builder.add(stepLabel, cc.xy(3, start+i*2));
            }
            builder.add(progressBar, cc.xywh(2, start+steps.length*2, 3, 1));

        JPanel progress = builder.getPanel();
        progress.setOpaque(false);
        progress.setAlignmentX(Component.LEFT_ALIGNMENT); // overlay alignment
        progress.setAlignmentY(Component.TOP_ALIGNMENT);
        
        theBackground.setAlignmentX(Component.LEFT_ALIGNMENT); // overlay alignment
        theBackground.setAlignmentY(Component.TOP_ALIGNMENT);
        
        // progress panel is drawn over the background image
        this.setLayout(new OverlayLayout(this));
        this.add(progress);
        this.add(theBackground);
    }
    
    private JLabel createLabel(String text){
        JLabel label = new JLabel(text);
        Icon checkIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CHECKMARK);
        
        if(blankIcon == null) //don't create repeatedly;
            blankIcon = ImageManager.createBlankIcon(checkIcon.getIconHeight(), checkIcon.getIconWidth());
        
        label.putClientProperty(BLANK_ICON_KEY, blankIcon);
        label.putClientProperty(CHECK_ICON_KEY,checkIcon);
        label.setIcon(blankIcon);
        
        return label;
    }
    
    /**
     * The keys argument is ignored; every step is reset.
     */
    public void startAllProgress(List keys){
        for(int i=0;i<steps.length;i++){
            String step = steps[i];
            JLabel label = (JLabel)stepsToLabels.get(step);
            label.setIcon((Icon)label.getClientProperty(BLANK_ICON_KEY));
            label.setFont(label.getFont().deriveFont(Font.PLAIN));
        }
    }
    
    public void updateProgress(String key, CommandStatus status, Float percentComplete){
        updateProgress(key, status, percentComplete, null);
    }
    
    public void updateProgress(String key, CommandStatus status, Float percentComplete, String text){
        JLabel label = (JLabel)stepsToLabels.get(key);
        
        // Statuses other than SUCCESSFUL and EXECUTING change nothing, and a SUCCESSFUL step keeps
        // the bold font it got while executing.
        if(status.equals(CommandStatus.SUCCESSFUL)){
            label.setIcon((Icon)label.getClientProperty(CHECK_ICON_KEY));
            
        }else if(status.equals(CommandStatus.EXECUTING)){
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            // update the progressBar
            if(percentComplete != null)
                progressBar.setValue((int)(100 *percentComplete.floatValue()));
            progressBar.setString(text);
        }
    }
    
    public void finishAllProgress(){
    	// nothing to do
    }
    
    public JProgressBar getProgressBar(){
        return progressBar;
    }
}
