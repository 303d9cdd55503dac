package net.talvomex.rssp.dmweb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * This file contains utility methods
 * 
 */
public class Utilities {
    /**
     * Create a random digits
     * @return  Integer
     */
    public static int getNewInstallId() {
        java.util.Random rand = new java.util.Random();
        return rand.nextInt(1000000000);
    }

    /**
     * Obtains Site Protectors list
     * @param path
     * @return  HashMap: Key = site protector name, Value = site name @ site IP | info file name
     */
    public static HashMap getSiteProtectors(String path) {

        File registrationDirectory = new File(path);

        String [] names = registrationDirectory.list(
                new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return (name.substring(0,3).equalsIgnoreCase("")
                             && name.substring(name.length()-5).equalsIgnoreCase(".info"));
                    }
                }
        );

        if (names == null)
            return new HashMap();

        HashMap siteProtectors = new HashMap(names.length);

        for( int i = 0; i < names.length; i++ ) {
            String infoFilename = names[i];
            processFilename(path, infoFilename, siteProtectors);
        }

        return siteProtectors;
    }

	private static void processFilename(String path, String infoFilename, HashMap siteProtectors) {

		Pattern  namePattern = Pattern.compile("");
		Matcher  siteNameMatcher = namePattern.matcher("");

		Pattern  ipPattern = Pattern.compile("");
		Matcher  siteIpMatcher = ipPattern.matcher("");

		File spFile = new File(path, infoFilename );

		BufferedReader reader = null;

		try {
			reader = new BufferedReader( new FileReader( spFile ) );
			String siteName = null;
			String siteIp = null;
			while( reader.ready() ) {
				String line = reader.readLine();
				siteNameMatcher.reset(line);
				if( siteNameMatcher.find() ) {
					siteName = siteNameMatcher.group(1);
				}
				siteIpMatcher.reset(line);
				if( siteIpMatcher.find() ) {
					siteIp = siteIpMatcher.group(1);
				}
			}
			if( siteName != null && siteIp != null ) {
				siteProtectors.put(
					siteName,
					siteName + "@" + siteIp + "|" + infoFilename );
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {	
				}
			}
		}
		return;
	}

    /**
     * Get the list of available sensor
     * @param path
     * @param relativePath
     * @return  HashMap:  key = sensor name, value = relative path of the sensor binary
     */
    public static HashMap getSensorNames(String path, String relativePath) {

        File registrationDirectory = new File(path);

        String [] exefiles = registrationDirectory.list(
                new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return (name
                                .substring(name.length() -
                                        4)
                                .equalsIgnoreCase(""));
                    }
                }
        );

        if (exefiles == null)
            return new HashMap();

        HashMap results = new HashMap(exefiles.length);

        for( int i = 0; i < exefiles.length; i++ ) {
            String exefilename = exefiles[i];
            String exefilepath = relativePath + File.separator + exefilename;
            Properties exeprops = new Properties();
            try {
                String propfilename = exefilename.substring(0,exefilename.length()-4)+".properties";
                exeprops.load(new FileInputStream(new File(path, propfilename )));
                String name = exeprops.getProperty("name");
                if (name != null) {
                    name = name.trim();
                } else {
                    name = exefilename;
                }
                if( name.length() == 0 )
                    name = exefilename;
                results.put( name, exefilepath );
            } catch (IOException ignore) {
            }
        }
        return results;
    }

    /**
     * Write the list of available site protector to specified output stream.
     * Case: site Protector list, application server list, sql server list
     * 
     * @param out Output stream
     * @param options: HashMap:   key = site protector name, value = site name @ site IP | info file name
     * @param noOptionMessage
     * @param selectedSite
     */
    public static void createOptionList(JspWriter out, HashMap options, 
            String noOptionMessage, String selectedSite) {
        if (options.isEmpty()) {
            try {
                out.println(
                    "<option value=\"(no info)\">"
                        + noOptionMessage
                        + "</option>");
            } catch (IOException ignore) { }
        }
        else {
            if (options.size() == 1) {
                String key = (String) options.keySet().iterator().next();
                try {
                    out.println(
                        "<option value=\""
                            + options.get(key)
                            + "\" selected>"
                            + key
                            + "</option>");
                } catch (IOException ignore) { }
            } else {
                try {
                    out.println(
                        "<option value=\"(choose one)\">(choose one)</option>");
                } catch (IOException ignore) { }

                for (Iterator it = options.keySet().iterator();
                    it.hasNext();
                    ) {
                    String key = (String) it.next();
                    try {
                        String site = (String) options.get(key);
                        if (site.equals(selectedSite))
                            out.println(
                                "<option value=\""
                                    + site
                                    + "\" selected>"
                                    + key
                                    + "</option>");
                        else
                            out.println(
                                "<option value=\"" + site + "\">" + key + "</option>");
                    } catch (IOException ignore) { }
                }
            }
        }
    }

    /**
     * Gets a required request parameter.  Throws an exception if not found.
     * @param paramName
     * @param req
     * @return  String: parameter value
     * @throws Exception
     */
    public static String getParameter(String paramName, HttpServletRequest req)
        throws Exception {
        String value = req.getParameter(paramName);
        if (value == null || value.length() == 0)
            throw new Exception("Missing HTML Request Parameter " + paramName);
        return value;
    }

    /**
     * Encodes string -> Easier passing info through POST function
     * @param text
     * @return
     */
    public static String encodeAsUrl(String text) {
        StringBuffer url = new StringBuffer(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ("".indexOf(ch) == -1)
                url.append(ch);
            else {
                url.append('%');
                String hex = Integer.toHexString((int) ch);
                if (hex.length() == 1)
                    url.append('0');
                url.append(hex);
            }
        }
        return url.toString();
    }

    /**
     * Escapes the characters that HTML gives a meaning (&amp; &lt; &gt; and quotes), so the text
     * can be written into a page or a quoted attribute value as it is. Null gives "".
     */
    public static String encodeLiterals(String text) {
        if (text == null)
            return "";
        StringBuffer sb = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Return the actual package name poll system
     * @param request
     * @return  String: Package Name
     */
    public static String getPackageName(HttpServletRequest request) {
        String strURI = (String)request.getAttribute("javax.servlet.forward.request_uri");
        Pattern  pattern = Pattern.compile("");
        Matcher  matcher = pattern.matcher( strURI );
        if( matcher.find() ) {
            return matcher.group(1);
        }
        return null;
    }

	/**
	 * NOT OPTIMIZED!!!  scans all lines	for the field.
	 * @param filepath
	 * @param field
	 * @return the rest of the first line starting with that particular field.
	 */
	public static String readValueFromConfigFile(String filepath, String field) {

		File configFile = new File(filepath);
		if( !configFile.exists() || !configFile.canRead() )
			return null;

		BufferedReader in = null;
		try {
			in = new BufferedReader( new FileReader(configFile) );
		} catch (FileNotFoundException e) {
			return null;
		}

		try {
			int fieldLength = field.length();
			while( in.ready() ) {
				String line = in.readLine();
				if( line.startsWith(field) ) {
					in.close();
					return( line.substring( fieldLength ) );
				}
			}
			in.close();
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/**
	 * Update the full response file from data passed in through POST.
	 * @param source unmerged response file
	 * @param dest	response file with user input added.
	 * @param data	user input passed in through POST
	 * 				String key: key to match
	 * 				String value: value to replace
	 */
	public static void updateResponseFile( File source, File dest, HashMap data ) throws IOException {

		BufferedReader in = new BufferedReader( new FileReader( source ) );

		PrintWriter out = new PrintWriter( new FileWriter( dest, false ) );

		while( in.ready() ) {
			String line = in.readLine();
			int indexOfEquals = line.indexOf( '=' );
			if( indexOfEquals != -1 ) {
				String key = line.substring( 0, indexOfEquals );
				if( data.containsKey( key ) ) {
					line = key + "=" + data.get(key);
				}
			}
			out.println(line);
		}

		out.close();
		in.close();
	}

	// As the file is not opened long we 'lazy' solution - create 
	// static synchronization variable specially to lock when required
	// We should be careful not to lock this variable from other places
	private static Object lockGroupDefinitionsFile = new Object();

	/** 
	 * Updates information about selected client-site in group_definition file
	 * @param clientIp
	 * @param siteName
	 * @param configDirPath directory holding group_definitions
	 * @throws IOException 
	 */
	public void UpdateGroupDefinitionsFile(	String clientIp,	String siteName,
		File configDirPath) throws IOException 
	{
	synchronized (lockGroupDefinitionsFile) {
		// Lock all call to this function - there is need to not corrupt file
		BufferedReader in = null;
		PrintWriter out = null;
		try {
			File groupDefinitionsFile = new File(configDirPath, "group_definitions");
			File tempFile = new File(configDirPath, "group_definitions.new");

			in = new BufferedReader(new FileReader(groupDefinitionsFile));
			out = new PrintWriter(new FileWriter(tempFile, false));

			boolean isSiteNameFound = false;
			boolean isClientUpdated = false;

			// Copy lines from input to output file 
			// updating group definition for our client-site.
			// If such client was found just replace definition, else - add at end
			while (in.ready()) {
				String line = in.readLine();

				if (line.startsWith("Site Name"))
					isSiteNameFound = true;

				if (isSiteNameFound && line.startsWith(clientIp+":")) {
					line = clientIp+":"+siteName;
					isClientUpdated = true;
				}
				out.println(line);
			}
			if (isClientUpdated == false)
				out.println(clientIp+":"+siteName);

			out.close();
			in.close();

			// rename file over the old one
			Files.move(tempFile.toPath(), groupDefinitionsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
	}
	}
}
