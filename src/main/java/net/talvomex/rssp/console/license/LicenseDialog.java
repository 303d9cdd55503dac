/*
 * A modal dialog showing the license agreement above Accept and Do Not Accept buttons, and
 * recording which button closed it.
 */
package net.talvomex.rssp.console.license;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.talvomex.rssp.console.I18n;

class LicenseDialog extends JDialog
{
  /**
   * Starts false and is changed only by the two buttons, so a dialog closed some other way before
   * any press reports false.
   */
  private boolean accepted = false;
  public boolean accepted()
  {
    return accepted;
  }

  public LicenseDialog(Dialog owner)
  {
    // Modal, so setVisible(true) blocks the caller until a button hides the dialog; accepted() can
    // be read after that.
    super(owner, true);
    init();
  }

  public LicenseDialog(Frame owner)
  {
    super(owner, true);
    init();
  }

  public void init()
  {
    setTitle(I18n.getInstance().getI18n("LicenseDialog.LicenseAgreement.Title"));

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    getContentPane().add(new LicenseAgreementPanel());

    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
    
    JButton acceptButton = new JButton(new AbstractAction(I18n.getInstance().getI18n("ManageLicensesDialog.IAccept"))
      {
        public void actionPerformed(ActionEvent e)
        {
          accepted = true;
          // Hiding rather than disposing ends the modal wait while the dialog object and its flag
          // stay readable.
          setVisible(false);
        }
      });

    // Wraps the button's own border in a 5-pixel empty margin to keep the two buttons apart.
    acceptButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), acceptButton.getBorder()));
    buttonsPanel.add(acceptButton);

    JButton doNotAcceptButton = new JButton(new AbstractAction(I18n.getInstance().getI18n("ManageLicensesDialog.IDoNotAccept"))
      {
        public void actionPerformed(ActionEvent e)
        {
          accepted = false;
          setVisible(false);
        }
      });

    doNotAcceptButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), doNotAcceptButton.getBorder()));

    buttonsPanel.add(doNotAcceptButton);
    getContentPane().add(buttonsPanel);

    // The fixed 650 by 650 size is set directly rather than computed with pack.
    setSize(650, 650);
    setFocusable(true);
    acceptButton.setEnabled(true);
    doNotAcceptButton.setEnabled(true);
  }
}
