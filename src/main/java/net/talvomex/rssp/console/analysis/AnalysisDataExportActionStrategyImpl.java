package net.talvomex.rssp.console.analysis;

import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

import net.talvomex.rssp.console.command.EditActionStrategyImpl;

/**
 * This class is used to display Analysis View, there should be only one
 * type of action, hence it is fixed to display the fixed actionName value.
 * 
 * 
 */
public class AnalysisDataExportActionStrategyImpl extends EditActionStrategyImpl {
  /**
   * Read-only field holding the single fixed action name.
   */
  private JTextField actionField;
  private String identifierLabel;

  public AnalysisDataExportActionStrategyImpl(String identifier, String identifierLabel) {
    // Blank default action name and no detail components; the name comes from
    // addActionTypeComponent.
    super(identifier, "", null, false);
    this.identifierLabel = identifierLabel;
    actionField = new JTextField();
  }

  @Override
  public JComponent addActionTypeComponent(String actionName) {
    // getActionName returns whatever was last passed here, or the empty string before any call.
    actionField.setText(actionName);
    actionField.setEditable(false);

    return actionField;
  }

  @Override
  public String getActionName() {
    return actionField.getText();
  }

  @Override
  public String getIdentifierLabel() {
    return identifierLabel;
  }

  @Override
  public Map<String, ? extends JComponent> getDetailComponents() {
    // Immutable empty map; callers must not add to it.
    return Collections.EMPTY_MAP;
  }
}
