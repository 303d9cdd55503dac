package net.talvomex.rssp.console.properties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Line-based editor for a file made of "[section]" headers and "name<TAB>=<T><TAB>value;" entries.
 * Lines are trimmed when read, and write() preserves the original line order.
 */
public class PropertiesParser {

   private ArrayList<String> lines = new ArrayList<String>();

   /*Referring a constant string to STRING_TYPE in parser*/
   public static final String STRING_TYPE = "S";
   /*Referring a constant string to BOOLEAN_TYPE in parser*/
   public static final String BOOLEAN_TYPE = "B";
   /*Referring a constant string to LONG_TYPE in parser*/
   public static final String LONG_TYPE = "L";

   /**
    * Initializes the lines member variable from the reader passed in.
    *
    * @param propsReader the reader that contains the properties data
    * @throws IOException
    */
   public PropertiesParser(Reader propsReader) throws IOException {
      readProps(propsReader);
   }

   /**
    * Writes the properties lines to the writer.
    *
    * @param writer the writer to use to write the properties.
    * @throws IOException
    */
   public void write(BufferedWriter writer) throws IOException {
      // Closes the writer even after a failed write, so a writer cannot be used twice.
      try {
         for (int i = 0; i < lines.size(); i++) {
            writer.write(lines.get(i));
            writer.newLine();
         }
      }
      finally {
         writer.flush();
         writer.close();
      }
   }

   /**
    * Returns a property as specified by the path & property name
    *
    * @param path the path & property name, separated by backslash:
    * <br/>&lt;PATH&gt;\&lt;PROPERTY NAME&gt;
    *
    * @return the property's value, or null if it doesn't exist.
    */
   public String getProp(String path) {
      // Splits at the last backslash: "A\B\Name" becomes path "A\B" and name "Name". With no
      // backslash, index is -1 and substring(0, -1) throws.
      int index = path.lastIndexOf("\\");
      String p = path.substring(0, index);
      String name = path.substring(index + 1);
      return getProp(p, name);
   }

   /**
    * Returns a property as specified by the path & property name
    *
    * @param sectionPath the path
    * @param propName property name
    *
    * @return the property's value, or null if it doesn't exist.
    */
   public String getProp(String sectionPath, String propName) {
      // Sections are matched by prefix, so "[Ab" also matches section "A"; a property name must be
      // followed by whitespace or "=". A missing section gives -1, and the scan then starts
      // at line 0.
      int sectionIndex = getSectionIndex(sectionPath);

      // Look through the lines after the section, for the property
      for (int i = sectionIndex + 1; i < lines.size(); i++) {
         String line = lines.get(i);
         if (isProp(line, propName)) {
            // found it, return it
            return getValue(line);
         }
         else if (isSection(line)) {
            return null;
         }
      }
      return null;
   }

   /**
    * Returns a boolean property as specified by the path & property name
    *
    * @param path the path & property name, separated by backslash:
    * <br/>&lt;PATH&gt;\&lt;PROPERTY NAME&gt;
    *
    * @return true if the property's value is "1", false otherwise.
    */
   public boolean getBooleanProp(String path) {
      String val = getProp(path);
      return val != null && val.equals("1");
   }

   /**
    * Returns a boolean property as specified by the path & property name
    *
    * @param sectionPath the path
    * @param propName property name
    * 
    * @return true if the property's value is "1", false otherwise.
    */
   public boolean getBooleanProp(String sectionPath, String propName) {
      String val = getProp(sectionPath, propName);
      return val != null && val.equals("1");
   }

   /**
    * Replaces the first matching line in the section, or inserts a new one at the section's next
    * header. If the section is the last one, the insert goes at the end of the file.
    */
   public void setProp(String sectionPath, String propName, String value,String type) {
      boolean found = false;
      String line = null;
      int lineIndex = lines.size();
      int sectionIndex = getSectionIndex(sectionPath);

      // Look through the lines, for the property
      for (int i = sectionIndex + 1; i < lines.size(); i++) {
         line = lines.get(i);
         if (isProp(line, propName)) {
            lineIndex = i;
            found = true;
            break;
         }
         else if (isSection(line)) {
            lineIndex = i;
            found = false;
            break;
         }
      }
      if (found) {
         setValue(line, lineIndex, value);
      }
      else {
         addValue(propName, lineIndex, value,type);
      }
   }

   /**
    * Get all of the child sections under the section specified
    *
    * @param sectionPath the section to get the children for
    * @return an arraylist of child section paths.
    */
   public ArrayList<String> getChildSections(String sectionPath) {
      int sectionIndex = getSectionIndex(sectionPath);
      ArrayList<String> sections = new ArrayList<String>();

      // Look through the lines after the section,
      for (int i = sectionIndex + 1; i < lines.size(); i++) {
         String line = lines.get(i);
         // Is this a section?
         if (isSection(line)) {
            // This is a section
            String path = line.substring(1, line.length() - 1);

            // is it a child section?
            if (path.startsWith(sectionPath)) {
               sections.add(path);
            }
            else {
               // all child sections have been processed
               break;
            }
         }
      }
      return sections;
   }

   /**
    * Loads the properties lines from the reader.
    *
    * @param propsReader the reader to use to read in the properties.
    *
    * @throws IOException
    */
   private void readProps(Reader propsReader) throws IOException {
      BufferedReader in = new BufferedReader(propsReader);
      String line;      
      while ((line = in.readLine()) != null) {
         lines.add(line.trim());
      }
      propsReader.close();
      in.close();
   }

   private int getSectionIndex(String sectionPath) {
      for (int i = 0; i < lines.size(); i++) {
         String line = lines.get(i);
         if (line.startsWith("[" + sectionPath)) {
            return i;
         }
      }
      return -1;
   }

   private boolean isSection(String line) {
      return line.startsWith("[");
   }

   private boolean isProp(String line, String propName) {
      if (!line.startsWith(propName) || line.length() == propName.length()) {
         return false;
      }
      char c = line.charAt(propName.length());
      return c == '=' || Character.isWhitespace(c);
   }

   private String getValue(String line) {
      String value = line.substring(line.indexOf("=") + 1);

      // trim off the type prefix and the trailing semicolon
      value = value.substring(2, value.length() - 1);
      return value.trim();
   }

   private void setValue(String line, int lineIndex, String value) {
      int index = line.indexOf("=");
      // Keeps everything up to "=" plus the two-character type and tab, so the existing type is
      // kept and the new type argument is not used here.
      String newLine = line.substring(0, index + 3) + value + ";";
      lines.set(lineIndex, newLine);
   }

   private void addValue(String propName, int lineIndex, String value,String type) {
      String prop = propName + "\t=" + type + "\t" + value + ";";
      lines.add(lineIndex, prop);
   }
}
