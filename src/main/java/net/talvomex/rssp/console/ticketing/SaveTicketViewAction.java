/*
 * Saves the current ticket view to a file. The base action is built on the controller's filter
 * table and view directory, and writing the file is passed to the controller's saveTicketView.
 */
package net.talvomex.rssp.console.ticketing;

import java.io.File;
import java.io.IOException;

import net.talvomex.gui.table.filter.SaveViewAction;

public class SaveTicketViewAction extends SaveViewAction {
    TicketingContentController controller;
    public SaveTicketViewAction(TicketingContentController aController){
        super(aController.getFilterTable(),aController.getTicketingViewDirectory());
        controller = aController;
    }

    /**
     * Delegates saving the actual view details to the controller.
     */
    protected void saveView(File viewFile) throws IOException {
        controller.saveTicketView(viewFile);
    }
}
