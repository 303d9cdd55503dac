/*
 * Runs the smbios2.exe tool once, in the constructor, and parses each "name: value" line of its
 * output into a map. getVersion and getSerialNumber then read the Version and Serial Number
 * entries from that map, and return an empty string when a field never appeared.
 */
package net.talvomex.rssp.licensing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**Uses smbios2.exe to read the BIOS for system version and serial number.
 */
public class SMBIOSReaderImpl implements SMBIOSReader {

    /**
     * Only the constructor fills this map; when a field name appears on two lines, the value from
     * the later line is kept.
     */
    private Map fields = new HashMap(); // <String fieldName, String value>
    
    public SMBIOSReaderImpl(String binPath) throws IOException{
        String command = "cmd.exe /c \"" + binPath + "/smbios2.exe\" /g 3";
        // Every backslash in the whole command, the supplied path included, becomes a forward
        // slash.
        command = command.replace('\\', '/');
        
        Process process = Runtime.getRuntime().exec(command);
        String output = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        
        // "<field name>: <value>" lines
        Pattern pattern = Pattern.compile("((^\\s*)(.*?)(:)(\\s*)(.*))");
        
        String line;
        while ((line = reader.readLine()) != null){
            Matcher matcher = pattern.matcher(line);
            boolean found = matcher.find();
            if(found){
                // Group 3 is the name up to the first colon, and group 6 is the rest of the line
                // after the colon and any spaces; lines with no colon do not match and are
                // skipped.
                String value = matcher.group(6);
                //Remove quotes from field value
                int startIndex = 0;
                int endIndex = value.length();
                // One quote is stripped from each end, for example 'A01' becomes A01.
                if (value.length() > 0 && value.charAt(0) == '\''){
                    startIndex = 1;
                }
                // Testing against startIndex keeps a lone quote from producing an inverted range:
                // for a value of just one quote, start moves to 1, this test fails, and
                // substring(1, 1) gives an empty string.
                if (value.length() > startIndex && value.charAt(value.length()-1) == '\''){
                    endIndex = value.length()-1;
                }
                String trimmedValue = value.substring(startIndex, endIndex).trim();
                fields.put(matcher.group(3), trimmedValue);
            }
        }
    }    
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.licensing.SMBIOSReader#getVersion()
     */
    public String getVersion() {
            String value = (String) fields.get("Version");
            if(value == null){
                return "";
            }
            else{
                return value;
            }
    }

    /* (non-Javadoc)
     * @see net.talvomex.rssp.licensing.SMBIOSReader#getSerialNumber()
     */
    public String getSerialNumber() {
        String value = (String) fields.get("Serial Number");
        if (value == null)
            return "";
        else
            return value;
    }
    
    /**
     * Builds a reader for a fixed install directory and prints the serial number it found.
     */
    public static void main(String[] args){
        try {
            SMBIOSReader reader = new SMBIOSReaderImpl("C:\\Program Files\\ISS\\SiteProtector\\Application Server\\bin");
            System.out.println("serial number is: " + reader.getSerialNumber());
        } catch (IOException e) {
            System.out.println("IOException caught");
        }
    }

}
