/*
 * Shows a license-agreement viewer over the main window and reports whether it ended in
 * acceptance. It builds the viewer's arguments from the configured console base directory, deletes
 * any earlier status.dat in that directory's license folder, and maps the viewer's integer result
 * to a boolean.
 */
package net.talvomex.rssp.console;

import com.ibm.lex.lapapp.IBM_ISS_JLAP;

import java.io.File;

import javax.swing.JFrame;

public class IBM_EULA_Dialog {
	protected TabContext context;
	
	public IBM_EULA_Dialog(TabContext context) {
		this.context = context;
	}
	
	public boolean displayEulaDialog() {

		JFrame appMainWindow = (JFrame) context.getMainWindow();

		String BaseDir = context.getConfig("/iss/console/base/location/@value");
    	String eulaDir = BaseDir + "\\EULA";
    	String statusParentDir = BaseDir;
    	//create the args to the view dialog
    	String arr[] = { "-l", eulaDir, "-s", statusParentDir,"-win_style", "0" };
    	int returnCode = -1;
    	try
    	{
    		File status_dot_dat = new File(statusParentDir + "\\license\\status.dat");
    		if (status_dot_dat.exists())
    			status_dot_dat.delete();
    		
    		IBM_ISS_JLAP jLap = new IBM_ISS_JLAP(arr,appMainWindow,false);
    		returnCode = jLap.setVisible();
    	}
    	catch (Exception e)
    	{
    		context.showError(e);
    		//indicate cancel
    		returnCode = 3;
    	}
    	//all conditions indicating cancel
    	if ((returnCode == 3) || (returnCode == 7) || (returnCode == 10) || (returnCode == 12))
    	{
    		return false;
    	}
    	else if (returnCode == 9) {
    		return true;
    	}
    	else {
    		return false;
    	}
		
	}
}
