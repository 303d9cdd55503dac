package net.talvomex.util;

import java.awt.Font;

/**
  * <b>Description</b><br>
  * This purpose of this class is to to ensure our components 
  * work cross platform with regards to getting font name and
  * style information to the end user (perhaps they have Arial 
  * in Windows and another mono-spaced or other font in *nix.
  * <br><br>
  * We do this by taking the default font, reading its size and style
  * and then saying, use Sans-Serif of that size/style.
  * if any font is used directly, all bets are off that the 
  * result will render correctly across platforms.
  *
  */
public class PortableFont
{
	/**
	 * Specifiable font name, in case you don't want "SanSerif" or some other default.
	 */
	protected static String portableFontName = "SansSerif";
	
	/**
	 * Sets the size of the font.
	 * @param pointSize New point size. - @TODO May instead be applied as % change from existing size
	 * @return Changed font.
	 */
	public static Font resetSize(int pointSize)
	{
		// Style is forced to PLAIN; use the two-argument form to keep another style.
		return resetSize(pointSize, Font.PLAIN);
	}

	/**
	 * Sets the style and size of the font.
	 * @param pointSize New point size. - @TODO May instead be applied as % change from existing size
	 * @param style New Portable Style (Font:      Font.PLAIN, Font.BOLD, or Font.ITALIC).
	 * @return Changed font.
	 */
	public static Font resetSize(int pointSize, int style)
	{
		Font fon;
		fon = getFont();
		
	  return fon.deriveFont(style, pointSize);
	}

	/**
	 * Sets the size of the font.
	 * @param pointSize New point size. - @TODO May instead be applied as % change from existing size
	 * @return Changed font.
	 */
	public static Font incrementSizeBy(int pointSize)
	{
		return incrementSizeBy(pointSize, Font.PLAIN);	
	}

	/**
	 * Sets the size - increase by parameter - of the font.
	 * @param pointSize New point size. - @TODO May instead be applied as % change from existing size
	 * @param style One of java.awt.Font's style constants.
	 * @return Changed font.
	 */
	public static Font incrementSizeBy(int pointSize, int style)
	{
	  Font fon = getFont();
		
	  // The integer size is used, so a default of 12 with 2 gives 14; a negative argument shrinks
	  // the font.
	  return fon.deriveFont(style, fon.getSize() + pointSize);
	}

	/**
	 * Sets the size of (the existing font size minus the parameter) the font.
	 * @param pointSize New point size. - @TODO May instead be applied as % change from existing size
	 * @return Changed font.
	 */
	public static Font decrementSizeBy(int pointSize)
	{
		return decrementSizeBy(pointSize, Font.PLAIN);
	}

	/**
	 * Sets the size of (the existing font size minus the parameter) the font.
	 * @param pointSize New point size. - @TODO May instead be applied as % change from existing size
	 * @param style One of java.awt.Font's style constants.
	 * @return Changed font.
	 */
	public static Font decrementSizeBy(int pointSize, int style)
	{
	  Font fon = getFont();
		
	  // With a default of 12, 4 gives 8; a result of zero or below is not checked here.
	  return fon.deriveFont(style, fon.getSize() - pointSize);
	}

	/**
	 * Sets the size (using the float value) of the font.
	 * @param multiplyBy
	 * @return Changed font.
	 */
	public static Font multiplySizeBy(float multiplyBy)
	{
		return multiplySizeBy(multiplyBy, Font.PLAIN);
	}

	/**
	 * Sets the size (using the float value) of the font.
	 * @param multiplyBy
	 * @param style One of java.awt.Font's style constants.
	 * @return Changed font.
	 */
	public static Font multiplySizeBy(float multiplyBy, int style)
	{
	  Font fon = getFont();
		
	  // Uses the float size so fractions stay: 12 times 1.5 gives 18.0.
	  return fon.deriveFont(style, fon.getSize2D() * multiplyBy);
	}
	
	/**
	 * Sets the size (using the float value) of the font.
	 * @param divideBy
	 * @return Changed font.
	 */
	public static Font divideSizeBy(float divideBy)
	{
		return divideSizeBy(divideBy, Font.PLAIN);
	}

	/**
	 * Sets the size (using the float value) of the font.
	 * @param divideBy
	 * @param style One of java.awt.Font's style constants.
	 * @return Changed font.
	 */
	public static Font divideSizeBy(float divideBy, int style)
	{
	  Font fon = getFont();
		
	  // 12 divided by 0.5 gives 24.0; a divisor of 0 is not checked here.
	  return fon.deriveFont(style, fon.getSize2D() / divideBy);
	}
	
	/**
	 * Gets the safe, portable, sans-serif font, of the default 
	 * size and style.
	 * @return Constructed font, of default size and style.
	 */
	public static Font getFont()
	{
		Font fon;
		// A null name gives the platform default font, whose style and size are then used with
		// portableFontName.
		fon = new Font(null); // to get only style and size
		
		int portableStyle = fon.getStyle();
		int portableSize = fon.getSize();
		
		fon = new Font(portableFontName, portableStyle, portableSize);
	  return fon;
	} 	

	
	/**
	 * Gets the name of the safe, portable font.
	 * @return Name of font it thinks is portable.
	 */
	public static String getName()
	{
		return getFont().getName();
	}

	/**
	 * Gets the style of the font.
	 * @return The safe style.
	 */
	public static int getStyle()
	{
		return getFont().getStyle();
	}

	/**
	 * Gets the size of the font.
	 * @return The size.
	 */
	public static int getSize()
	{
		return getFont().getSize();
	}

	/**
	 * Returns true if we consider it plain, else returns false.
	 * @return true if we consider it plain, else returns false.
	 */
	public static boolean isPlain()
	{
		return getFont().isPlain();
	}
	
	/**
	 * Returns true if we consider it bold, else returns false.
	 * @return true if we consider it bold, else returns false.
	 */
	public static boolean isBold()
	{
		return getFont().isBold();
	}
	
	/**
	 * Returns true if we consider it italic, else returns false.
	 * @return true if we consider it italic, else returns false.
	 */
	public static boolean isItalic()
	{
		return getFont().isItalic();
	}

	/**
	 * Returns true if we consider it both bold and italic, else returns false.
	 * @return true if we consider it both bold and italic, else returns false.
	 */
	public static boolean isBoldAndItalic()
	{
		Font fon = getFont();
		
		return (fon.isBold() && fon.isItalic());
	}
}
