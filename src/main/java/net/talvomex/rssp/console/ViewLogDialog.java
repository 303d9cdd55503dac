package net.talvomex.rssp.console;

import java.awt.Frame;

public class ViewLogDialog extends SearchableTextViewDialog 
{
  /**
   * Create a searchable dialog to display log file contents.
   *
   * @param fileContents-Text to display.
   * @param owner-Owner of the dialog.
   */
  public ViewLogDialog(String fileContents, Frame owner)
  {
	  // The same text serves as the search button label and, with ": " appended, as its field
	  // label.
	  super(fileContents, 
			  I18n.getInstance().getI18n("iss.properties.agentDetails.logs"),
			  I18n.getInstance().getI18n("OK"),
			  I18n.getInstance().getI18n("iss.properties.agentDetails.logs.search"),
			  I18n.getInstance().getI18n("iss.properties.agentDetails.logs.search")+": ",
			  owner
			  );
	 
  }
}
