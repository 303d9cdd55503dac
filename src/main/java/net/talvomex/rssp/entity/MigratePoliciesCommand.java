/*
 * Carries the parameters of a policy migration for one group and sensor type, from fromVersion to
 * toVersion, together with progress and option flags. It is built either directly from the two
 * versions or from stored ActionDetails, whose "from,to" argument string and progress text are
 * parsed in the constructor. getExecution wraps the command in a single MigratePoliciesTask, and
 * getCommandProcessor pairs it with the facade's job broker. Transformations, XML action and
 * device elements and date and time formats are all read through the sensor type. Progress is
 * shared mutable state that setProgress only ever raises.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.commandjob.ProgressableCommand;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.MigratePoliciesCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.document.transform.Transformation;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.MigratePoliciesTask;
import net.talvomex.rssp.server.commands.RunImmediatelyCommandProcessor;

import org.jdom.Element;

public class MigratePoliciesCommand extends AbstractCommand implements Serializable, ProgressableCommand{
    private Group migrateGroup;
    private Sensor sensorType;
    private String fromVersion;
    private String toVersion;
    private Date updateDate = null;
    private int progress; 
    /**
     * Both option flags start as Boolean.FALSE, so isTransformAgents and isForceRefresh return
     * FALSE until a setter changes them.
     */
    private Boolean transformAgents = Boolean.FALSE;
    private Boolean forceRefresh = Boolean.FALSE;
    /**
     * Resolved from I18n once per instance when the command is constructed; no setter exists, so
     * it stays fixed afterwards.
     */
    private String newVersionComment = I18n.getInstance().getI18n("iss.document.migratePolicies.createNew.comment");
    
    /**
     * Creates a new MigratePoliciesCommand.
    * @param group the indicated group
     */
   public MigratePoliciesCommand(Group group, Sensor sensorType, String fromVersion, String toVersion) {
        // Direct construction uses the policyResponse renderer key and leaves progress at 0 and
        // updateDate null.
        super(CommandConstants.MIGRATE_POLICIES, "CommandJobObjectRenderer.policyResponse");
        this.migrateGroup = group;
        this.sensorType = sensorType;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }
    
     public MigratePoliciesCommand(Group group, Sensor sensorType, ActionDetails actionDetails) {
        // Restoring from ActionDetails uses the maintenance renderer key; the versions come from
        // the argument string and progress from the job info text, so both parsers run here before
        // the command is used.
        super(CommandConstants.MIGRATE_POLICIES, "CommandJobObjectRenderer.maintenance");
        this.migrateGroup = group;
        this.sensorType = sensorType;
        parseArguments(actionDetails.getArguments());
        parseActionJobInfoText(actionDetails);
    }
    

     public String getActionName() {
         return "iss.menu.action.group.migratePolicies";
     }
     
     private void parseArguments(String arguments){
         // Null or empty arguments set both versions to "" rather than leaving them null, so
         // equals and getTransformations see empty strings.
         if(arguments == null || arguments.equals("")){
             setFromVersion("");
             setToVersion("");
             return;
         }
             
         // Tokens are read in from,to pairs: "4.1,4.2" gives fromVersion "4.1" and toVersion
         // "4.2", while a lone "4.1" gives toVersion "". A later pair overwrites an earlier one.
         StringTokenizer st = new StringTokenizer(arguments, ",");
         while(st.hasMoreTokens()){
            String token = st.nextToken();
            setFromVersion(token);
            if(st.hasMoreTokens()){
                token = st.nextToken();
                setToVersion(token);
            }else{
                setToVersion("");
            }
         }
     }


     private void parseActionJobInfoText(ActionDetails actionDetails){
         String actionJobInfo = actionDetails.getActionJobInfoText();
         if(actionJobInfo != null){
             StringTokenizer st = new StringTokenizer(actionJobInfo, " ");
             String start = null;
             String end = null;
             String ignore = null;
             // With fewer than three space-separated tokens, start and end stay null and
             // buildPercentageValue yields 0. For a text such as "3 of 10", start is "3", end is
             // "10", and the middle token is read only to skip it.
             if(st.countTokens() > 2){
                // the 1st and 3rd tokens hold the numbers we want
                start = st.nextToken();
                ignore = st.nextToken();
                end = st.nextToken(); 
             }
             progress = buildPercentageValue(start, end).intValue();
         }else{
             progress = 0;
         }
     }
         
     private Integer buildPercentageValue(String start, String end){
         // Any parse failure, including a null or non-numeric token, is caught and mapped to 0, so
         // a malformed progress text never stops construction.
         try{
            float startFloat = Float.parseFloat(start);
            float endFloat = Float.parseFloat(end);
            return CommandProgressUpdate.calculateProgress(startFloat, endFloat);	
         }catch(Exception ignored){
             return 0;
         }
     }

    /**
     * Returns the appropriate command operator
     * for this command.
     * @return the command operator for this command
     */
    public BaseCommandOperator getCommandOperator() {
        // A fresh operator is built on each call, keyed by the same action name used for the
        // action element and permission lookups.
        return new MigratePoliciesCommandOperator(this.getActionName());
    }

    /**
     * Returns the original policy version number.
     * @return the original policy version number
     */
    public String getFromVersion() {
        return this.fromVersion;
    }

    /**
     * Returns the new policy version number.
     * @return the new policy version number.
     */
    public String getToVersion() {
        return this.toVersion;
    }

    /**
     * Sets the original policy version number.
     * @param fromVersion string of the original policy version number
     */
    public void setFromVersion(String fromVersion) {
        this.fromVersion = fromVersion;
    }

    /**
     * Sets the new policy version number.
     * @param toVersion string of the new policy version number
     */
    public void setToVersion(String toVersion) {
        this.toVersion = toVersion;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
    
    /**
     * Returns true if this command should update 
     * all sensor versions, false otherwise
     * @return true if this command should update all sensor versions,
     * false otherwise
     */
    public boolean shouldUpdateSensors(){
        // updateDate acts as the switch: setting any date turns sensor updating on, and setting it
        // back to null turns it off.
        if(updateDate == null)
            return false;
        return true;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MigratePoliciesCommand)) return false;

        final MigratePoliciesCommand migratePoliciesCommand = (MigratePoliciesCommand) o;

        // Equality covers the group, sensor type, both versions and updateDate only. Progress, the
        // option flags and the comment are ignored, so two commands at different progress still
        // compare equal.
        if (fromVersion != null ? !fromVersion.equals(migratePoliciesCommand.fromVersion) : migratePoliciesCommand.fromVersion != null) return false;
        if (migrateGroup != null ? !migrateGroup.equals(migratePoliciesCommand.migrateGroup) : migratePoliciesCommand.migrateGroup != null) return false;
        if (sensorType != null ? !sensorType.equals(migratePoliciesCommand.sensorType) : migratePoliciesCommand.sensorType != null) return false;
        if (toVersion != null ? !toVersion.equals(migratePoliciesCommand.toVersion) : migratePoliciesCommand.toVersion != null) return false;
        if (updateDate != null ? !updateDate.equals(migratePoliciesCommand.updateDate) : migratePoliciesCommand.updateDate != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Uses exactly the fields that equals compares, combined with a multiplier of 29, so equal
        // commands hash equally; a null field contributes 0.
        result = (migrateGroup != null ? migrateGroup.hashCode() : 0);
        result = 29 * result + (sensorType != null ? sensorType.hashCode() : 0);
        result = 29 * result + (fromVersion != null ? fromVersion.hashCode() : 0);
        result = 29 * result + (toVersion != null ? toVersion.hashCode() : 0);
        result = 29 * result + (updateDate != null ? updateDate.hashCode() : 0);
        return result;
    }
    
    public String getArgs(){
        // Always yields an empty string.
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        return buffer.toString();
    }
    
    public List<? extends CommandExecution> getExecution() {
        // The execution plan is one task that receives this command object itself rather than
        // copies of its fields.
        return Collections.singletonList(new MigratePoliciesTask(this));
    }

    public Group getMigrationGroup() {
        return migrateGroup;
    }
    
    /*
     * convenience method that retrieves transformations
     * from the sensor type
     */
    public List<Transformation> getTransformations() throws UnsupportedTransformationException {
        // Requires sensorType to be set. The lookup, and any UnsupportedTransformationException,
        // come from the sensor type's document type container for this from/to pair.
        return sensorType.getDocumentTypeContainer().getTransformations(fromVersion, toVersion);
    }
     /**
     * Retrieves an XML element describing this
     * action.
     * @return the action element for this action.
     */
    public Element getActionElement(){
        // The element is looked up again on every call under the Group subject, so getDateFormat
        // and getTimeFormat each repeat this lookup.
        return sensorType.getActionElement(getActionName(), "Group", "Subject");
    }

    /**
     * Retrieves an XML element describing the device
     * version associated with the fromVersion
     * @return the device element associated with the 
     * fromVersion
     */
    public Element getDeviceElementForVersion() {
        Element actionElement = getActionElement();
        // Only Device children in the action element's own namespace are searched. The first whose
        // version attribute equals fromVersion is returned, and null is returned when none
        // matches.
        List deviceList = actionElement.getChildren("Device", actionElement.getNamespace());
        Iterator i = deviceList.iterator();
        while (i.hasNext()){
            Element deviceElement = (Element)i.next();
            if(deviceElement.getAttributeValue("version").equals(fromVersion)){
                return deviceElement;
            }
        }
        return null;
    }
    
    public String getDateFormat(){
        // JDOM returns null when the attribute is absent.
        return getActionElement().getAttributeValue("date-format");
    }
    
    public String getTimeFormat(){
        return getActionElement().getAttributeValue("time-format");
    }

    public Sensor getSensorType() {
        return sensorType;
    }

    public void setSensorType(Sensor sensorType) {
        this.sensorType = sensorType;
    }

    public CommandProcessor getCommandProcessor(ServiceFacade serviceFacade) {
        // A new processor is built on each call from the facade's job broker and this command.
        return new RunImmediatelyCommandProcessor(serviceFacade.getJobBroker(), this);
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isRerunnable() {
        return false;
    }

	public void setProgress(Integer progress) {
		// Lower or equal values are ignored, so progress only rises: after 40, a report of 30
		// leaves it at 40 and a report of 55 moves it to 55. A null argument throws
		// NullPointerException on unboxing.
		if(progress.intValue() > this.progress){ //we want the command to keep going up in progress
			this.progress = progress.intValue();
		}
	}

	public Integer getProgress() {
		return progress;
	}
        
        public AclPermission getPermission(){
            // The pattern's {0} placeholder and the key passed with it identify the same action
            // that getActionName names.
            return getSensorType().getPermission("/st:SensorType/st:Actions/st:Subject/st:Group/st:Action[@Name=''{0}'']", "iss.menu.action.group.migratePolicies");
        }

        public Boolean isTransformAgents() {
            return transformAgents;
        }

        public void setTransformAgents(Boolean shouldTransformAgents) {
            this.transformAgents = shouldTransformAgents;
        }
        
        public boolean shouldMigrate(SensorInfo sensorInfo){
            // A sensor qualifies only when its type equals this command's sensor type and its
            // version string equals fromVersion exactly; toVersion plays no part.
            return (sensorInfo.getSensorType().equals(getSensorType()) &&
                    sensorInfo.getVersion().equals(getFromVersion()));
        }

	public void setForceRefresh(boolean shouldForceRefresh) {
		forceRefresh = shouldForceRefresh;
	}
        
        public Boolean isForceRefresh(){
            return forceRefresh;
        }

    /**
     * @return Returns the newVersionComment.
     */
    public String getNewVersionComment() {
        return newVersionComment;
    }
}
