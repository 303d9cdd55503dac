/*
 * Shows a non-modal Swing dialog that lists named steps, each row an icon cell beside a text
 * label. It answers ProgressListener calls by making the running step bold, setting a success or
 * failure icon when the step ends, and driving an optional progress bar for progress within a
 * step. Step rows are built from keys given to a constructor or to startAllProgress, and each key
 * is looked up in the resource bundle when one is supplied. keyLabelMap ties every key to its
 * labels for later updates. Calls from other threads are moved onto the event dispatch thread:
 * updateProgress waits for its change, while showing and removing the dialog are only queued.
 */
package net.talvomex.command;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;

import net.talvomex.gui.SwingUtils;

/**
 * This class implements a UI that is used to show the progress of a series of
 * steps.
 * <p>
 * This UI also has the ability to display a header component and footer
 * component.
 */
public class DefaultProgressDialog extends JDialog implements ProgressListener
{
	/**
	 * Holds the two labels of one step row: result shows the status icon in grid column 0, and
	 * step shows the step text in column 1.
	 */
	static class StepAndResultLabel
	{
		public JLabel result;
		public JLabel step;
	}

	/**
	 * Grid-bag panel in the centre of the content pane that holds one row per step; subclasses can
	 * add rows below the steps through nextMessage.
	 */
	protected JPanel statusArea;
	protected ImageIcon successIcon;
	protected ImageIcon failureIcon;
	/**
	 * Left null by init, so a step that is unfinished or cleared shows no icon in its result cell.
	 */
	protected ImageIcon inactiveIcon;

	/**
	 * Shared placement cursor for statusArea: createStepsAndAddLabels and nextMessage move gridx
	 * and gridy on this one instance, so rows appear in call order, and anchor WEST with 5-pixel
	 * insets applies to every cell.
	 */
	protected GridBagConstraints constraints =
		new GridBagConstraints(
			0,
			0,
			1,
			1,
			0.0,
			0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5),
			0,
			0);
	/**
	 * Starts disabled and is only placed in the dialog when showIntermediateProgress is true or
	 * addProgressLabel is called.
	 */
	protected JProgressBar progressBar;
	/**
	 * Maps each raw step key, as it was before any bundle lookup, to its StepAndResultLabel; every
	 * later update finds its labels here by that same key.
	 */
	private HashMap keyLabelMap = new HashMap();
	/**
	 * Row order of the steps; set by a constructor that takes keys or by startAllProgress, and
	 * walked by clear.
	 */
	private List stepKeys;

    /**
     * When true, startAllProgress does not show the dialog, and the first EXECUTING update at
     * START shows it instead.
     */
    private boolean delayDisplayUntilFirstStep = false;
    private boolean showIntermediateProgress = false;
    /**
     * May be null, in which case the step keys themselves become the label text.
     */
    protected final ResourceBundle resourceBundle;
	/**
	 * Constructor for DefaultProgressDialog.
	 */
	public DefaultProgressDialog(
        Frame frame,
        ResourceBundle rb)
	{
		this(frame, rb, false);
	}

    /**
         * Constructor for DefaultProgressDialog.
         */
        public DefaultProgressDialog(
            Frame frame,
            ResourceBundle rb,
            String[] keys)
        {
            this(frame,rb,keys,false);
        }

	/**
     * Constructor for DefaultProgressDialog.
     * @param frame the component's top Frame
     * @param rb the resource bundle used to retreive the values for the keys used
     * @param showIntermediateProgress true will display the progress bar below the step labels
     */
    public DefaultProgressDialog(
        Frame frame,
        ResourceBundle rb,
        boolean showIntermediateProgress)
    {
        super(frame);
        this.resourceBundle = rb;
        this.showIntermediateProgress = showIntermediateProgress;   
        // No keys are given here, so no rows exist until startAllProgress supplies them.
        init();
    }

    /**
     * Constructor for DefaultProgressDialog.
     * 
     */
    public DefaultProgressDialog(
        Frame frame,
        ResourceBundle rb,
        String[] keys,
        boolean showIntermediateProgress)
    {
        super(frame);
        this.resourceBundle = rb;
        // Arrays.asList keeps the caller's array order, which becomes the row order.
        this.stepKeys = Arrays.asList(keys);
        this.showIntermediateProgress = showIntermediateProgress;   
        init();
        // Must follow init, because rows are added to the statusArea that init creates and take
        // their icon cell size from successIcon.
        createStepsAndAddLabels();
    }

    public DefaultProgressDialog(
        Dialog dialog,
        ResourceBundle rb,
        String[] keys)
    {
        this(dialog,rb,keys,false);
    }

    public DefaultProgressDialog(
        Dialog dialog,
        ResourceBundle rb,
        boolean showIntermediateProgress)
    {
        super(dialog);
        this.resourceBundle = rb;
        this.showIntermediateProgress = showIntermediateProgress;   
        init();
    }

    public DefaultProgressDialog(
        Dialog dialog,
        ResourceBundle rb,
        String[] keys,
        boolean showIntermediateProgress)
    {
        super(dialog);
        this.resourceBundle = rb;
        this.stepKeys = Arrays.asList(keys);
        this.showIntermediateProgress = showIntermediateProgress;   
        init();
        createStepsAndAddLabels();
    }
    
	private void init()
	{
		// Non-modal, so setVisible returns at once and the thread doing the work keeps running
		// while the dialog is shown.
		setModal(false);
		try
		{
			// Icons come from the classpath; if loading throws, the exception is printed and the
			// icon fields stay null.
			successIcon = new ImageIcon(getClass().getResource("/net/talvomex/command/success.gif"));
			failureIcon = new ImageIcon(getClass().getResource("/net/talvomex/command/failure.gif"));
			inactiveIcon = null;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// define our custom content pane area
		statusArea = new JPanel();
		// wrap an etched border with some empty space
		CompoundBorder innerBorder = BorderFactory.createCompoundBorder
		(
				BorderFactory.createEtchedBorder(), BorderFactory
						.createEmptyBorder(10, 10, 10, 10));
		// wrap that border with more empty space
		CompoundBorder outerBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
				innerBorder);
		// set the statusArea to have a compound border
		statusArea.setBorder(outerBorder);
		statusArea.setLayout(new GridBagLayout());
		// put the statusArea in the border layout
		getContentPane().add(statusArea, BorderLayout.CENTER);
        // Orientation 0 is horizontal and the range is 0 to 100, so setValue takes a whole
        // percentage.
        progressBar = new JProgressBar(0,0,100);
        // Stays disabled until updateProgress sees a value within a step; finishing a step
        // disables it again and sets it back to 0.
        progressBar.setEnabled(false);
        if(this.showIntermediateProgress)
            {
                setBottomComponent(progressBar);
            }
		setResizable(false);
		// The window's close button does nothing, so the dialog only goes away through
		// removeProgressDialog or finishAllProgress.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);	
	}

    /**
     * Sizes the bar to fit maxChars characters and turns on its text, which updateProgressText
     * needs before it shows anything.
     */
    public void addProgressLabel(int maxChars)
    {
        String strMax = "X";
        // Builds a run of maxChars 'X' characters, with at least one when maxChars is 1 or less;
        // for maxChars 3 the loop runs for i = 1 and 2 and gives "XXX".
        for(int i=1; i<maxChars; i++)
        {
            strMax += "X";
        }
        JLabel progressLabel = new JLabel( strMax);
        progressLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        progressBar.setStringPainted(true);
        progressBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The label is never added to the dialog; only its minimum size in the current font is
        // used, so the bar is wide enough for that many characters.
        progressBar.setPreferredSize( progressLabel.getMinimumSize());
        // Puts the bar at the bottom even when the constructor flag was false.
        setBottomComponent(progressBar);
    }

	/**
	 * Adds one row per key in stepKeys, starting at row 0, and leaves gridy on the row below the
	 * last step.
	 */
	private void createStepsAndAddLabels()
	{
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
        // Every icon cell gets the success icon's size, so the column keeps its width whether it
        // holds no icon, the success icon or the failure icon.
        Dimension successDim = new Dimension(
            successIcon.getIconWidth(),
            successIcon.getIconHeight());
		for (int i = 0; i < stepKeys.size(); i++)
		{
			StepAndResultLabel stepStruct = new StepAndResultLabel();
			String label = (String)stepKeys.get(i);
			if (resourceBundle != null)
			{
				// getString throws MissingResourceException when the bundle has no entry for the
				// key.
				label = resourceBundle.getString(label);
			}
			stepStruct.step = new JLabel(label);
            // size the label for its bold form so it does not resize when highlighted
            stepStruct.step.setFont( stepStruct.step.getFont().deriveFont(Font.BOLD));
            stepStruct.step.setPreferredSize( stepStruct.step.getMinimumSize());
            stepStruct.step.setFont( stepStruct.step.getFont().deriveFont(Font.PLAIN));
			stepStruct.result = new JLabel(inactiveIcon);
			stepStruct.result.setPreferredSize( successDim);
			// Stored under the raw key rather than the shown text, to match the keys that progress
			// calls pass in.
			keyLabelMap.put(stepKeys.get(i), stepStruct);
            this.setStepFontTo((String)stepKeys.get(i), Font.PLAIN);
			constraints.gridx = 0;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.fill = GridBagConstraints.NONE;
			statusArea.add(stepStruct.result, constraints);
			constraints.gridx++;
			// Only the text column takes spare width and height, so the icon column stays at its
			// preferred size.
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.fill = GridBagConstraints.NONE;
			statusArea.add(stepStruct.step, constraints);
			constraints.gridy++;
		}
	}

	/**
	 * For subclasses that add message rows under the steps: moves the shared cursor down one row
	 * into the text column and returns that same instance, so each call uses up a row and the
	 * component should be added before the next call.
	 */
	protected GridBagConstraints nextMessage()
	{
		constraints.gridy++;
		constraints.gridx = 1;
		return constraints;
	}

	/**
	 * The four setters place a component in a BorderLayout region around statusArea; a later call
	 * for the same region takes that region's place in the layout.
	 */
	public void setHeaderComponent(Component comp)
	{
		getContentPane().add(comp, BorderLayout.NORTH);
	}

	public void setLeftComponent(Component comp)
	{
		getContentPane().add(comp, BorderLayout.WEST);
	}

	public void setRightComponent(Component comp)
	{
		getContentPane().add(comp, BorderLayout.EAST);
	}

	public void setBottomComponent(Component comp)
	{
		// SOUTH also holds the progress bar when it is shown, so a bottom component and the bar
		// compete for the same region.
		getContentPane().add(comp, BorderLayout.SOUTH);
	}

	/**
	 * Resets the icon cell of every step to the empty inactive state; fonts and texts stay as they
	 * are.
	 */
	public void clear()
	{
		for(int i=0; i<stepKeys.size(); i++)
		{
			StepAndResultLabel labels = 
				(StepAndResultLabel) keyLabelMap.get(stepKeys.get(i));
			labels.result.setIcon(inactiveIcon);
		}
	}

    /**
     * Returns true if the progress dialog is not displayed until the first step has passed it.
     */
    public boolean isDisplayedOnFirstStep()
    {
        return delayDisplayUntilFirstStep;
    }

    /**
	 * If <code>onFirstStep</code> is set to true, then the dialog will only appear after the
     * first step is passed. It is disabled (false) by default.
     */
    public void setDisplayedOnFirstStep(boolean onFirstStep)
    {
        delayDisplayUntilFirstStep = onFirstStep;
    }
    
	public void startingStep(String key)
	{
        // Passes the START constant itself, which the EXECUTING branch of updateProgress matches
        // by reference.
        updateProgress(key, CommandStatus.EXECUTING, START);
        repaint();
	}

	public void stepFinished(String key, boolean bSuccess)
	{
        // Success maps to SUCCESSFUL and failure to FAILED, both with FINISH, which sets the icon
        // and resets the bar.
        updateProgress(key, (bSuccess ? CommandStatus.SUCCESSFUL : CommandStatus.FAILED), FINISH);
	}
        
    /**
     * This will set the step specified with the key to the text passed as <code>text</code>
     * @param key This is the step to set
     * @param text This is the new text for the step
     */
    public void updateStepText(final String key, final String text)
    {
        // The label change runs inside a Runnable handed to the SwingUtils helper; exceptions from
        // that call are printed, not rethrown.
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                StepAndResultLabel stepStruct =
                    (StepAndResultLabel) keyLabelMap.get(key);
                stepStruct.step.setText(text);
            }
        };
        
        try 
        {
			SwingUtils.safelyInvokeAndWait(runnable);
		} catch (InvocationTargetException ignore) {
            ignore.printStackTrace();
		} catch (InterruptedException ignore) {
            ignore.printStackTrace();
		}
    }

    /** 
     * This method returns the JProgressBar used by the dialog.
     */
    public JProgressBar getProgressBar()
    {
        return progressBar;
    }

    /**
     * This is a convenience method that updates the internal JProgressBar
     */
    public void updateProgressBar(int percent)
    {
        if(progressBar!=null)
            progressBar.setValue(percent);
    }

    /**
     * This is a convenience method that updates the internal JProgressBar
     */
    public void updateProgressText(String text)
    {
        // Only acts once string painting is on, which addProgressLabel sets; null or empty text
        // becomes a single space, giving blank text rather than the percentage that JProgressBar
        // paints for a null string.
        if(progressBar!=null && progressBar.isStringPainted())
        {
            if (text == null || text.length() < 1)
            {
                text = " ";
            }
            progressBar.setString(text);
        }
    }

	public void startAllProgress(List keys)
	{
		// Rows are built on the calling thread before the dialog is shown; when display is
		// delayed, nothing appears until the first step starts.
		this.stepKeys = keys;
        createStepsAndAddLabels();
		if (!delayDisplayUntilFirstStep)
		{
            displayDialog();
		}
	}

    /**
     * Shows the dialog on the event dispatch thread: it runs at once when already on that thread,
     * and otherwise is queued without waiting.
     */
    private void displayDialog()
    {
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				showProgressDialog();
			}
		};
		
		// do this on the event dispatch thread
		if (SwingUtilities.isEventDispatchThread())
		{
			runnable.run();
		}
		else
		{
			SwingUtilities.invokeLater(runnable);
		}
    }

	/**
	 * Picks one of three cases by status and value: EXECUTING with the START constant marks the
	 * step running, any other status with the FINISH constant ends it, and everything else is
	 * progress within the step for the bar. The value tests use ==, so callers must pass the START
	 * and FINISH instances from ProgressListener; an equal Float made elsewhere falls through to
	 * the bar branch.
	 */
	public void updateProgress(
		final String key,
		final CommandStatus status,
		final Float percentComplete)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
                
				if (status == CommandStatus.EXECUTING
					&& percentComplete == START)
				{
                    // With delayed display this is where the dialog first appears; the isVisible
                    // check keeps later steps from showing it again.
                    if(delayDisplayUntilFirstStep && !isVisible())
                        displayDialog();

					setStepFontTo(key, Font.BOLD);
				} else if (
					status != CommandStatus.EXECUTING
						&& percentComplete == FINISH)
				{
					setStepFontTo(key, Font.PLAIN);
					StepAndResultLabel stepStruct =
						(StepAndResultLabel) keyLabelMap.get(key);
					if (status == CommandStatus.SUCCESSFUL)
					{
						stepStruct.result.setIcon(successIcon);
					} else
					{
						stepStruct.result.setIcon(failureIcon);
					}
                    // Disabling the bar and setting it to 0 lets the next step start from an empty
                    // bar.
                    if( progressBar!=null && progressBar.isEnabled())
                    {
                        progressBar.setEnabled(false);
                        progressBar.setValue(0);
                    }
				}
                else if( progressBar!=null)
                {
                    if(!progressBar.isEnabled())
                        progressBar.setEnabled(true);
                    // Scales the fraction to the bar's range of 0 to 100, so 0.5 gives 50;
                    // EXECUTING with FINISH also lands here and gives 100.
                    progressBar.setValue((int)(percentComplete.floatValue()*100));
                }
			}
		};
		
        // On the event dispatch thread the update runs inline; from other threads invokeAndWait
        // blocks until the labels are updated, and an interrupt during the wait is ignored.
        if (SwingUtilities.isEventDispatchThread())
		{
			runnable.run();
		}
		else
		{
            try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (InvocationTargetException ignore) {
                ignore.printStackTrace();
			} catch (InterruptedException ignore) {
			}
		}
		
		repaint();
	}

	public void updateProgress(
		final String key,
		final CommandStatus status,
		final Float percentComplete,
		final String text)
	{
        // The text goes to the bar first, on the calling thread, and the step update follows.
        updateProgressText(text);
        updateProgress(key,status,percentComplete);    
    }

	public void finishAllProgress() 
	{
		removeProgressDialog();
	}


    public void showProgressDialog()
    {
        // clear runs on the calling thread; pack inside the Runnable then sizes the window to the
        // rows built so far before it is centred and shown.
        clear();
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                pack();
                SwingUtils.centerWindow(DefaultProgressDialog.this);
                setVisible(true);
            }
        };
        
        // do this on the event dispatch thread
        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeLater(runnable);
        }
    }
    
    /**
     * Hides the window, then disposes it to free its native resources; off the event dispatch
     * thread this is queued with invokeLater, so it may finish after this method returns.
     */
    public void removeProgressDialog()
    {
		Runnable runnable = new Runnable()
		{
			public void run()
			{
                setVisible(false);
                dispose();
			}
		};
		
		// do this on the event dispatch thread
		if (SwingUtilities.isEventDispatchThread())
		{
			runnable.run();
		}
		else
		{
			SwingUtilities.invokeLater(runnable);
		}
    }
	private void setStepFontTo(String key, int style)
	{
		StepAndResultLabel stepStruct =
			(StepAndResultLabel) keyLabelMap.get(key);
		// deriveFont(int) keeps the font family and size and changes only the style.
		stepStruct.step.setFont(stepStruct.step.getFont().deriveFont(style));	
	}

	/**
	 * Demo that builds a bundle from an inline properties string and shows three steps with the
	 * bar. It marks the first step successful and the second failed, drives the third through
	 * values within the step, and sleeps between calls.
	 */
	public static void main(String[] args) throws IOException
	{
		String props =
			"Close.Tooltip = Click to close the active window. \n"
				+ "Apply.Tooltip = Click to apply a change to a specific feature. \n"
				+ "Browse.Tooltip = Click to browse through a list of files or URLs to find the desired path.";
		InputStream is = new ByteArrayInputStream(props.getBytes());
		PropertyResourceBundle rb = new PropertyResourceBundle(is);
		String step1 = "Close.Tooltip";
		String step2 = "Apply.Tooltip";
		String step3 = "Browse.Tooltip";
		String[] keys = { step1, step2, step3 };
		DefaultProgressDialog panel = new DefaultProgressDialog(
        		(Frame) null, rb, keys, true);

        panel.updateProgressText("Hello World");
		panel.showProgressDialog();
		try { Thread.sleep(1000);} catch(Exception e){};
		panel.startingStep(step1);
		try { Thread.sleep(1000);} catch(Exception e){};
		panel.updateStepText(step1, "Yo Yo Yo");
        panel.updateProgressText("Ma");
		try { Thread.sleep(1000);} catch(Exception e){};
		panel.stepFinished(step1, true);
        panel.updateProgressText(null);
		
		panel.startingStep(step2);
		try { Thread.sleep(1000);} catch(Exception e){};
        panel.updateProgressText("50% done with step");
		try { Thread.sleep(1000);} catch(Exception e){};
		panel.stepFinished(step2, false);
        panel.updateProgressText(null);
		
		panel.startingStep(step3);
		try { Thread.sleep(1000);} catch(Exception e){};
		// pc takes about 0.1, 0.3, 0.5, 0.7 and 0.9, and the next value of about 1.1 ends the
		// loop; each is EXECUTING but not START, so the bar shows about pc*100, for example 50 for
		// 0.5.
		for(float pc=0.1f; pc<=1.0f; pc+=0.2f)
		{
			panel.updateProgress(step3, CommandStatus.EXECUTING, new Float(pc));
			try { Thread.sleep(250);} catch(Exception e){};
		}
		// Finishing the step also disables the bar and sets it back to 0.
		panel.stepFinished(step3, true);
	}
}
