/*
 * Shows a browser panel that switches to a fallback URL when a navigation fails, and only tears
 * down its native side after an explicit dispose call. The constructor passes the target URL to
 * HeavyBrowserPanel through a translator that returns URLs unchanged. addListener registers an OLE
 * listener for event 271 on controlSite; its handler reads the status argument and calls
 * openAbsoluteUrl with the backup URL. The superclass addNotify runs only once, and removeNotify
 * acts only after dispose(), so callers must call dispose() before detaching the panel to release
 * it. A main method opens a test frame.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.view.BrowserUtils;
import net.talvomex.cpe.view.HeavyBrowserPanel;

import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;

public class SPHeavyBrowserPanel extends HeavyBrowserPanel {
	
	public static final String ABOUT_BLANK = "about:blank";
	
	private String backupURL = null;
	
	public String getBackupURL() {
		return backupURL;
	}

	public void setBackupURL(String backupURL) {
		this.backupURL = backupURL;
	}

	/**
	 * backupURL may be null, in which case a navigation error opens nothing.
	 */
	public SPHeavyBrowserPanel(String targetURL, String backupURL)
	{
		super(new RelativeUrlTranslator()
		{
			public String convertRelativeToUrl(String absoluteUrl)
			{
				return absoluteUrl;
			}
		}, targetURL);
		
		this.backupURL = backupURL;
		
	}


	  public static final int NavigateError = 271;
	  private boolean created = false;
	

	  /**
	   * Later calls skip the superclass, so re-adding the panel to a container does not repeat its
	   * setup.
	   */
	  public void addNotify() {
	    if (!created) {
	      super.addNotify();
	      created = true;
	    }
	  }
	  
	  private boolean isDisposed = false;
	  
	  /**
	   * Does nothing until dispose() has set isDisposed, so the panel can be detached and
	   * reattached without teardown. After dispose(), detaching removes the navigate-error
	   * listener inside the Runnable handed to runOnSwtThread, skipped if controlSite is already
	   * disposed, and then runs the superclass removeNotify.
	   */
	  public void removeNotify() {
		  if (isDisposed) {
			  runOnSwtThread(new Runnable(){
			
				  public void run() {
					  if (!controlSite.isDisposed())
						  controlSite.removeEventListener(NavigateError, eventListener);
				  }});
			  super.removeNotify();
		  }
	  }	
	  
	  public void dispose() {
		  isDisposed = true;
	  }
	
	private OleListener eventListener;
	
	protected void addListener() {
		
		eventListener = new OleListener() {

			// Argument 3 of the navigate-error event is the status code; only a negative status
			// with a backup URL set, while the backup page is not the one opened, leads to the
			// backup page. Any failure here is shown to the user and not rethrown.
			public void handleEvent(OleEvent event) {
				try {
					int i = event.arguments[3].getInt();
					
					// The getUrl() comparison keeps a failing backup page from reopening itself:
					// status -1 on the target page opens backupURL, but a later -1 while backupURL
					// is shown does nothing.
					if (backupURL != null && i < 0 && !backupURL.equals(getUrl())) {
						
						openAbsoluteUrl(backupURL);
					}					
					
				}
				catch (Exception e) {
					BrowserUtils.showBrowserLaunchException(SPHeavyBrowserPanel.this, e);			
				}
			}
		
			private void setCancelToTrue(OleEvent event) {
				Variant cancel = event.arguments[4];
				long cancelPtr = cancel.getByRef();
				short[] dataType = new short[1];
				short[] boolData = new short[1];
				dataType[0] = (short) (OLE.VT_BOOL | OLE.VT_BYREF);
				boolData[0] = -1;
				COM.MoveMemory(cancelPtr, dataType, 2);
				COM.MoveMemory(cancelPtr + 8, boolData, 2);						
			}		};

		// this is the long int num for the navigate error event
		 
		
		controlSite.addEventListener(NavigateError, eventListener);
	}	

	
		/**
		 * Test harness: args[0] and args[1] are URL-encoded with the default writer encoding, so
		 * "a b@c" becomes "a+b%40c", and joined with a colon as user-info before the host. The
		 * panel gets no backup URL and sits in a 600x400 frame.
		 */
		public static void main(String[] args) {
			
			String uname = new String(args[0]);
			String pwd = new String(args[1]);
			
			try {
				OutputStreamWriter w = new OutputStreamWriter(System.out);
				
				uname = URLEncoder.encode(uname, w.getEncoding());
				pwd = URLEncoder.encode(pwd, w.getEncoding());
				
			} catch (UnsupportedEncodingException ex) {
				System.out.println("unsupported encoding exception!!");
				System.exit(1);
			}
			
			String url = new String("https://");
			url += uname + ":" + pwd;
			url += "@appliance.example:8098";
			
			
			final SPHeavyBrowserPanel panel = 
				new SPHeavyBrowserPanel(url, null); 


			final JFrame frame = new JFrame("Test");
			
			frame.addWindowListener( new WindowAdapter() { 
				public void windowClosing( WindowEvent e) 
				{ 
					panel.disconnectParent();
					panel.disconnectParent();
					panel.dispose();
					panel.dispose();
					panel.dispose();
					panel.disconnectParent();
					
					frame.setVisible(false);
				
					System.exit(0);
				} 
			} );
	        
	        frame.setSize(600, 400);
	      
	        JPanel jpanel = new JPanel(new BorderLayout());
	        
	        jpanel.add(panel, BorderLayout.CENTER);
	        frame.getContentPane().add(jpanel);
	        
	        
	        frame.setVisible(true);
			
		}
		

		/**
		 * Removing the panel from a displayed container calls removeNotify on it; with no parent
		 * this does nothing.
		 */
		public void disconnectParent() {
			
			Container c = getParent();
			if (c != null) {
				c.remove(this);
			}
		}

}
