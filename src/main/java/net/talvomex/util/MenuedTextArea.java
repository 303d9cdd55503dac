/*
 * A JTextArea that adds a popup menu with Copy and Select All entries. Every constructor ends in
 * commonInit, which installs a mouse listener. On a popup trigger the menu is built on first use,
 * its Copy item is enabled only while text is selected, and it is shown at the click point. Copy
 * puts the selected text on the system clipboard, and Select All selects the whole text. The menu
 * labels come from a resource bundle that is loaded once for the class.
 */
package net.talvomex.util;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
  * Description: 
  * This is an extended JTextArea that adds a
  * copy to clipboard mouse-popup option.
  * 
  */
public class MenuedTextArea extends JTextArea
{

	public static final String RESOURCE_FILE = "net.talvomex.util.Util";
	/**
	 * Loaded once when the class is initialised. The "Copy" and "SelectAll" keys are read from it
	 * only when the menu is first built, so a missing key fails then and not at construction.
	 */
	private static ResourceBundle bundle = JarOnlyResourceLoader.getBundle(RESOURCE_FILE, 
		ThreeTabbedExceptionDialog.class);
	private KeyPopupMenu m_popupMenu = null;
	/**
	 * Index 0 is the Copy item only because createPopupMenu adds Copy before Select All. Changing
	 * that order breaks the enabling logic in showPopupMenu.
	 */
	private static final int S_COPY_INDEX = 0;


	/**
	 * Default constructor.
	 * 
	 * 
	 */
	public MenuedTextArea()
	{
		super();
		commonInit();
	}


	/**
	 * Constructor accepting a model.
	 * @param doc
	 */
	public MenuedTextArea(Document doc)
	{
		super(doc);
		commonInit();
	}


	/**
	 * Constructs a new MenuedTextArea. 
	 * @param doc
	 * @param text
	 * @param rows
	 * @param columns
	 */
	public MenuedTextArea(Document doc, String text, int rows, int columns)
	{
		super(doc, text, rows, columns);
		commonInit();
	}

	/**
	 * Constructor.
	 * @param rows
	 * @param columns
	 */
	public MenuedTextArea(int rows, int columns)
	{
		super(rows, columns);
		commonInit();
	}

	/**
	 * Constructor.
	 * @param text Initial text.
	 */
	public MenuedTextArea(String text)
	{
		super(text);
		commonInit();
	}
	
	/**
	 * Constructor.
	 * @param text
	 * @param rows
	 * @param columns
	 */
	public MenuedTextArea(String text, int rows, int columns)
	{
		super(text, rows, columns);
		commonInit();
	}

	/**
	 * Common Constructor Initialization code.
	 */
	private void commonInit()
	{
	
		// The trigger is checked on press, release and click because platforms report the popup
		// trigger on different mouse events.
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if(e.isPopupTrigger())
				{
					showPopupMenu(e.getPoint());
				}
			}
			public void mouseReleased(MouseEvent e)
			{
				if(e.isPopupTrigger())
				{
					showPopupMenu(e.getPoint());
				}
			}
			public void mouseClicked(MouseEvent e)
			{
				if(e.isPopupTrigger())
				{
					showPopupMenu(e.getPoint());
				}
			}
		});
	}
	
	private void createPopupMenu()
	{
		m_popupMenu = new KeyPopupMenu(this);
		addCopy(m_popupMenu);
		addSelectAll(m_popupMenu);
	}
	
	private void showPopupMenu(Point pt)
	{
    // Built lazily, so later popups reuse the same menu and its actions.
    if (m_popupMenu == null)
    {
      createPopupMenu();
    }

		// The cast works because JPopupMenu.add(Action) inserts a JMenuItem.
		JMenuItem mi = (JMenuItem)m_popupMenu.getComponent(S_COPY_INDEX);
		if(getSelectedText() == null)
			mi.setEnabled(false);
		else
			mi.setEnabled(true);
			
		m_popupMenu.show(this, pt.x, pt.y);
	}

	private void addCopy(JPopupMenu popupMenu)
  { 
    String copyStr = bundle.getString("Copy");
    
		Action action = new AbstractAction(copyStr)
		{
			public void actionPerformed(ActionEvent event)
			{
				copySelected(); //Copies Selected Text to clipboard
			}
		};
		
		popupMenu.add(action);
	}

	private void addSelectAll(JPopupMenu popupMenu)
  { 
    String selectStr = bundle.getString("SelectAll");
    
		Action action = new AbstractAction(selectStr)
		{
			public void actionPerformed(ActionEvent event)
			{
				// Focus is requested back from the menu before selecting, so the selection lands
				// in a focused area.
				requestFocus();
				selectAll(); //Selects All Text
			}
		};
		
		popupMenu.add(action);
	}
	
	/*
	 * Copies selected text to clipboard or returns if no text is selected
	 */
	private void copySelected()
	{
		String text = getSelectedText();
    
		// getSelectedText returns null when nothing is selected. In that case the clipboard is
		// left untouched.
		if(text == null)
    {
			return;
    }
	
		StringSelection clipboardText = new StringSelection(text);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// A null owner means this area gets no notice when another program replaces the clipboard
		// contents.
		clipboard.setContents(clipboardText, null);
	}

  /**
   * Just for testing.
   * @param args
   */
  public static void main(String [] args) 
  {
    // A manual demo that shows an area holding "boo" beside a button that exits the JVM.
    JPanel panel = new JPanel(new FlowLayout());
    MenuedTextArea textarea = new MenuedTextArea("boo"); 
    panel.add(textarea);

    Action action = new AbstractAction()
    {
      public void actionPerformed(ActionEvent event)
      {
        System.exit(0);
      }
    };

    JButton button = new JButton("quit");
    button.setAction(action);
    panel.add(button);

    JFrame frame = new JFrame();
    frame.getContentPane().add(panel);
    frame.setSize(300, 300);
    frame.setVisible(true);
  }
}
