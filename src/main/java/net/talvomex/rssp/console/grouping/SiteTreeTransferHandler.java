/*
 * Handles clipboard and drag-and-drop transfers for the site tree. Export asks each selected
 * ManagedObject to add its flavor to a MimeTypeTransferable. Import passes the transferable to the
 * tree's selected node, which extracts the data and performs the import with this handler as
 * context. As a DropTargetListener it records the current drop action, rejects drags over empty
 * space or over a node whose site differs from the data's originating site, and expands a group
 * hovered for 1.5 seconds. The drag and clipboard source actions are exposed through getters and
 * reset to -1 after every import attempt.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.console.SiteTree;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;

import org.apache.log4j.Logger;

/**
 * A TransferHandler for the site tree that also listens for drag events over it.
 *
 * @see ManagedObject
 * @see ManagedObject#canBeCopied()
 * @see ManagedObject#canBeDragged()
 */
public class SiteTreeTransferHandler extends TransferHandler implements DropTargetListener {
    /**
     * Supplies the main window for error dialogs and shows unexpected import exceptions.
     */
    public TabContext context;
    public GenericTreeController treeController;
    /**
     * Assigned only in dragEnter; dragOver, shouldRejectDrop, dragExit and the timer task all read
     * it, so they rely on dragEnter having run first.
     */
    private SiteTree tree = null;
    /**
     * Holds the pending hover-expansion timer; a new one replaces it each time the pointer moves
     * to a new point.
     */
    private Timer timer = null;
    /**
     * Last pointer location seen in dragOver, so repeated events at the same point leave the
     * pending timer running instead of restarting it.
     */
    private Point lastPoint = new Point();
    Logger trace = Logger.getLogger(SiteTreeTransferHandler.class);
    /**
     * -1 means no action recorded; otherwise it is the drop action last reported by a drag event.
     */
    private int dragSourceAction = -1;
    /**
     * -1 until exportToClipboard stores the action it was called with.
     */
    private int clipboardSourceAction = -1;

    public SiteTreeTransferHandler(TabContext context, GenericTreeController treeController) {
        this.context = context;
        this.treeController = treeController;
    }

    public TabContext getTabContext() {
        return context;
    }

    public DefaultTreeModel getTreeModel() {
        return treeController.getTreeModel();
    }

    /**
     * Accepts every import and marks the tree as dragging; the real filtering happens in
     * shouldRejectDrop during dragOver and in the selected node's import logic.
     */
    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        ((SiteTree) comp).putClientProperty("net.talvomex.tree.state", "dragging");
        return true;
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        comp.putClientProperty("net.talvomex.tree.state", null);
        JTree jtree = (JTree) comp;
        // The target is the current selection, not a pointer location, so both paste and drop
        // import onto the selected node; a selection must exist.
        TreePath dropPath = jtree.getSelectionPath();
        ManagedObject obj = (ManagedObject) dropPath.getLastPathComponent();

        try {
            // A null result means the node finds nothing in the transferable it can accept, so the
            // import reports failure.
            Object data = obj.getImportableDataByType(t);
            if (data == null) return false;
            if (obj.importData(this, data)) {
                return true;
            }
            return false;
        } catch (NotImportableException e) {
            String message = e.getMessage();
            // A null or empty message falls back to this fixed string before being shown.
            if (message == null || message.length() < 1) message = "GroupingTreeTransferHandler.Error.DefaultMessage";
            showError(message);
            return false;
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException ioe) {
        } catch (Exception e) {
            context.showError(e);
            return false;
        } finally {
            // Runs on success and failure alike: the tree is refreshed and both recorded actions
            // go back to -1, so a stale action never carries into the next transfer.
            treeController.refresh();//try to do a hard refresh
            setDragSourceAction(-1);
            setClipboardSourceAction(-1);
        }
        // Reached only after an IOException, since every other branch returns earlier.
        return false;
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        SiteTree tree = (SiteTree) comp;
        TreePath[] path = tree.getSelectionPaths();
        // Without a selection nothing is exported and the clipboard is left as it was.
        if (path == null) return;

        for (int i = 0; i < path.length; i++) {
            ManagedObject obj = (ManagedObject) path[i].getLastPathComponent();
            // A single non-copyable node vetoes the whole export with a beep; no partial copy is
            // made.
            if (!obj.canBeCopied()) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            // Recorded before the superclass places data on the clipboard, so a later import can
            // read whether it was a copy or a move.
            setClipboardSourceAction(action);
        }
        super.exportToClipboard(comp, clip, action);
    }

    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        JTree tree = (JTree) comp;
        // Only the lead selection decides whether the drag may start, while createTransferable
        // still includes every selected path.
        TreePath path = tree.getSelectionPath();
        ManagedObject node = (ManagedObject) path.getLastPathComponent();
        if (node.canBeDragged()) {
            comp.putClientProperty("net.talvomex.tree.state", "dragging");
            super.exportAsDrag(comp, e, action);
        } else {
            // Ends the gesture at once with NONE, and the tree is never marked as dragging.
            exportDone(comp, null, TransferHandler.NONE);
        }
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        SiteTree tree = (SiteTree) c;
        TreePath[] path = tree.getSelectionPaths();
        // Each selected node contributes through addFlavor, so a mixed selection yields one
        // transferable built from several node types.
        MimeTypeTransferable transferable = new MimeTypeTransferable();
        for (int i = 0; i < path.length; i++) {
            ManagedObject obj = (ManagedObject) path[i].getLastPathComponent();
            obj.addFlavor(transferable);
        }
        return transferable;
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        super.exportDone(source, data, action);

    }

    @Override
    public int getSourceActions(JComponent c) {
        // Copy and move are offered for any component; canBeCopied and canBeDragged are what
        // actually restrict transfers.
        return COPY_OR_MOVE;
    }

    /**
     * Applies the same empty-message fallback as the catch block in importData.
     */
    public void showNotImportableError(NotImportableException e) {
        String message = e.getMessage();
        if (message == null || message.length() < 1) message = "GroupingTreeTransferHandler.Error.DefaultMessage";
        showError(message);
    }

    private void showError(final String message) {
        // Queued with invokeLater so the caller is not held up and the dialog is built on the
        // event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), message, I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        // Captures the tree that later drag callbacks operate on.
        tree = (SiteTree) dtde.getDropTargetContext().getComponent();
        tree.putClientProperty("net.talvomex.tree.state", "dragging");
    }

    public void dragOver(DropTargetDragEvent dtde) {
        Point pt = dtde.getLocation();
        // Updated before the rejection check, so even a rejected hover records the user's current
        // action.
        dragSourceAction = dtde.getDropAction();
        if (shouldRejectDrop(dtde)) {
            dtde.rejectDrag();
            return;
        }
        // Known to be non-null here because shouldRejectDrop returns true for an empty location.
        TreePath pathOfReceivingDrag = tree.getPathForLocation(dtde.getLocation().x, dtde.getLocation().y);
        ManagedObject receivingNode = (ManagedObject) pathOfReceivingDrag.getLastPathComponent();

        // Same point as last time: the pending timer keeps counting.
        if (lastPoint.equals(pt)) {
            return;
        } else {
            lastPoint = pt;
        }

        if (timer != null) {
            // Discards the previous timer together with any task it has not yet run.
            timer.cancel(); //the mouse moved, so drop any pending expansion
        }
        if (pathOfReceivingDrag != null) {
            DragOverTimerTask timerTask = new DragOverTimerTask(receivingNode);
            timer = new Timer();
            // Example: holding still over a collapsed group for 1500 ms runs DragOverTimerTask,
            // which expands that group.
            timer.schedule(timerTask, 1500);//wait 1.5 secs before attempting to show all children
        }
    }

    /**
     * Returns false (accept) only when the hovered node yields an ObjectTransferMemento whose site
     * equals the hovered node's site. A null path, null transferable, non-memento data, a
     * different site or any exception all reject.
     */
    private boolean shouldRejectDrop(DropTargetDragEvent dtde) {
        TreePath pathOfReceivingDrag = tree.getPathForLocation(dtde.getLocation().x, dtde.getLocation().y);
        if (pathOfReceivingDrag == null) return true;

        ManagedObject receivingNode = (ManagedObject) pathOfReceivingDrag.getLastPathComponent();
        Transferable transferable = dtde.getTransferable();
        if (transferable == null) return true;

        SiteMemento intializingSite = null;
        Object importableData = null;
        try {
            importableData = receivingNode.getImportableDataByType(transferable);
            if (importableData != null && importableData instanceof ObjectTransferMemento)
                intializingSite = ((ObjectTransferMemento) importableData).getSiteMemento();
        } catch (Exception e) {
            // A failure while reading the transferable is logged and treated as a rejection.
            trace.warn(e);
            return true;
        }

        SiteMemento receivingSite = treeController.getSiteMemento(receivingNode);

        // can't drop on different site
        if (receivingSite != null && intializingSite != null && receivingSite.equals(intializingSite) && importableData != null)
            return false;
        return true;
    }

    /**
     * Keeps the recorded action current when the user changes the drop action mid-drag.
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
        dragSourceAction = dtde.getDropAction();
    }

    public void dragExit(DropTargetEvent dte) {
        // Marks the tree state as "exit" once the drag leaves it.
        tree.putClientProperty("net.talvomex.tree.state", "exit");
    }

    public void drop(DropTargetDropEvent dtde) {
    }

    public int getDragSourceAction() {
        return dragSourceAction;
    }

    public void setDragSourceAction(int dragSourceAction) {
        this.dragSourceAction = dragSourceAction;
    }

    public int getClipboardSourceAction() {
        return clipboardSourceAction;
    }

    public void setClipboardSourceAction(int clipboardSourceAction) {
        this.clipboardSourceAction = clipboardSourceAction;
    }

    public GenericTreeController getTreeController() {
        return treeController;
    }


    /**
     * Timer task that expands a nodes children (if the node is a group).
     */
    public class DragOverTimerTask extends TimerTask {
        /**
         * The node under the pointer when the task was scheduled.
         */
        private ManagedObject nodeToShowChildren;

        public DragOverTimerTask(ManagedObject aNodeToShowChildren) {
            nodeToShowChildren = aNodeToShowChildren;
        }

        @Override
        public void run() {
            // The task runs on the Timer's thread, so the expansion is posted to the event
            // dispatch thread; non-group nodes are ignored.
            if (nodeToShowChildren != null && nodeToShowChildren.isGroup()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        tree.showAllChildren(nodeToShowChildren); //expand any collapsed children
                    }
                });
            }
        }
    }

    /**
     * Creates a DataFlavor for a Class object.
     *
     * @param clazz The Class Object
     * @param name  A presentable name of the dataFlavor;
     * @return A DataFlavor for the class.
     */
    public static DataFlavor createTransferDataFlavor(Class clazz, String name) {
        // The flavor's MIME type comes from MimeTypeTransferable for the given class, and name
        // becomes the human-presentable name.
        return new DataFlavor(MimeTypeTransferable.getLocalClassMimeType(clazz), name);
    }
}
