package net.talvomex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.talvomex.gui.bugfixes.IbmStyledDocument;

/**
 * A configurable JLabel-derivative with the ability to highlight a single
 * portion of its content to be underlined and will appear as a hyperlink to the
 * user. An action may be attached which will be performed if the user clicks on
 * the underlined section.
 */
public class HyperlinkLabel extends JTextPane implements HyperlinkListener, FocusListener, KeyListener {
	private Action hyperLinkAction;

	/**
	 * One-element out-parameter filled by viewToModel on each mouse move; it is reused rather than
	 * allocated per event.
	 */
	private Position.Bias[] bias = new Position.Bias[1];

	private static final String HYPERLINK_ATTRIBUTE = "hyperlink"; // value is
																	// irrelevant

	private static final String START_DELIMETER = "<a>";

	private static final String END_DELIMETER = "</a>";

	/**
	 * Public and mutable. It is read whenever text is set without a colour, and by
	 * HyperlinkTableCellRenderer for unselected cells.
	 */
	public static Color DEFAULT_FOREGROUND_COLOR = Color.blue;

	private static final Border UNFOCUSED_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	private static final Border FOCUSED_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder");

	/**
	 * Link range saved by the last setText so setForeground can re-apply it. The start is -1 until
	 * text has been set.
	 */
	private int startLinkIndex = -1;

	private int linkLength = 0;

	@Override
	public void focusGained(FocusEvent e) {
		setBorder(FOCUSED_BORDER);
	}

	@Override
	public void focusLost(FocusEvent e) {
		setBorder(UNFOCUSED_BORDER);
	}

	/** If space or enter was keyed, pretend hyperlink was clicked */
	@Override
	public void keyTyped(KeyEvent e) {
		// VK_ENTER and VK_SPACE equal the characters '\n' and ' ', so comparing them with the key
		// char works. This fires even when the text has no link region.
		switch (e.getKeyChar()) {
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE:
				// Goes through the HyperlinkListener chain to hyperlinkUpdate, which is registered
				// in the constructor. The URL is null and the description is empty.
				fireHyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, ""));
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	/**
	 * Create a new HyperlinkLabel with no text.
	 */
	public HyperlinkLabel() {
		super(IbmStyledDocument.createStyledDocument());
		// Read-only and transparent so the text pane looks and behaves like a label.
		setEditable(false);
		setOpaque(false);

		// Focus is required to receive the Enter and Space key events that activate the link.
		setFocusable(true);
		addFocusListener(this);
		addKeyListener(this);

		setBorder(UNFOCUSED_BORDER);

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A click counts only while mouseMoved has set the hand cursor, that is, while the
				// pointer is over link text.
				if (getCursor().getType() == Cursor.HAND_CURSOR) {
					Point location = e.getPoint();
					if (location != null && SwingUtilities.isLeftMouseButton(e)) {
						// viewToModel returns -1 when the point maps to no position.
						int position = viewToModel(location);
						if (position >= 0) {
							Element element = getStyledDocument().getCharacterElement(position);
							AttributeSet as = element.getAttributes();
							if (as.getAttribute(HYPERLINK_ATTRIBUTE) != null) {
								fireHyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED,
										null, ""));
							}
						}
					}
				}
			}
		});

		addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseDragged(MouseEvent e) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				Component parentComponent = getParent();
				// The hand is shown only while the parent has the default cursor, so a busy cursor
				// set on the container is not replaced.
				int type = parentComponent.getCursor().getType();
				boolean setHandCursor = false;
				if (type == Cursor.DEFAULT_CURSOR) {
					Point p = e.getPoint();
					int pos = getUI().viewToModel(HyperlinkLabel.this, p, bias);
					// A Backward bias means the point lies on the character before pos. Stepping
					// back tests the character actually under the pointer, for example the right
					// half of a link's last character.
					if (bias[0] == Position.Bias.Backward && pos > 0) {
						pos--;
					}
					if (pos >= 0) {
						Element element = getStyledDocument().getCharacterElement(pos);
						AttributeSet as = element.getAttributes();
						if (as.getAttribute(HYPERLINK_ATTRIBUTE) != null) {
							setHandCursor = true;
						}
					}
				}
				if (setHandCursor) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					// A null cursor makes the label inherit its parent's cursor.
					setCursor(null);
				}
			}
		});

		addHyperlinkListener(this);
	}

	/**
	 * Create a new HyperlinkLabel with the specified text. If text contains
	 * &lt;a&gt; and &lt;/a&gt; delimeters, that part of the label will appear
	 * as a hyperlink.
	 * 
	 * @param text
	 *            the text for the control
	 */
	public HyperlinkLabel(String text) {
		this();
		setText(text);
	}

	/**
	 * Create a new HyperlinkLabel with the specified text & action. If text
	 * contains &lt;a&gt; and &lt;/a&gt; delimeters, that part of the label will
	 * appear as a hyperlink and will perform action when clicked.
	 * 
	 * @param text
	 *            the text for the control
	 * @param action
	 *            the action to perform when the hyperlink is clicked
	 */
	public HyperlinkLabel(String text, Action action) {
		this();
		setText(text);
		setAction(action);
	}

	/**
	 * Create a new HyperlinkLabel with the specified text. The text starting at
	 * linkStart and extending for linkLength characters will appear as a
	 * hyperlink.
	 * 
	 * @param text
	 *            the text for the control
	 * @param linkStart
	 *            the starting character in text to be underlined
	 * @param linkLength
	 *            number of characters from linkStart to underline
	 */
	public HyperlinkLabel(String text, int linkStart, int linkLength) {
		this();
		setText(text, linkStart, linkLength);
	}

	/**
	 * Set the text of the label, rendering linkLength characters starting at
	 * startPosition as a hyperlink in the default link color.
	 * 
	 * @param text
	 *            the text for the control
	 */
	private void setText(String text, int startPosition, int linkLength) {
		setText(text, startPosition, linkLength, DEFAULT_FOREGROUND_COLOR);
	}

	private void setText(String text, int startPosition, int linkLength, Color foreground) {
		// save for future text swaps.
		startLinkIndex = startPosition;
		this.linkLength = linkLength;
		SimpleAttributeSet as = new SimpleAttributeSet();
		as.addAttribute(HYPERLINK_ATTRIBUTE, HYPERLINK_ATTRIBUTE);
		StyleConstants.setUnderline(as, true);
		StyleConstants.setForeground(as, foreground);
		StyledDocument doc = getStyledDocument();

		// insure no attributes are inherited
		super.setText(text);
		// With replace=false the link attributes are merged into the fresh text. A length of 0
		// marks no characters, so only keyboard activation remains.
		doc.setCharacterAttributes(startPosition, linkLength, as, false);
	}

	/**
	 * Set the foreground color of this component. For HyperlinkLabel, this will
	 * determine the link color.
	 */
	@Override
	public void setForeground(Color fg) {
		// Skips re-styling while no document is attached. This only re-colours the link;
		// super.setForeground is not called.
		if (getDocument() != null) {
			setText(getText(), startLinkIndex, linkLength, fg);
		}
	}

	/**
	 * Cause the attached action to be performed.
	 * 
	 * @param e
	 *            the hyperlink event
	 */
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (hyperLinkAction != null) {
			// The action command is the event type's string, for example "ACTIVATED".
			hyperLinkAction.actionPerformed(new ActionEvent(this, 0, e.getEventType().toString()));
		}
	}

	/**
	 * Set the action for this label instance. The action will be performed when
	 * the user clicks on the underlined, hyperlink section.
	 * 
	 * @param action
	 *            the action to perform when clicked
	 */
	public void setAction(Action action) {
		// Replaces any earlier action; null makes activation do nothing.
		hyperLinkAction = action;
	}

	/**
	 * Set the text of the label to the specified string. If text contains
	 * &lt;a&gt; and &lt;/a&gt; delimiters, that part of text will be rendered
	 * as a hyperlink (with no delimiters). If there are no closing delimiters
	 * for &lt;a&gt;, all text after the opening delimiter will be underlined. If
	 * there is more than one valid pair of delimeters, the first closing
	 * delimter will define the link region.
	 * 
	 * @param text
	 *            the text for the control
	 */
	@Override
	public void setText(String text) {
		String rawText = text;
		// text must be non-null, because indexOf is called on it unconditionally.
		int startPos = text.indexOf(START_DELIMETER);
		int endPos;
		// convert to raw text & underline range
		if (startPos >= 0) {
			endPos = text.indexOf(END_DELIMETER);

			if (endPos < 0) {
				// With no closing delimiter the link runs to the end, and the tail expression
				// below adds nothing.
				endPos = text.length();
			}

			// Example: "Click <a>here</a> now" has startPos 6 and endPos 13, which gives "Click
			// here now". endPos then becomes 13 - (3 + 6) = 4, so from here on it holds a length,
			// not an end index.
			rawText = text.substring(0, startPos) + text.substring(startPos + START_DELIMETER.length(), endPos)
					+ (endPos < text.length() ? text.substring(endPos + END_DELIMETER.length()) : "");
			// Example: "<a></a>Tell A Joke" gives startPos 0 and a zero-length link.
			if (endPos == START_DELIMETER.length()) {
				endPos = startPos; // 0 length link
			} else {
				endPos -= START_DELIMETER.length() + startPos;
			}
		} else {
			// Without delimiters the whole text is the link.
			startPos = 0;
			endPos = text.length();
		}
		setText(rawText, startPos, endPos);
	}

	/**
	 * Paints the border around the width of the text only.
	 */
	@Override
	protected void paintBorder(Graphics g) {
		// Determine length of text
		FontMetrics fontMetrics = g.getFontMetrics();
		// The border is sized to the text width plus insets, so the focus outline hugs the text
		// instead of spanning the whole component.
		int width = fontMetrics.stringWidth(getText());
		width += getInsets().left + getInsets().right; // Account for margins
		Border border = getBorder();
		if (border != null) {
			border.paintBorder(this, g, 0, 0, width, getHeight());
		}
	}

	/**
	 * Simple test driver for class
	 */
	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame("Hyperlink label test");
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		// Construct a HyperlinkLabel using the "marked up" text method
		HyperlinkLabel funnySayingLabel = new HyperlinkLabel("<a></a>Tell A Joke", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(frame, "Byte Me!");
			}
		});

		// Construct a HyperlinkLabel using the normal text/action method
		HyperlinkLabel hyperlinkLabel = new HyperlinkLabel("Show greeting", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(frame, "Hello World!");
			}
		});
		JPanel panel = new JPanel(new FlowLayout());

		// add hyperLink to a panel along with a text field to verify layout
		// looks good
		panel.add(hyperlinkLabel);
		panel.add(funnySayingLabel);

		// not necessary, but makes a good demo this way
		panel.add(new JTextField(15));

		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setContentPane(panel);

		frame.pack();
		frame.setVisible(true);
	}
}

// eof HyperlinkLabel
