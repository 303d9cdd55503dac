/*
 * A command operator that only passes its help topic and action name to
 * ReadOnlyGenericCommandOperator.
 */
package net.talvomex.rssp.console.commandjob;

public class DCAMetadataUpdateCommandOperator extends ReadOnlyGenericCommandOperator {

	public DCAMetadataUpdateCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}
}
