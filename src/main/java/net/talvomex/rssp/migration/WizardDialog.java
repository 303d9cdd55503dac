/*
 * Runs a multi-page wizard in a frame: a white header, a CardLayout area that shows one page at a
 * time, and Back, Next and Cancel buttons. pageHistory is a stack of visited pages whose last
 * element is the page on screen. Next asks that page's onNext and nextPage, pushes the result and
 * shows it; Back asks onPrevious before popping. Each page shown is added to the card panel,
 * connected to this dialog and sent onShow. The button actions are registered in wizardPanel's
 * action map under fixed key names.
 */
package net.talvomex.rssp.migration;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.talvomex.gui.bugfixes.IbmStyledDocument;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.wizard.DelegateToActionMapAction;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * This a wizard framework for step-by-step instructions.  Pages are added to this
 * wizard as it is known them.  It manages dispatching to the correct page as the
 * user navigates through the wizard.
 */
public class WizardDialog extends JFrame
{
    /**
     * Raw LinkedList used as a stack of WizardPage: the first element is the start page and the
     * last is the current one.
     */
    private LinkedList pageHistory = new LinkedList();
    JButton prevButton;
    JButton nextButton;
    JButton cancelButton;
    JPanel wizardPagePanel;
    CardLayout wizardLayout;
    JTextPane headerPane;
    JLabel iconLabel;
    JPanel wizardPanel;

    public WizardDialog(Frame owner, WizardPage firstPage)
            throws HeadlessException
    {
    	// Passes a null help action, and a null put into an ActionMap removes the binding, so F1
    	// then does nothing.
    	this(owner, firstPage, null);
    }
    public WizardDialog(Frame owner, WizardPage firstPage, Action helpAction)
            throws HeadlessException
    {
        setTitle("Wizard");

        ImageIcon placeholderImage = ImageManager.getInstance().getImage(
          "iss_logo_no_shadow.gif");

        setIconImage(placeholderImage.getImage());

        frameInit();

        // The first page has to be in the history before initUI, which reads it with getFirst to
        // fill the card panel.
        pageHistory.add(firstPage);
        initUI(helpAction);


        // Closing the window does not dispose it; the close is routed to the current page's
        // onCancel instead.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
                doOnCanel();
            }
        });
    }

    /**
     * Giving each button the same preferred, minimum and maximum size stops the layout from
     * stretching or shrinking any of the three.
     */
    public void setUniformButtonDimensions(int buttonWidth, int buttonHeight)
    {
        prevButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        prevButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        prevButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));

        nextButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        nextButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        nextButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));

        cancelButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        cancelButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        cancelButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
    }

    private void initUI(Action helpAction)
    {

        // Panel that the prev, next and cancel buttons are
        // put on.  It is used to share the action map for that the
        // three buttons.
        wizardPanel = new JPanel();

        // Actions
        AbstractAction prevAction = new AbstractAction(I18n.getInstance().getI18n(
                "WizardDialog.Buttons.Back"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // The page is popped only after onPrevious agrees; if it refuses, it stays in the
                // history.
                WizardPage currentPage = (WizardPage)pageHistory.getLast();
                if (currentPage.onPrevious())
                {
                    pageHistory.removeLast();
                    // After the pop, the new last element is the earlier page; it is added to the
                    // card panel again and reconnected before it is shown.
                    WizardPage nextPage = (WizardPage)pageHistory.getLast();
                    addWizardPageToUI(nextPage);
                    // Back stays enabled only while more than one page remains, so the button
                    // cannot pop the start page.
                    prevButton.setEnabled(pageHistory.size() > 1);
                    nextPage.onShow();
                    // Runs after onShow, so nextButton ends up enabled whatever onShow did to it.
                    nextButton.setEnabled(true);
                }
            }
        };

        AbstractAction nextAction = new AbstractAction(I18n.getInstance().getI18n(
                "WizardDialog.Buttons.Next"))
        {
            public void actionPerformed(ActionEvent e)
            {
                doOnNext();
            }
        };

        Action finishAction = new AbstractAction(I18n.getInstance().getI18n(
                "WizardDialog.Buttons.Finish"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // Finish ends the whole JVM with status 0, not just this window.
                System.exit(0);
            }
        };

        Action cancelAction = new AbstractAction(I18nCommon.CANCEL.getString())
        {
            public void actionPerformed(ActionEvent e)
            {
            	doOnCanel();
            }
        };

        // The three button actions below are built from wizardPanel and these key names; no button
        // below uses "finish".
        wizardPanel.getActionMap().put("previous", prevAction);
        wizardPanel.getActionMap().put("next", nextAction);
        wizardPanel.getActionMap().put("finish", finishAction);
        wizardPanel.getActionMap().put("cancel", cancelAction);

        // Buttons
        prevButton = new JButton(new DelegateToActionMapAction(wizardPanel, "previous",
                I18n.getInstance().getI18n("wizard.prev")));

        // Enter on a focused button maps to that button's own key name.
        prevButton.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "previous");
        prevButton.setMnemonic('B');


        nextButton = new JButton(new DelegateToActionMapAction(wizardPanel, "next",
                I18n.getInstance().getI18n("wizard.next")));

        nextButton.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        nextButton.setMnemonic('N');


        cancelButton = new JButton(new DelegateToActionMapAction(wizardPanel, "cancel",
                I18nCommon.CANCEL.getString()));

        cancelButton.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cancel");
        // The mnemonic is the first character of a localized string, which must not be empty or
        // charAt(0) throws.
        cancelButton.setMnemonic(I18n.getInstance().getI18n("WizardDialog.Buttons.Cancel.Mnemonic").charAt(0));

        // Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so F1 reaches helpAction from any
        // focused component in the frame.
        InputMap map = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
        getRootPane().getActionMap().put("help", helpAction);

        // Header
        JPanel header = createHeaderPanel();

        // Pages
        wizardLayout = new CardLayout();
        wizardPagePanel = new JPanel(wizardLayout);
        wizardPagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The first page is added and connected here, but it gets onShow only when
        // setVisible(true) is called.
        addWizardPageToUI((WizardPage)pageHistory.getFirst());

        // Button panel
        JPanel buttonBar = ButtonBarFactory.buildRightAlignedBar(prevButton, nextButton,
                cancelButton);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

        // Separators
        JSeparator headerSep = new JSeparator(JSeparator.HORIZONTAL);
        JSeparator buttonSep = new JSeparator(JSeparator.HORIZONTAL);

        // Stitch the components together
        double sizes[][] =
                {
                    { TableLayout.FILL },
                    { TableLayout.PREFERRED, // Header
                      TableLayout.PREFERRED, // Line separator
                      TableLayout.FILL, // Pages
                      TableLayout.PREFERRED, // Line separator
                      TableLayout.PREFERRED // Button bar
                    }
                };

        // One column that fills the width; rows 0 to 4 take their preferred height, except row 2,
        // the page area, which takes all the height left over.
        wizardPanel.setLayout(new TableLayout(sizes));

        wizardPanel.add(header, "0 0");
        wizardPanel.add(headerSep, "0 1");
        wizardPanel.add(wizardPagePanel, "0 2");
        wizardPanel.add(buttonSep, "0 3");
        wizardPanel.add(buttonBar, "0 4");

        setContentPane(wizardPanel);
    }


    /**
     * Shared by the Cancel button and the window-close handler; both go only to the current page's
     * onCancel, and nothing here closes the frame.
     */
    private void doOnCanel()
    {
        WizardPage currentPage = (WizardPage)pageHistory.getLast();
        currentPage.onCancel();
    }


    private JPanel createHeaderPanel()
    {
        StyledDocument document = IbmStyledDocument.createStyledDocument();
        Style defaultStyle = document.getStyle("default");
        StyleConstants.setAlignment(defaultStyle, StyleConstants.ALIGN_CENTER);

        headerPane = new JTextPane(document);
        headerPane.setContentType("text/html");
        headerPane.setEditable(false);
        // Not focusable, so Tab moves between the buttons and page fields without stopping on the
        // header text.
        headerPane.setFocusable(false);

        ImageIcon icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WIZARD);
        iconLabel = new JLabel(icon);

        // Build the header on the right side is the icon and on the left the text
        FormLayout layout = new FormLayout("9dlu,left:default:grow, 9dlu, right:default", "center:pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        
        builder.nextColumn();
        builder.append(headerPane);
        builder.append(iconLabel);

        JPanel panel = builder.getPanel();
        panel.setBackground(Color.white);
        return panel;
    }

    /**
     * Showing the frame sends onShow to the first page in the history rather than the last one,
     * and disables Back.
     */
    public void setVisible(boolean b)
    {
        if(b)
        {
            WizardPage firstPage = (WizardPage)pageHistory.getFirst();
            firstPage.onShow();
            prevButton.setEnabled(false);
        }

        super.setVisible(b);
    }


    /**
     * connect runs before show, so the page is linked to this dialog before its card becomes
     * visible.
     */
    private void addWizardPageToUI(WizardPage wizardPage)
    {
        String name = wizardPage.getName();
        JPanel panel = wizardPage.getWizardPanel();
        wizardPagePanel.add(panel, name);

        wizardPage.connect(this);

        wizardLayout.show(wizardPagePanel, name);
    }

    public void setTextCancelButton(String text) {
        this.cancelButton.setText(text);
    }
    /**
     * Changes only nextButton's label; its action still runs doOnNext.
     */
    public void setTextFinishButton(String text) {
        this.nextButton.setText(text);
    }

    public void setMnemonicCancelButton(char c) {
        this.cancelButton.setMnemonic(c);
    }
    
    public void setMnemonicFinishButton(char c) {
        this.nextButton.setMnemonic(c);
    }

    /**
     * If onNext returns false, nothing changes. If onNext agrees but nextPage returns null, the
     * current page stays on screen and the history is left as it was.
     */
    public void doOnNext()
    {
        WizardPage currentPage = (WizardPage)pageHistory.getLast();
        if(currentPage.onNext())
        {
            WizardPage nextPage = currentPage.nextPage();
            if(nextPage != null)
            {
                pageHistory.add(nextPage);
                addWizardPageToUI(nextPage);
                nextPage.onShow();
                // Unlike Back, this path never touches nextButton; the new page's
                // shouldEnablePrevious decides whether Back is allowed.
                prevButton.setEnabled(nextPage.shouldEnablePrevious());
            }
        }
    }
    
    /**
     * Returns the content pane whose action map holds the previous, next, finish and cancel
     * actions.
     */
    public JPanel getPanel() {
    	return wizardPanel;
    }
}
