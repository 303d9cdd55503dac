/*
 * Pairs a site string with a tab factory string, both fixed at construction.
 */
package net.talvomex.rssp.console.config;

public class TabSiteConfig {
    private String site;
    private String tabFactory;

    public TabSiteConfig(String site, String tabFactory) {
      this.site = site;
      this.tabFactory = tabFactory;
    }

    public String getSite() {
      return site;
    }

    public String getTabFactory() {
      return tabFactory;
    }
  }
