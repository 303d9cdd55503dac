/*
 * Opens the path given at construction, unchanged, under the shared more-info label; the base gets
 * a null window context.
 */
package net.talvomex.rssp.console.help;

import net.talvomex.rssp.i18n.I18nCommon;

public class HelpReportingHelp extends HelpMenuAbstractAction {

    private String path;

    public HelpReportingHelp(String path) {
        super(I18nCommon.MOREINFO_NAME.getKey(), null);
        this.path = path;
    }

    @Override
    protected String computeLocation() {
        return path;
    }

}
