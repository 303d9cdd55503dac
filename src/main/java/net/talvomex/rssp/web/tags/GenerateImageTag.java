/*
 * Declares a tag that adds no behaviour of its own and relies entirely on the TagSupport defaults.
 */
package net.talvomex.rssp.web.tags;

import javax.servlet.jsp.tagext.TagSupport;

public final class GenerateImageTag  extends TagSupport {

    public GenerateImageTag() {
        super();
    }
}
