package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * Modal tip dialog with a "don't show again" check box; call init(width, height) before
 * setVisible, since the constructor builds no components.
 */
public class TipDialog extends JDialog implements ActionListener
{

  /** OK button */
  private JButton ok = new JButton();

  /** Don't show again checkbox */
  private JCheckBox showBox = new JCheckBox();

  /** Tip text */
  private JTextArea text = new JTextArea();

  /** Text to use for tip dialog don't show check box */
  private String dontShowAgainText;

  /** Dialog title */
  private String title;

  /** Tip text. */
  private String tipText;

  /** Don't show this dialog box again. */
  private boolean dontShowAgain = false;

  /**
   * Manual demo: opens the dialog over a throwaway Frame with sample text at 300x200.
   */
  public static void main(String[] args)
  {
    Frame theFrame = new Frame();
    TipDialog slowDialog = new TipDialog(
        theFrame, "Helpful Tip", "Flibbity Flabbity Flibbity Flabbity Flibbity Flabbity Flibbity Flabbity Flibbity Flabbity", "Don't Show Me This Again");
    slowDialog.init(300, 200);
    slowDialog.setVisible(true);
  }

  /**
   * Constructor
   * @param owner-Parent of this dialog
   * @param title-Dialog title
   * @param tipText-Dialog tip text
   * @param dontShowAgainText-Text for check box "Don't show me this again".
   */
  public TipDialog(Component owner, String title, String tipText, String dontShowAgainText)
  {
    // JDialog needs a Frame owner, so a non-Frame component is replaced by its nearest Frame
    // ancestor; with none, the owner passed is null.
    super((owner instanceof Frame ? (Frame) owner : (Frame) SwingUtilities.getAncestorOfClass(
        java.awt.Frame.class, owner)), true);
    this.title = title;
    this.tipText = tipText;
    this.dontShowAgainText = dontShowAgainText;
    setResizable(false);
  }

  /**
   * Initialize this dialog
   * @param width-Dialog width
   * @param height-Dialog height
   */

  public void init(int width, int height)
  {
    //position the window
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the dialog on the screen, e.g. a 1280x1024 screen and a 300x200 dialog give x=490,
    // y=412.
    int x = (screen.width - width) / 2;
    int y = (screen.height - height) / 2;
    setBounds(x, y, width, height);

    getContentPane().setLayout(new BorderLayout());

    setTitle(title);

    //make sure the tip text looks like part of the dialog
    text.setBackground(this.getBackground());
    text.setLineWrap(true); //wrap the text!
    text.setWrapStyleWord(true);
    text.setEditable(false);
    text.setText(tipText);
    // Takes the check box font so the tip text looks like a label rather than an editable field.
    text.setFont(showBox.getFont());

    //setup center panel
    JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new BorderLayout());
    centerPanel.add(text, BorderLayout.NORTH);

    JPanel tipsPanel = new JPanel();
    tipsPanel.setLayout(new BorderLayout());
    tipsPanel.setBorder(new CompoundBorder(
        BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray), BorderFactory
            .createEmptyBorder(10, 10, 0, 10)));
    tipsPanel.add(centerPanel, BorderLayout.CENTER);
    getContentPane().add(tipsPanel, BorderLayout.CENTER);

    //setup OK button
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    ok.setText(getOkButtonText());
    // The mnemonic is the first character of the OK text, so a subclass returning an empty string
    // makes charAt(0) throw.
    ok.setMnemonic((new Integer(getOkButtonText().charAt(0))).intValue());
    ok.requestFocus();
    buttonPanel.add(ok);

    //setup don't show again checkbox
    JPanel showPanel = new JPanel();
    // Replaces the check box made at field initialisation, so anything set on the old one before
    // init is lost.
    showBox = new JCheckBox();
    showBox.setText(getStartupCheckboxText());
    // The check box starts from the current flag, so setShow called before init is reflected here.
    showBox.setSelected(getDontShowAgain());
    showPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
    showPanel.add(showBox);

    //add show checkbox and ok button to nav panel.
    JPanel navPanel = new JPanel();
    navPanel.setLayout(new BorderLayout());
    navPanel.add(buttonPanel, BorderLayout.EAST);
    navPanel.add(showPanel, BorderLayout.WEST);

    getContentPane().add(navPanel, BorderLayout.SOUTH);

    ok.addActionListener(this);
    showBox.addActionListener(this);

    InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap actionMap = getRootPane().getActionMap();

    // Support escape for action
    KeyStroke escapePressed = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
    // Escape, Enter and Space all only hide the dialog; none of them changes the don't-show-again
    // flag.
    AbstractAction goAway = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    };

    actionMap.put("escapeKeyPressed", goAway);
    inputMap.put(escapePressed, "escapeKeyPressed");

    // Support enter for "ok" on actions
    KeyStroke enterPressed = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true);
    actionMap.put("enterPressed", goAway);
    inputMap.put(enterPressed, "enterPressed");

    // Support space for "ok" on actions
    KeyStroke spacePressed = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true);
    actionMap.put("spacePressed", goAway);
    inputMap.put(spacePressed, "spacePressed");

  } // end init()

  /** override to provide new text for ok button. */
  public String getOkButtonText() { return "OK"; }

  /**
   * Only affects the check box if called before init, which reads the text once.
   */
  public void setDontShowAgainText(String dontShowAgainText)
  {
    this.dontShowAgainText = dontShowAgainText;
  }

  public String getStartupCheckboxText() { return dontShowAgainText; }

  public void setShow(boolean dontShowAgain)
  {
    this.dontShowAgain = dontShowAgain;
    System.out.println("set don't show again to " + dontShowAgain);
  }

  public boolean getDontShowAgain()
  {
    return dontShowAgain;
  }

  /**
   * The handler for button clicks on this dialog.
   * @param event-Cause of this action being called.
   */
  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();

    // Hide the dialog
    if (source == ok)
    {
      setVisible(false);
    }
    // The flag follows each toggle immediately, even if the dialog is later dismissed with Escape.
    if (source == showBox)
      setShow(showBox.isSelected());
  } // end actionPerformed()

} // end TipDialog
