/*
 * Stand-in for the JClass Chart class of this name (the library is not served by any registry):
 * the chart component. The project only prints charts as components, so the type is all it needs.
 */
package com.klg.jclass.chart;

import javax.swing.JComponent;

public class JCChart extends JComponent {
}
