package net.talvomex.rssp.console.renderers;

/**
 * Row highlighting renderer that shows cell text as it is, never interpreted as HTML.
 */
public class RowHighlightDisableHTMLCellRenderer extends RowHighlightCellRenderer {

    public RowHighlightDisableHTMLCellRenderer() {
        putClientProperty("html.disable", Boolean.TRUE);
    }
}
