package net.talvomex.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import net.talvomex.util.ArrayUtil;

/**
 * An icon that's composed of one or more icons, laid out horizontally or
 * vertically. Icons can be of mixed sizes. In that case, icons are vertically
 * centered if the orientation is horizontal and horizontally centered if the
 * orientation is vertical.
 */
public class CompoundIcon implements Icon {
	/** Cache of compound icons, keyed by the hash code of their icon array */
	private static Map iconCache;

	/** Height of compound icon */
	private int iconHeight;

	/** Width of compound icon */
	private int iconWidth;

	/** Constituent icons */
	protected List icons;

	/** Gap in pixels between icons */
	protected int iconGap;

	/**
	 * Describes the direction of the composite. This value is
	 * SwingConstants.HORIZONTAL or SwingConstants.VERTICAL.
	 */
	protected int orientation;

	/* Static initializer */
	static {
		// The cache is static and never evicted, so every distinct icon array requested stays
		// reachable for the life of the class.
		iconCache = new HashMap(100);
	}

	/**
	 * Returns a cached compound icon for the given icons, creating it if
	 * needed.
	 * 
	 * @param icons
	 *            component icons
	 */
	public static CompoundIcon getIcon(Icon[] icons) {
		// Only the array hash is the key, so two different arrays with equal hashes share one
		// entry and the second caller gets the first caller's icon.
		Integer key = new Integer(ArrayUtil.hashCode(icons));

		/*
		 * See if icon is already in the cache
		 */
		CompoundIcon icon = (CompoundIcon) iconCache.get(key);

		// The check and the put are not synchronized; concurrent callers on a cache miss can each
		// build and store an icon, and the last put wins.
		if (icon == null) {
			/*
			 * Create new entry in the cache and save it for future use.
			 */
			icon = new CompoundIcon(icons);
			// A cached instance is shared by every caller, so setIconGap or setOrientation on it
			// changes the icon for all of them.
			iconCache.put(key, icon);
		}

		return icon;
	}

	/**
	 * Constructor.
	 * 
	 * @param icons
	 *            component icons
	 */
	private CompoundIcon(Icon[] icons) {
		/*
		 * Intialize orientation to horizontal. The size of the compound icon is
		 * not known until icons are added. iconHeight and iconWidth are set to
		 * 0 and are not known until they are accessed via {@link
		 * #getIconHeight()} or {@link #getIconWidth()}.
		 */
		orientation = SwingConstants.HORIZONTAL;
		// Zero means "not yet computed"; the getters recompute while the stored size stays 0,
		// including when there are no icons.
		iconHeight = iconWidth = 0;
		/*
		 * Create icon list and set the default gap
		 */
		iconGap = 4;
		// The list is filled before orientation can be changed, so nested compound icons flatten
		// only when they are horizontal.
		this.icons = new ArrayList();

		/*
		 * Add component icons, flattening nested CompoundIcons of the same
		 * orientation
		 */
		for (int i = 0; i < icons.length; i++)
			addIcon(icons[i]);
	}

	/**
	 * Get component icon intersected by the given point.
	 * 
	 * @param p
	 *            X,Y point
	 * @return Icon intersected or null if the point is out of bounds of the
	 *         icons
	 */
	public Icon getIcon(Point p) {
		/*
		 * Negative coordinates are out of bounds.
		 */
		if ((p.getX() < 0) || (p.getY() < 0))
			return null;

		/*
		 * Allow for horizontal/vertical orientation.
		 */
		double xory = (orientation == SwingConstants.HORIZONTAL) ? p.getX() : p.getY();
		// The point is tested against the right edge inclusively, so a point exactly on an icon's
		// last boundary, e.g. x = 16 for a 16-pixel icon, selects that icon.
		double currentDimension = 0;

		/*
		 * The area covered by each icon is of the form -- L = location of last
		 * pixel of previous icon. [L, L + length) where length is iconWidth for
		 * horizontal orientation, or iconHeight for vertical orientation.
		 */
		for (int i = 0; i < icons.size(); ++i) {
			/*
			 * Search for the x,y coordinate containing the icon.
			 */
			Icon icon = (Icon) icons.get(i);
			// Points that fall inside a gap are assigned to the following icon, because the
			// comparison runs only after the next icon's width is added.
			currentDimension += (orientation == SwingConstants.HORIZONTAL) ? icon.getIconWidth()
					: icon.getIconHeight();

			/*
			 * Return icon containing point
			 */
			if (xory <= currentDimension)
				return icon;

			/*
			 * Skip iconGap pixels to next icon
			 */
			currentDimension += iconGap;
		}

		/*
		 * Nothing found.
		 */
		return null;
	} // end getIcon(Point)

	/**
	 * Retrieves the icon stored at the specified index.
	 * 
	 * @param index
	 *            index of icon to fetch
	 * @return icon at given index
	 */
	public Icon getIcon(int index) {
		// Negative indexes are not checked here and reach List.get, which throws.
		if (index >= icons.size())
			return null;

		/*
		 * Return icon at index
		 */
		return (Icon) icons.get(index);
	} // end getIcon(int)

	/**
	 * Adds a icon to the list.
	 * 
	 * @param icon
	 *            to be added
	 */
	protected void addIcon(Icon icon) {
		/*
		 * Simple optimization. Reduces the number of nestings of compound
		 * icons.
		 */
		if (icon != null) {
			// Flattening copies the child's current icons, so icons added to that child later do
			// not appear in this icon.
			if (icon instanceof CompoundIcon
					&& ((CompoundIcon) icon).orientation == orientation) {
				CompoundIcon compoundIcon = (CompoundIcon) icon;
				icons.addAll(compoundIcon.icons);
			} else
				icons.add(icon);
		}

		/*
		 * Reset height and widths to unknown values. This forces the size to be
		 * recalculated when needed.
		 */
		iconHeight = iconWidth = 0;

	} // end addIcon(Icon)

	/**
	 * Sets the gap between icons.
	 * 
	 * @param g
	 *            gap in number of pixels between icons
	 */
	public void setIconGap(int g) {
		// The cached width and height are not reset here, so a size already computed keeps the old
		// gap.
		iconGap = g;
	}

	/**
	 * Sets the orientation of the icons. By default, the orientation is
	 * horixontal.
	 */
	public void setOrientation(int o) {
		// Any value other than VERTICAL falls back to HORIZONTAL. The cached size is reset so it
		// is recomputed for the new layout.
		if (o == SwingConstants.VERTICAL)
			orientation = o;
		else
			orientation = SwingConstants.HORIZONTAL;
		iconHeight = iconWidth = 0;
	}

	/**
	 * Paints the individual icons of the compound icon.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		/*
		 * Current x,y position for rendering is (x,y).
		 */
		int currentX = x;
		int currentY = y;
		/*
		 * Iterate over icons
		 */
		for (Iterator it = icons.iterator(); it.hasNext();) {
			Icon icon = (Icon) it.next();

			/*
			 * Calculate current X, Y for rendering. This is complicate by
			 * rendering icons with differets sizes. Their Y coordinate is based
			 * on their height and the maximum height of any icon in the list. X
			 * coords differs in that they are based on width.
			 */
			int paintX = adjustHorizontal(currentX, icon);
			// Centering offsets are applied only to this icon's paint position, so they do not
			// carry into the next icon.
			int paintY = adjustVertical(currentY, icon);

			/*
			 * Render icon at current x,y position
			 */
			icon.paintIcon(c, g, paintX, paintY);

			/*
			 * Infer x,y coordinates for next draw operation. This demarcates
			 * the rectangular region bounding the current icon.
			 */
			currentX += getDelta(SwingConstants.HORIZONTAL, icon);
			// Only the axis matching the orientation advances, by the icon size plus the gap.
			currentY += getDelta(SwingConstants.VERTICAL, icon);

		} // end for

	} // end paintIcon(Component, Graphics, int, int)

	/**
	 * Calculates horizontal offset based on the maximum width of the icon
	 * constituents.
	 * 
	 * @param currentX
	 *            current x position
	 * @param icon
	 *            current icon
	 * @return new x position for rendering
	 */
	private int adjustHorizontal(int currentX, Icon icon) {
		if (orientation == SwingConstants.VERTICAL) {
			/*
			 * Calculate maximum width of icon set.
			 */
			Iterator dimIter = new IconWidthIterator(icons.iterator());
			int maxIconWidth = getMaxOfIconDimension(dimIter);
			/*
			 * Calculate offset for this icon so it's aligned horizontally
			 * center with the other icons.
			 */
			int delta = maxIconWidth - icon.getIconWidth();

			// Odd leftovers round toward the far side: a delta of 5 gives an offset of 3.
			if (delta > 0)
				currentX += delta / 2 + delta % 2;
		}
		return currentX;
	}

	/**
	 * Calculates vertical offset based on the maximum height of the icon
	 * constituents.
	 * 
	 * @param currentY
	 *            current y position
	 * @param icon
	 *            current icon
	 * @return new y position for rendering
	 */
	private int adjustVertical(int currentY, Icon icon) {
		/*
		 * Icons are only centered vertically in a horizontal layout.
		 */
		if (orientation == SwingConstants.HORIZONTAL) {
			/*
			 * Calculate maximum height of icon set.
			 */
			Iterator dimIter = new IconHeightIterator(icons.iterator());
			int maxIconHeight = getMaxOfIconDimension(dimIter);
			/*
			 * Calculate offset for this icon so it's aligned vertically center
			 * with the other icons.
			 */
			int delta = maxIconHeight - icon.getIconHeight();

			// Same rounding as horizontal: a 16-pixel-tall maximum and a 11-pixel icon give an
			// offset of 3.
			if (delta > 0)
				currentY += delta / 2 + delta % 2;
		}
		return currentY;
	}

	/**
	 * Gets distance along the specified axis to next icon given the current
	 * position delimited by the size of the current icon.
	 * 
	 * @param axisRequested
	 *            the axis amount requested, e.g. SwingConstants.HORIZONTAL (0)
	 *            or SwingConstants.VERTICAL (1)
	 * @param icon
	 *            icon whose size is used to calculate position of next element
	 */
	private int getDelta(int axisRequested, Icon icon) {
		// The cross axis never advances, so all icons share that start position.
		if (axisRequested != orientation)
			return 0;

		if (orientation == SwingConstants.HORIZONTAL)
			return icon.getIconWidth() + iconGap;
		else
			return icon.getIconHeight() + iconGap;
	}

	/**
	 * Gets width of this compound icon. If the orientation is horizontal, the
	 * width is the sum of the individual widths of the constituents plus the
	 * gaps. If the orientation is vertical, then it's the maximum width of all
	 * icons.
	 * 
	 * @return icon width in pixels
	 */
	public int getIconWidth() {
		// The cache is used only when it is positive, so an empty or zero-sized icon is recomputed
		// on every call.
		if (iconWidth > 0)
			return iconWidth;

		/*
		 * Initialize iterator over icons
		 */
		Iterator dimIter = new IconWidthIterator(icons.iterator());

		if (orientation == SwingConstants.HORIZONTAL)
			iconWidth = getSumOfIconDimension(dimIter);
		else
			iconWidth = getMaxOfIconDimension(dimIter);

		return iconWidth;
	}

	/**
	 * Gets height of this compound icon. If the orientation is horizontal, the
	 * height is the maximum height of all icons. If the orientation is
	 * vertical, then it's the sum of the individual heights of the
	 * constituents plus the gaps.
	 * 
	 * @return icon height in pixels.
	 */
	public int getIconHeight() {
		if (iconHeight > 0)
			return iconHeight;

		/*
		 * Initialize iterator over icons
		 */
		Iterator dimIter = new IconHeightIterator(icons.iterator());

		if (orientation == SwingConstants.HORIZONTAL)
			iconHeight = getMaxOfIconDimension(dimIter);
		else
			iconHeight = getSumOfIconDimension(dimIter);

		return iconHeight;
	}

	/**
	 * Iterates over icon collection and returns the max value of the specific
	 * icon dimension. IconWidthIterator and IconHeightIterator are the iterator
	 * types possible here.
	 * 
	 * @return maximum value of dimension in pixels
	 */
	private int getMaxOfIconDimension(Iterator dimIter) {
		int max = 0;

		/*
		 * Enumerate icon set returning the maximum of the possible dimensions
		 */
		while (dimIter.hasNext())
			max = Math.max(max, ((Integer) dimIter.next()).intValue());

		return max;
	}

	/**
	 * Iterates over icon collection and returns the sum of the specific icon
	 * dimension. IconWidthIterator and IconHeightIterator are the iterator
	 * types possible here.
	 * 
	 * @return sum of pixels for given dimension
	 */
	private int getSumOfIconDimension(Iterator dimIter) {
		int sum = 0;

		/*
		 * Enumerate icon set summing the dimensions and the gaps between them
		 */
		while (dimIter.hasNext()) {
			sum += ((Integer) dimIter.next()).intValue();
			// The gap is added only between icons: widths 16, 16, 16 with a gap of 4 give 56.
			if (dimIter.hasNext())
				sum += iconGap;
		}

		return sum;
	}

	/**
	 * CompoundIcon icon width iterator.
	 */
	class IconWidthIterator implements Iterator {
		private Iterator iconIterator;

		public IconWidthIterator(Iterator iconIterator) {
			this.iconIterator = iconIterator;
		}

		public boolean hasNext() {
			return iconIterator.hasNext();
		}

		public Object next() {
			return new Integer(((Icon) iconIterator.next()).getIconWidth());
		}

		/**
		 * Removal is a no-op; the iterator only reads sizes.
		 */
		public void remove() {
		}
	}

	/**
	 * CompoundIcon icon height iterator.
	 */
	class IconHeightIterator implements Iterator {
		private Iterator iconIterator;

		public IconHeightIterator(Iterator iconIterator) {
			this.iconIterator = iconIterator;
		}

		public boolean hasNext() {
			return iconIterator.hasNext();
		}

		public Object next() {
			return new Integer(((Icon) iconIterator.next()).getIconHeight());
		}

		public void remove() {
		}
	}

}
