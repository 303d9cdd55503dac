package net.talvomex.rssp.cas.server;

/**
 * Converts thresholds to time in seconds
 */
public class ThresholdConverter {
    
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    public static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

    protected final static String DAY = "day";
    protected final static String HOUR = "hour";
    protected final static String MIN = "min";
    
    private int count;
    private int timeInSecs;
    
    /**
     *  The ThresholdConverter constructor
     */
    public ThresholdConverter() {
        reset();
    }
    
    /**
     *  The ThresholdConverter constructor
     * @param threshold	The threshold string
     */
    public ThresholdConverter(String threshold) {
        this();
        convertCountAndTime(threshold);
    }
    
    /**
     * Resets threshold values
     */
    public void reset() {
        count = 0;
        timeInSecs = 0;
    }
    
    /**
     * Converts the threshold string into count & time in seconds values
     * @param threshold	The threshold string
     */
    public void convertCountAndTime(String threshold){
        if(threshold == null) {
            reset();
            return;
        }
        // Expects "<count>x/<time><unit>", e.g. "5x/10min" gives count 5 and 600 seconds.
        String[] thresholdInfo = threshold.split("x/");
        if(thresholdInfo.length == 2){
            try{
                count = Integer.valueOf(thresholdInfo[0]);
            }
            catch(NumberFormatException nfe){
                reset();
                return;
            }
            String timeString = "";
            String timeTypeString = "";
            char[] timeCharArray = thresholdInfo[1].toCharArray();
            String aChar = "";
            // Digits go to the number and every other character to the unit, wherever they appear,
            // so "1m0in" reads as 10 "min".
            for (int i = 0; i<timeCharArray.length; i++) {
                try{
                    aChar = String.valueOf(timeCharArray[i]).toString();
                    Integer.valueOf(aChar).intValue();
                    timeString += aChar;
                }
                catch(Exception e) {
                    timeTypeString +=  aChar;
                }
            }
            int timeCount = 0;
            try{
                // No digits after "x/" makes the whole threshold invalid and resets both values to
                // 0.
                timeCount = Integer.valueOf(timeString);
            }
            catch(NumberFormatException nfe){
                reset();
                return;
            }
            converTimeToSeconds(timeTypeString, timeCount);
        } else{
            reset();
        }
            
    }
    
    /**
     * Converts the time to seconds
     * @param timeTypeString	The time type
     * @param timeCount	The time
     */
    private void converTimeToSeconds(String timeTypeString, int timeCount){
        if (timeTypeString.equals(DAY)){
            // Large counts overflow int silently, e.g. more than 24855 days.
            timeInSecs = timeCount * SECONDS_PER_DAY;
        } else if (timeTypeString.equals(HOUR)){
            timeInSecs = timeCount * SECONDS_PER_HOUR;
        } else if (timeTypeString .equals(MIN)){
            timeInSecs = timeCount * SECONDS_PER_MINUTE;
        } else {
            // An unknown or empty unit is taken as seconds.
            timeInSecs = timeCount;
        }
    }

    /**
     * Returns the count
     * @return  The count
     */
    public int getCount() {
        return count;
    }

    /**
     * Returns the time in seconds
     * @return  The time in seconds
     */
    public int getTimeInSecs() {
        return timeInSecs;
    }
}
