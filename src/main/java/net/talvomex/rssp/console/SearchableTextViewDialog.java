/*
 * Shows read-only text in a modal dialog with a case-insensitive forward search. The constructor
 * keeps a lower-cased copy of the text. search(), reached from the Search button or Enter in the
 * field, looks for the lower-cased query in that copy from the end of the current selection, then
 * highlights and selects the match, so repeating the search steps through later matches. Before a
 * new highlight is added, only highlights drawn by MyHighlightPainter are cleared. When no further
 * match exists the toolkit beeps.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import net.talvomex.util.PortableFont;

/**
 * Dialog that shows and allows the user to search for text.
 * 
 */
public class SearchableTextViewDialog extends JDialog implements KeyListener {
    private final JButton okButton = new JButton();

    private final JButton searchButton = new JButton();

    private final JTextArea logTextArea;

    /**
     * Built once because the text area is not editable; search treats its indices as offsets into
     * logTextArea.
     */
    private final String lowerCaseText;
    
    private final JTextField searchField;

    private Highlighter.HighlightPainter myHighlightPainter;
    
    public SearchableTextViewDialog(String fileContents, String title,
            String okButtonLabel, String searchButtonLabel, String searchLabel, Frame owner) {

    	super(owner);
    	
    	myHighlightPainter = new MyHighlightPainter(Color.gray);
    	searchField = new JTextField(20);

        setTitle(title);
        // Inside the anonymous actions below, this refers to the action, so the dialog is captured
        // here for the OK action to dispose.
        SearchableTextViewDialog theDialog = this;
        logTextArea = new JTextArea(fileContents, 20, 80);
        
        // A dialog may have no font yet, so the loop climbs to the first ancestor that has one;
        // reaching a null parent throws the NullPointerException caught below.
        Font oldFont = getFont();
        if (oldFont == null) {
            Container c = getParent();
            try {
	            while (c.getFont() == null) {
	                c = c.getParent();
	            }
	            oldFont = c.getFont();
            } catch (NullPointerException npe) {
                //no ancestor defines a font, so fall back to the default.
                oldFont = PortableFont.getFont();
            }
        }
        // Keeps the family and style of the font found and sets the size to 11 points.
        Font newFont = oldFont.deriveFont(11.0f);
        logTextArea.setFont(newFont);
        logTextArea.setEditable(false);
        JScrollPane logPane = new JScrollPane(logTextArea);
        
        lowerCaseText = logTextArea.getText().toLowerCase();
        
        searchField.addKeyListener(this);
        
        JPanel buttonPanel = new JPanel();
        okButton.setAction(new AbstractAction(okButtonLabel) {
            public void actionPerformed(ActionEvent evt) {
                theDialog.dispose();
            }
        });

        searchButton.setAction(new AbstractAction(searchButtonLabel) {
            public void actionPerformed(ActionEvent evt) {
        		search();
        	}
        });
        
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        

        searchField.setBorder(
        	    BorderFactory.createLoweredBevelBorder());
        	    
        JPanel searchPanel = new JPanel();
        searchPanel.add(new JLabel(searchLabel));
        searchPanel.add(searchField);
        searchPanel.add(searchButton);
        searchPanel.add(okButton);

	    buttonPanel.add(searchPanel);
	    
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(logPane);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        setResizable(true);
        // Being modal, a caller's later setVisible(true) blocks until the OK action disposes the
        // dialog.
        setModal(true);
        repaint();

        pack();
        setLocationRelativeTo(getParent());
        
    }

	private void search() {
		
		String target = (searchField.getText().toLowerCase());
		
		// An empty query returns without changing the selection or the highlights.
		if (target == null || target.length() == 0)
			return;
		
		// search onward from the end of the current selection
		int index = (lowerCaseText.indexOf(target, logTextArea.getSelectionEnd()));


		// With text "abcabc", query "bc" and selection end 0, index is 1 and 1..3 is selected. The
		// next search starts at 3 and finds 4, selecting 4..6; the one after starts at 6, gets -1
		// and beeps.
		if (index >= 0) {
			
			highlight(index, index + target.length());
			
			logTextArea.setSelectionStart(index);
			logTextArea.setSelectionEnd(index + target.length());

		} else {
			
			Toolkit.getDefaultToolkit().beep();
		}
	}

    public void highlight(int startIn, int endIn) {
        
        // Clearing first keeps at most one search highlight on screen.
        removeHighlights();
      
        try {
          Highlighter hilite = logTextArea.getHighlighter();
         
          hilite.addHighlight(startIn, endIn, myHighlightPainter );
          
        } catch (BadLocationException e) {
        }
      }
	
	   public void removeHighlights(){
	      Highlighter hilite = logTextArea.getHighlighter();
	      Highlighter.Highlight[] hilites = hilite.getHighlights();
	     
	      for (int i=0; i< hilites.length; i++){
	        if (hilites[i].getPainter() instanceof MyHighlightPainter){
	          hilite.removeHighlight(hilites[i]);
	        }
	      }
	   }
	   
	   /**
	    * Serves only as a marker type, so removeHighlights can tell its own highlights from those
	    * of other painters.
	    */
	   class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter{
	      
	      public MyHighlightPainter(Color color){
	    	  super(color);
	      }
	   }
	   
	   public void keyPressed(KeyEvent e) {
		   // Enter in the search field runs the same search as the Search button; other keys and
		   // components are ignored.
		   if ((e.getComponent() == searchField) && 
		       (e.getKeyCode() == KeyEvent.VK_ENTER)) {
			   search();
		   }
	   }
	   public void keyReleased(KeyEvent e) {
		   
	   }
	   public void keyTyped(KeyEvent e) {
		   
	   }
	   
}
