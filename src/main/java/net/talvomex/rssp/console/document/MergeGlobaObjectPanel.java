/*
 * Wraps a MergeGlobalObjectContentController for one global policy object, placing the
 * controller's view under a label that names the document type and repository. The controller is
 * created and refreshed before its view is added. The input verifier asks the controller whether
 * the content is valid and shows an error when it is not. saveGlobalObject first saves through the
 * controller and then passes the saved object and the merge conflicts to a PolicyTransformer,
 * while dispose and the help action are passed on to the controller.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.MergeConflicts;
import net.talvomex.rssp.entity.policy.PolicyTransformer;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.I18nCommon;

import org.jdom.Element;
import org.jdom.JDOMException;

public class MergeGlobaObjectPanel extends JPanel {

    private MergeGlobalObjectContentController controller;
    
    public MergeGlobaObjectPanel(TabContext context, SitePolicySession session, 
            PolicyVersion globalObject, SupportDocumentDataStore sds) {
        setLayout(new BorderLayout());
        
        controller = new MergeGlobalObjectContentController(
                "merge", 
                context,
                session,
                globalObject,               
                sds);
        controller.refresh();
        
        JPanel labelPanel = new JPanel(new GridLayout(1,1));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        // Message arguments are the document type's label and the object's repository.
        JLabel line1 = new JLabel(I18n.getInstance().getI18n(
                "MergeGlobaObjectPanel.label",
                globalObject.getDocumentType().getDocumentLabel(), 
                globalObject.getPolicyRepository()));
       
        labelPanel.add(line1);
        add(labelPanel, BorderLayout.NORTH);
        // Added without a constraint, so BorderLayout puts the view in CENTER, where it takes the
        // space the label leaves.
        add(controller.getView());
        setPreferredSize(new Dimension(640,480));
    }
    
    @Override
    public InputVerifier getInputVerifier() {
        return new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                boolean valid = controller.isValid();
                if (!valid) {
                    JOptionPaneMultiLine.showMessageDialog(
                            MergeGlobaObjectPanel.this,
                            I18n.getInstance().getI18n("MergeGlobaObjectPanel.invalidPolicy.msg"),
                            I18n.getInstance().getI18n("MergeGlobaObjectPanel.invalidPolicy.title"), 
                            JOptionPane.ERROR_MESSAGE);
                }
                return valid;
            }
        };
    }
    
    public void saveGlobalObject(PolicyTransformer transformer, Map<Element,MergeConflicts> conflicts) throws ResourceLoadingException, IOException, JDOMException {
        // The controller's save runs first, so the transformer receives the global object after
        // that save step.
        controller.saveGlobalObject();
        transformer.addMergedGlobalObject(controller.getGlobalObject(), conflicts);
    }
    
    public void dispose() {
        controller.dispose();
    }

    public Action getHelpAction() {
        // The action comes from the view's own action map and is renamed in place, so the new name
        // shows wherever that action instance is used.
        Action cpeAction = controller.getView().getActionMap().get("iss.menu.help.onlineHelp");
        cpeAction.putValue(Action.NAME, I18nCommon.MOREINFO_NAME.getString());
        return cpeAction;
    }

}
