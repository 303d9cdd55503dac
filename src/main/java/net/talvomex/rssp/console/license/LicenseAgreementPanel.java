/*
 * Builds a three-row license agreement panel. An HTML preamble sits on top, the localized EULA
 * text fills the middle in a scrollable, read-only, word-wrapped area, and an HTML acknowledgement
 * sits at the bottom. All rows are placed with one GridBagConstraints object that is changed
 * between add calls. Only the middle row gets vertical weight, so it takes any extra height.
 */
package net.talvomex.rssp.console.license;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

import net.talvomex.gui.bugfixes.IbmStyledDocument;
import net.talvomex.rssp.console.I18n;
import net.talvomex.util.PortableFont;

public class LicenseAgreementPanel extends JPanel {
	public LicenseAgreementPanel() {
		
		 // One constraints object serves all three rows. GridBagLayout keeps a copy on each add,
		 // so later edits only affect components added after them.
		 GridBagConstraints gbc  = new GridBagConstraints();
		 
		 gbc.anchor     		 = GridBagConstraints.NORTHWEST;
	     gbc.gridx        		 = 0; 
	     gbc.gridy              = 0;
	     gbc.weightx            = 1.0;
	     gbc.fill               = GridBagConstraints.BOTH;
	     gbc.weighty            = 0.0;
	 
	     setLayout(new GridBagLayout());
	     
	     JTextPane acceptQuestion = IbmStyledDocument.createJTextPane();
	     acceptQuestion.setEditorKit(new HTMLEditorKit());
	     acceptQuestion.setText(I18n.getInstance().getI18n("ManageLicensesDialog.Preamble"));
	     acceptQuestion.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	     // Taking a fresh JLabel's background makes the read-only text pane look like a label
	     // rather than an editable field.
	     acceptQuestion.setBackground(new JLabel().getBackground());
	     acceptQuestion.setEditable(false);
	     acceptQuestion.setFocusable(false);
	     add(acceptQuestion, gbc);
	     
	     gbc.gridy              = 1;
	     // The middle row gets weight 1 and the other rows get 0, so all extra vertical space goes
	     // to the license text.
	     gbc.weighty            = 1;
	     JTextArea licenseTextArea = new JTextArea(I18n.getInstance().getEula());
	     licenseTextArea.setLineWrap(true);
	     licenseTextArea.setWrapStyleWord(true);
	
	     Font oldFont = getFont();
	     //Make sure the font is not null, it can be in some cases
	     if (oldFont == null) {
	       Container fontSource = getParent();
	       try {
	         //Works through the parent containers until it finds one with a font
	         while (fontSource.getFont() == null)
	           fontSource = fontSource.getParent();
	         oldFont = fontSource.getFont();
		   } //if getParent() returns null we'll get an error, in which case we can just set the Font to the PortableFont's default
		   catch (NullPointerException npe) {
		     oldFont = PortableFont.getFont();
		   }
	     }
	     // deriveFont(float) keeps the family and style of whichever font was found and only sets
	     // the size to 11 points.
	     Font newFont = oldFont.deriveFont(11f);
	     licenseTextArea.setFont(newFont);
	
	     licenseTextArea.setEditable(false);
	     JScrollPane licensePane = new JScrollPane(licenseTextArea);
	     // This preferred size is only a small starting point. With fill BOTH and weighty 1, the
	     // row weights decide how tall the scroll pane ends up.
	     licensePane.setPreferredSize(new Dimension(60,100));
	     licensePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10), BorderFactory.createLoweredBevelBorder()));
	
	     // Of the components in this panel, only the scroll pane takes focus; both HTML panes and
	     // the text area are set to refuse it.
	     licensePane.setFocusable(true);
	     licenseTextArea.setFocusable(false);
	     licensePane.requestFocus();
	     add(licensePane, gbc);
	     
	  	 gbc.gridy              = 2;
	  	 gbc.weighty            = 0.0;
	  	 // Fill stays BOTH, so the acknowledgement stretches across the width. With weighty back
	  	 // at 0, it keeps its preferred height.
	  	 gbc.fill               = GridBagConstraints.BOTH;
	  
	  	 JTextPane acknowledgement = IbmStyledDocument.createJTextPane();
	  	 acknowledgement.setEditorKit(new HTMLEditorKit());
	  	 acknowledgement.setText(I18n.getInstance().getI18n("ManageLicensesDialog.Acknowledgement"));
	  	 acknowledgement.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	  	 acknowledgement.setBackground(new JLabel().getBackground());
	  	 acknowledgement.setEditable(false);
	  	 acknowledgement.setFocusable(false);
	  	 add(acknowledgement, gbc);
	}
}
