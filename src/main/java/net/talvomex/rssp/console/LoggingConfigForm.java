/*
 * Provides a settings form for log4j. It reads log4j.xml from the classpath, shows the log file
 * name, and gives each logger a level and two appender flags, standard output and text file. The
 * constructor parses the document first, and init then builds a LoggerConfig per logger: the root
 * logger at index 0, followed by each named logger in document order. Widget listeners edit those
 * LoggerConfig objects in place. saveToConfiguration writes them back into the same document,
 * saves it over the resource file and reconfigures log4j from it.
 */
package net.talvomex.rssp.console;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.rssp.utils.XPathAdaptor;

import org.apache.log4j.Level;
import org.apache.log4j.xml.DOMConfigurator;
import org.jaxen.SimpleNamespaceContext;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LoggingConfigForm extends ConfigurationForm {

	public static final String ROOT_LOGGER = "iss.config.logging.rootLogger";
	public static final String LOG4J_FILE_NAME = "/log4j.xml";
	public static final String TEXT_FILE = "Text_File";
	public static final String STANDARD_OUTPUT = "Standard_Output";
	/**
	 * The placeholder {0} is filled with a logger key so that the logger element with that name
	 * attribute is selected.
	 */
	public static final String LOGGER_XPATH = "/log4j:configuration/logger[@name=''{0}'']";
	/**
	 * Matches the value attribute of every param under every appender; the single-node lookups use
	 * the first match in document order.
	 */
	public static final String TEXT_FILE_NAME = "/log4j:configuration/appender/param/@value";
	/**
	 * Fixed spacer size used for the gap columns and rows of the TableLayout grids.
	 */
	public static final double S=8.0; //Space 
	//cardlayout names
	private static final String ADVANCED_SETTINGS = "AdvancedSettings";
	private static final String BLANK_PANEL = "BlankPanel";


	/**
	 * Font for advanced panel labels
	 */
	protected static Font font = new Font("SansSerif", Font.BOLD, 12);

	JComboBox logLevel = new JComboBox();
	JTextField textFileName = new JTextField(30);
	JButton browseButton;
	JButton advancedButton;
	/**
	 * Index 0 always holds the root logger and the named loggers follow; the panels and widget
	 * listeners address entries by these indexes.
	 */
	ArrayList<LoggerConfig>loggerList = new ArrayList<>();
	/**
	 * The parsed log4j document, set by loadFromConfiguration, read by init and written to by
	 * saveToConfiguration.
	 */
	Document document;

	//CardLayout for advanced panel
	private CardLayout cardLayout;
	private JPanel cardPanel;

	/**********************************************************************
	 * Constructor
	 **********************************************************************/

	public LoggingConfigForm(
		AppContext context,
		String name,
		Icon icon) {

		super(context, name, icon);
		// Order matters: init reads the document, so it has to be parsed before the panels are
		// built.
		loadFromConfiguration();
		init();

	}

	private void init() {
		//Calls method to populate the list of loggers and their configs
		getLoggerConfigs();
		advancedButton = new JButton(createAdvancedAction());
		advancedButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(advancedButton);
		buttonBox.add(Box.createHorizontalGlue());

		final JPanel mainpanel = getMainPanel();
		//use TableLayout:
		double[][] s={
				{TableLayout.PREFERRED, TableLayout.PREFERRED},		// cols
				{TableLayout.PREFERRED, 16, TableLayout.PREFERRED, 16, TableLayout.PREFERRED}};	// rows
		// Rows 1 and 3 are 16-pixel gaps; the root panel and the advanced panel span both columns,
		// for example "0,0, 1,0" covers columns 0 to 1 in row 0.
		mainpanel.setLayout(new TableLayout(s));
		mainpanel.add(buildRootLoggerPanel(), "0,0, 1,0");
		mainpanel.add(buttonBox, "0,2");
		mainpanel.add(buildLoggingLevelPanel(), "0,4, 1,4");
	}

	private JPanel buildRootLoggerPanel(){
		//use TableLayout:
		double[][] s={
				{S, TableLayout.PREFERRED,
						S, TableLayout.PREFERRED,
						S, TableLayout.PREFERRED,
						S,TableLayout.FILL},// cols
				{TableLayout.PREFERRED,//log file
						S, TableLayout.PREFERRED}};	// rows
		JLabel logLevelLabel = new JLabel(I18n.getInstance().getI18n("iss.config.logging.logFilename"));
		JPanel logFilePanel = new JPanel(new TableLayout(s));
		browseButton = new JButton(createBrowseAction());
		// The name field is disabled, so it can only be changed through the browse chooser.
		textFileName.setEnabled(false);
		//Add Log setting sub-panel 
		logFilePanel.add(logLevelLabel, "1,0");
		logFilePanel.add(textFileName, "3,0, 5,0");
		logFilePanel.add(browseButton, "7,0");

		// Entry 0 is the root logger, so this row edits it, and the advanced panel starts at index
		// 1.
		LoggerConfig loggerConfig = loggerList.get(0);
		JLabel logFilenameLabel = new JLabel(I18n.getInstance().getI18n(loggerConfig.getKey()));
		logFilenameLabel.setFont(font);
		logFilePanel.add(logFilenameLabel, "1,2");
		logFilePanel.add(buildComboBox(loggerConfig.getLogLevel(), 0), "3,2");
		logFilePanel.add(buildStandardOutputCheckBox(loggerConfig.isStandardOutput(), 0), "5,2");
		logFilePanel.add(buildTextFileCheckBox(loggerConfig.isTextFile(), 0), "7,2");

		return logFilePanel;
	}

	private JComboBox buildComboBox(Level selectedLevel,
			final int loggerListIndex){
		JComboBox comboBox = new JComboBox();
		comboBox.addItem(Level.FATAL);
		comboBox.addItem(Level.ERROR);
		comboBox.addItem(Level.WARN);
		comboBox.addItem(Level.INFO);
		comboBox.addItem(Level.DEBUG);
		comboBox.addItem(Level.ALL);
		// The selection is set before the listener is added, so the initial value is not written
		// back.
		comboBox.setSelectedItem(selectedLevel);
		JLabel loggingLabel = new JLabel(I18n.getInstance().getI18n("iss.config.logging.logLevel"));
		loggingLabel.setFont(font);
		loggingLabel.setLabelFor(comboBox);
		comboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				Level selectedLevel = (Level)((JComboBox)e.getSource()).getSelectedItem();
				// The index captured at build time ties this box to one LoggerConfig entry.
				loggerList.get(loggerListIndex).setLogLevel(selectedLevel);

			}
		});

		return comboBox;
	}

	private JCheckBox buildStandardOutputCheckBox(boolean isChecked,
			final int loggerListIndex) {
		JCheckBox standardOutput = new JCheckBox(I18n.getInstance().getI18n("iss.config.logging.standardOutput"));
		// The box is selected before the listener is added, so the stored flag and the box start
		// out equal.
		standardOutput.setSelected(isChecked);
		standardOutput.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				boolean standardOutputValue = loggerList.get(loggerListIndex).isStandardOutput();
				// The stored flag is flipped on each state change instead of being read from the
				// box, which keeps it in step only because both start equal.
				loggerList.get(loggerListIndex).setStandardOutput(!standardOutputValue);
			}
		});

		return standardOutput;
	}

	private JCheckBox buildTextFileCheckBox(boolean isChecked,
			final int loggerListIndex){
		JCheckBox textFile = new JCheckBox(I18n.getInstance().getI18n("iss.config.logging.textFile"));
		textFile.setSelected(isChecked);
		textFile.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				boolean textFile = loggerList.get(loggerListIndex).isTextFile();
				// Same toggle rule as the standard output box: each state change flips the stored
				// text file flag.
				loggerList.get(loggerListIndex).setTextFile(!textFile);
			}
		});

		return textFile;
	}

	private FormLayout configureFormLayout(int rows) {

		// Specify the columns and rows
		String rowConfig = "";
		// Each logger row is followed by a 2dlu gap, so the logger rows sit at odd indexes; for
		// rows = 3 this builds "pref, 2dlu, " three times and the group {1, 3, 5}, which gives
		// those rows equal heights.
		int[][] rowGroups = new int[1][rows];
		int rowCounter = 1;
		for(int i=0; i<rows; i++) {
			rowConfig = rowConfig + "pref, 2dlu, ";
			rowGroups[0][i] = rowCounter;
			rowCounter = rowCounter + 2;
		}

		FormLayout layout = new FormLayout(
				"40px, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref",
				rowConfig);
		layout.setRowGroups(rowGroups);

		return layout;

	}

	private JComponent buildLoggingLevelPanel(){
		//create the cards for the contentpanes.
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);

		// The layout is given one row per list entry, although the loop below fills rows only for
		// entries 1 onwards.
		FormLayout layout = configureFormLayout(loggerList.size());
		CellConstraints cc = new CellConstraints();

		JPanel loggingPanel = new JPanel();
		int row = 1;
		// Starts at 1 because the root logger is edited in the panel above; row advances by 2 to
		// skip each gap row.
		for(int i=1; i<loggerList.size(); i++) {
			loggingPanel.setLayout(layout);
			LoggerConfig loggerConfig = loggerList.get(i);
			// Add label, level combo and appender check boxes for this logger
			JLabel appenderLabel = new JLabel(I18n.getInstance().getI18n(loggerConfig.getKey()));
			appenderLabel.setToolTipText(loggerConfig.getKey());
			loggingPanel.add(appenderLabel, cc.xy(2, row));
			loggingPanel.add(buildComboBox(loggerConfig.getLogLevel(), i), cc.xy(4, row));
			loggingPanel.add(buildStandardOutputCheckBox(loggerConfig.isStandardOutput(), i), cc.xy(6, row));
			loggingPanel.add(buildTextFileCheckBox(loggerConfig.isTextFile(), i), cc.xy(8, row));

			row = row+2;
		}

		// The blank card is added first, so it shows at start, and with only two cards each next()
		// call toggles between blank and advanced.
		cardPanel.add(BLANK_PANEL, new JPanel());
		cardPanel.add(ADVANCED_SETTINGS, loggingPanel);

		return new BorderlessScrollPane(cardPanel);

	}

	private LoggerConfig getLoggerConfig(Element e, String name) {
		LoggerConfig loggerConfig = new LoggerConfig(name);
		// Level.toLevel converts the level element's value text, and text log4j does not recognise
		// gives its default level.
		Level level = Level.toLevel(e.getChild("level").getAttributeValue("value"));
		loggerConfig.setLogLevel(level);
		Iterator  appenderIterator = e.getChildren("appender-ref").iterator();
		while(appenderIterator.hasNext()) {
			Element appenderRef = (Element) appenderIterator.next();
			// Only the two known appender names set flags; any other appender-ref is ignored here.
			if(appenderRef.getAttributeValue("ref").equals(STANDARD_OUTPUT)) {
				loggerConfig.setStandardOutput(true);
			} else if(appenderRef.getAttributeValue("ref").equals(TEXT_FILE)) {
				loggerConfig.setTextFile(true);
			}
		}

		return loggerConfig;
	}

	private void setLoggerConfig(Element e, LoggerConfig loggerConfig) {
		// Binds the log4j prefix used in LOGGER_XPATH so the path can be evaluated against the
		// namespaced configuration element.
		Map<String, String> namespaces = Collections.singletonMap(
				"log4j", "http://jakarta.apache.org/log4j/");


		SimpleNamespaceContext namespaceContext = new SimpleNamespaceContext(namespaces);
		Element logger;
		//if config key is root, get the element from the document's root element
		String key = loggerConfig.getKey();
		//if its not the root logger then set the element as the first element return by the XPath search
		if(key.equals(ROOT_LOGGER)) {
			// The root logger is the document's root child element, not a named logger element, so
			// it is not looked up by XPath.
			logger = e.getChild("root");
		} else {
			Object[] args = {loggerConfig.getKey()};
			//After setting the nameSpaceContext execute the XPath expression and return the results in a list.
			List nodes = XPathAdaptor.selectNodes(
					e, LOGGER_XPATH, args, namespaceContext);
			// The first logger element whose name matches the key is updated.
			logger = (Element) nodes.get(0);
		}
		Attribute level = logger.getChild("level").getAttribute("value");
		level.setValue(loggerConfig.getLogLevel().toString());

		// Set the appender elements
		setAppenders(logger, loggerConfig);

	}

	private void setAppenders(Element logger, LoggerConfig loggerConfig) {
		// All appender-ref children are removed, so after saving a logger refers only to the
		// standard output and text file appenders its flags select.
		logger.removeChildren("appender-ref");
		if(loggerConfig.isStandardOutput()) {
			Element appenderElement = new Element("appender-ref");
			appenderElement.setAttribute("ref", STANDARD_OUTPUT);
			logger.addContent(appenderElement);
		}

		if(loggerConfig.isTextFile()) {
			Element appenderElement = new Element("appender-ref");
			appenderElement.setAttribute("ref", TEXT_FILE);
			logger.addContent(appenderElement);
		}
	}


	private void getLoggerConfigs() {
		// get and display the base and custom logger configurations
		Element rootLogger = document.getRootElement().getChild("root");
		loggerList.add(getLoggerConfig(rootLogger, ROOT_LOGGER));
		logLevel.setSelectedItem(loggerList.get(0).getLogLevel());

		// get the details of all the other loggers
		List<Element> loggerElementList = document.getRootElement().getChildren("logger");

		//for each logger retrieved
		Iterator loggerIterator = loggerElementList.iterator();
		while(loggerIterator.hasNext()) {
			Element logger = (Element) loggerIterator.next();
			//look for the name attribute
			String name = logger.getAttributeValue("name");
			//add its configuration to the list
			loggerList.add(getLoggerConfig(logger, name));
		}

	}

	private void setLoggerConfigs() throws JDOMException {
		// set the base logger configuration
		setLoggerConfig(document.getRootElement(), loggerList.get(0));
		for(int i=1; i<loggerList.size(); i++) {
			setLoggerConfig(document.getRootElement(), loggerList.get(i));
		}
	}

	private Action createBrowseAction() {
		Action browseAction = new AbstractAction(
				I18n.getInstance().getI18n("iss.config.logging.browse")) {
			/**
			 * {@inheritDoc}
			 */
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the process's working directory, and the chosen absolute
				// path only fills the text field; it reaches the document when the form is saved.
				String baseDir =
					System.getProperty("user.dir");
				JFileChooser fileDialog = new JFileChooser(baseDir);
				fileDialog.setDialogTitle(
						I18n.getInstance().getI18n("iss.config.logging.browse.title"));
				int result = fileDialog.showSaveDialog(LoggingConfigForm.this);
				if (result == JFileChooser.APPROVE_OPTION) {
					String filename = fileDialog.getSelectedFile().getAbsolutePath();
					textFileName.setText(filename);
				}
			}
		};

		return browseAction;
	}

	private Action createAdvancedAction() {
		Action browseAction = new AbstractAction(
				I18n.getInstance().getI18n("iss.config.logging.advanced")) {
			/**
			 * {@inheritDoc}
			 */
			public void actionPerformed(ActionEvent e) {
				// With two cards, next() toggles the advanced panel on and off.
				cardLayout.next(cardPanel);
			}
		};

		return browseAction;
	}
	public void loadFromConfiguration() {
		try {
			document = LoggingConfigForm.getConfigDocument();
			//get log filepath + filename
			textFileName.setText(
					LoggingConfigForm.getLogFileFromConfig(document));
		} catch (Exception e) {
			// On failure the error is shown and document keeps its previous value.
			context.showError(this, e);
		}
	}

	private static Document getConfigDocument() throws IOException, JDOMException {
		InputStream fis = LoggingConfigForm.class.getResourceAsStream(LOG4J_FILE_NAME);

		// The builder does not validate, and every external entity, such as the DOCTYPE, is
		// resolved to the log4j DTD bundled on the classpath.
		SAXBuilder saxBuilder = new SAXBuilder(false);
		saxBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(final String publicId, final String systemId) {
				return new InputSource(
						getClass().getResourceAsStream("/org/apache/log4j/xml/log4j.dtd"));
			}

		});
		return saxBuilder.build(fis);
	}

	private static String getLogFileFromConfig(Document document) throws JDOMException {
		XPath x = XPath.newInstance(TEXT_FILE_NAME);
		Object o = x.selectSingleNode(document);
		// Used when no appender param value attribute is found.
		String logFile = "spConsole_trace.txt";
		if(o != null) {
			logFile = ((Attribute)o).getValue();
		}
		return logFile;
	}

	public void saveToConfiguration() {
		try {
			// The log file path and logger settings are written into the document first; if one
			// throws, the error is shown and saving still goes on.
			setLogFile();
			setLoggerConfigs();
		} catch (JDOMException e) {
			context.showError(this, e);
		}


		if(document != null) {
			FileOutputStream fos;
			String filepath;
			try {
				// The resource URL path is percent-encoded, so decoding turns, for example, "%20"
				// in a folder name back into a space before the file is opened.
				filepath = URLDecoder.decode(getClass().getResource(LOG4J_FILE_NAME).getPath(), "UTF-8");
				fos = new FileOutputStream(filepath);
				XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
				outputter.output(document, fos);

				fos.flush();
				fos.close();
			} catch (Exception e) {
				context.showError(this, e);
			}
		}

		// Log4j is reconfigured from the resource, so the saved settings take effect in the
		// running process.
		DOMConfigurator.configure(getClass().getResource(LOG4J_FILE_NAME));

	}

	private void setLogFile() throws JDOMException {
		File file = new File(textFileName.getText());
		XPath xpath = XPath.newInstance(TEXT_FILE_NAME);
		Attribute attribute = (Attribute) xpath.selectSingleNode(document);
		if(attribute != null) {
			// Backslashes become forward slashes, for example C:\logs\trace.txt is stored as
			// C:/logs/trace.txt; nothing is written when the document has no matching attribute.
			String value = file.getAbsolutePath().replace('\\', '/');
			attribute.setValue(value);
		}
	}

	/**
	 * Static lookup usable without a form; parse and I/O errors fall back on the default file
	 * name.
	 */
	public static String getLogFile() {
		String logFile = "spConsole_trace.txt";
		try {
			Document document = LoggingConfigForm.getConfigDocument();
			logFile = LoggingConfigForm.getLogFileFromConfig(document);
		} catch (JDOMException jde) {
			//just use the default log file name
		} catch (IOException ioe) {
			//just use the default log file name
		}

		return logFile;
	}

	private class LoggerConfig {
		String key;
		boolean standardOutput;
		boolean textFile;
		Level logLevel;

		/**
		 * A new entry has no appenders and ERROR level until getLoggerConfig overwrites them from
		 * the document.
		 */
		LoggerConfig(String key) {
			//default values
			this.key=key;
			standardOutput=false;
			textFile=false;
			logLevel=Level.ERROR;
		}

		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}

		/**
		 * @param key the key to set
		 */
		public void setKey(String key) {
			this.key = key;
		}

		/**
		 * @return the standardOutput
		 */
		public boolean isStandardOutput() {
			return standardOutput;
		}

		/**
		 * @param standardOutput the standardOutput to set
		 */
		public void setStandardOutput(boolean standardOutput) {
			this.standardOutput = standardOutput;
		}

		/**
		 * @return the textFile
		 */
		public boolean isTextFile() {
			return textFile;
		}

		/**
		 * @param textFile the textFile to set
		 */
		public void setTextFile(boolean textFile) {
			this.textFile = textFile;
		}

		/**
		 * @return the logLevel
		 */
		public Level getLogLevel() {
			return logLevel;
		}

		/**
		 * @param logLevel the logLevel to set
		 */
		public void setLogLevel(Level logLevel) {
			this.logLevel = logLevel;
		}
	}

}
