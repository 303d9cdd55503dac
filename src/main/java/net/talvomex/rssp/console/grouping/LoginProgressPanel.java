/*
 * Builds the Swing panel the login dialog shows for progress: a background image above a lower
 * area that a CardLayout switches between a word-wrapped feedback text card and a progress card.
 * The progress card has a text row with an "n of m" step label, a thin step bar, and a 0–100 bar
 * for the current step. Callers use reset(numberOfSteps) first, then startStep and endStep for
 * each step. setPrompt switches to the feedback card and showMainProgress switches back. Both
 * constructors go through initMainPanel, which must create every component before any other method
 * can run.
 */
package net.talvomex.rssp.console.grouping;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicProgressBarUI;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.PortableFont;

/**
 *  Work in progress object.  Part of the functionality of <code>LoginDialog</code>.
 */
public class LoginProgressPanel {

    /**
     * textLabel sits at the left of the text row and holds the caller's step text; stepLabel is
     * pushed right by glue and is rewritten by setText as "currentStep of maximum".
     */
    private JLabel
        textLabel = new JLabel(),/** Sometimes can display the current step name, brief description, or statistical data. */
        stepLabel = new JLabel();/** always displays the step across the maximum number of steps */
    /**
     * progressBar tracks the current step from MIN to MAX; stepProgress has the number of steps
     * given to reset as its maximum and currentStep as its value.
     */
    private JProgressBar
        progressBar,/** Mark the current progress for the step */
        stepProgress;/** use the progress bar to show the current step against */
    /**
     * Counts the steps started since the last reset; incrementStepProgress keeps it between 0 and
     * the step bar's maximum.
     */
    private int currentStep = 0;
    private JPanel mainPanel;
    /**
     * Bounds of the per-step bar; endStep uses MAX to show that a step has finished.
     */
    private final int MIN = 0, MAX = 100;

    /**
     * FEED_BACK and PROGRESS are the card names used both when the cards are added to lowerPane
     * and when show switches between them.
     */
    private CardLayout cardLaryout;
    private static final String FEED_BACK = "feedBack";
    private static final String PROGRESS = "progress";
    private JPanel lowerPane;
    private JTextArea feedBack;
    private ImageIcon image;

    
    /**
     * Non-splash layout: the image row is as tall as the image, and the lower pane fills the rest.
     * The feedback card is visible until something calls show, because CardLayout first shows the
     * card added first.
     */
    public LoginProgressPanel() {
        initMainPanel(false);
    }

    /**
     * Splash layout; initMainPanel has to run before setPrompt, because feedBack and the card
     * layout are created there. The smaller font and the left/bottom border replace what
     * initMainPanel set on the text area.
     */
    public LoginProgressPanel(String statusText) {
        initMainPanel(true);
        setPrompt(statusText);
        feedBack.setFont(PortableFont.decrementSizeBy(3));
        feedBack.setBorder(BorderFactory.createEmptyBorder(0,7,3,0));
    }

    // begin public accessors
    public JPanel getPanel() {return mainPanel;}/** get the component to be insterted in the <code>LoginDialog</code> window */
    
    /**
     * start the next logical step
     *
     * @param text Text description of the current step
     */
    public void startStep(String text) {
        // The counter is advanced before setText so the label shows the new number; after
        // reset(4), the first startStep shows "1 of 4" with the step bar at 0.
        incrementStepProgress();
        setText(text);
        setProgress(0);
    }

    /** set the main progress bar to the maximum value
     *
     * @param text Text to change in the progress panel.
     */
    public void endStep(String text) {
        // Does not advance the counter, so the label keeps the same step number while the bar
        // jumps to full.
        setText(text);
        setProgress(MAX);
    }

    /**
     * Reset to zero the step counter that decides which step the progress bar is indicating.
     */
    public void resetStepCounter() {currentStep = 0;}
    
    /**
     * Resets the panel for use at the next step
     * @param numberOfSteps
     */
    public void reset(int numberOfSteps) {
        // setText("") also writes stepLabel using the old maximum, so stepLabel is cleared right
        // after it and the new maximum is set last. With reset(0), every later startStep is
        // clamped to 0 and shows "0 of 0".
        resetStepCounter();
        setText("");
        stepLabel.setText("");
        setProgress(0);
        stepProgress.setValue(0);
        stepProgress.setMaximum(numberOfSteps);
        mainPanel.invalidate();
        cardLaryout.show(lowerPane, PROGRESS);

    }

    /**
     * Always shows the progress card; passing false hides only the per-step bar, while the text
     * row and step bar stay visible.
     */
    public void showMainProgress(boolean show) {
        cardLaryout.show(lowerPane, PROGRESS);
        progressBar.setVisible(show);
    }

    // begin protected accessors
    /**
     * set the text displayed un the progress bar
     *
     * @param text Text to be displayed
     */
    protected void setText(String text) {
        textLabel.setText(text);
        textLabel.repaint();
        // For example, currentStep 2 with a maximum of 5 gives "2 of 5". The label is rebuilt on
        // every text change, so it always reflects the counter.
        stepLabel.setText(currentStep + " of " + stepProgress.getMaximum());
        stepLabel.repaint();
    }

    /**
     * initialize the internal status data for the next step
     */
    protected void incrementStepProgress() {
        // Clamped at the maximum: with 3 steps, a fourth startStep leaves the counter at 3, so the
        // label stays at "3 of 3".
        ++currentStep;
        if(currentStep > stepProgress.getMaximum())
            currentStep = stepProgress.getMaximum();
        stepProgress.setValue(currentStep);
    }

    /**
     * Clamps to the bar's range, so 150 shows as 100 and -5 shows as 0.
     */
    protected void setProgress(int value) {
        if(value >= progressBar.getMaximum())
            progressBar.setValue(progressBar.getMaximum());
        else if(value <= progressBar.getMinimum())
            progressBar.setValue(progressBar.getMinimum());
        else
            progressBar.setValue(value);
    }

    public JProgressBar getProgressBar() {return progressBar;} 
    
    // begin private accessors
    /**
     * create the two progress bars displayed in this control
      */
    private void createProgressBars() {
        // The per-step bar gets a line border in the system window-border colour inside a 2/5/3/5
        // pixel empty margin.
        Border solidBorder1 = BorderFactory.createLineBorder(SystemColor.windowBorder);
        Border outsideSpacedBorder = BorderFactory.createEmptyBorder(2, 5, 3, 5);
        Border progressBorder = BorderFactory.createCompoundBorder(outsideSpacedBorder, solidBorder1);

        progressBar = new JProgressBar(MIN, MAX);
        // BasicProgressBarUI is set explicitly, so both bars are painted by the basic delegate
        // instead of the installed look and feel.
        progressBar.setUI(new BasicProgressBarUI());
        progressBar.setStringPainted(true);
        progressBar.setBorder(progressBorder);
        progressBar.setOpaque(false);
        // The maximum stays 0 until reset supplies the number of steps.
        stepProgress = new JProgressBar(0, 0);//maximum changes depending on the number of steps
        stepProgress.setUI(new BasicProgressBarUI());
        stepProgress.setStringPainted(true);
        stepProgress.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        stepProgress.setForeground(new Color(0x82, 0xBE, 0xE8));
        stepProgress.setBackground(getBackgroundColor());
        // String painting is on but the string is empty, so no percentage text is drawn on the
        // step bar.
        stepProgress.setString("");
    }


    private JPanel createTextPanel(JLabel text, JLabel step) {
        JPanel textPanel = new JPanel();
        BoxLayout layout = new BoxLayout(textPanel, BoxLayout.LINE_AXIS);
        textPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 3, 5));
        textPanel.setBackground(getBackgroundColor());
        textPanel.setLayout(layout);
        textPanel.add(text);
        textPanel.add(Box.createHorizontalGlue());
        textPanel.add(step);
        return textPanel;
    }

    /**
     * The per-step bar is not opaque, so the white wrapper panel behind it is what shows through.
     */
    private JPanel wrapProgressBarInPanel() {
        JPanel progressPanel = new JPanel();
        BoxLayout layout = new BoxLayout(progressPanel, BoxLayout.PAGE_AXIS);
        progressPanel.setLayout(layout);
        progressPanel.setBackground(getBackgroundColor());
        progressPanel.add(progressBar);
        return progressPanel;
    }

    /**
     * The progress bars are created first because the text panel and the progress pane built next
     * hold them. The image width sets the single column of both tables.
     */
    private void initMainPanel(boolean isActingAsSplash) {

        createProgressBars();
        JPanel textPanel = createTextPanel(textLabel, stepLabel);

        mainPanel = new JPanel();

        image = ImageManager.getInstance().getLargeIcon(ImageManager.PROGRESS_PANEL_BACKGROUND);
        JLabel imageLabel = new JLabel(image);
        double imageWidth = imageLabel.getPreferredSize().getWidth();
        double imageHeight = imageLabel.getPreferredSize().getHeight();
        lowerPane = new JPanel(); // card pane for the progress and feedback.
        cardLaryout = new CardLayout();
        lowerPane.setLayout(cardLaryout);
        // Progress card rows: 20 pixels for the text row, 4 for the step bar, and the rest for the
        // per-step bar.
        double[][] progresslayout = {{imageWidth}, {20, 4, TableLayout.FILL}};
        JPanel progressPane = new JPanel(new TableLayout(progresslayout));

        progressPane.add(textPanel, "0,0");
        progressPane.add(stepProgress, "0,1");
        progressPane.add(wrapProgressBarInPanel(), "0,2");

        // The feedback area wraps at word boundaries and cannot take focus. Its font comes from
        // the look and feel's Label.font.
        feedBack = new JTextArea();
        feedBack.setEditable(true);
        feedBack.setLineWrap(true);
        feedBack.setWrapStyleWord(true);
        feedBack.setBackground(getBackgroundColor());
        feedBack.setFont(UIManager.getLookAndFeelDefaults().getFont ("Label.font"));
        feedBack.setLineWrap(true);
        feedBack.setFocusable(false);
        feedBack.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // With no horizontal scrollbar the text wraps to the panel width; a vertical scrollbar
        // appears only when the text is too long.
        final JScrollPane feedBackScroll = new BorderlessScrollPane(feedBack, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        feedBackScroll.setBackground(feedBack.getBackground());
        feedBackScroll.getViewport().setBackground(feedBack.getBackground());
        feedBackScroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);


        // The feedback card is added before the progress card, which is why it is the one shown at
        // first.
        lowerPane.add(FEED_BACK, feedBackScroll);
        lowerPane.add(PROGRESS, progressPane);
        lowerPane.setBackground(getBackgroundColor());

        // Non-splash: the image row takes the image height and the lower pane fills the rest.
        // Splash: the image row fills and the lower pane is a fixed 100 pixels high.
        double[][] size = {{imageWidth}, {imageHeight, TableLayout.FILL}};
        if (isActingAsSplash) {
            size = new double[][]{{imageWidth}, {TableLayout.FILL, 100}};
        }

        mainPanel.setLayout(new TableLayout(size));
        mainPanel.add(imageLabel, "0,0");
        mainPanel.add(lowerPane, "0,1");

        if (!isActingAsSplash) {
            Border etchedBorder = BorderFactory.createEtchedBorder();
            Border emptyBorder = BorderFactory.createEmptyBorder(6, 6, 6, 0);
            mainPanel.setBorder(BorderFactory.createCompoundBorder(emptyBorder, etchedBorder));
        }
        else {
            mainPanel.setBorder(BorderFactory.createLineBorder(SystemColor.windowBorder));
        }

    }



    /**
     * Shared by every panel, bar and text area here, so all of their backgrounds are white.
     */
    private Color getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Standalone demo: look-and-feel errors are ignored, and the splash message gets the current
     * year as its argument. The dialog's "toggle" action alternates between a long prompt on the
     * feedback card and the progress card.
     */
    public static void main(String[] args) {

        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        }

        Object[] date = {"" + new GregorianCalendar().get(GregorianCalendar.YEAR)};
        String message = I18nCommon.SPLASH_MESSAGE.getString(date);
        final LoginProgressPanel progressPanel = new LoginProgressPanel(message);
        // One-element array used as a mutable flag that the anonymous action can change.
        final int[] values = {0};
        StandardDialog dialog = StandardDialog.createOkCancelHelp(null, progressPanel.getPanel(),
                                       null, null,
                                       new Action[]{new AbstractAction("toggle") {
                                                public void actionPerformed(ActionEvent e) {
                                                    if (values[0] == 0) {
                                                        progressPanel.setPrompt("Results of Burninating villages, Results of Burninating villages, Results of Burninating villages, Results of Burninating villages, Results of Burninating");
                                                        values[0] = 1;
                                                    } else {
                                                        progressPanel.showMainProgress(true);
                                                        values[0] = 0;
                                                    }
                                                }
                                            }});
        dialog.setResizable(true);
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * Moving the caret to 0 makes the scroll pane show the text from its start before the feedback
     * card is shown.
     */
    public void setPrompt(String statusText) {
        feedBack.setText(statusText);
        feedBack.setCaretPosition(0);
        cardLaryout.show(lowerPane, FEED_BACK);
    }

    /**
     * Returns the icon loaded in initMainPanel, whose size also set the panel's width.
     */
    public ImageIcon getImage() {
        return image;
    }


}
