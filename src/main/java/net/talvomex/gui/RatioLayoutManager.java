/*
 * Wraps another LayoutManager2 and passes every call through, except that preferredLayoutSize
 * reshapes the delegate's preferred size when it is too narrow or too flat. The constructor turns
 * the requested ratio into a long-side-over-short-side value, and it reads that value from the
 * screen when SCREEN_RATIO is given.
 */
package net.talvomex.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Toolkit;

public class RatioLayoutManager implements LayoutManager2 {
	public static double PHI = (1.0d + Math.sqrt(5.0d)) / 2.0d;
	public static double SMALL_PHI = (1.0d - Math.sqrt(5.0d)) / 2.0d;
	public static double FOUR_TO_THREE_RATIO = 4.0d / 3.0d;
	public static double THREE_TO_FOUR_RATIO = 3.0d / 4.0d;
	public static double SCREEN_RATIO = 0.0d;

	private LayoutManager2 delegate;
	private double optimalRatio;
	private double targetRatio;

	public RatioLayoutManager(LayoutManager2 delegate) {
		this(SCREEN_RATIO,THREE_TO_FOUR_RATIO,delegate);
	}

	
	
	
	public RatioLayoutManager(double ratio,double lowerBound, LayoutManager2 delegate) {
		// SCREEN_RATIO is 0.0 and acts as a marker here; a 1920 by 1080 screen gives about 1.78.
		if (ratio == SCREEN_RATIO) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			if (screen.getWidth() < screen.getHeight()) {
				optimalRatio = screen.getHeight() / screen.getWidth();
			} else if (screen.getWidth() >= screen.getHeight()) {
				optimalRatio = screen.getWidth() / screen.getHeight();			
			}			
		} else if(ratio < 1.0) {
			// A ratio below 1 is flipped to its reciprocal, so 0.75 becomes 1.33.
			optimalRatio = 1.0/ratio;
		} else {
			optimalRatio = ratio;
		}
		targetRatio = lowerBound;
		this.delegate = delegate;
	}

	
	public void addLayoutComponent(Component comp, Object constraints) {
		delegate.addLayoutComponent(comp, constraints);
	}
	
	public Dimension maximumLayoutSize(Container target) {
		return delegate.maximumLayoutSize(target);
	}
	
	public float getLayoutAlignmentX(Container target) {
		return delegate.getLayoutAlignmentX(target);
	}
	
	public float getLayoutAlignmentY(Container target) {
		return delegate.getLayoutAlignmentY(target);
	}
	
	public void invalidateLayout(Container target) {
		delegate.invalidateLayout(target);
	}

	public void addLayoutComponent(String name, Component comp) {
		delegate.addLayoutComponent(name, comp);
	}

	public void removeLayoutComponent(Component comp) {
		delegate.removeLayoutComponent(comp);		
	}

	public Dimension preferredLayoutSize(Container parent) {
		Dimension dim = delegate.preferredLayoutSize(parent);
		// Example with optimal ratio 4/3 and bound 0.75: 100 by 200 has width/height 0.5, so the
		// width becomes 200 × 4/3, rounded up to 267. For 400 by 100, width/height is 4, but
		// height/width is 0.25, so the height becomes 300.
		if (dim.getWidth() / dim.getHeight() < targetRatio) {
			dim.setSize(dim.getHeight()*optimalRatio, dim.getHeight());
		} else if(dim.getHeight() / dim.getWidth() < targetRatio) {
			dim.setSize(dim.getWidth(),dim.getWidth()/optimalRatio);			
		}
		return dim;
	}

	public Dimension minimumLayoutSize(Container parent) {
		return delegate.minimumLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		delegate.layoutContainer(parent);
	}

}
