/*
 * Builds one shared lookup from legacy preference property names to locations in the console XML,
 * held in this HashMap subclass itself. getInstance creates the single instance on its first call.
 * The constructor fills the property mapping and then a second static table, which hasReader
 * consults. Each value is either a slash-separated path or the DEPRECATED marker, and a name
 * absent from the map yields null from get, which separates unmapped names from deprecated ones.
 */
package net.talvomex.rssp.console.config;

import java.util.HashMap;

/**
 * Maps old preference property keys to their paths in the console xml.
 * <p/>
 * This mapping is used also for deprecated items as a marker
 * for existing keys we no longer wish to store into the
 * console file format.
 */
public class PropertyToXMLMap extends HashMap {
  /**
   * Created lazily by getInstance and reused on every later call.
   */
  private static PropertyToXMLMap map = null;
  /**
   * Filled by the constructor, which runs before any instance exists that could call hasReader.
   */
  private static HashMap readerMap = null;

  /**
   * Filter keys will have this string as their value.
   */
  public static final String DEPRECATED = "deprecated";

  private PropertyToXMLMap() {
    initMap();
    initReaderMap();
  }

  /**
   * synchronized makes concurrent first calls create only one instance.
   */
  public static synchronized PropertyToXMLMap getInstance() {
    if( map == null ) map = new PropertyToXMLMap();
    return map;
  }

  /**
   * Both keys are the element paths that the summary attack success codes and chart colors
   * properties map to below, tagging them with the reader name GenericPropertyList.
   */
  private void initReaderMap() {
    readerMap = new HashMap();
    readerMap.put( "/iss/console/summary/attacksucess", "GenericPropertyList" );
    readerMap.put( "/iss/console/summary/chart", "GenericPropertyList" );
  }


  /**
   * Matches the whole path exactly; for example, /iss/console/summary/chart returns true, while
   * any path ending in an attribute step returns false.
   */
  public boolean hasReader( String lookup ) {
    return readerMap.containsKey( lookup );
  }


  private void initMap() {
    // These help and tip names are kept only so they are recognized as deprecated; they have no
    // XML location.
    put( "iss.console.enterprisedashboard.deletedgroups", DEPRECATED );
    put( "iss.console.help.documentation", DEPRECATED );
    put( "iss.console.help.filename", DEPRECATED );
    put( "iss.console.help.documentation.locationSelector", DEPRECATED );
    put( "iss.console.help.vulnerabilities", DEPRECATED );
    put( "HelpAllProductManuals", DEPRECATED );
    put( "HelpPam.DM.suffix", DEPRECATED );
    put( "HelpPam.ISS.url", DEPRECATED );
    put( "HelpRsspOnlineHelp", DEPRECATED );
    put( "HelpSPProductManuals.DM.suffix", DEPRECATED );
    put( "HelpSPProductManuals.ISS.url", DEPRECATED );
    put( "HelpSignaturesCatalogue1", DEPRECATED );
    put( "HelpSignaturesCatalogue2", DEPRECATED );
    put( "HelpSignaturesCatalogue3", DEPRECATED );
    put( "help.all.product.manuals", DEPRECATED );
    put( "help.beginning.with.a-h", DEPRECATED );
    put( "help.beginning.with.i-z", DEPRECATED );
    put( "help.protocol.analysis.module", DEPRECATED );
    put( "help.site.protector.help", DEPRECATED );
    put( "help.site.protector.manuals", DEPRECATED );
    put( "help.x-press.updates", DEPRECATED );
    put( "helpfultips.next", DEPRECATED );
    put( "helpfultips.show", DEPRECATED );

    // A value ending in /@name addresses an attribute of the element named by the preceding steps:
    // here, the directory attribute of the console element under links.
    put( "iss.console.help", "/iss/console/help/links/console/@directory");
    // Agent detail and info settings sit under /iss/console/agent.
    put( "iss.console.SensorDetails.refreshRate", "/iss/console/agent/detail/refreshrate/@value" );
    put( "iss.console.SensorInfo.CommandLine", "/iss/console/agent/info/commandline/@value" );
    put( "iss.console.SensorInfo.FileExtension", "/iss/console/agent/info/extension/@value" );
    // The bare analysis name is deprecated, while its more specific names below still map to
    // locations.
    put( "iss.console.analysis", DEPRECATED );
    put( "iss.console.analysis.defaultfilename", "/iss/console/analysis/defaultview/@value" );
    put( "iss.console.analysis.dns.url", "/iss/console/analysis/dnsurl/@value" );
    put( "iss.console.analysispanel.divider.location", "/iss/console/analysis/paneldivider/@value" );
    put( "iss.console.analysisrefreshcycle", "/iss/console/analysis/refresh/@value" );
    put( "iss.console.asset.vuln.history.days", "/iss/console/asset/vuln/history/@value" );
    put( "iss.console.asset.vulnidcodes", "/iss/console/asset/vuln/idcodes/@value" );
    put( "iss.console.assetcommandpanel.divider.location", "/iss/console/asset/vuln/paneldivider/@value" );
    put( "iss.console.base", "/iss/console/base/location/@value" );
    put( "iss.console.canceloperation.max", "/iss/console/base/maxcancel/@value" );
    put( "iss.console.commandjob.display.daysago", "/iss/console/commandjob/display/@value" );
    // The singular deletedgroup name is marked deprecated separately from the plural deletedgroups
    // entry at the top, since lookups match names exactly.
    put( "iss.console.enterprisedashboard.deletedgroup", DEPRECATED );
    put( "iss.console.eventviewer.name", "/iss/console/eventViewer/name/@value" );
    put( "iss.console.eventviewer.port", "/iss/console/eventViewer/port/@value" );
    // Not every entry uses a value attribute: the time format lives in a format attribute of the
    // same base area.
    put( "iss.console.format.time", "/iss/console/base/time/@format" );
    put( "iss.console.group.recursion.default.on", "/iss/console/group/recursion/default/@value" );
    put( "iss.console.group.recursion.long.query.warning", "/iss/console/group/recursion/longquerywarn/@value" );
    put( "iss.console.groupingtree.metrics.sensorstatuscount", "/iss/console/group/tree/metrics/sensorstatus/@value" );
    // The four login names share the element /iss/console/login/site and differ only in attribute:
    // port, server, ip and username.
    put( "iss.console.login.port", "/iss/console/login/site/@port" );
    put( "iss.console.login.server", "/iss/console/login/site/@server" );
    put( "iss.console.login.server.ip", "/iss/console/login/site/@ip" );
    put( "iss.console.login.user", "/iss/console/login/site/@username" );
    put( "iss.console.maxanalysisrows", "/iss/console/analysis/max/rows/@value" );
    put( "iss.console.maxeventdetails", "/iss/console/analysis/max/details/@value" );
    put( "iss.console.maxhosts", "/iss/console/analysis/max/hosts/@value" );
    put( "iss.console.maxrowsselectioncentralresponses", "/iss/console/rowlimit/responses/@value" );
    put( "iss.console.maxupperlimitanalysisrows", "/iss/console/rowlimit/analysis/@value" );
    put( "iss.console.maxupperlimitassetsrows", "/iss/console/rowlimit/asset/@value" );
    put( "iss.console.maxupperlimitsensorsrows", "/iss/console/rowlimit/sensor/@value" );
    // analysisrefreshcycle and metricsrefreshcycle both map to
    // /iss/console/analysis/refresh/@value, so both names read and write one setting.
    put( "iss.console.metricsrefreshcycle", "/iss/console/analysis/refresh/@value" );
    put( "iss.console.rawdatadetaildialog.dir", "/iss/console/repository/eventdetails/@value" );
    put( "iss.console.sensorcommandpanel.divider.location", DEPRECATED );
    // Every repository name from here through InternetScannerEditor is deprecated. The editor
    // names that follow each map to an editor attribute on an element named after the editor.
    put( "iss.console.repository.base", DEPRECATED );
    put( "iss.console.repository.supportDir", DEPRECATED );
    put( "iss.console.repository.tmpDir", DEPRECATED );
    put( "iss.console.repository.CmlRepository.dir", DEPRECATED );
    put( "iss.console.repository.DesktopAgentVersions.filename", DEPRECATED );
    put( "iss.console.repository.DesktopControllerEnum.filename", DEPRECATED );
    put( "iss.console.repository.DesktopControllerProp.dir", DEPRECATED );
    put( "iss.console.repository.DesktopLicenseKeys.filename", DEPRECATED );
    put( "iss.console.repository.NetIdsGroup.filename", DEPRECATED );
    put( "iss.console.repository.ServerProtectionVersions.filename", DEPRECATED );
    put( "iss.console.repository.InlineIdsGroup.filename", DEPRECATED );
    put( "iss.console.repository.HostIdsGroup.filename", DEPRECATED );
    put( "iss.console.repository.GlobalResponse.filename", DEPRECATED );
    put( "iss.console.repository.FusionHostGroups.filename", DEPRECATED );
    put( "iss.console.repository.InternetScannerEditor.editor", DEPRECATED );
    put( "iss.console.repository.CommonPolicyEditor.editor", "/iss/console/repository/editor/CommonPolicyEditor/@editor" );
    put( "iss.console.repository.EventCollector.Response.editor", "/iss/console/repository/editor/EventCollector/@editor" );
    put( "iss.console.repository.GlobalResponse.editor", "/iss/console/repository/editor/GlobalResponse/@editor" );
    put( "iss.console.repository.IdsPolicyEditor.editor", "/iss/console/repository/editor/IdsPolicyEditor/@editor" );
    put( "iss.console.repository.IdsPropertiesEditor.editor", "/iss/console/repository/editor/IdsPropertiesEditor/@editor" );
    put( "iss.console.repository.IdsResponseEditor.editor", "/iss/console/repository/editor/IdsResponseEditor/@editor" );
    // Help-related repository locations use value attributes under /iss/console/repository.
    put( "iss.console.repository.Chm.dir", "/iss/console/repository/chm/@value" );
    put( "iss.console.repository.HelpMap.dir", "/iss/console/repository/helpmap/@value" );
    put( "iss.console.repository.MasterChm.filename", "/iss/console/repository/masterchm/@value" );
    put( "iss.console.repository.MasterHelpMap.filename", "/iss/console/repository/masterhelpmap/@value" );
    put( "iss.console.showAllIncidentAndExceptionsDialog.height", DEPRECATED );
    put( "iss.console.showAllIncidentAndExceptionsDialog.width", DEPRECATED );
    put( "iss.console.showGCAction", "/iss/console/boolean/showgcaction/@value" );
    put( "iss.console.sitefilterrowmax", DEPRECATED );
    // The console window's height, x, y and width are four attributes of the single element
    // /iss/console/dimensions/console.
    put( "iss.console.siteprotector.height", "/iss/console/dimensions/console/@height" );
    put( "iss.console.siteprotector.locationx", "/iss/console/dimensions/console/@x" );
    put( "iss.console.siteprotector.locationy", "/iss/console/dimensions/console/@y" );
    put( "iss.console.siteprotector.width", "/iss/console/dimensions/console/@width" );
    put( "iss.console.startup.dashboard", DEPRECATED );
    put( "iss.console.startup.siteprotector", DEPRECATED );
    // These two values name whole elements rather than attributes, and they are the two paths for
    // which hasReader returns true.
    put( "iss.console.summary.attack.success.codes", "/iss/console/summary/attacksucess" );
    put( "iss.console.summary.chart.colors", "/iss/console/summary/chart" );
    put( "iss.console.systemscannerconsoleurl", "/iss/console/systemscanner/console/url/@value" );
    put( "iss.console.updateHostAvailable", "/iss/console/update/hostavailable/@value" );
    put( "iss.console.updateOnContextChange", "/iss/console/update/contextchange/@value" );
    put( "iss.console.updatecyclesfresh", "/iss/console/update/cyclesfresh/@value" );
    // Both numbered url pattern names map to the same location.
    put( "iss.console.urlpattern.22", "/iss/console/pattern/url/@value" );
    put( "iss.console.urlpattern.24", "/iss/console/pattern/url/@value" );
    put( "iss.console.useGMT", DEPRECATED );
    // Also a whole element with no attribute step, but it is not registered in the reader table.
    put( "iss.console.window.dimension", "/iss/console/dimensions/window" );
    put( "iss.development", "/iss/console/base/development/@value" );
    put( "iss.drilldown.target", "/iss/console/base/drilldowntarget/@value" );
    put( "iss.install.base", "/iss/console/base/install/@value" );
    // License and SSL trust settings sit under /iss/console/security.
    put( "iss.license.lastwarning", "/iss/console/security/license/lastwarning/@value" );
    put( "iss.sync.root.micro", DEPRECATED );
    put( "iss.sync.root.schemas", DEPRECATED );
    put( "iss.sync.root.temp", DEPRECATED );
    // The trust names map keystore, cncheck and level to separate elements under the ssl element,
    // each holding a value attribute.
    put( "iss.trust.certs", "/iss/console/security/ssl/keystore/@value" );
    put( "iss.trust.cncheck", "/iss/console/security/ssl/cncheck/@value" );
    put( "iss.trust.level", "/iss/console/security/ssl/level/@value" );
    put( "license.lastfile.dir", "/iss/console/security/license/lastfiledir/@value" );
  }

}
