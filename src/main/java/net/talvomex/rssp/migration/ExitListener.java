/*
 * Ends the whole program with status 0 as soon as the watched window starts closing.
 */
package net.talvomex.rssp.migration;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitListener extends WindowAdapter
{
	public void windowClosing(WindowEvent e) 
    {
			System.exit(0);
		
    }
	
	
}
