package net.talvomex.rssp.web.beans;

import java.io.Serializable;

/**
 * The menu page shown beside the content page, kept in the session as "selectedMenu".
 */
public class SelectedMenu implements Serializable {
    private String jspPage;

    public SelectedMenu(String jspPage) {
        this.jspPage = jspPage;
    }

    public String getJspPage() {
        return jspPage;
    }
}
