package net.talvomex.rssp.console.license;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.export.BasicFileFilter;

/**
 * This class is used only to filter out files with certain extensions. 
 * Not all files with the appropriate extension are really
 * in the expected format
 */
public class EntitlementsFileFilter extends BasicFileFilter
{
	/**
	 * This value is what a caller passes as fileType to get the XML entitlements extension.
	 */
	static public final int FILE_ENTITLEMENTS = 5;
	
	/**
	 * Constructor
	 */	
	public EntitlementsFileFilter(int fileType)
	{
		super(fileType);
		
		// Runs after super(fileType) so that getFileType() already returns the type passed in.
		setExtension();
	}

	/**
	 * Description of the files accepted by this filter
	 */	
    public String getDescription() 
    {
    	// The description is the same localized text regardless of file type.
    	return I18n.getInstance().getI18n("OneTrustEntitlementsPanel.FileExtension");
    }
    

	private void setExtension()
	{
		// Only FILE_ENTITLEMENTS gets the XML extension. Any other type gets the localized
		// "unsupported" extension string, so no file type is left without an extension.
		switch(getFileType())
		{
			case FILE_ENTITLEMENTS:
				fileExtension = I18n.getInstance().getI18n("OneTrustEntitlementsPanel.XMLExtension");
				break;

			default:
				fileExtension = I18n.getInstance().getI18n("OneTrustEntitlementsPanel.UnsupportedExtension");
				break;
		}
	}
}
