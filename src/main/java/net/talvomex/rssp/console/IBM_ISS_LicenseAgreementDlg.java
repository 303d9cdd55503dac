/*
 * Shows a license-acceptance dialog built on the LAP library: heading, logo, font size and button
 * labels come from LAPResources, and the agreement lines come from the LicenseAcceptanceProcess
 * for the dialog's locale. The constructor parses the font size and builds every panel in
 * initialize; showMe then blocks as a modal dialog. Accept, a confirmed decline or another status
 * stores a code through exitLAP and hides the dialog, so getStatus is read after showMe returns: 9
 * for accepted, 3 for refused, and 0 if the window was closed without either. The language button
 * steps through locales and relabels each component in place.
 */
package net.talvomex.rssp.console;

import com.ibm.lex.lapapp.JReadmeDialog;
import com.ibm.lex.lapapp.LAP;
import com.ibm.lex.lapapp.LicenseAcceptanceProcess;
import com.ibm.lex.lapapp.TextPrinter;
import com.ibm.lex.lapapp.resource.LAPResources;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.BreakIterator;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class IBM_ISS_LicenseAgreementDlg extends JDialog {
	private JPanel topPanel;
	private JTextArea heading;
	
	private LAP lap;

	//for resizing
	private int winWidth, winHeight ;
	/**
	 * Initial dialog size; the agreement scroll pane also takes its preferred size from it, 90% of
	 * the width by half the height, which is 495 by 235.
	 */
	private int dialogWidth = 550, dialogHeight = 470 ;
	private int fontStyle = Font.PLAIN ;
	/**
	 * Zero means not yet known; parseParameters may set it from the command line, otherwise
	 * getFontSize fills it from the resources on first use.
	 */
	private int fontSize;
	/**
	 * Passed to TextPrinter when printing.
	 */
	private boolean controlFontSize;
	
	private LAPResources lapResources  ;
	private LicenseAcceptanceProcess model;
		
	private Image logoImage ;
	protected String logoFileName = "logo.gif";
					
	private JPanel controlPanel  ;
	private JButton acceptButton, declineButton, printButton;
	/**
	 * Cleared when LAP reports noPrint. While false, printButton is never created and stays null,
	 * which onLanguage and TextTabHandler check.
	 */
	private boolean printable = true;

	private JButton languageButton, viewNonIBMButton ;
	private JTextArea laView; 
	/**
	 * Holds the agreement lines fetched by the latest getLicenseAgreement call.
	 */
	private String[] textLines;
	private JPanel laPanel ;
	
	private JDialog declineDlg;
	private JReadmeDialog readmeDlg ;
	
	private JFrame parentFrame;
	
	private AppContext appContext;
	/**
	 * Zero until exitLAP stores a status code.
	 */
	private int exitCode;

	public IBM_ISS_LicenseAgreementDlg(JFrame parent, String[] args,AppContext context) {
		// appContext is set only after the chained constructor has already run initialize(), so
		// parse or font errors raised there are not reported through appContext.
		this( parent, new LAP(args));
		appContext=context;
	}	

	/**
	 * The locale is set to the JVM default and printable is settled before initialize, because
	 * initialize reads both: the locale picks the agreement text and labels, and printable decides
	 * whether a Print button is built.
	 */
	public IBM_ISS_LicenseAgreementDlg(JFrame parent, LAP lap){		
		super(parent);
		
		parentFrame = parent;
		
		this.lap = lap;	
		
		this.lap.getLicenseAcceptanceProcess().setCurrentLocale( Locale.getDefault() );  

		// Determine whether the Print button is shown. Defaults to printable.	 
		if (this.lap.getnoPrint())
			printable = false;
		initialize();
	}		

	private void initialize() {			
		// Runs first so that every Font built below uses a positive command-line size when one is
		// given.
		parseParameters();
			
	   	setLocale(lap.getLicenseAcceptanceProcess().getCurrentLocale());
	   	String osName = System.getProperty("os.name");
	   	// A locale string such as "ja_JP" is cut to its two-letter language, "ja", for the
	   	// comparison below.
	   	String language = getLocale().toString();
	   	if(language.length() > 2)
	   	language = language.substring(0,2);
	   	if((osName.equalsIgnoreCase("aix") || osName.equalsIgnoreCase("linux"))
	   					&& language.equalsIgnoreCase("ja"))
	   		controlFontSize = false;
		setTitle(getLAPTitle());
		
	   	if(language.length() > 2)
	   	language = language.substring(0,2);
	   	if((osName.equalsIgnoreCase("aix") || osName.equalsIgnoreCase("linux"))
	   					&& language.equalsIgnoreCase("ja"))
	   		controlFontSize = false;
		
		setIconImage(getImage("icon.gif"));
		
		try{
			// A bad font name or size is reported to the user when appContext is set, and the dialog
			// carries on with its default font.
			setFont(new Font(this.lap.getfontName(), fontStyle, getFontSize()));    				
		}catch(RuntimeException ex){
			if (appContext != null)
				appContext.showError(parentFrame,ex);
		}
		setSize( dialogWidth, dialogHeight);
		setTitle(getLAPTitle());

	    topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout() );
		
		// The logo is optional; it is added on the east side only when the resources return an
		// image.
		logoImage =this.lap.getLicenseAcceptanceProcess().getLAPResources().getImage(logoFileName);
		if (logoImage != null) {
			JLabel logoLabel = new JLabel(new ImageIcon(logoImage));					
			topPanel.add(logoLabel, BorderLayout.EAST);				

		}							
		heading = new JTextArea();
		heading.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("heading"));		
		heading.setLineWrap(true);
		heading.setWrapStyleWord(true);
		heading.setEditable(false);

		//Add some margin
		heading.setMargin(new Insets(15, 20, 25, 10));
		heading.setFont(new Font(this.lap.getfontName(), fontStyle, getFontSize()));
		// Matches the parent frame's background so the read-only area reads like a label;
		// parentFrame must be non-null at this point.
		heading.setBackground(parentFrame.getBackground());
		// Gives Tab and Shift+Tab fixed targets from the heading, since a JTextArea does not move
		// focus on Tab by itself.
		heading.addKeyListener(new LabelTabHandler());
		topPanel.add(heading,BorderLayout.CENTER);
		
		laPanel = new JPanel();
		
		laView = new JTextArea("");
		laView.setEditable(false);
		laView.setFont(new Font(this.lap.getfontName(), fontStyle, getFontSize()));       
		laView.addKeyListener(new TextTabHandler());
		laView.setLineWrap(true);
		laView.setWrapStyleWord(true);	       	
		// The caret is reset to 0 so the agreement opens scrolled to its first line.
		laView.setText(getLicenseAgreement());   
		laView.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(laView);
		scrollPane.setVerticalScrollBarPolicy(
		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(dialogWidth*9/10,dialogHeight/2));		
		scrollPane.setBorder(scrollPane.getBorder());
		laPanel.add(scrollPane);
		
		// The extra-text button exists only when the process has such a file; otherwise
		// viewNonIBMButton stays null.
		if(this.lap.getLicenseAcceptanceProcess().hasNonIBMFile()){
    		viewNonIBMButton = new JButton();  
    		viewNonIBMButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("non_ibm_key"));
    		viewNonIBMButton.setFont(new Font(this.lap.getfontName(), fontStyle, getFontSize())); 
    		viewNonIBMButton.addActionListener(new java.awt.event.ActionListener() { 
    			public void actionPerformed(java.awt.event.ActionEvent e) {  
    			  doDisplyNonIBMDialog();
    			}
    		});
    		
 			laPanel.add(viewNonIBMButton);
 			
      	}


		// control panel holds buttons		
		controlPanel = new JPanel();

		if( printable ) {
			//print:
			printButton = new JButton();
			printButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("print"));
			printButton.setFont(new Font(this.lap.getfontName(), fontStyle, getFontSize()));
			printButton.addActionListener(new  ActionListener() { 
				public void actionPerformed(ActionEvent e) { onPrint(); } 
			});
			controlPanel.add(printButton);		  
		}

 	     //accept:
 	     acceptButton = new JButton();
 	     acceptButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("accept"));
 	     acceptButton.setFont(new Font(this.lap.getfontName(), fontStyle, getFontSize()));
 	     acceptButton.addActionListener(new  ActionListener() { public void actionPerformed(ActionEvent e) {  onAccept(); } });       
		 
		 //decline:
		 declineButton = new JButton();
		 declineButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("decline"));
		 declineButton.setFont(new Font(this.lap.getfontName(), fontStyle, getFontSize()));   
		 declineButton.addActionListener(new  ActionListener() { public void actionPerformed(ActionEvent e) {  onDecline(); } });       
			

		 JPanel buttonPanel = new JPanel();
		 buttonPanel.add(acceptButton);
		 buttonPanel.add(declineButton);

 	     //only for multi-language.
 	     if (this.lap.getLicenseAcceptanceProcess().isMultiLanguage()){
 	     	languageButton = new JButton();
			// the language button is labelled in the next locale, so switch to it first
			setLocale(this.lap.getLicenseAcceptanceProcess().nextLocale());
    		this.lap.getLicenseAcceptanceProcess().getLAPResources().setLocale(getLocale());
 	     	languageButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("language"));
 	     	// After the label is read in the next locale, nextLocale is called again and the
 	     	// resources are switched to that locale for the rest of the dialog.
 	     	setLocale(this.lap.getLicenseAcceptanceProcess().nextLocale()); 
    		this.lap.getLicenseAcceptanceProcess().getLAPResources().setLocale(getLocale());
			languageButton.setFont(new Font(this.lap.getfontName(), fontStyle, getFontSize()));     
 	     	languageButton.addActionListener(new  ActionListener() { public void actionPerformed(ActionEvent e) {  onLanguage(); } });       
 	     	//language comes before accept and decline
 	     	controlPanel.add(languageButton);
 	     }
 	     
 	     // Added after the optional Print and language buttons, so the row reads Print, language,
 	     // then Accept and Decline.
 	     controlPanel.add(buttonPanel);
 	     

		getContentPane().add(laPanel,BorderLayout.CENTER);

	       
		getContentPane().add(topPanel,BorderLayout.NORTH);
		
	    // add control panel to bottom
        getContentPane().add(controlPanel,BorderLayout.SOUTH);

	}
	
	/**
	 * Codes 3 and 9 hide the dialog with that code, and 91 refreshes the title and repaints. Any
	 * other value also hides it and keeps that value as the exit code. Within this class it is
	 * called only from onLanguage, with 91.
	 */
	private void applicationStatusChanged(int status) {
		
		switch (status) {
			case 3: // license refused
			
				exitLAP(3);
				break;
			case 9: // license accepted
				exitLAP(9);
				break;
			case 91: // language changed
				String title = getLAPTitle();
				setTitle(title);
				if (isVisible())
					repaint();
				else {
					setVisible(true);
					setVisible(true);
				}
				repaint();
				break;
			default:
				exitLAP(status);
		}
	}	

	/**
	 * Modality is set before setVisible so that the call blocks until exitLAP or a window close
	 * hides the dialog.
	 */
	public void showMe() {		
		setModal(true);
		setLocationRelativeTo(parentFrame);//centered to the frame
		setVisible(true);
	}


	/**
	 * Caches the first positive size. If the resources also give zero or less, they are asked
	 * again on each call.
	 */
	private int getFontSize(){
		
		if(fontSize <= 0)
			fontSize = lap.getLicenseAcceptanceProcess().getLAPResources().getFontSize();
		return fontSize;
	}

	
	public Image getImage( String path ) {
		return getLAPResources().getImage(path);
	}
	
	private LAPResources getLAPResources() {
		return this.lap.getLicenseAcceptanceProcess().getLAPResources();
	}
	public String getLAPTitle() {
		return this.lap.getLAPTitle();
	}	


	/**
	 * Adds the platform line separator after every line, so two lines "a" and "b" give "a",
	 * separator, "b", separator, and an empty array gives "".
	 */
	private String getLicenseAgreement() {
		String lineSeparator = System.getProperty("line.separator");
		StringBuffer laTextBuffer = new StringBuffer("");
		textLines = this.lap.getLicenseAcceptanceProcess().getLicenseAgreement(getLocale());
		
		for (int i=0;i<textLines.length;i++) {
			laTextBuffer.append(textLines[i]);
			laTextBuffer.append(lineSeparator);
		}  	
		return laTextBuffer.toString();
	}
	
	public int getStatus(){
		
		return exitCode;
	}
	/**
	 * Accepting is refused while a decline dialog is visible; that dialog is brought to the front
	 * instead. The wait cursor is reset when the method ends, including after exitLAP has hidden
	 * the dialog.
	 */
	public void onAccept(){
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		
	    // accept only while no decline dialog is showing
	    if(declineDlg == null || !declineDlg.isVisible()) {
			this.lap.getLicenseAcceptanceProcess().setStatus(9);
			exitLAP(9);
		}
			
		if(declineDlg != null && declineDlg.isVisible()) {
			declineDlg.toFront();
		}
		setCursor(Cursor.getPredefinedCursor( java.awt.Cursor.DEFAULT_CURSOR ));
	}


/**
 * Asks for confirmation with No as the default option. Only Yes records status 3 and exits; No or
 * closing the pane leaves the agreement open.
 */
private void onDecline() {
		
	LAPResources lr = this.lap.getLicenseAcceptanceProcess().getLAPResources();
	
	int status;
	Object[] options = {lr.getText("yes"), lr.getText("no")};

	// Each message part is wrapped to 80 columns on its own, and the two parts are kept apart by a
	// blank line.
	String message = breakDialogText(lr.getText("declinedMsgA")) +
						"\n\n" + breakDialogText(lr.getText("declinedMsgB"));
			
	status =JOptionPane.showOptionDialog(this,message,lr.getText("title"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.PLAIN_MESSAGE,
									null,
									options,
									options[1]);


	if (status == JOptionPane.YES_OPTION) {
			this.lap.getLicenseAcceptanceProcess().setStatus(3);
			exitLAP(3);
	}

	}

	private String breakDialogText(String text) {
		return breakDialogText(lap.getLicenseAcceptanceProcess().getCurrentLocale(), text, 80);
	}
	
	/**
	 * Word-wraps text for the option pane at maxWidth display columns, measured by
	 * getDisplayWidth. A break that ends in a newline starts a new line, and that segment with its
	 * newline is kept in the output.
	 */
	private String breakDialogText(Locale currentLocale, String text, int maxWidth) {
		StringBuffer fullLine = new StringBuffer();
		// A line BreakIterator yields segments that end at allowed break points, each with its
		// trailing space, so appending them rebuilds the text exactly.
		BreakIterator boundary = BreakIterator.getLineInstance(currentLocale);
        boundary.setText(text);
        int start = boundary.first();
        int end = boundary.next();
        StringBuffer line = new StringBuffer("");
        while (end != BreakIterator.DONE) {
			String word = text.substring(start,end);
			if (word.endsWith("\n")) {               // If user specified a \n
                fullLine.append(line.toString());
                fullLine.append(word);
				line = new StringBuffer();
			} else if (getDisplayWidth(currentLocale, line.toString() + word) > maxWidth) {		 
				fullLine.append(line.toString());
				fullLine.append("\n");
				line = new StringBuffer(word);
			} else {
				line.append(word);
			}
            start = end;
            end = boundary.next();
        } 
        fullLine.append(line.toString());
        
        return fullLine.toString();
	}
                        
	private int getDisplayWidth( Locale currentLocale, String text ) {
		//A hack for Korean, Japanese, and Chinese. 
    	//Assume that every non-ASCII character takes two columns in display.
    	//     This is not true everywhere, but it does pretty well.
    	String loc = currentLocale.toString();
    	// Counts double width only when the whole locale string is "ko", "ja", "zh" or "zh_tw",
    	// ignoring case; "ja_JP" counts one column per char. In the double-width case, two kanji
    	// and one ASCII letter give 2 + 2 + 1 = 5.
    	if ( !loc.equalsIgnoreCase("ko") &&
    		 !loc.equalsIgnoreCase("ja") &&
    		 !loc.equalsIgnoreCase("zh") &&
    		 !loc.equalsIgnoreCase("zh_tw") ) {
    		return text.length();
    	}			 
    	else {
    		int width = 0;
    		int n = text.length();
    		for (int i=0; i<n; i++) {
    			int ch = text.charAt(i);
    			width += (ch <= 127) ? 1 : 2; 
    		}
    		return width;
    	}
    }

	//respond to onLanguage event
	private void onLanguage() {
		
		// Resets the agreement font from the dialog font's name and style before the locale
		// changes.
		laView.setFont(new Font(getFont().getName(), getFont().getStyle(), getFontSize()));
				
	    // switch to the next locale and relabel everything in it
	    setLocale(this.lap.getLicenseAcceptanceProcess().nextLocale());
	    this.lap.getLicenseAcceptanceProcess().getLAPResources().setLocale(getLocale());

	    setFont(new Font(getFont().getName(), getFont().getStyle(), getFontSize() ));  

	    laView.setText(getLicenseAgreement());   
	    laView.setCaretPosition(0);
	    //fill in heading
	    heading.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("heading"));
    	//fill in buttons
    	acceptButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("accept"));
    	declineButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("decline"));
    	// printButton is null when the dialog is not printable.
    	if(printButton != null)
    		printButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("print"));
    	
    	if(this.lap.getLicenseAcceptanceProcess().hasNonIBMFile())
    		viewNonIBMButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("non_ibm_key"));
    	
		// the language button shows the name of the following locale
		setLocale(this.lap.getLicenseAcceptanceProcess().nextLocale());
	    this.lap.getLicenseAcceptanceProcess().getLAPResources().setLocale(getLocale());
	    // languageButton is non-null here because onLanguage is wired only to that button, which
	    // exists only for multi-language processes.
	    languageButton.setText(this.lap.getLicenseAcceptanceProcess().getLAPResources().getText("language"));
    	setLocale(this.lap.getLicenseAcceptanceProcess().nextLocale());
    	this.lap.getLicenseAcceptanceProcess().getLAPResources().setLocale(getLocale());
		// Code 91 makes applicationStatusChanged refresh the window title for the new locale and
		// repaint.
		applicationStatusChanged(91);
    	laView.setCaretPosition(0);
    	laView.setCursor(Cursor.getPredefinedCursor( java.awt.Cursor.DEFAULT_CURSOR ));

		// Revalidation lets each layout resize around labels whose text length changed with the
		// language.
		laPanel.revalidate();
		topPanel.revalidate();
		controlPanel.revalidate();
		if(viewNonIBMButton != null)
			viewNonIBMButton.revalidate();
		
		//make sure the window title is updated after language change too
       setTitle(getTitle());
       setTitle(getTitle());
		
		repaint();
	}

	/**
	 * Records the status on the process only; exitCode and visibility are left unchanged.
	 */
	public void setStatus(int status) {
		this.lap.getLicenseAcceptanceProcess().setStatus(status);
	}
	/**
	 * The code is stored before hiding so that the blocked showMe call returns with getStatus
	 * already final.
	 */
	private void exitLAP(int status) {
		exitCode = status;
		setVisible(false);
	}
	
	/**
	 * Prints the print form of the agreement with 1.0 margins on each side, passing the dialog's
	 * font, background, bounds, screen size and accept button to TextPrinter.
	 */
	private void onPrint() {
		TextPrinter tp = new TextPrinter(this.lap.getLicenseAcceptanceProcess().getLicenseAgreementPrint(),
									this,
									this.lap.getLicenseAcceptanceProcess(),
									this.lap.getLicenseAcceptanceProcess().getLAPResources(),
									controlFontSize,
									acceptButton,
									getFont(),
									getBackground(),
									getToolkit().getScreenSize(),
									getBounds());
        tp.setMargin(1.0, 1.0, 1.0, 1.0);
        tp.print();
	}	
	
	
	/**
	 * Without a font size string, fontSize stays 0 and getFontSize later falls back to the
	 * resource value.
	 */
	private void parseParameters() {
		
		if (this.lap.getfontSizeString() == null)
			return;
		try {
			// A zero or negative size is ignored and a non-number is reported when appContext is set;
			// in both cases the resource font size is used.
			int i = Integer.parseInt(this.lap.getfontSizeString());
			if(i > 0)
				fontSize = i;
		} catch(Exception ex){
			if (appContext != null)
				appContext.showError(parentFrame,ex);
		}
	}

	/**
	 * From the agreement text, Tab moves on to the Print button, or to Accept when there is no
	 * Print button, and Shift+Tab goes back to the heading. Other keys go to KeyAdapter, whose
	 * handler does nothing.
	 */
	public class TextTabHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_TAB){
				if((e.getModifiers() & InputEvent.SHIFT_MASK) != 0){
					heading.requestFocus();
				}
				else{
					if(printable)
						printButton.requestFocus();
					else
						acceptButton.requestFocus();
				}
			}
			else
				super.keyPressed(e);
		}		
	}
	


	/**
	 * From the heading, Tab moves to the agreement text and Shift+Tab wraps around to the Decline
	 * button, closing the focus loop with TextTabHandler.
	 */
	public class LabelTabHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_TAB){
				if((e.getModifiers() & InputEvent.SHIFT_MASK) != 0){
					declineButton.requestFocus();
				}
				else{
					laView.requestFocus();
				}
			}
			else
				super.keyPressed(e);
		}	
	}
	
	/**
	 * Opens a modal readme dialog holding the process's extra text. A failure to load that text is
	 * printed and the dialog is shown anyway.
	 */
	private void doDisplyNonIBMDialog(){

     readmeDlg = new JReadmeDialog(parentFrame, 
									getLAPTitle(), 
									true);//make it modal
	//--------------------------------
	// Put the text in there.
	//--------------------------------
		 try {
			readmeDlg.setReadmeText(this.lap.getLicenseAcceptanceProcess().getNonIBMText());
		
		 } catch (Exception ex) {
			ex.printStackTrace();
		}

	//--------------------------------
	// Size the dialog to something good.
	//--------------------------------
    Dimension scrnSize = getToolkit().getScreenSize();
    Rectangle r = getBounds();
    r= new Rectangle((scrnSize.width - 360) / 2,
						 (scrnSize.height - 250) / 2,
						 720,
						 		500);
	
	// The bounds fix the 720 by 500 size; setLocationRelativeTo then moves the dialog to be
	// centred on parentFrame.
	readmeDlg.setBounds(r);
	//--------------------------------
	// Center on frame.
	//--------------------------------
		readmeDlg.setLocationRelativeTo(parentFrame);
	
	//--------------------------------
	// Show it.
	//--------------------------------
		readmeDlg.setVisible(true);
	}
	
	 /**
	  * Builds HTML for a given LAP and locale without any dialog: each agreement line is wrapped
	  * in its own p element, and an empty array gives "".
	  */
	 public static String getHtmlLicenseAgreement(LAP lap ,Locale locale) {
		StringBuffer laTextBuffer = new StringBuffer("");
		String[] textLines = lap.getLicenseAcceptanceProcess().getLicenseAgreement(locale);
		
		for (int i=0;i<textLines.length;i++) {
			laTextBuffer.append("<p>");
			laTextBuffer.append(textLines[i]);
			laTextBuffer.append("</p>");
		}  	
		return laTextBuffer.toString();
	}
}
