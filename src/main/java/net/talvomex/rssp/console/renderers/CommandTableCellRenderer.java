package net.talvomex.rssp.console.renderers;

import java.text.MessageFormat;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.UIManager;

import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.TextAreaRenderer;
import net.talvomex.rssp.console.commandjob.ScanCommandArguments;
import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.ApplyResponseCommand;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.scheduler.ScheduleCalendar;
import net.talvomex.scheduler.ScheduleException;

import org.apache.log4j.Logger;

/**
 * Renders a scan or apply command as two lines of text: usage on the first line and the next
 * scheduled run on the second.
 */
public class CommandTableCellRenderer extends TextAreaRenderer {
  
  /** The trace logger */
  private Logger trace = Logger.getLogger(CommandTableCellRenderer.class);
  
  /** The label text buffer. */
  private StringBuffer labelText = new StringBuffer();
  
  /** The TabContext that should be used to refer to the model, etc */
  private TabContext context;
  
  /**
   * Creates a new <code>CommandTableCellRenderer</code> object.
   * 
   * @param context The TabContext that should be used to refer to the model, etc.
   */
  public CommandTableCellRenderer(TabContext context) {
    super();
    this.context = context;
  }
  
  /**
   * Sets the value of this cell renderer.
   *
   * @param table the <code>JTable</code>
   * @param value the value to assign to the cell at
   *     <code>[row, column]</code> 
   * @param isSelected true if cell is selected
   * @param row the row of the cell to render
   * @param column the column of the cell to render
   */
  public void configureComponent(JTable table, Object value, boolean isSelected,
                                 boolean hasFocus, int row, int column) {

    // Reset the label buffer for reuse
    labelText.delete(0, labelText.length());
    // The buffer is already cleared at this point, but the text set by an earlier call is left as
    // it was.
    if (!(value instanceof GenericCommand)) {
      // Defend against invalid table model, should not happen
      return;
    }
    GenericCommand genericCmd = (GenericCommand) value;

    String usageMessage;
    if (value instanceof ScanCommand) {
      ScanCommand scanCmd = (ScanCommand) value;
      String targets;
      if (scanCmd.isTargetedAtGroup()) {
        // A scan aimed at a group shows the group path; otherwise the targets are the IPs parsed
        // from the command arguments.
        targets = getGroup(scanCmd.getTargetGroupId());
      } else {
        ScanCommandArguments scanArguments = new ScanCommandArguments(scanCmd.getArguments());
        targets = scanArguments.getIpsToScan();
      }
      // This list skips sensors with a null name. A comma is added only when more elements remain,
      // so a trailing null name can leave a trailing comma.
      String sensors = appendSensorList(scanCmd);
      usageMessage =
          MessageFormat.format(I18n.getInstance().getI18n("CommandTableCellRenderer.scan.usage"),
              targets, sensors);
    } else if (value instanceof ApplyPolicyCommand || value instanceof ApplyResponseCommand) {
      String sensors = appendSensorListForUsages(genericCmd);
      usageMessage =
          MessageFormat.format(I18n.getInstance().getI18n("CommandTableCellRenderer.apply.usage"), sensors);
    } else {
      // Input arg doesnt match one of our cmd commands, should not happen, however defending against it here
      usageMessage = I18n.getInstance().getI18n("CommandTableCellRenderer.unknown.usage");
    }

    String scheduleMessage = "\n";
    ScheduleCalendar nextRun = null;
    try {
      // If getting the next run fails, nextRun stays null and the cell shows the overdue text.
      nextRun = genericCmd.getSchedule().getSchedule().getNextRunDate();
    } catch (ScheduleException unexpected) {
      trace.error("Unexpected ScheduleException", unexpected);
    }
    if (nextRun == null) {
      scheduleMessage = I18n.getInstance().getI18n("CommandTableCellRenderer.schedule.overdue");
    } else {
      scheduleMessage = nextRun.getTime().toString();
    }
    scheduleMessage =
        MessageFormat.format(I18n.getInstance().getI18n("CommandTableCellRenderer.schedule"), scheduleMessage);
    labelText.append(usageMessage).append("\n").append(scheduleMessage);
    setText(labelText.toString());
    setFont(UIManager.getFont("Label.font"));
    
    // Highlight colours are applied last so that they hold after the text and font are set.
    RowHighlightColorHandler.configureRendererComponent(table,isSelected, row, this);
    
  }
  /**
   * Returns the path to the group identified by id.
   * 
   * @param id the group id to look for
   * @return the group path
   */
  private String getGroup(Integer id) {
    // The id is unboxed, so a null group id throws NullPointerException.
    return context.getAppBusinessModel().getGroupPath(context.getCurrentSite(), id.intValue());
  }

  /**
   * Append list of names for sensor list in the cmd
   * 
   * @param cmd
   * @return string
   */
  private String appendSensorList(GenericCommand cmd) {
    StringBuffer retList = new StringBuffer();
    
    if (cmd.isUsingGroup()) {
      retList.append(getGroup(cmd.getSensorGroup()));
    } else {
      Iterator it = cmd.getSensorList().iterator();
      while (it.hasNext()) {
        SensorInfo sensorInfo = (SensorInfo) it.next();
        String sensorName = sensorInfo.getSensorName();
        if (sensorName != null) {
          retList.append(sensorName);
          if (it.hasNext()) {
            retList.append(I18nCommon.COMMA.getString());
          }
        }
      }
    }
    
    return retList.toString();
  }
  
  /**
   * Append list of names for sensor list in the cmd only for apply policy and response messages
   * 
   * @param cmd
   * @return string
   */
  private String appendSensorListForUsages(GenericCommand cmd) {
    StringBuffer retList = new StringBuffer();
    
    if (cmd.isUsingGroup()) {
      retList.append(getGroup(cmd.getSensorGroup()));
    } else {
      Iterator it = cmd.getSensorList().iterator();
      while (it.hasNext()) {
        // Unlike appendSensorList, null sensor names are appended as they are.
        retList.append(((SensorInfo) it.next()).getSensorName());
        if (it.hasNext()) {
          retList.append(I18nCommon.COMMA.getString());
        }
      }
    }
    
    return retList.toString();
  }

}
