/*
 * Chooses a table cell renderer for an analysis column by comparing the column's header value with
 * localized column titles fetched from the I18n singleton. createRenderer serves tables tied to an
 * AnalysisContentController and takes the tab context from it when one is given.
 * createTableRenderer serves callers that supply an explicit time zone and locale: it builds its
 * own renderers for date, count and CVSS columns and hands every other column to createRenderer
 * with no controller. Both methods are static and keep no state, and every call constructs a new
 * renderer instance.
 */
package net.talvomex.rssp.console.renderers;

import java.util.Locale;
import java.util.TimeZone;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.BaselineTableCellRenderer;

public class AnalysisTableRendererFactory {
  
  /**
   * Branches are tested top to bottom and the first header match wins. The header value must be
   * non-null because equals is called on it. A header whose text differs from the current
   * localized title, for example one set in another language, matches nothing and gets the
   * fallback renderer.
   */
  public static DefaultTableCellRenderer createRenderer(TableColumn tableColumn, AnalysisContentController controller) {
    DefaultTableCellRenderer retRenderer = null;
    I18n i18n = I18n.getInstance();
    if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.TargetIP"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.SourceIP"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.SensorIP"))) {
      retRenderer= new IpAddressCellRenderer();
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.TagName"))) {
      // With no controller, the tag name renderer receives a null context instead of failing here.
      retRenderer= new TagNameCellRenderer(controller != null ? controller.getContext() : null);
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.Severity"))) {
      retRenderer= new SeverityCellRenderer();
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.Time"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.MaxObservanceDate"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.MinObservanceDate"))) {
      // Both branches build the same renderer type; only the context differs, and it is null when
      // no controller was supplied.
      if (controller != null) {
        retRenderer= new RowHighlightDateCellRenderer(controller.getContext());
      } else {
        retRenderer = new RowHighlightDateCellRenderer(null);
      }
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.Count"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.HighCount"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.MediumCount"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.LowCount"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.ClearedCount"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.AttackingHosts"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.TargetedHosts"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.ObjectCount"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.UserCount"))) {
      // The controller itself, possibly null, goes to the baseline renderer, whereas
      // createTableRenderer uses the constructor that takes a locale.
      retRenderer = new BaselineTableCellRenderer(controller);
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.VulnerabilityStatus"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.LastVulnerabilityStatus"))) {
      retRenderer = new StatusCellRenderer();
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.CategoryType"))) {
      retRenderer = new CategoryTypeCellRenderer();
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.ObjectType"))) {
      retRenderer = new ObjectTypeCellRenderer(); 
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.CVSSBase"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.CVSSTemporal"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.CVSSScore"))) {
      // Formatting here follows the JVM default locale, because a controller carries no locale for
      // this renderer; createTableRenderer passes the caller's locale instead.
      retRenderer = new CvssCellRenderer(Locale.getDefault());
    } else {
      // Any unrecognized header gets a plain row-highlight renderer, named for disabling HTML in
      // cell text.
      retRenderer= new RowHighlightDisableHTMLCellRenderer();
    }
    
    return retRenderer;
  }
  
  public static DefaultTableCellRenderer createTableRenderer(TableColumn tableColumn, TimeZone displayTimeZone, Locale locale) {
    DefaultTableCellRenderer retRenderer = null;
    I18n i18n = I18n.getInstance();
    if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.Time"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.MaxObservanceDate"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.MinObservanceDate"))) {
      
      // The date renderer is built first with the caller's time zone and locale. It is then passed
      // into the row-highlight date renderer, in place of the context-only constructor used by
      // createRenderer.
      DateTableCellRenderer cellRenderer = new DateTableCellRenderer(null, displayTimeZone, locale);
      retRenderer= new RowHighlightDateCellRenderer(null, cellRenderer);
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.Count"))
        || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.HighCount"))
        || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.MediumCount"))
        || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.LowCount"))
        || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.ClearedCount"))
        || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.AttackingHosts"))
        || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.TargetedHosts"))
        || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.ObjectCount"))
        || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.UserCount"))) { 
        retRenderer = new BaselineTableCellRenderer(locale);
    } else if (tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.CVSSBase"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.CVSSTemporal"))
      || tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.CVSSScore"))) {
      retRenderer = new CvssCellRenderer(locale);
    } else {
      // The remaining columns, such as IP, tag name, severity, status and category, reuse
      // createRenderer with a null controller. Date, count and CVSS columns never reach this call,
      // because they were matched above.
      retRenderer = createRenderer(tableColumn, null);
    }

    return retRenderer;
  }



}
