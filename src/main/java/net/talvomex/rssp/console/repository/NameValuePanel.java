/*
 * Lays out a list of Pair objects as a two-column grid. Each non-null first element becomes a
 * label in column 0, and each non-null second element becomes the value beside it, or spans both
 * columns when there is no label. A single GridBagConstraints object is reused and changed for
 * every cell. gridy advances once for each pair that added anything, and the last value row takes
 * the spare vertical space.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.PortableFont;

public class NameValuePanel extends JPanel
{
    public NameValuePanel( List nameValueList )
    {
        setLayout( new GridBagLayout() );
        setBorder( BorderFactory.createEtchedBorder() );

        // Shared by every cell: the NORTHWEST anchor and the 2/5 pixel insets stay fixed, while
        // gridx, gridwidth, fill and the weights are reset for each cell below.
        GridBagConstraints constraints = new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 2, 5 ), 0, 0 );
        //
        // go through the list of name/value pairs and add the label
        // and text field.
        //
        Iterator it = nameValueList.iterator();
        while( it.hasNext() )
        {
            // Each element must be a Pair; the raw List gives no compile-time check, so any other
            // element fails this cast.
            Pair curPair = (Pair)it.next();

            // create temp labels that we can ask for
            // the standard formatting.

            Font standardFont = new JLabel().getFont();
            Color standardBackground = new JLabel().getBackground();

            JLabel  label    = null;

            if ( curPair.getFirst() != null )
            {
                label = new JLabel( curPair.getFirst().toString() );
                label.setFont( PortableFont.incrementSizeBy( +0, +1 ) );

                constraints.gridx = 0;
                constraints.gridwidth = 1;
                // Labels keep their preferred size and take no extra width, so column 0 is only as
                // wide as its widest label.
                constraints.fill = GridBagConstraints.NONE;
                constraints.weightx = 0.0;
                constraints.weighty = 0.0;
                add( label, constraints );
            }

            Component  valueComponent = null;

            if ( curPair.getSecond() != null )
            {
                // A Component value is placed as it is. Any other object is shown through its
                // toString() in a read-only text area that uses the label background and font, so
                // it reads like label text but can wrap.
                if ( curPair.getSecond() instanceof Component )
                {
                    valueComponent = (Component)curPair.getSecond();
                }
                else
                {
                    // One row by 30 columns only sets the preferred size; word wrapping lets
                    // longer text grow downward within the width the grid assigns.
                    JTextArea valueArea = new JTextArea( curPair.getSecond().toString(), 1, 30 );

                    valueArea.setEditable( false );
                    valueArea.setBackground( standardBackground );
                    valueArea.setFont( standardFont );
                    valueArea.setLineWrap( true );
                    valueArea.setWrapStyleWord( true );

                    valueComponent = valueArea;
                }
                // Without a label the value starts in column 0 and spans both columns; for
                // example, a pair (null, panel) puts the panel across the full row.
                if ( label == null )
                {
                    constraints.gridx      = 0;
                    constraints.gridwidth  = 2;
                }
                else
                {
                    constraints.gridx      = 1;
                    constraints.gridwidth  = 1;
                }
                constraints.fill   = GridBagConstraints.BOTH;
                constraints.weightx = 1.0;
                // Only the value of the final pair gets weighty 1.0, so it absorbs leftover height
                // and earlier rows stay packed at the top; if the final pair has no value, no row
                // takes that height.
                if ( it.hasNext() )
                {
                    constraints.weighty = 0.0;
                }
                else
                {
                    constraints.weighty = 1.0;
                }
                add( valueComponent, constraints );
            }

            // A pair whose elements are both null adds nothing and does not use up a row.
            if ( label != null || valueComponent != null )
                constraints.gridy++;
        }
    }
}
