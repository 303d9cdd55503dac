/*
 * Holds the settings of one navigation entry: question texts, a target view, several lists,
 * selection modes, data-kind restriction flags and a version. The default constructor gives empty
 * strings, null lists, both selection modes on and the restriction flags off. The full constructor
 * takes every value at once, and the accessors read or replace single fields. Nothing here checks
 * or copies what it is given.
 */
package net.talvomex.rssp.console.analysis.io;

import java.util.List;

public class XMLNavigationObject {
	public final static String EXTENSION = ".navigation";

	String questionSingular;
	String questionPlural;
	String questionShortDescription;
	/**
	 * Raw List types: element types are unchecked, and lists are kept by reference, so a caller
	 * who keeps a list and changes it also changes this object.
	 */
	List   inclusionList;
	List   exclusionList;
	List   filterBlock;
	List   filterTrigger;
	List   flagTrigger;
	List   flagBlock;
	List   copyList;
	List   taskList;
	String targetView;
	boolean multiselect;
	boolean singleselect;
	boolean eventOnly;
	boolean vulnOnly;
	boolean appMonOnly;
	boolean appScanOnly;
	boolean fileIntegrityOnly;
	boolean virtualOnly;
	/**
	 * Starts at 1.0 in both constructors; the full constructor then replaces it.
	 */
	float   version = 1.0f;
	
	
	public XMLNavigationObject() {
		questionSingular = "";
		questionPlural = "";
		questionShortDescription = "";
		inclusionList = null;
		exclusionList  = null;
		copyList = null;
		filterBlock = null;
		filterTrigger = null;
		flagBlock = null;
		flagTrigger = null;
		targetView = "";
		// Both selection modes start enabled and are independent of each other.
		multiselect = true;
		singleselect = true;
		taskList = null;
		eventOnly = false;
		vulnOnly = false;
		appMonOnly = false;
		// virtualOnly is not assigned here and keeps Java's default of false, like the other
		// restriction flags.
		fileIntegrityOnly = false;
		appScanOnly = false;
	}
	
	
	/**
	 * The parameter order differs from the field order: copylist and taskList follow
	 * exclusionlist, then come filter block, filter trigger, flag block and flag trigger. Every
	 * value, including null, is stored as given.
	 */
	public XMLNavigationObject(float version, 
							   String question, 
							   String qplural, 
							   String description, 
							   List inclusionlist,
							   List exclusionlist,
							   List copylist,
							   List taskList,
							   List filterblock,
							   List filtertrigger,
							   List flagblock,
							   List flagtrigger,
							   String target,
							   boolean multi,
							   boolean single,
							   boolean eventonly,
							   boolean vulnOnly,
							   boolean appMonOnly,
							   boolean appScanOnly,
							   boolean fileIntegrityOnly,
							   boolean virtualOnly) {

		this.version = version;
		questionSingular = question;  
		questionPlural   = qplural;  
		questionShortDescription = description;
		inclusionList = inclusionlist;
		exclusionList  = exclusionlist;
		copyList = copylist;
		filterBlock = filterblock;
		filterTrigger = filtertrigger;
		flagBlock = flagblock;
		flagTrigger = flagtrigger;
		targetView = target;
		multiselect = multi;
		singleselect = single;
		this.taskList = taskList;
		this.vulnOnly = vulnOnly;
		this.eventOnly = eventonly;
		this.appMonOnly = appMonOnly;
		this.fileIntegrityOnly = fileIntegrityOnly;
		this.appScanOnly = appScanOnly;
		this.virtualOnly = virtualOnly;

	}

	public String getQuestionSingular(){
		return questionSingular;
	}
	
	public void setQuestionSingular(String newQuestion){
		questionSingular = newQuestion;
	}

	public String getQuestionPlural(){
		return questionPlural;
	}
	
	/**
	 * Sets the plural question text that getQuestionPlural returns.
	 */
	public void setQuestionPluaral(String newQuestion){
		questionPlural = newQuestion;
	}

	public String getQuestionShortDescription(){
		return questionShortDescription;
	}
	
	public void setQuestionShortDescription(String newDescription){
		questionShortDescription = newDescription;
	}
	
	public String getTargetView(){
		return targetView;
	}
	
	public void setTargetView(String newTargetView){
		targetView = newTargetView;
	}

	public List getInclusionList(){
		return inclusionList;
	}

	public void setInclusionList(List newInclusionList){
		inclusionList = newInclusionList;
	}

	public List getExclusionList(){
		return exclusionList;
	}

	public void setExclusionList(List newExclusionList){
		exclusionList = newExclusionList;
	}

	public void setFlagBlock(List newFlagBlock){
		flagBlock = newFlagBlock;
	}

	public List getFlagBlock(){
		return flagBlock;
	}

	/**
	 * The restriction flags have getters but no setters, so code outside this package can set them
	 * only through the full constructor.
	 */
	public boolean isEventOnly(){
		return eventOnly;
	}

	public boolean isVulnOnly(){
		return vulnOnly;
	}

	public boolean isAppScanOnly(){
		return appScanOnly;
	}

	/**
	 * Returns the appMonOnly flag.
	 */
	public boolean isApplicationOnly(){
		return appMonOnly;
	}

	public boolean isFileIntegrityOnly(){
		return fileIntegrityOnly;
	}


	public boolean isVirtualOnly(){
		return virtualOnly;
	}


	public void setFlagTrigger(List newFlagTrigger){
		flagTrigger = newFlagTrigger;
	}

	public List getFlagTrigger(){
		return flagTrigger;
	}

	/**
	 * Sets the flag that getMuliselect returns; it does not change singleselect.
	 */
	public void setMuliselect(boolean newMultiselect){
		multiselect = newMultiselect;
	}

	public boolean getMuliselect(){
		return multiselect;
	}

	public void setSingleselect(boolean newSingleselect){
		singleselect = newSingleselect;
	}

	public boolean getSingleselect(){
		return singleselect;
	}

	public float getVersion() {
		return version;
	}

	public void setVersion(float newVersion) {
		version = newVersion;
	}

	public List getFilterTrigger() {
		return filterTrigger;
	}

	public void setFilterTrigger(List newFilterTrigger) {
		filterTrigger = newFilterTrigger;
	}

	public void setFilterBlock(List newFilterBlock){
		filterBlock = newFilterBlock;
	}

	public List getFilterBlock(){
		return filterBlock;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this object.
	 */
	public List getTaskList(){
		return taskList;
	}

	public void setTaskList(List newTaskList){
		taskList = newTaskList;
	}

	public List getCopyList(){
		return copyList;
	}

	public void setCopyList(List newCopyList){
		copyList = newCopyList;
	}
}
