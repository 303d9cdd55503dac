package net.talvomex.rssp.console;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.UIManager;

/**
 * Grows a dialog, starting from a minimum size and keeping an aspect ratio, until its scroll panes no longer need
 * scroll bars or a maximum size is reached. This lets dialogs appear responsive to the amount of content they show.
 * <p/>
 * Text areas made with {@link #createTextArea(String)} look like labels, but their text can still be selected and
 * copied.
 * <p/>
 * <b>Example of constructing the panel:</b><br>
 * <pre>
 * ...
 * textArea = ResizeDialogUtil.createTextArea(someTabularData);
 * JScrollPane textAreaScrollPane = new JScrollPane(textArea);
 * textAreaScrollPanes.add(textAreaScrollPane);
 * ...
 * </pre>
 * <b>Example of resizing the dialog:</b><br>
 * <pre>
 * ResizeDialogUtil.resize(dialog, textAreaScrollPanes);
 * </pre>
 */
public class ResizeDialogUtil
{

   /**
    * Default width-to-height ratio for the growth loop; 4/3 matches the 800x600 maximum and
    * 200x150 minimum, so both bounds sit on the same curve.
    */
   private final static double ratio = 4d / 3d;

   /**
    * Growth stops once both width and height have reached these values; a single step may
    * overshoot them by up to 5% of the width.
    */
   private static Dimension maxDimension = new Dimension(800, 600);

   private static Dimension minDimension = new Dimension(200, 150);


   /**
    * Read-only, unfocusable text area that borrows the look-and-feel's label font and background,
    * with wrapping at word boundaries.
    */
   public static JTextArea createTextArea(String text)
   {
      JTextArea textArea = new JTextArea(text);
      textArea.setEditable(false);
      textArea.setFont(UIManager.getLookAndFeelDefaults().getFont("Label.font"));
      textArea.setBackground(UIManager.getLookAndFeelDefaults().getColor("Label.background"));
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setFocusable(false);
      return textArea;
   }

   /**
    * Set's the <code>dialog</code>'s size such that the scroll panes no longer need to show vertical or horizontal
    * scroll bars, unless the maximum size is reached first.
    *
    * @param dialog                  parent dialogs that display one or more scrollable panels with data.
    * @param candidateScrollPanes    child scroll panes of the tables who contain data larger than what can be initially
    *                                displayed.
    */
   public static void resize(JDialog dialog, ArrayList<JScrollPane> candidateScrollPanes)
   {
      resize(dialog, candidateScrollPanes, ratio);
   }

   /**
    * Set's the <code>dialog</code>'s size such that the scroll panes no longer need to show vertical or horizontal
    * scroll bars, unless the maximum size is reached first.
    *
    * @param dialog                  the dialog
    * @param candidateScrollPanes    the panels that have data that we think will exceed beyond the bounds of the dialog.
    * @param aspectRatio             the aspect ratio (width over height) we shoot for for the window
    */
   public static void resize(JDialog dialog, ArrayList<JScrollPane> candidateScrollPanes, double aspectRatio)
   {
      // Always starts from the minimum size, so repeated calls shrink a dialog back before growing
      // it again.
      dialog.setPreferredSize(new Dimension(minDimension));
      dialog.pack();

      // Each pass grows the preferred size and repacks so the scroll panes' extents are recomputed
      // before the next check. An empty list shows no scroll bars, so the dialog stays at the
      // minimum size.
      while (lessThanMaxSize(dialog) && areScrollBarsShowing(candidateScrollPanes))
      {
         resize(dialog, aspectRatio);
         dialog.pack();
      }

   }

   /**
    * Only panes whose scroll bar policy is "as needed" count; panes with "always" or "never"
    * policies never keep the dialog growing.
    */
   private static boolean areScrollBarsShowing(ArrayList<JScrollPane> scrollPanes)
   {
      for (JScrollPane scrollPane : scrollPanes)
      {
         JViewport viewport = scrollPane.getViewport();
         if (
               scrollPane.getHorizontalScrollBarPolicy() == JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED &&
               viewport.getPreferredSize().width > (viewport.getExtentSize().width)
           )
         {
            return true;
         }
         else if (
                    scrollPane.getVerticalScrollBarPolicy() == JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED &&
                    viewport.getPreferredSize().height > (viewport.getExtentSize().height)
                )
         {
            return true;
         }
      }
      return false;
   }

   private static void resize(JDialog dialog, double aspectRatio)
   {
      Dimension dim = dialog.getPreferredSize();
      // Width grows by 5% per step and is truncated, e.g. 200 -> 210 -> 220 -> 231. Height is
      // derived from the width, so 210 at 4/3 gives 157.
      int width = (int)(dim.width * 1.05);
      int height = (int)(width/aspectRatio);
      dialog.setPreferredSize(new Dimension(width, height));
   }

   private static boolean lessThanMaxSize(JDialog dialog)
   {
      Dimension dim = dialog.getPreferredSize();
      // True while either dimension is below its maximum, so the loop only stops once both have
      // reached it.
      return (((dim.width < maxDimension.width)) || ((dim.height) < maxDimension.height));
   }

}
