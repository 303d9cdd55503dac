/*
 * Builds the dialog body for migrating an agent's policies into a repository: a policy table above
 * a global object table, each with labels, plus select-all and select-none buttons. The global
 * object model listens to the policy model, so choosing a policy can force the global objects its
 * type needs. The action reads the chosen policies, global objects and latest versions through the
 * getters after OK, and the input verifier decides whether OK may close the dialog.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiItemPanel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.StringUtil;

/**
 * Lets the user choose which sandboxed policies and global objects of an agent are migrated into a policy repository
 */
public class MigrateToPolicyRepositoryPanel extends JPanel
{
	private TabContext context;
	private MigrateToPolicyRepositoryTableModel policyModel;
	private MigrateToPolicyRepositoryGlobalObjectTableModel globalObjectModel;
	private EnhancedTable policyTable;

	public MigrateToPolicyRepositoryPanel(PolicyRepository repository, TabContext context, Agent agent,
	                                      Map<DocumentTypeMemento, PolicyDeployment> deployments)
	{

		this.context = context;
		// Columns have 15-pixel margins around one filling column. Row 4 (240 px) holds the policy
		// table and row 9 (80 px) the global object table; rows 1, 2, 6, 7, 11 and 13 take the
		// labels, the attention label and the buttons, and the rest are spacers, matching the "1
		// n" constraints below.
		TableLayout layout = new TableLayout(new double[][]{
			{15, TableLayout.FILL, 15},
			{15, TableLayout.PREFERRED, TableLayout.PREFERRED,
				5, 240, 15,
				TableLayout.PREFERRED, TableLayout.PREFERRED,
				5, 80, 5,
				TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED, 15}}
			);

		setLayout( layout );

		policyModel = new MigrateToPolicyRepositoryTableModel( context, agent, repository, false );
		// Must be built after the policy model, which it reads and listens to at construction.
		globalObjectModel = new MigrateToPolicyRepositoryGlobalObjectTableModel( context, repository, agent, policyModel );

		policyTable = createPolicyTable( policyModel );
		EnhancedTable globalObjectTable = createGlobalObjectTable( globalObjectModel );

		add( new JLabel( I18n.getInstance().getI18n( "MigrateToPolicyRepositoryPanel.selectPolicies",
			new Object[]{repository} ) ), "1 1" );
		add( new JLabel( I18n.getInstance().getI18n( "MigrateToPolicyRepositoryPanel.selectPoliciesNote",
			new Object[]{repository} ) ), "1 2" );

		add( new TableScrollPane( policyTable ), "1 4" );

		add( new JLabel( I18n.getInstance().getI18n( "MigrateToPolicyRepositoryPanel.selectGlobalObjects",
			new Object[]{repository} ) ), "1 6" );
		add( new JLabel( I18n.getInstance().getI18n( "MigrateToPolicyRepositoryPanel.selectGlobalObjectsNote",
			new Object[]{repository} ) ), "1 7" );

		add( new TableScrollPane( globalObjectTable ), "1 9" );

		add( new JLabel( I18n.getInstance().getI18n( "MigrateToPolicyRepositoryPanel.selectGlobalObjectsAttention",
			new Object[]{repository} ) ), "1 11" );

		add( createSelectPanel(), "1 13" );
	}


	public List<Policy> getPolicies()
	{
		return policyModel.getPolicies();
	}

	/**
	 * Latest version of each global object returned by the global object model's getPolicies.
	 */
	public List<PolicyVersion> getGlobalObjects()
	{
		List<PolicyVersion> allVersions = new ArrayList<PolicyVersion>();
		addLatestVersions( allVersions, globalObjectModel.getPolicies() );
		return allVersions;
	}

	/**
	 * Takes each model's getAgentPolicies reference rather than getPolicies, with policy versions
	 * first and then global object versions.
	 */
	public List<PolicyVersion> getLatestVersions()
	{
		List<PolicyVersion> allVersions = new ArrayList<PolicyVersion>();
		addLatestVersions( allVersions, policyModel.getAgentPolicies().getReference() );
		addLatestVersions( allVersions, globalObjectModel.getAgentPolicies().getReference() );
		return allVersions;
	}

	private void addLatestVersions( List<PolicyVersion> allVersions, List<Policy> policies )
	{
		for( Policy policy : policies )
		{
			allVersions.add( policy.getLatestVersion() );
		}
	}

	/**
	 * Returns a new verifier on each call; it checks the panel's models, not the component it is
	 * given.
	 */
	@Override
	public InputVerifier getInputVerifier()
	{
		return new InputVerifier()
		{
			@Override
			public boolean verify( JComponent component )
			{
				// Ends any open cell edit so a pending checkbox or name change reaches the model
				// before it is read.
				if( policyTable.isEditing() )
				{
					policyTable.getCellEditor().stopCellEditing();
				}

				List<Policy> policies = policyModel.getPolicies();

				// With nothing chosen in either table, the user must confirm; only Yes passes,
				// while No and Cancel return false.
				if( policies.size() == 0 &&
					globalObjectModel.getPolicies().size() == 0 )
				{
					return I18n.getInstance().showConfirmDialog( MigrateToPolicyRepositoryPanel.this,
						"MigrateToPolicyRepositoryPanel.emptyPolicies", "MigrateToPolicyRepositoryPanel.emptyPolicies.title",
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION;
				}
				else
				{
					// Only the chosen policies need a name; global objects are not checked. Any
					// blank name lists its document type in an error dialog and blocks OK.
					List<DocumentType> blankDocs = new ArrayList<DocumentType>();
					for( Policy policy : policies )
					{
						if( StringUtil.isNullOrEmpty( policy.getName() ) )
						{
							blankDocs.add( policy.getDocumentType() );
						}
					}

					if( !blankDocs.isEmpty() )
					{
						// Shows each listed document type with its icon and label instead of its
						// toString text.
						DefaultListCellRenderer renderer = new DefaultListCellRenderer()
						{
							@Override
							public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
							{
								super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
								setIcon( ( (DocumentType) value ).getIcon( context.getCmlRepository() ) );
								setText( ( (DocumentType) value ).getDocumentLabel() );
								return this;
							}
						};

						JOptionPaneMultiLine.showMessageDialog( context.getMainWindow(),
							new MultiItemPanel( I18n.getInstance().getI18n( "iss.document.missingPolicyNames.message" ), blankDocs, renderer, 10 ),
							I18n.getInstance().getI18n( "iss.document.missingPolicyNames.title" ), JOptionPane.ERROR_MESSAGE );
						return false;
					}

					return true;
				}
			}
		};
	}

	private JPanel createSelectPanel()
	{
		JPanel selectionPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		final JButton selectAll =  new JButton( I18n.getInstance().getI18n( "MigrateToPolicyRepositoryPanel.selectAll" ) );
		ActionListener actionListener = new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				if( policyTable.isEditing() )
				{
					policyTable.getCellEditor().stopCellEditing();
				}

				// Both buttons share this listener; the source decides the value, so Select All
				// passes true and Select None passes false to both models.
				policyModel.updateAll( e.getSource() == selectAll );
				globalObjectModel.updateAll( e.getSource() == selectAll );

			}
		};

		selectAll.addActionListener( actionListener );
		selectionPanel.add( selectAll );

		JButton selectNone = new JButton( I18n.getInstance().getI18n( "MigrateToPolicyRepositoryPanel.selectNone" ) );
		selectNone.addActionListener( actionListener );
		selectionPanel.add( selectNone );

		return selectionPanel;
	}

	private EnhancedTable createGlobalObjectTable( MigrateToPolicyRepositoryGlobalObjectTableModel globalObjectModel )
	{
		EnhancedTable table = new EnhancedTable( globalObjectModel );
		TableColumnModel colModel = table.getColumnModel();
		colModel.getColumn( 1 ).setCellRenderer( new DocumentTypeCellRenderer( context ) );
		return table;
	}

	private EnhancedTable createPolicyTable(final MigrateToPolicyRepositoryTableModel model )
	{
		EnhancedTable table = new EnhancedTable( model );
		TableColumnModel colModel = table.getColumnModel();
		colModel.getColumn( 1 ).setCellRenderer( new DocumentTypeCellRenderer( context ) );
		colModel.getColumn( 3 ).setCellRenderer( new InheritFromCellRenderer() );

		colModel.getColumn( 2 ).setCellRenderer( new PolicyNameCellRenderer() );
		// When the checkbox column changes, the whole row is refired so the name and inherit-from
		// renderers, which depend on column 0, repaint. fireTableRowsUpdated reports all columns
		// rather than column 0, so this listener does not trigger itself again.
		model.addTableModelListener( new TableModelListener()
		{
			@Override
			public void tableChanged( TableModelEvent e )
			{
				if( e.getColumn() == 0 )
				{
					model.fireTableRowsUpdated( e.getFirstRow(), e.getLastRow() );
				}
			}
		} );

		return table;
	}


	/**
	 * Renders the name column from the row's checkbox: a chosen row with a blank name shows a grey
	 * italic "name required" hint, an unchosen row shows nothing, and a chosen row with a name
	 * keeps the default text.
	 */
	private static class PolicyNameCellRenderer extends RowHighlightCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			Boolean selected = (Boolean) table.getValueAt( row, 0 );

			if( StringUtil.isNullOrEmpty( (String) value ) && selected )
			{
				setForeground( Color.GRAY );
				setFont( getFont().deriveFont( Font.ITALIC ) );
				setText( I18n.getInstance().getI18n( "MigrateToPolicyRepositoryPanel.nameRequired" ) );
			}
			else if( !selected )
			{
				setText( "" );
			}
			return this;
		}
	}

	/**
	 * Renders column 3 only for unchosen rows: a null target shows the unconfigured text with a
	 * yellow light, a Group shows its name with the closed-folder icon, and anything else is
	 * treated as an Agent showing its host name and role icon. Chosen rows are left blank.
	 */
	private static class InheritFromCellRenderer extends RowHighlightCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			MigrateToPolicyRepositoryTableModel model = (MigrateToPolicyRepositoryTableModel) table.getModel();

			if( (Boolean) model.getValueAt( row, 0 ) )
			{
				setText( null );
				setIcon( null );
			}
			else
			{
				DeploymentTarget target = (DeploymentTarget) value;

				if( target == null )
				{
					setText( I18n.getInstance().getI18n( "DocumentInventoryTableModel.Unconfigured" ) );
					setIcon( ImageManager.getInstance().getSmallIcon( ImageManager.STATUS_LIGHT_YELLOW ) );
				}
				else if( target instanceof Group )
				{
					setText( ( (Group) target ).getName() );
					setIcon( UIManager.getIcon( "Tree.closedIcon" ) );
				}
				else
				{
					setText( ( (Agent) target ).getBestHostName() );
					setIcon( ( (Agent) target ).getRole().getIcon() );
				}
			}

			return this;
		}
	}
}
