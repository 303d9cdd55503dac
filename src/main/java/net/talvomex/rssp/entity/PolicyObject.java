/*
 * Contract for a usage-scoped policy object whose content is held in an attached binary data
 * object. It has a schema namespace, a schema version and a document type, and methods to copy,
 * load or set that content and to record which user last updated it.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.entity.dash.User;

public interface PolicyObject extends UsageScopedObject {
    
    public BinaryData getBinaryData();
    
    public void setBinaryData(BinaryData bData);
    
    public void copyBinaryData(PolicyObject sourceObject);
    
    public SchemaNamespace getNamespace();
    
    public void setNamespace(SchemaNamespace name);
    
    public String getSchemaVersion();
    
    public void setSchemaVersion(String name);
    
    public DocumentTypeMemento getDocumentTypeMemento();
    
    public DocumentType getDocumentType();
    
    public void loadBinaryData();
    
    public void setContent(byte[] contents);
    
    public boolean isBinaryDataLoaded();
    
    public void update(User user);
}
