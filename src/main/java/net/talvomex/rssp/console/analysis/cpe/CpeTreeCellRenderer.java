/*
 * Chooses each filter tree node's icon by whether its filter currently holds a value. For a node
 * whose user object is a PolicyElementController, it walks that controller's GUI components. A
 * multi-state component or a nested controller settles the answer and ends the walk, while filter
 * type components can only switch it on. Every other node gets the placeholder icon.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.cpe.typecomponent.MultiStateTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.PolicyElementController;
import net.talvomex.cpe.view.TrackableComponentTreeNodeCellRenderer;
import net.talvomex.rssp.entity.ImageManager;

public class CpeTreeCellRenderer
extends TrackableComponentTreeNodeCellRenderer {
	

	public CpeTreeCellRenderer(){
		// make it so error tracking is not being used.
		super(null);
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
		super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);

		// Every node passed in must be a DefaultMutableTreeNode for this cast to succeed.
		Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
		
		PolicyElementController peController = null;
		boolean hasValue = false;
		
		if(userObj instanceof PolicyElementController){
			peController = (PolicyElementController) userObj;
			Iterator iter = peController.guiComponentIterator();
			
			while(iter.hasNext()){
				
				Object object = iter.next();
				
				// The first multi-state component ends the scan: state text "true" marks the node
				// as set and anything else as unset, whatever earlier components reported.
				if(object instanceof MultiStateTypeComponent){
					String triStateValue = ((MultiStateTypeComponent)object).getState().toString();
					if(triStateValue.equals("true")){
						hasValue = true;
						break;
					}
					else{
						hasValue = false;
						break;
					}
				}
				else{
					if(object instanceof PolicyElementController){
						PolicyElementController detailsController = (PolicyElementController) object;
						
						hasValue = detailsController.isEnabled(); 
						break;
					}
					
					TypeComponent comp = (TypeComponent) object;
					
					if(comp instanceof AbstractFilterTypeComponent){
						((AbstractFilterTypeComponent)comp).setTree(tree);
						
						String typeValue = comp.getValue().toString();
						// Empty text, "false" and "-" all count as no value, so a check box
						// reporting "false" changes nothing, while a list value such as
						// "IN~!3~!High" marks the node.
						if(typeValue.length() > 0 && !typeValue.equals("false") && !typeValue.equals("-"))
						{
							hasValue = true;
						}
						
					}	
					
				}
				
			}
			
			
		}
		
		if(hasValue){
			ImageIcon icon = ImageManager.getInstance().getImage(ImageManager.ANALYSIS_FILTER_ADVANCED[0]);
			this.setIcon(icon);
		}
		else{
			ImageIcon icon = ImageManager.getInstance().getImage(ImageManager.ANALYSIS_FILTER_PLACEHOLDER[0]);
			this.setIcon(icon);
		}
		
		
		return this;

	}
}
