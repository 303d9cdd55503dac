package net.talvomex.cpe;

/**
 * Turns a relative location into an absolute URL string.
 */
public interface RelativeUrlTranslator {

    String convertRelativeToUrl(String relativeUrl);
}
