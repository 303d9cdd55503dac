/*
 * Declares a dialog type with no members beyond what JDialog provides.
 */
package net.talvomex.rssp.migration;

import javax.swing.JDialog;

public class MapDbHostDriveDialog extends JDialog
{
}
