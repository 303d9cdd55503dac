/*
 * Refreshes the DNS and NetBIOS details of the hosts selected in the asset table and writes them
 * back through the remote group broker. actionPerformed splits the selection into hosts the tab
 * context grants write permission on and hosts it refuses. The allowed hosts go to
 * showUpdateHosts, which opens a progress dialog and runs resolution and the write inside a
 * Foxtrot task. The refused addresses are then listed together in one access-denied dialog.
 * Resolution changes the Host objects in place, and the broker is called only after every host has
 * been resolved without a cancel.
 */
package net.talvomex.rssp.console.asset;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.talvomex.gui.DefaultProgressDialog;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.NetbiosComponent;

public class UpdateHostAction extends BlockableTabAppAction
{
	AssetContentController controller;

	public UpdateHostAction(String name, TabContext context, AssetContentController aController)
	{
		super(I18n.getInstance().getI18n(name), context);
		this.controller = aController;

	     putValue(Action.LONG_DESCRIPTION,
	              I18n.getInstance().getI18n(name + ".description"));
	     // The action stays enabled only while the controller's filter table has a selected row.
	     addActionEnabler(new RowSelectionActionEnabler(controller.getFilterTable()));
	}

    public void actionPerformed(final java.awt.event.ActionEvent evt)
    {
        // Each element is cast to Host below, so any other element type fails with a
        // ClassCastException.
        final List hosts = controller.getSelectedHosts();
        final List hostsWithPermission = new ArrayList();
        final List<String> assetsList = new ArrayList<String>();
        // Cleared as soon as one host is refused, and it decides whether the access-denied dialog
        // is shown.
        boolean haveUpdatePermission=true;
	      for(Object host: hosts)
	      {
	    	   Host updHost = (Host) host;
	    	   boolean allowed=false;
	    	   allowed = context.isPermissionGranted(PermissionUtil.WRITE_HOST,updHost);

	    	   if (!allowed)
	           {
	    			   haveUpdatePermission=false;
	    			   // Refused hosts are recorded by IP address only, which is all the denial
	    			   // dialog lists.
	    			   assetsList.add(updHost.getIpAddress());
	           }else
	           {
	        	     hostsWithPermission.add(host);
	           }
	      }

	      // If every host is refused, no progress dialog opens and only the access-denied dialog
	      // follows.
	      if (hostsWithPermission.size()>0)
	      {
	    	   try
	           {
	            showUpdateHosts(hostsWithPermission);
	           }
	           catch (PermissionSecurityException pse)
	           {
	              // Worker.post rethrows the task's exception, so errors from resolution or from
	              // the broker are reported here.
	              context.showAccessDenied(pse.getMessage(),
	                               pse.getPermission());
	           }
	           catch (Exception e)
	           {
	              context.showError(e);
	           }
	      }

	      // This runs only after the update finishes, because Worker.post blocks until the task
	      // returns, so the two dialogs appear one after the other.
	      if (haveUpdatePermission==false)
	      {
	          JOptionPaneMultiLine.showMessageDialogWithComponents(
	                       context.getMainWindow(),
	      				new Object[] {
	      												 prepareDialog(assetsList)},
	      				I18n.getInstance().format("Permissions.AccessDeniedWith", new Object[] { "Asset Modify" }),
	      				I18n.getInstance().getI18n("Permissions.AccessDenied.Title", null, null),
	      				JOptionPane.INFORMATION_MESSAGE, null);
	      }
	    // Repaints even when nothing was written, so values set on the Host objects show in the
	    // table.
	    controller.repaint();
    }

	/**
	 * Create a panel to be used in confirm view to display assets that user has no access permission
	 *
	 * @param assetList -asset List
	 *
	 * @return Viewpanel with Jlist of assetList
	 */
	private JPanel prepareDialog(List<String> assetList)
	{
		    	JPanel viewPanel = new JPanel(new BorderLayout(5, 5));
				ListDataModel viewListModel = new ListDataModel();
				for (String assetIP : assetList)
					viewListModel.add(assetIP);
				viewPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
				JList viewList = new JList(viewListModel);
				viewList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				MultiLineLabel viewLabel = new MultiLineLabel(
							new LocalizedMessage(UpdateHostAction.class,
								"accessDenyPermission.infoMessage").renderMessage());
				viewPanel.add(viewLabel, BorderLayout.NORTH);
				viewPanel.add(new JScrollPane(viewList), BorderLayout.CENTER);
				return viewPanel;

	}

	private void showUpdateHosts(final List hosts) throws Exception
	  {
	    // The maximum equals the host count, so the counter i reaches it once the last host is
	    // resolved.
	    final DefaultProgressDialog dialog = createProgressDialog(hosts.size());
	    dialog.pack();
	    dialog.setVisible(true);

	    // Worker.post runs the task off the event thread while Swing events keep being dispatched,
	    // so the dialog can repaint and its cancel flag can change, and the call returns only when
	    // run completes.
	    Worker.post(new Task()
	      {
	        public Object run() throws Exception
	        {
	          try
	          {
	            // Resolve every host first; the database writes
	            // happen only once resolving has finished.
	            Iterator iter = hosts.iterator();
	            int i = 0;
	            // Cancel is checked once per host, so the host already in progress still finishes
	            // resolving.
	            while (iter.hasNext() && !dialog.isCanceled())
	            {
	              Host  host = (Host)iter.next();

	              dialog.setProgressText(getProgressText("UpdateHost.Resolving.dns", host));
	              resolveDns(host);
	              dialog.setProgressText(getProgressText("UpdateHost.Resolving.netBios", host));
	              resolveNetBios(host, true);

	              i ++;
	              dialog.setProgress(i);
	            }

	            // Write back the resolved values.
	            if (!dialog.isCanceled())
	            {
	            	updateHosts(hosts);
	            }
	            return null;
	          }
	          finally
	          {
	            // Hides the dialog on success, on cancel and on failure.
	            dialog.setVisible(false);
	          }
	        }
	      });
	  }


	  private DefaultProgressDialog createProgressDialog(int max)
	  {
	    DefaultProgressDialog dialog = new DefaultProgressDialog((Frame)context.getMainWindow());
	    dialog.setTitle(I18n.getInstance().getI18n("iss.asset.updateHosts"));
	    dialog.setMaximum(max);
	    dialog.setProgressText(null);

	    return dialog;
	  }

	  private void resolveDns(Host host)
	  {
	    try
	    {
	      // An unresolvable address raises UnknownHostException, which is ignored so the remaining
	      // hosts are still processed.
	      host.reverseDns();
	    }
	    catch (UnknownHostException e)
	    {
	    }
	  }

	  /**
	   * @param netBiosOption whether NetBIOS resolution is enabled
	   */
	  private void resolveNetBios(Host host,
	                              boolean netBiosOption)
	  {
	    List failedHostList = new ArrayList();

	    // showUpdateHosts passes true, so the lookup always runs on that path.
	    if (netBiosOption)
	    {
	        try
	        {
	          NetbiosComponent netbios =
	            new NetbiosComponent(host.getIpAddress(),
	                                 2);
	          // An empty name or domain keeps the host's existing value instead of clearing it.
	          if (netbios.getName().length() > 0)
	            host.setNetBiosName(netbios.getName());
	          if (netbios.getDomain().length() > 0)
	            host.setNetBiosDomain(netbios.getDomain());

	          if (netbios.getName().length() < 1 &&
	              netbios.getDomain().length() < 1)
	            failedHostList.add(host);
	        }
	        catch (Exception e)
	        {
	          // A failing lookup is caught here, so one host does not stop the batch.
	          failedHostList.add(host);
	        }
	    }
	  }

	  private String getProgressText(String i18nkey, Host host)
	  {
	      // The host's IP address fills the first argument of the localized message.
	      return I18n.getInstance().format(i18nkey, new Object[] { host.getIpAddress() });
	  }

	  private void updateHosts(List hosts) throws ServiceException
	  {
	    GroupBroker groupBroker =
	      (GroupBroker)context.getRemoteObject(GroupBroker.class, false);

	    // A null list writes nothing. Each host is sent in its own updateHost call, so a
	    // ServiceException partway through leaves the earlier hosts written and the later ones
	    // not.
	    if (hosts != null)
	    {
	      Iterator iter = hosts.iterator();
	      while (iter.hasNext())
	      {
	        Host host = (Host)iter.next();
	        groupBroker.updateHost(host);
	      }
	    }
	  }
}
