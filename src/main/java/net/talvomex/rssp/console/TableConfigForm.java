/*
 * Builds a settings panel for table display (maximum row count, font size, and grid line
 * visibility and color) and moves those values between its widgets and configuration keys under
 * /iss/console/base/tables. The constructor builds the widgets first and then loads stored values
 * into them, so loading depends on init having run. saveToConfiguration writes the widget state
 * back. An input verifier fails the form while the font size is out of range. The grid line color
 * is held in a field apart from the label, so hiding the grid does not lose the chosen color.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.tree.EnhancedSpinnerNumberModel;

public class TableConfigForm extends ConfigurationForm {
	/**
	 * Bounds and step for the row count spinner; the focus handler also clamps typed values to
	 * MIN_ROW_COUNT..MAX_ROW_COUNT.
	 */
	public static final int DEFAULT_ROW_COUNT = 500;
	public static final int MIN_ROW_COUNT = 100;
	public static final int MAX_ROW_COUNT = 65000;
	public static final int STEPING = 100;
	
	/**
	 * Font size limits, given to the spinner model and checked again by validateForm.
	 */
	public static final int DEFAULT_FONT_SIZE = 11;
	public static final int MAX_FONT_SIZE = 72;
	public static final int MIN_FONT_SIZE = 6;
	private JSpinner maxRowInputField;
	private JCheckBox showTableGridLines;
	private JLabel gridLinesColorLabel;
	/**
	 * Chosen grid color, kept even while the checkbox is cleared so that checking it again
	 * restores the same color.
	 */
	private Color gridLinesColor;
	private JSpinner fontSizeSpinner;

	public TableConfigForm(AppContext context, String formID, Icon icon) {
		super(context, formID, icon);
		// init must run first, since the load methods set values on the spinners and checkbox it
		// creates.
		init();
		loadFromConfiguration();
	}
	
	private void init() {
        JPanel mainPanel = getMainPanel();
		// Three columns (label, 5px gap, control) and five rows (three content rows with 5px
		// gaps), addressed below as "column,row".
		double[][] sizes = {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}; 
        mainPanel.setLayout(new TableLayout(sizes));
        
        JLabel maxRowCountLabel = new JLabel(I18n.getInstance().getI18n("iss.config.general.tables.maxRowCount"));
        
        maxRowInputField = new JSpinner(new SpinnerNumberModel(DEFAULT_ROW_COUNT, MIN_ROW_COUNT, MAX_ROW_COUNT, STEPING));
        
        final JFormattedTextField tf = ((JSpinner.DefaultEditor) maxRowInputField.getEditor()).getTextField();
        // PERSIST keeps the typed text when focus leaves instead of committing or reverting it, so
        // the listener below can parse and clamp it itself.
        tf.setFocusLostBehavior(JFormattedTextField.PERSIST);
        tf.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
            	//	Once the spinner loses focus, manually commit the edited value
                JFormattedTextField tf = (JFormattedTextField)e.getSource();
                // On ParseException the text is reset from the field's last committed value,
                // discarding the bad input.
                try {
                    NumberFormat nf = NumberFormat.getIntegerInstance();
                    // parse reads the leading number and ignores trailing text, so "250abc" yields
                    // 250; only text with no leading number throws.
                    Number num = nf.parse(tf.getText());
                    // Example of the clamping below: typing 50 becomes 100 and 70000 becomes
                    // 65000, written back both to the text and to the spinner.
                    long val = num.longValue();
                    
                    //	Ensure val is between min and max. If not, correct it
                    if(val < MIN_ROW_COUNT) val = MIN_ROW_COUNT;
                    if(val > MAX_ROW_COUNT) val = MAX_ROW_COUNT;
                    tf.setText(nf.format(val));
                    // Setting the spinner makes the clamped number the model value that
                    // saveToConfiguration later reads.
                    maxRowInputField.setValue(new Integer((int) val));
                } catch (ParseException nfe) {
                	//	There was a parsing problem so clear it out and reset to the last valid value
                    tf.setText(tf.getValue().toString());
                }
            }
        });
        
        // The model gets this form, default 11, range 6..72, a step of 1, and the messages set
        // just below.
        EnhancedSpinnerNumberModel model = new EnhancedSpinnerNumberModel(this, DEFAULT_FONT_SIZE, MIN_FONT_SIZE, MAX_FONT_SIZE, 1);
        model.setMinMessage(I18n.getInstance().getI18n("iss.config.general.tables.fontMinMessage"));
        model.setMaxMessage(I18n.getInstance().getI18n("iss.config.general.tables.fontMaxMessage"));
        fontSizeSpinner = new JSpinner( model);
        
        sizes = new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}};
        JPanel maxRowPanel = new JPanel(new TableLayout(sizes));
        maxRowPanel.add(maxRowCountLabel, "0,0");
        maxRowPanel.add(maxRowInputField, "2,0");
        
        mainPanel.add(maxRowCountLabel, "0,0");
        mainPanel.add(maxRowInputField, "2,0");
        mainPanel.add(new JLabel(I18n.getInstance().getI18n("iss.config.general.tables.fontSize")), "0,2");
        mainPanel.add(fontSizeSpinner, "2,2");
        mainPanel.add(initTableGridLines(), "0,4");
        // Consulted through the form; it returns false while the font size lies outside 6..72.
        setInputVerifier( new InputVerifier() {
			public boolean verify(final JComponent input) {
				return TableConfigForm.this.validateForm();
			}
        });
	}
	
	private JPanel initTableGridLines() {
		showTableGridLines = new JCheckBox(I18n.getInstance().getI18n("iss.config.general.tables.showGridLines"));
		// Toggling the checkbox recolors the swatch: the chosen color when on, the system control
		// color when off.
		showTableGridLines.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setTableGridLineColor();
			}
		});
		
		gridLinesColorLabel = new JLabel();
		gridLinesColorLabel.setOpaque(true);
		
		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder());
		gridLinesColorLabel.setBorder(border);
		gridLinesColorLabel.setPreferredSize(new Dimension(25, 25));
		// Clicking the swatch opens a color chooser seeded with its current background, but only
		// while grid lines are shown.
		gridLinesColorLabel.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (showTableGridLines.isSelected()) {
					Color color = JColorChooser.showDialog(TableConfigForm.this, 
							I18n.getInstance().getI18n("iss.config.general.tables.selectColor"), 
							gridLinesColorLabel.getBackground());
					// null means the dialog was cancelled
					if (color != null) {
						gridLinesColor = color;
						gridLinesColorLabel.setBackground(color);
					}
				}
			}
		});
		gridLinesColorLabel.setToolTipText(I18n.getInstance().getI18n("iss.config.general.tables.selectColor.tooltip"));
		double[][] sizes = {{TableLayout.PREFERRED, 10, TableLayout.PREFERRED}, {TableLayout.PREFERRED}};
		TableLayout layout = new TableLayout(sizes);
		JPanel panel = new JPanel(layout);
		panel.add(showTableGridLines, "0,0");
		panel.add(gridLinesColorLabel, "2,0");
		return panel;
	}
	
	/**
	 * Static so callers can read the configured row limit through the app context without building
	 * the form.
	 */
	public static Integer getMaxRowCount(AppContext acontext) {
		Integer maxRows = new Integer(acontext.getConfigPropertyInt("/iss/console/base/tables/@maxRowCount", 
				1, TableConfigForm.MAX_ROW_COUNT, 
				TableConfigForm.DEFAULT_ROW_COUNT));
		return maxRows;
	}

	public void loadFromConfiguration() {
		loadTableConfig();
		loadMaxRowCount();
		loadFontSize();
	}
	
	public void saveToConfiguration() {
		// Values are stored as strings; the color as its packed RGB int, so white is saved as
		// "-1".
		context.setConfig("/iss/console/base/tables/gridlines/@show",
				Boolean.toString( showTableGridLines.isSelected()));
		context.setConfig("/iss/console/base/tables/gridlines/@color",
				Integer.toString(gridLinesColor.getRGB()));
		context.setConfig("/iss/console/base/tables/@maxRowCount", maxRowInputField.getValue().toString());
		context.setConfig("/iss/console/base/tables/@fontSize", fontSizeSpinner.getValue().toString());
	}

	private void loadTableConfig() {
		// A missing or unrecognised value parses as false, so grid lines default to hidden.
		boolean showGridLines = Boolean.parseBoolean( context.getConfig("/iss/console/base/tables/gridlines/@show"));
		showTableGridLines.setSelected( showGridLines);
		// White is the fallback when no color is stored or the stored string is empty.
		gridLinesColor = SystemColor.white;
		String configColor = context.getConfig("/iss/console/base/tables/gridlines/@color");
		if(configColor != null && !configColor.equals("")) {
			// new Color(int) unpacks the stored value with full opacity, so "-1" restores white.
			gridLinesColor = new Color( Integer.parseInt( configColor));
		}
		setTableGridLineColor();
	}
	
	/**
	 * Public, unlike the other loaders; an absent or empty value resets the spinner to 500.
	 */
	public void loadMaxRowCount() {
		String maxRowCountString = context.getConfig("/iss/console/base/tables/@maxRowCount");
		if(maxRowCountString != null && !maxRowCountString.equals("")) {
			maxRowInputField.setValue(Integer.parseInt(maxRowCountString));
		} else {
			maxRowInputField.setValue( new Integer( DEFAULT_ROW_COUNT));
		}
	}
	
	private void loadFontSize() {
		String fontSize = context.getConfig("/iss/console/base/tables/@fontSize");
		// An absent or empty stored size falls back to 11.
		if(fontSize != null && !fontSize.equals("")) {
			fontSizeSpinner.setValue( Integer.parseInt( fontSize));
		} else {
			fontSizeSpinner.setValue( new Integer( DEFAULT_FONT_SIZE));
		}
	}

	/**
	 * Only changes the swatch; gridLinesColor is left as is, so the choice survives hiding and
	 * reshowing the grid.
	 */
	private void setTableGridLineColor() {
		if (showTableGridLines.isSelected()) {
			gridLinesColorLabel.setBackground( gridLinesColor);
		} else {
			gridLinesColorLabel.setBackground( SystemColor.control);
		}
	}
	
	/**
	 * Casts the spinner value to Integer; true only for sizes from 6 to 72 inclusive.
	 */
	private boolean validateForm() {
		int num = ((Integer) fontSizeSpinner.getValue()).intValue();
		if ((num > MAX_FONT_SIZE) || (num < MIN_FONT_SIZE)) {
			return false;
		}
		return true;
	}
}
