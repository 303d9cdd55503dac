package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Transient;

import net.talvomex.rssp.entity.dash.User;

/**
 * Abstract base class for policy objects managed by the system.
 * 
 */
public abstract class PolicyObjectImpl implements PolicyObject, Serializable {
           
    /**
     * Shares the source's BinaryData reference by way of setBinaryData rather than copying its
     * bytes.
     */
    public void copyBinaryData(PolicyObject sourceObject) {
        setBinaryData(sourceObject.getBinaryData());
    }
    
    /**
     * Loads the binary data associated with this schema
     * document.
     */
    public void loadBinaryData() {
        // Needs a BinaryData to be set; with none, this throws a NullPointerException.
        getBinaryData().readToContent();
    }
    
    public void setContent(byte[] contents) {
        getBinaryData().setContent(contents);
    }
    
    @Transient
    public boolean isBinaryDataLoaded() {
        // Loaded only when a BinaryData exists and its content has been read or set.
        return getBinaryData() != null && getBinaryData().getContent() != null;
    }
    
    /**
     * Updates the last edited by and time stamp for this schema document.
     *
     */
    public void update(User user) {
        // With no BinaryData this does nothing, so no edit is recorded.
        if (getBinaryData() != null) {
            getBinaryData().setLastModifiedByPrincipal(user);
            getBinaryData().setLastModifiedAt(new Date());
        }
    }
    
}
