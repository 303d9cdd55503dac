/*
 * Carries the pending commands found for a PendingAssetCommandRequest. setPendingCommands copies
 * the given entries into its own list, while getPendingCommands returns that internal list itself.
 * Both exception accessors always throw UnsupportedOperationException.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.List;

public class PendingAssetCommandResult implements UpdateResult {
    PendingAssetCommandRequest request;
    List pendingCommands;

    public PendingAssetCommandResult(PendingAssetCommandRequest r){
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
