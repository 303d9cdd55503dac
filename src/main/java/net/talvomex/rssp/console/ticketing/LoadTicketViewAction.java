/*
 * Loads a saved ticket view file. The base action is built on the controller's filter table and
 * view directory, and the chosen file is passed to the controller's loadTicketView.
 */
package net.talvomex.rssp.console.ticketing;

import java.io.File;
import java.io.IOException;

import net.talvomex.gui.table.filter.LoadViewAction;

import org.jdom.JDOMException;

public class LoadTicketViewAction extends LoadViewAction {
    TicketingContentController controller;
    public LoadTicketViewAction(TicketingContentController aController){
        super(aController.getFilterTable(),aController.getTicketingViewDirectory());
        controller = aController;
    }
    /**
     * Delegates loading the actual view details to the controller.
     */
    protected void loadView(File viewFile) throws IOException, JDOMException {
        controller.loadTicketView(viewFile);
    }
}
