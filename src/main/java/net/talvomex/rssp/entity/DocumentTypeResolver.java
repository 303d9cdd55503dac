package net.talvomex.rssp.entity;

/**
 * Resolves a memento to its document type, as DocumentTypeManager does.
 */
public interface DocumentTypeResolver
{
    public DocumentType getDocumentType(DocumentTypeMemento docTypeMemento);
}
