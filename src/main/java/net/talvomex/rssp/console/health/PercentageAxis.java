package net.talvomex.rssp.console.health;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * Axis that will set up ticks marked in a percentage format
 */
public class PercentageAxis extends LogAxis
{
   /** step value between tick marks */
   private double tickStep = 10.0;
   /**
    * flag indicating that the tick step size should be calculated by the class
    * or not
    */
   private boolean autoTickStep = true;

   /**
    * Constructor Create a new PercentageAxis object
    * 
    * @param label Label
    */
   public PercentageAxis(String label)
   {
      super(label, 10.0, 1.0);
   }

   /**
    * An explicit unit fixes the step, so later tick refreshes no longer recompute it from the
    * range.
    */
   public void setTickUnit(NumberTickUnit unit)
   {
      tickStep = unit.getSize();
      autoTickStep = false;
   }

   /**
    * Compute new Ceiling value for percentages
    * 
    * @param upper upper boundary
    * @return the ceiling rounded to the next tick step
    */
   protected double computeLogCeil(double upper)
   {
      // The ceiling moves up to the next whole step above the value, so it always lies above it.
      // With a step of 10, 37 gives 40 and 40 gives 50. For negatives, intValue truncates toward
      // zero, so -37 gives -30.
      BigDecimal bd = new BigDecimal(upper / tickStep);

      int i = bd.intValue();
      double result;
      if (upper >= 0)
         result = (i + 1) * tickStep;
      else
         result = (i) * tickStep;

      return result;
   }

   /**
    * Compute new Floor value for percentages
    * 
    * @param lower lower boundary
    * @return the floor rounded to the previous tick step
    */
   protected double computeLogFloor(double lower)
   {
      // The floor is the whole step at or below the value. With a step of 10, 37 gives 30. For
      // negatives, -37 truncates to -3 and becomes -40, so the floor is always below the value.
      BigDecimal bd = new BigDecimal(lower / tickStep);

      int i = bd.intValue();
      double result;
      if (lower >= 0)
         result = (i) * tickStep;
      else
         result = (i - 1) * tickStep;

      return result;
   }

   /**
    * Compute and return the ticks for this axis using supplied Graphics2D
    * 
    * @param g2 the graphics device
    * @param dataArea dataArea the area in which the data should be drawn
    * @param edge location for axis ticks
    * @return list of ticks
    */
   public java.util.List refreshTicksVertical(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge)
   {
      java.util.List ticks = new ArrayList();

      double lowerBoundVal = getRange().getLowerBound();
      // This clamp keeps the lower bound strictly positive when smallLogFlag is set.
      if (smallLogFlag && lowerBoundVal < 1.0e-100)
         lowerBoundVal = 1.0e-100;
      double upperBoundVal = getRange().getUpperBound();

      // The tick index range comes from the step that is current at this point. The auto step is
      // only recomputed further down, so it takes effect on the next refresh.
      long iBegCount = Math.round(lowerBoundVal / tickStep);
      long iEndCount = Math.round(upperBoundVal / tickStep);

      // At least two tick indices are always produced, even when the range rounds to a single
      // step.
      if (iBegCount >= iEndCount)
         iEndCount = iBegCount + 1;

      double tickVal = 0.0;
      String tickLabel = null;
      boolean zeroTickFlag = false;
      double lastLabelY = Float.MAX_VALUE;
      String lastTickLabel = "";
      if (autoTickStep)
      {
         // A range too small to round to a whole step keeps the previous step.
         double newTickStep = Math.rint(getRange().getUpperBound() / 5.0);
         if (newTickStep > 0.0)
            tickStep = newTickStep;
      }

      for (long i = iBegCount; i <= iEndCount; i++)
      {
         if (smallLogFlag)
         {
            tickVal = Math.pow(logBase, i);
            tickVal *= tickLabelFactor;

            if (logTickLabelsFlag)
               tickLabel = logBase + "^" + i * tickLabelFactor;
            else if (i >= 0)
               tickLabel = Long.toString((long) Math.rint(tickVal));
            else
            {
               // Negative exponents need one fraction digit per power, so for example 10^-3 shows
               // three decimals.
               numberFormatterObj.setMaximumFractionDigits((int) -i);
               tickLabel = numberFormatterObj.format(tickVal);
            }
         }
         else
         {
            // The value is built through BigDecimal from the step's string form, so multiples such
            // as 0.1 * 3 come out as 0.3 and not 0.30000000000000004.
            tickVal = new BigDecimal("" + tickStep).multiply(new BigDecimal(i)).multiply(new BigDecimal(tickLabelFactor)).doubleValue();
            if (!zeroTickFlag)
            {
               // An interior tick whose unscaled value is about 1 is replaced by a tick at 0
               // labelled "0". The tick after it then gets an empty label.
               if (i <= iBegCount || i >= iEndCount || !(Math.abs((tickVal / tickLabelFactor) - 1.0) < 0.0001))
               {
                  if (logTickLabelsFlag)
                     tickLabel = (i < 0 ? "-" : "") + logBase + "^" + Math.abs(i);
                  else
                  {
                     DecimalFormat df = (DecimalFormat) getNumberFormatOverride();
                     if (df == null)
                     {
                        df = (DecimalFormat) NumberFormat.getInstance();
                        df.applyPattern("###,###,###,##0.####");
                     }
                     tickLabel = df.format(tickVal);
                  }
               }
               else
               {
                  tickVal = 0.0;
                  zeroTickFlag = true;
                  tickLabel = "0";
               }
            }
            else
            {
               tickLabel = "";
               zeroTickFlag = false;
            }
         }
         // Ticks below the lower bound are skipped. The first one past the upper bound ends the
         // loop, because values only increase.
         if (tickVal < lowerBoundVal)
            continue;
         if (tickVal > upperBoundVal)
            break;

         TextAnchor anchor = null;
         TextAnchor rotationAnchor = null;
         double angle = 0.0;
         if (isVerticalTickLabels())
         {
            if (edge == RectangleEdge.LEFT)
            {
               anchor = TextAnchor.BOTTOM_CENTER;
               rotationAnchor = TextAnchor.BOTTOM_CENTER;
               angle = -Math.PI / 2.0;
            }
            else
            {
               anchor = TextAnchor.BOTTOM_CENTER;
               rotationAnchor = TextAnchor.BOTTOM_CENTER;
               angle = Math.PI / 2.0;
            }
         }
         else
         {
            if (edge == RectangleEdge.LEFT)
            {
               anchor = TextAnchor.CENTER_RIGHT;
               rotationAnchor = TextAnchor.CENTER_RIGHT;
            }
            else
            {
               anchor = TextAnchor.CENTER_LEFT;
               rotationAnchor = TextAnchor.CENTER_LEFT;
            }
         }
         
         ticks.add(new NumberTick(new Double(tickVal), tickLabel, anchor, rotationAnchor, angle));
      }

      return ticks;
   }
}
