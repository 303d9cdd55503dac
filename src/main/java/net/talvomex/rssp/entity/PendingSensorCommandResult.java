/*
 * Carries the pending commands found for a PendingSensorCommandRequest. setPendingCommands
 * replaces the contents of its own list with the given entries, so later changes to the caller's
 * list do not reach it, while getPendingCommands returns the internal list itself. Both exception
 * accessors always throw UnsupportedOperationException.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.List;

public class PendingSensorCommandResult implements UpdateResult {
    PendingSensorCommandRequest request;
    List pendingCommands;

    public PendingSensorCommandResult(PendingSensorCommandRequest r){
        request = r;
        pendingCommands = new ArrayList();
    }
    

    public UpdateRequest getRequest() {
        return request;
    }

    public void setPendingCommands(List cmds) {
        pendingCommands.clear();
        pendingCommands.addAll(cmds);
    }
    
    public List getPendingCommands() {
        return pendingCommands;
    }

    public void setException(Exception e){
        throw new UnsupportedOperationException("Not implemented.");
    }

    public Exception getException(){
        throw new UnsupportedOperationException("Not implemented.");
    }
}
