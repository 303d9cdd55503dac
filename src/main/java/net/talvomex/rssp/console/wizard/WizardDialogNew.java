package net.talvomex.rssp.console.wizard;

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
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.talvomex.cpe.CpePanel;
import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.bugfixes.IbmStyledDocument;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.help.CpeContainer;
import net.talvomex.rssp.console.help.CpeContainerHelpAction;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * A modal wizard dialog that navigates through wizard pages. It shows a header with a title, description
 * and icon, the current page in the middle, and a button bar at the bottom.
 * <br>
 * A page may call setFinishButtonEnabled to control whether the wizard can be finished.
 * <br>
 * The buttons at the bottom operate on all the pages visited; the next button state follows the current page.
 */
public class WizardDialogNew extends AbstractBlockingDialog implements CpeContainer
{
	/** List of pages to use for back and forth navigation. */
	LinkedList pageHistory = new LinkedList();

	/** Button needed for this form. */
	JButton prevButton, nextButton, finishButton, cancelButton, helpButton;

	/** This holds the descriptive wizard pages. */
	JPanel wizardPagePanel;
	/**
	 * Each page is a card keyed by its name, so page names must be unique within one dialog.
	 */
	CardLayout wizardLayout;
	JTextPane headerPane;
	JLabel iconLabel;

	/****
	 * Create the wizard dialog.  Don't forget to pack() the dialog before you show it.
	 * @param owner the window that owns this dialog.
	 * @param firstPage the first page to use in the wizard.
	 * @param helpAction the action performed for help.
	 * @throws HeadlessException
	 */
	public WizardDialogNew(Frame owner, WizardPage firstPage, Action helpAction)
			throws HeadlessException
	{
		super(owner);
		setTitle("Wizard");
		pageHistory.add(firstPage);
		initUI(helpAction);
	}

	/**
	 * Create the wizard dialog. Don't forget to pack() the dialog before
	 * you show it.
	 * 
	 * @param context
	 *            the window context to use.
	 * @param firstPage
	 *            the first page to use in the wizard.
	 * @param helpTopic
	 *            the topic for this dialog. It comes from the help context id
	 *            property.
	 */
	public WizardDialogNew(TabContext context, WizardPage firstPage, String helpTopic)
	{
		super((Frame) context.getMainWindow());
		setTitle("Wizard");
		pageHistory.add(firstPage);
		initUI(new CpeContainerHelpAction("net.talvomex.rssp.i18n.I18nCommon.MoreInfo.NAME",context.getWindowContext(), this, helpTopic));
 	}

	public CpePanel getCpePanel()
	{
		// The history is never empty while a page is shown: the first page is added in the
		// constructor.
		WizardPage currentPage = (WizardPage)pageHistory.getLast();
		if (currentPage != null)
			return currentPage.getCpePanel();
		return null;
	}

	/**
	 * Set a common preferred, minimum and maximum size for all the buttons of the wizard.
	 *
	 * @param buttonWidth the width to give all the buttons.
	 * @param buttonHeight the height to give all the buttons.
	 */
	public void setUniformButtonDimensions(int buttonWidth, int buttonHeight)
	{
		prevButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		prevButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
		prevButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));

		nextButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		nextButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
		nextButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));

		finishButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		finishButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
		finishButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));

		cancelButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		cancelButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
		cancelButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));

		helpButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		helpButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
		helpButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
	}

	private void initUI(Action helpAction)
	{
		setModal(true);
		JPanel wizardPanel = new JPanel();

		/*
		 * Create a series of delegate actions. These will be active on the sub
		 * panel with this component being the source.
		 */
		AbstractAction previousAction = new AbstractAction(I18n.getInstance().getI18n("WizardDialog.Buttons.Back"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// The current page is removed only after onPrevious agrees; if it refuses, it stays
				// in the history.
				WizardPage currentPage = (WizardPage) pageHistory.getLast();
				if (currentPage.onPrevious())
				{
					pageHistory.removeLast();
					if (!pageHistory.isEmpty())
					{
						WizardPage previousPage = (WizardPage) pageHistory.getLast();
						addWizardPageToUI(previousPage);
						// Going back to the first page disables the back button, because only one
						// page is left.
						prevButton.setEnabled(pageHistory.size() > 1);
						previousPage.onShow();
						nextButton.setEnabled(true);
					}
				}
			}
		};
		AbstractAction nextAction = new AbstractAction(I18n.getInstance().getI18n("WizardDialog.Buttons.Next"))
		{
			public void actionPerformed(ActionEvent e)
			{
				WizardPage currentPage = (WizardPage) pageHistory.getLast();
				// onNext may veto the move; then the history and the view stay unchanged.
				if (currentPage.onNext())
				{
					WizardPage nextPage = currentPage.nextPage();
					if (nextPage != null)
					{
						// The next page is pushed before it is shown, so back navigation and
						// finish both include it.
						pageHistory.add(nextPage);
						addWizardPageToUI(nextPage);
						nextButton.setEnabled(nextPage.hasNext());
						nextPage.onShow();
						// Each page decides whether going back is allowed once it is shown.
						prevButton.setEnabled(nextPage.shouldEnablePrevious());
					}
				}
			}
		};
		Action finishAction = new AbstractAction(I18n.getInstance().getI18n("WizardDialog.Buttons.Finish"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// A disabled finish button still gets its action through the ActionMap, so the
				// check is repeated here.
				if (finishButton.isEnabled())
				{
					boolean allFinish = true;
					for (Iterator i = pageHistory.iterator(); i.hasNext();)
					{
						WizardPage page = (WizardPage) i.next();
						// Short-circuit: once a page refuses to finish, onFinish is not called on
						// the pages after it.
						allFinish = allFinish && page.onFinish();
					}
					if (allFinish)
						WizardDialogNew.this.setVisible(false);
				}
			}
		};

		Action cancelAction = new AbstractAction(I18nCommon.CANCEL.getString())
		{
			public void actionPerformed(ActionEvent e)
			{
				// Every visited page is told of the cancel, oldest first.
				for (Iterator i = pageHistory.iterator(); i.hasNext();)
				{
					WizardPage page = (WizardPage) i.next();
					page.onCancel();
				}
				WizardDialogNew.this.setVisible(false);
			}
		};

		/*
		 * On the top level outer panel, capture the escape key for easy cancelling.
		 */
		wizardPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		/* Add all the button actions to the sub panel. */
		wizardPanel.getActionMap().put("previous", previousAction);
		wizardPanel.getActionMap().put("next", nextAction);
		wizardPanel.getActionMap().put("finish", finishAction);
		wizardPanel.getActionMap().put("cancel", cancelAction);

		/*
		 * Create the buttons, each delegating to the action on the sub panel. The enter key is bound
		 * WHEN_FOCUSED on each button only.
		 */
		prevButton = new JButton(new DelegateToActionMapAction(wizardPanel, "previous", I18n.getInstance().getI18n("wizard.prev")));
		// Enter activates only the focused button; there is no dialog-wide default button.
		prevButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "previous");

		nextButton = new JButton(new DelegateToActionMapAction(wizardPanel, "next", I18n.getInstance().getI18n("wizard.next")));
		nextButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
		// Must run before buildButtonBar, which reads the first page's hasNext to choose the
		// layout.
		nextButton.setEnabled(((WizardPage) pageHistory.getLast()).hasNext());

		finishButton = new JButton(new DelegateToActionMapAction(wizardPanel, "finish", I18n.getInstance().getI18n("wizard.finish")));
		finishButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finish");

		cancelButton = new JButton(new DelegateToActionMapAction(wizardPanel, "cancel", I18nCommon.CANCEL.getString()));
		cancelButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cancel");
		cancelButton.setMnemonic('C');

		/* Add help support at the top level to make it available everywhere. */
		helpButton = new JButton(helpAction);
		// F1 works anywhere in the window, whichever component has focus.
		InputMap map = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
		getRootPane().getActionMap().put("help", helpAction);

		JPanel header = createHeaderPanel();

		wizardLayout = new CardLayout();
		wizardPagePanel = new JPanel(wizardLayout);
		wizardPagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JScrollPane wizardScrollPane = new JScrollPane(wizardPagePanel);
		// Shows the first page before the layout is built so the dialog packs to its size.
		addWizardPageToUI((WizardPage) pageHistory.getFirst());

		JPanel buttonBar = buildButtonBar();
		buttonBar.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

		JSeparator headerSep = new JSeparator(JSeparator.HORIZONTAL);
		JSeparator buttonSep = new JSeparator(JSeparator.HORIZONTAL);

		double sizes[][] = { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED,
						TableLayout.PREFERRED } };
		wizardPanel.setLayout(new TableLayout(sizes));
		wizardPanel.add(header, "0 0");
		wizardPanel.add(headerSep, "0 1");
		wizardPanel.add(wizardScrollPane, "0 2");
		wizardPanel.add(buttonSep, "0 3");
		wizardPanel.add(buttonBar, "0 4");

		setContentPane(wizardPanel);
	}

	/**
	 * Build the button bar.  A wizard with a single page and no next page gets a help/OK/cancel bar,
	 * otherwise all the navigation buttons are shown.
	 */
	private JPanel buildButtonBar()
	{
		// With one page and no next page, finish is relabelled OK and the back and next buttons
		// are left out.
		if (pageHistory.size() <= 1 && !((WizardPage) pageHistory.getLast()).hasNext())
		{
			finishButton.getAction().putValue(AbstractAction.NAME, I18n.getInstance().getI18n("net.talvomex.rssp.i18n.I18nCommon.ok"));
			return ButtonBarFactory.buildHelpOKCancelBar(helpButton, finishButton, cancelButton);
		}
		return ButtonBarFactory.buildGrowingBar(helpButton, prevButton, nextButton, finishButton, cancelButton);
	}

	/**
	 * This panel holds the header text and the wizard icon.  It uses the form builder to lay them out.
	 */
	private JPanel createHeaderPanel()
	{
		// Centre alignment is set on the document's default style before the pane uses it.
		StyledDocument document = IbmStyledDocument.createStyledDocument();
		Style defaultStyle = document.getStyle("default");
		StyleConstants.setAlignment(defaultStyle, StyleConstants.ALIGN_CENTER);
		headerPane = new JTextPane(document);
		// Header text is shown as HTML.
		headerPane.setContentType("text/html");
		headerPane.setEditable(false);
		headerPane.setFocusable(false);

		ImageIcon icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WIZARD);
		iconLabel = new JLabel(icon);

		// Columns: a 9dlu gap, the growing header text, another 9dlu gap, then the icon on the
		// right.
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
	 * Sets the visibility of this dialog.
	 * @param b whether the dialog should be shown.
	 */
	public void setVisible(boolean b)
	{
		if (b)
		{
			WizardPage firstPage = (WizardPage) pageHistory.getFirst();
			// If the first page refuses onShow, the dialog is not shown at all.
			if (!firstPage.onShow())
				return;
			prevButton.setEnabled(false);
		}
		super.setVisible(b);
	}

	private void addWizardPageToUI(WizardPage wizardPage)
	{
		String name = wizardPage.getName();
		JPanel panel = wizardPage.getWizardPanel();
		// Adding the same page again adds its panel once more under the same name; the card shown
		// is always this page's.
		wizardPagePanel.add(panel, name);
		// Connects the page to this dialog so it can update the header and the finish button.
		wizardPage.connect(this);
		wizardLayout.show(wizardPagePanel, name);
	}

	/**
	 * Enable or disable the finish button on the bottom row of this wizard dialog.
	 * @param bool set to true if this page can be completed with sufficient data.
	 */
	public void setFinishButtonEnabled(boolean bool)
	{
		finishButton.setEnabled(bool);
	}

	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
		}
		ChooserWizardPage chooserPage = new ChooserWizardPage("chooser");
		chooserPage.addChoice("Foo", new ChooserWizardPage("fooser"), "I need to see");
		chooserPage.addChoice("Loser", new ChooserWizardPage("loser"), "Don't be a loser");
		WizardDialogNew dialog = new WizardDialogNew((Frame)null, chooserPage, null);
		dialog.pack();
		dialog.setVisible(true);
		// Reached only after the modal dialog is hidden, because setVisible(true) blocks until
		// then.
		System.exit(0);
	}
}
