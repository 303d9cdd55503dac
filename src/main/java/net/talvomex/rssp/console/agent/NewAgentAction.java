/*
 * Starts agent registration. The action first shows an OK/Cancel dialog listing the current site's
 * user-creatable roles. It then hands the original event to RegisterAgentMSLAction for
 * poster-acceptor roles, or to RegisterAgentWizardAction for all others. The name, mnemonic,
 * accelerator, icon and enabler are set once in the constructor.
 */
package net.talvomex.rssp.console.agent;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.asset.RegisterAgentWizardAction;
import net.talvomex.rssp.console.grouping.NonADGroupActionEnabler;
import net.talvomex.rssp.console.renderers.RoleListCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.util.SortedStringListModel;

public class NewAgentAction extends BlockableTabAppAction {
   public NewAgentAction(TabContext context) {
      super(I18n.getInstance().getI18n("RegisterAgentWizardAction.Name"), context);
      // Takes the first character of the localized string, so that string must not be empty.
      char mnemonic =
         I18n.getInstance().getI18n("RegisterAgentWizardAction.MNEMONIC_KEY").charAt(0);
      putValue(MNEMONIC_KEY, new Integer(mnemonic));
      putValue("LongDescription", I18n.getInstance().getI18n("iss.menu.object.new.agent.description"));
      // KeyStroke.getKeyStroke(String) returns null for text it cannot parse, which leaves the
      // action without an accelerator.
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
            I18n.getInstance().getI18n("RegisterAgentNewAgent.ControlW.getKeyStroke")));

      ImageIcon smallIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_AGENT);
      putValue(SMALL_ICON, smallIcon);

      addActionEnabler(new NonADGroupActionEnabler(context));

   }

   public void actionPerformed(ActionEvent e) {
      JList roleList = new JList(getRoleListModel());
      roleList.setCellRenderer(new RoleListCellRenderer());
      roleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // The columns are a 10-pixel margin, the filling content column and another 10-pixel margin.
      // The rows are a 10-pixel margin, the label, a 5-pixel gap, the list and a 10-pixel margin.
      // So "1,1" places the label in column 1, row 1, and "1,3" places the list in row 3.
      double[][] sizes = { { 10, TableLayout.FILL, 10 },
                           { 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10 } };
      TableLayout layout = new TableLayout(sizes);
      JPanel panel = new JPanel(layout);
      panel.add(new JLabel(I18n.getInstance().getI18n("NewAgentAction.ChoiceDialog.Message")),
         "1,1");
      panel.add(new JScrollPane(roleList), "1,3");
      StandardDialog dialog = StandardDialog.createOkCancel(context.getMainWindow(), panel, null);
      dialog.setTitle(I18n.getInstance().getI18n("NewAgentAction.ChoiceDialog.Title"));

      // A result of 1 is taken as OK. With no role selected, getSelectedValue returns null and
      // nothing is started.
      if (dialog.showDialog() == StandardDialog.OK_OPTION) {
         Sensor sensor = (Sensor)roleList.getSelectedValue();
         if (sensor == null) {
            return;
         }
         // The chosen role decides which registration action runs, and that action receives the
         // event that opened this dialog.
         if (sensor.isPosterAcceptorAgent()) {
            Action action = new RegisterAgentMSLAction(context);
            action.actionPerformed(e);
         }
         else {
            Action action = new RegisterAgentWizardAction(context);
            action.actionPerformed(e);
         }
      }

   }

   private ListModel getRoleListModel() {
      // Only roles marked user-creatable are offered, added to a SortedStringListModel.
      DefaultListModel model = new SortedStringListModel();
      List roles = context.getRoles(context.getCurrentSite());
      for (Iterator iter = roles.iterator(); iter.hasNext();) {
         Sensor sensor = (Sensor)iter.next();
         if (sensor.isUserCreatable()) {
            model.addElement(sensor);
         }
      }
      return model;
   }
}
