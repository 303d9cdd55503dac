/*
 * Builds the panel for the policy-source dialog: an info label above two mutually exclusive radio
 * buttons, with Active Directory selected at the start. getUserSelectedPolicy turns the selection
 * into the integer that the heartbeat action sends to the server.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.rssp.console.I18n;

public class ActiveDirectoryManageHeartBeatPanel extends JPanel
{
  private ButtonGroup policyButtonGroup;
  private JRadioButton activeDirectoryPolicy;
  private JRadioButton groupPolicy;
  private JLabel displayInfo;

  public ActiveDirectoryManageHeartBeatPanel()
  {
    init();
  }

  private void init()
  {
    // Passing true preselects Active Directory, so an OK without any click stores the Active
    // Directory choice.
    activeDirectoryPolicy = new JRadioButton(I18n.getInstance().getI18n("iss.menu.tools.activeDirectory.ManagePolicySubscription.ActiveDirectory"), true);
    groupPolicy = new JRadioButton(I18n.getInstance().getI18n("iss.menu.tools.activeDirectory.ManagePolicySubscription.SiteProtectorGroupingTree"));
    displayInfo = new JLabel(I18n.getInstance().getI18n("iss.menu.tools.activeDirectory.ManagePolicySubscription.DisplayInfo"));

    double border = 10;
    double space = 5;

    // col1
    double[][] sizes = {
      {border, TableLayout.PREFERRED, space, TableLayout.PREFERRED, border},
      {border, TableLayout.PREFERRED, space, TableLayout.PREFERRED, space, TableLayout.PREFERRED, space, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border}
    };

    setLayout(new TableLayout(sizes));

    // Grouping the buttons makes selecting one clear the other.
    policyButtonGroup = new ButtonGroup();
    policyButtonGroup.add(activeDirectoryPolicy);
    policyButtonGroup.add(groupPolicy);


    // Components sit in column 1 on rows 1, 3 and 5; the other tracks are spacing.
    add(displayInfo, "1,1");
    add(activeDirectoryPolicy, "1,3");
    add(groupPolicy, "1,5");
  }

  /**
   * @return 1 if the Active Directory policy is selected, otherwise 0
   */
  public int getUserSelectedPolicy()
  {
    // Only the Active Directory button is tested, so the grouping-tree choice falls to the else
    // branch.
    if (activeDirectoryPolicy.isSelected())
      return 1;
    else
      return 0;
  }
}
