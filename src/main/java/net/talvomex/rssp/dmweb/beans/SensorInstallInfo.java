package net.talvomex.rssp.dmweb.beans;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * One sensor setup a deployment package offers: its properties file, named after the setup
 * file, gives the name shown in the list ("name", else the setup file's name).
 */
public class SensorInstallInfo {

    private static final String PROPERTIES_SUFFIX = ".properties";

    private String name;
    private String fileName;

    /**
     * A property of the setup is missing or wrong.
     */
    public static class InvalidPropertyException extends Exception {
        public InvalidPropertyException(String message) {
            super(message);
        }
    }

    /**
     * @return false when the properties file cannot be read
     * @throws InvalidPropertyException when the name given is empty
     */
    public boolean loadFromFile(File propertyFile) throws InvalidPropertyException {
        Properties props = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(propertyFile);
            props.load(in);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
        String propertyFileName = propertyFile.getName();
        fileName = propertyFileName.endsWith(PROPERTIES_SUFFIX)
            ? propertyFileName.substring(0, propertyFileName.length() - PROPERTIES_SUFFIX.length())
            : propertyFileName;
        name = props.getProperty("name", fileName).trim();
        if (name.length() == 0) {
            throw new InvalidPropertyException("empty name in " + propertyFile);
        }
        return true;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the setup file
     */
    public String getFileName() {
        return fileName;
    }
}
