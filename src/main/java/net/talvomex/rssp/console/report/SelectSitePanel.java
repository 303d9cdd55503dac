/*
 * Shows one row holding a label, a combo box of the application's known sites and a connect button
 * bound to a LoginAction for the controller. Each site is drawn with a connected or plain site
 * icon, depending on whether the context is authenticated for it. Picking a site refreshes the
 * controller and updates the view title. updateModel reloads the list only when it no longer
 * matches the business model's site list; otherwise it only moves the selection.
 */
package net.talvomex.rssp.console.report;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.utils.CollectionUtil;

public class SelectSitePanel extends JPanel implements ActionListener {
  TabContext context;
  JComboBox siteComboBox;
  ContentController controller;
  DefaultComboBoxModel model;
  JButton connect;

  public SelectSitePanel(ContentController controller) {
    this.controller = controller;
    this.context = controller.getContext();
    initPanel();
  }

  private void initPanel() {
    // Column widths in pixels are margin, label, gap, combo box, gap and button; the rows pad a
    // preferred-height row by 5 pixels. The constraints "1 1", "3 1" and "5 1" place the parts in
    // columns 1, 3 and 5 of row 1.
    double[][] sizes = { { 12, 80, 10, 150, 10, 120 },
        { 5, TableLayout.PREFERRED, 5, } };

    TableLayout layout = new TableLayout(sizes);
    this.setLayout(layout);
    siteComboBox = new JComboBox(new Object[] { I18n.getInstance().getI18n(
        "net.talvomex.rssp.console.report.SelectSitePanel.siteComboBox") });
    model = new DefaultComboBoxModel();
    siteComboBox.setModel(model);
    siteComboBox.setRenderer(getSiteRenderer());

    connect = new JButton(I18n.getInstance().getI18n(
        "net.talvomex.rssp.console.report.SelectSitePanel.button"));
    // Sites are loaded and the active controller's site is selected before the action listener is
    // attached, so this initial selection does not trigger a refresh.
    loadSites();
    selectPreviousSite(context.getWindowContext().getActiveContentController());
    siteComboBox.addActionListener(this);

    add(new JLabel(I18n.getInstance().getI18n(
        "net.talvomex.rssp.console.report.SelectSitePanel.selectSiteLabel")), "1 1");
    add(siteComboBox, "3 1");
    connect.setAction(new LoginAction(false, controller));
    add(connect, "5 1");

  }

  private void selectPreviousSite(ContentController activeContentController) {
    if (activeContentController != null) {
      // Selects the active controller's site only if it is one of the listed sites.
      if (model.getIndexOf(activeContentController.getCurrentSite()) != -1) {
        model.setSelectedItem(activeContentController.getCurrentSite());
      }
    }
  }

  private ListCellRenderer getSiteRenderer() {
    return new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list,
            value, index, isSelected, cellHasFocus);
        // Every model element is a SiteMemento, because loadSites only adds those.
        SiteMemento siteMemento = (SiteMemento) value;
        if (context.isAuthenticated(siteMemento)) {
          label.setIcon(ImageManager.getInstance().getSmallIcon(
              ImageManager.SITE_CONNECTED));
        } else {
          label.setIcon(ImageManager.getInstance().getSmallIcon(
              ImageManager.SITE));
        }
        return label;
      }
    };
  }

  public void loadSites() {
    for (SiteMemento memento : context.getAppBusinessModel().getSiteList()) {
      model.addElement(memento);
    }
    // The connect button is disabled when the selected site, the first one added when nothing was
    // selected yet, is already authenticated.
    if(context.isAuthenticated(getCurrentSite()) ){
      connect.setEnabled(false);
    }
  }

  public SiteMemento getCurrentSite() {
    return (SiteMemento) model.getSelectedItem();
  }

  /**
   * The model's selection changes reach the combo box's action listeners, so reloading or
   * reselecting here can refresh the controller.
   */
  public void updateModel(SiteMemento siteMemento) {
    if (shouldUpdate()) {
      model.removeAllElements();
      loadSites();
      if (siteMemento != null && model.getIndexOf(siteMemento) != -1) {
        model.setSelectedItem(siteMemento);
      }
    } else {
      if (siteMemento != null) {
        if (model.getIndexOf(siteMemento) != -1) {
          model.setSelectedItem(siteMemento);
        }
      }
    }
  }

  private boolean shouldUpdate() {
    // Copies the model's entries in order so they can be compared with the business model's list.
    // For example, model [A, B] against list [A, B, C] differs and causes a reload.
    List<SiteMemento> currentList = new ArrayList<SiteMemento>();
    for (int i=0; i<model.getSize(); i++) {
      currentList.add((SiteMemento)model.getElementAt(i));
    }
    return (!CollectionUtil.equals(currentList, context.getAppBusinessModel().getSiteList()));
  }

  public void actionPerformed(ActionEvent e) {
    controller.refresh();
    context.setViewTitle(controller);
  }

  public void setCurrentSite(SiteMemento siteMemento) {
    updateModel(siteMemento);
  }

}
