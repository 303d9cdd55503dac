package net.talvomex.cpe.schema;

/**
 * Thrown when a resource of the editor (policy, schema, support document) cannot be loaded.
 * The resource names the document or location that failed; the message tells why.
 */
public class ResourceLoadingException extends Exception {

    private final String resource;

    public ResourceLoadingException(String resource, String message) {
        super(message);
        this.resource = resource;
    }

    public ResourceLoadingException(String resource, String message, Throwable cause) {
        super(message, cause);
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }

    public String getMessage() {
        String message = super.getMessage();
        if (resource == null || resource.length() == 0) {
            return message;
        }
        if (message == null || message.length() == 0 || message.equals(resource)) {
            return resource;
        }
        return resource + ": " + message;
    }
}
