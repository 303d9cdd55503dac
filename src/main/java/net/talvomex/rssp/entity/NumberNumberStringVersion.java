package net.talvomex.rssp.entity;

/**
 * Number.Number.String version identifier
 */
public class NumberNumberStringVersion implements Comparable
{
   private int majorVersion;
   private int minorVersion;
   private String build;

   public int majorVersion() {return majorVersion;}
   public int minorVersion() {return minorVersion;}
   public String build() {return build;}

   public static int compare(String left, String right)
   {
      NumberNumberStringVersion leftVersion =
            new NumberNumberStringVersion(left);
      NumberNumberStringVersion rightVersion =
            new NumberNumberStringVersion(right);
      return leftVersion.compareTo(rightVersion);
   }

   public NumberNumberStringVersion(String version)
   {
      String[] tokens = version.split("[.]", 3);
      // A missing or non-numeric major or minor part becomes 0, so both "" and "x.y" parse as 0.0
      // with an empty build.
      majorVersion = tokens.length >= 1 ? parseInt(tokens[0], 0) : 0;
      minorVersion = tokens.length >= 2 ? parseInt(tokens[1], 0) : 0;
      build        = tokens.length >= 3 ? tokens[2] : "";
   }

   private int parseInt(String token, int defaultInt)
   {
      try {
         return Integer.parseInt(token);
      } catch (NumberFormatException e) {
         return defaultInt;
      }
   }

   public int compareTo(Object o)
   {
      if (!(o instanceof NumberNumberStringVersion))
         throw new IllegalArgumentException("class != NumberNumberStringVersion");
      return compareTo((NumberNumberStringVersion)o);
   }

   public int compareTo(NumberNumberStringVersion o)
   {
      int compare = majorVersion - o.majorVersion();
      if (compare == 0)
         compare = minorVersion - o.minorVersion();
      if (compare == 0)
         compare = build.compareTo(o.build());
      return compare;
   }
}
