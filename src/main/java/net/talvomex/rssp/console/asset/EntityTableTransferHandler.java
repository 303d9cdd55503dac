/*
 * Exports the hosts selected in an entity table for copying or dragging. Both export paths first
 * record the controller's current managed object. That lets the transferable pair the object with
 * the selected hosts in an AssetTransferMemento under a Host-typed flavor. A drag carries only
 * that memento; a clipboard copy also carries the controller's copy text, as a Java string and as
 * plain-text Unicode bytes. The isThisADrag flag tells createTransferable which of the two to
 * build, and it is true only while exportAsDrag runs.
 */
package net.talvomex.rssp.console.asset;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.console.RightHandEntityContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteTreeTransferHandler;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;

public class EntityTableTransferHandler extends TransferHandler {
    private static final Logger log = Logger
            .getLogger(EntityTableTransferHandler.class);

    TabContext context;

    RightHandEntityContentController controller;

    /**
     * The managed object that was current when the latest copy or drag began; each export
     * overwrites it.
     */
    ManagedObject sourceObject;

    boolean isThisADrag = false;

    public EntityTableTransferHandler(RightHandEntityContentController controller,
            TabContext context) {
        this.controller = controller;
        this.context = context;
    }

    /**
     * Only COPY is exported. Any other action, such as the MOVE that a Swing cut passes, leaves
     * the clipboard and sourceObject unchanged.
     */
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        if (action == COPY) {
            sourceObject = controller.getCurrentManagedObject();

            super.exportToClipboard(comp, clip, action);
        }
    }

    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        sourceObject = controller.getCurrentManagedObject();
        isThisADrag = true;
        try {
            super.exportAsDrag(comp, e, action);
        } finally {
            // Reset the flag even if super.exportAsDrag() throws
            isThisADrag = false;
        }
    }

    /**
     * Both copy and move are offered. exportDone is empty, so neither action changes the table or
     * the server from this handler.
     */
    public int getSourceActions(JComponent c) {
        return COPY | MOVE;
    }

    protected Transferable createTransferable(JComponent c) {
        // the selected hosts
        List<Host> hosts = controller.getSelectedHosts();

        // A drag needs no text flavors, so only the memento flavor is added.
        if (isThisADrag) {
            MimeTypeTransferable transferable = new MimeTypeTransferable();
            transferable.addDataFlavor(SiteTreeTransferHandler
                    .createTransferDataFlavor(Host.class, "Asset"),
                    new AssetTransferMemento(sourceObject, hosts));

            return transferable;
        } else {
            // The copy path adds the same memento flavor first, so a paste into the site tree
            // works as it does for a drag.
            String copyText = controller.getCopyText();

            MimeTypeTransferable transferable = new MimeTypeTransferable();
            transferable.addDataFlavor(SiteTreeTransferHandler
                    .createTransferDataFlavor(Host.class, "Asset"),
                    new AssetTransferMemento(sourceObject, hosts));

            transferable.addDataFlavor(DataFlavor.stringFlavor, copyText);

            // Can't hard code flavors here as we don't know the default
            // platform encoding
            try {
                DataFlavor unicode = DataFlavor.getTextPlainUnicodeFlavor();
                String encoding = unicode.getParameter("charset");
                transferable.addDataFlavor(unicode, new ByteArrayInputStream(
                        copyText.getBytes(encoding)));
            } catch (UnsupportedEncodingException ignore) {
            }

            return transferable;
        }
    }

    /**
     * Deliberately empty: completing a copy or move triggers no cleanup or deletion here.
     */
    protected void exportDone(JComponent source, Transferable data, int action) {
    }

    /**
     * Asks the business model which hosts to remove from sourceGroup in the current site, then
     * sends that list to the server on the calling thread. A ServiceException from either step
     * propagates to the caller.
     */
    private void deleteHostsFromGroup(Group sourceGroup, List<Host> hosts,
            boolean recursionOn, boolean deleteAll) throws ServiceException {
        SiteMemento memento = context.getCurrentSite();
        List<Host> deleteThis = context.getAppBusinessModel().delete(memento, sourceGroup,
                hosts, recursionOn, deleteAll);

        GroupBroker broker = ((GroupBroker) context.getRemoteObject(
                GroupBroker.class, true));
        broker.deleteHostsFromGroup(deleteThis);
    }
}
