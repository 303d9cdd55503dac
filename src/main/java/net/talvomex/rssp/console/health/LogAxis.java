package net.talvomex.rssp.console.health;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueAxisPlot;
import org.jfree.data.Range;

/**
 * Number axis whose automatic range is widened to whole powers of a base (10 for 37 gives 10 to
 * 100). Subclasses change the rounding through computeLogFloor and computeLogCeil, and build
 * their ticks from the fields below.
 */
public class LogAxis extends NumberAxis
{
   /** base of the powers the range is rounded to */
   protected double logBase;
   /** factor applied to tick values before they are labelled */
   protected double tickLabelFactor;
   /** set while the data range reaches below 1, where ticks follow negative powers */
   protected boolean smallLogFlag = false;
   /** when set, ticks are labelled as base^exponent */
   protected boolean logTickLabelsFlag = false;
   /** formats tick values below 1 */
   protected final NumberFormat numberFormatterObj = NumberFormat.getInstance();

   public LogAxis(String label, double logBase, double tickLabelFactor)
   {
      super(label);
      this.logBase = logBase;
      this.tickLabelFactor = tickLabelFactor;
   }

   private double log(double value)
   {
      return Math.log(value) / Math.log(logBase);
   }

   /**
    * The smallest power of the base at or above the value; values of 0 or below are kept.
    */
   protected double computeLogCeil(double upper)
   {
      return upper <= 0.0 ? upper : Math.pow(logBase, Math.ceil(log(upper)));
   }

   /**
    * The largest power of the base at or below the value; values of 0 or below are kept.
    */
   protected double computeLogFloor(double lower)
   {
      return lower <= 0.0 ? lower : Math.pow(logBase, Math.floor(log(lower)));
   }

   protected void autoAdjustRange()
   {
      Plot plot = getPlot();
      if (plot instanceof ValueAxisPlot)
      {
         Range range = ((ValueAxisPlot) plot).getDataRange(this);
         if (range == null)
            range = getDefaultAutoRange();
         smallLogFlag = range.getLowerBound() > 0.0 && range.getLowerBound() < 1.0;
         double lower = computeLogFloor(range.getLowerBound());
         double upper = computeLogCeil(range.getUpperBound());
         // A range that rounds to a single value is widened to the next power.
         if (upper <= lower)
            upper = computeLogCeil(lower + 1.0);
         setRange(new Range(lower, upper), false, false);
      }
   }
}
