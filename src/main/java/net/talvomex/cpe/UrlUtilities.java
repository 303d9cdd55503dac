package net.talvomex.cpe;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * URL helpers of the editor.
 */
public final class UrlUtilities {

    private UrlUtilities() {
    }

    /**
     * Reads a location given as a URL or, when it is not one, as a file path.
     *
     * @param errorKey the GUI text key of the message given when the location is neither
     */
    public static URL stringToUrl(String location, String errorKey) throws ResourceLoadingException {
        if (location == null || location.length() == 0) {
            throw new ResourceLoadingException(String.valueOf(location), I18n.get("GUI", errorKey));
        }
        try {
            return new URL(location);
        } catch (MalformedURLException e) {
            try {
                return new File(location).getAbsoluteFile().toURI().toURL();
            } catch (MalformedURLException e2) {
                throw new ResourceLoadingException(location, I18n.get("GUI", errorKey), e2);
            }
        }
    }

    /**
     * Resolves a location against a base URL; an absolute location is returned as it is.
     */
    public static URL resolve(URL base, String location) throws ResourceLoadingException {
        try {
            return base != null ? new URL(base, location) : stringToUrl(location, "CMLRepository.BadPath");
        } catch (MalformedURLException e) {
            throw new ResourceLoadingException(location, I18n.get("GUI", "CMLRepository.BadPath"), e);
        }
    }
}
