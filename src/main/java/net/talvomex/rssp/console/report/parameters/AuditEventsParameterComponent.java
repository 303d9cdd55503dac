/*
 * Edits an audit-events report parameter as a tree of activity types with checkboxes. getComponent
 * builds an empty tree inside a titled scroll pane. componentShown loads the tree from the report
 * broker the first time the tree is shown, then checks the leaves whose ids appear in the
 * parameter's comma-separated value. verify writes the checked leaf ids back as a comma-separated
 * string. If the tree was never loaded, verify only requires a stored value for a required
 * parameter. A null model root is the "not loaded" state that all these methods test.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.CheckNode;
import net.talvomex.rssp.components.ThreeStateCheckBox;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;

public class AuditEventsParameterComponent extends ParameterComponent {
	private JTree tree;

	public AuditEventsParameterComponent(final ReportParameter parameter) {
		super(parameter);
	}

	@Override
	public JComponent getComponent(final ReportTemplate template, final TabContext context) {
		// The tree starts empty; it is filled the first time the component is shown.

		this.panel.setLayout(new BorderLayout(2, 2));
		this.tree = new JTree(new DefaultTreeModel(null));
		tree.setCellRenderer(new CheckNodeTreeCellRenderer());

		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// A single click anywhere on a row toggles that node; getRowForLocation returns -1
				// when the click is below the last row, so such clicks are ignored.
				if (e.getClickCount() == 1) {
					final Point clickPoint = e.getPoint();
					final int row = tree.getRowForLocation(clickPoint.x, clickPoint.y);
					if (row >= 0) {
						final CheckNode checkNode = (CheckNode)tree.getPathForRow(row).getLastPathComponent();
						checkNode.setSelected(!checkNode.isSelected(), tree);
						tree.repaint();
					}
				}
			}
		});

		final JComponent comp = new JScrollPane(tree);
		comp.setBorder(BorderFactory.createTitledBorder(template.getI18n(this.parameter.getName(),
				getTemplatesDirectory(context))));
		this.panel.add(comp, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public void componentShown(final TabContext context) {
		// If the broker call fails, no model is set, the root stays null, and the next showing
		// tries to load again.
		if (!this.initialized()) {
			try {
				// Fetch all activity types from the report broker to build the tree
				final BlockableWindow window = (BlockableWindow)SwingUtilities.windowForComponent(this.panel);
				final ReportBroker broker = (ReportBroker)context.getRemoteObject(ReportBroker.class, window);
				final CheckNode rootNode = broker.getAllActivityTypes();
				tree.setModel(new DefaultTreeModel(rootNode));
			}
			catch (final Exception e) {
				context.showError(e);
			}
			// Selections are restored only after the model is set, because they are matched
			// against the loaded tree's leaves.
			this.setSelections();
		}
	}

	private void setSelections() {
		if (this.parameter.getValue() != null && !this.parameter.getValue().isEmpty()) {
			final List<Integer> selectedIds = new ArrayList<Integer>();
			// For example, the value "3,7,x" yields ids [3, 7]; the non-numeric token is dropped.
			final StringTokenizer tokenizer = new StringTokenizer(this.parameter.getValue(), ",");
			while (tokenizer.hasMoreTokens()) {
				try {
					selectedIds.add(Integer.valueOf(tokenizer.nextToken()));
				}
				catch (final NumberFormatException e) {
					// Ignore ids that are not numbers
				}
			}
			this.setSelections(selectedIds, (CheckNode)tree.getModel().getRoot());
		}
	}

	/**
	 * Walks the tree depth first and checks only leaves whose id is in the list; inner nodes are
	 * never set directly, only recursed into.
	 */
	private void setSelections(final List<Integer> valueList, final CheckNode node) {
		if (valueList.isEmpty()) {
			return;
		}

		final Enumeration enumeration = node.children();
		while (enumeration.hasMoreElements()) {
			final CheckNode childNode = (CheckNode)enumeration.nextElement();
			if (!childNode.isLeaf()) {
				setSelections(valueList, childNode);
				continue;
			}
			if (valueList.contains(childNode.getId())) {
				childNode.setSelected(Boolean.TRUE, tree);
			}
		}
	}

	/**
	 * Collects checked leaf ids in depth-first order; a comma is added only once the buffer is
	 * non-empty, so checked leaves 3 and 7 give "3,7" with no leading comma.
	 */
	private StringBuilder getSelections(StringBuilder selections, final CheckNode node) {
		final Enumeration enumeration = node.children();
		while (enumeration.hasMoreElements()) {
			final CheckNode childNode = (CheckNode)enumeration.nextElement();
			if (!childNode.isLeaf()) {
				selections = getSelections(selections, childNode);
				continue;
			}
			if (childNode.isSelected()) {
				if (selections.length() > 0) {
					selections.append(",");
				}
				selections.append(childNode.getId());
			}
		}
		return selections;
	}

	private boolean initialized() {
		return (tree.getModel().getRoot() != null);
	}

	private boolean parameterHasValue() {
		return (this.parameter.getValue() != null && !this.parameter.getValue().isEmpty());
	}

	/**
	 * Once the tree is loaded, the current checks always replace the stored value, so an empty
	 * selection on an optional parameter clears it.
	 */
	@Override
	public boolean verify(final TabContext context) {
		if (this.initialized()) {
			final String selections = this.getSelections(new StringBuilder(), (CheckNode)tree.getModel().getRoot()).toString();
			if (this.parameter.isRequired() && selections.length() == 0) {
				return false;
			}
			this.parameter.setValue(selections);
		}
		else {
			if (this.parameter.isRequired() && !this.parameterHasValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One renderer panel is reused for every row, so each call fully resets the checkbox state and
	 * the panel contents.
	 */
	class CheckNodeTreeCellRenderer extends JPanel implements TreeCellRenderer {
		private ThreeStateCheckBox checkBox = new ThreeStateCheckBox();

		public CheckNodeTreeCellRenderer() {
			this.checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
			this.setLayout(new BorderLayout());
		}

		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean isSelected,
				final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
			final CheckNode node = (CheckNode)value;
			// A null selection is passed through as null, giving the three-state checkbox its
			// third, mixed look.
			if (node.getSelection() == null) {
				this.checkBox.setSelected(null);
			}
			else {
				this.checkBox.setSelected(Boolean.valueOf(node.isSelected()));
			}
			this.checkBox.setText(node.getUserObject().toString());
			// Because the same panel is reused for every row, it is emptied before the checkbox is
			// added again.
			this.removeAll();
			this.add(this.checkBox, BorderLayout.WEST);
			return this;
		}

		public boolean checkBoxContains(final Point pointRelativeToComponent) {
			if (this.checkBox != null) {
				return this.checkBox.getBounds().contains(pointRelativeToComponent);
			}
			else {
				return false;
			}
		}
	}

}
