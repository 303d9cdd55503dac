package net.talvomex.rssp.entity.health.data;

import javax.swing.ImageIcon;

/**
 * Never holds a null image; a null argument gives an empty ImageIcon and stays empty.
 */
public class ImageHealthData extends HealthData
{
	protected ImageIcon image;
	
	public ImageHealthData()
	{
		this(null);
	}
	
	public ImageHealthData(ImageIcon image)
	{
		if (image != null)
		{
			this.image = image;
			isEmpty = false;
		}
		else
			// We might want to change this to something more obvious as an empty
			// ImageIcon is difficult to distinguish.
			this.image = new ImageIcon();
	}
	
	@Override
	public Object getCurrentValue()
	{
		return image;
	}
}
