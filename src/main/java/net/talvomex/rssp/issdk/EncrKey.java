package net.talvomex.rssp.issdk;

/**
 * Pairs an encryption key name with the path of its key file; both fields stay null when the empty
 * constructor is used.
 */
public class EncrKey {
    // the name of the encryption key
    String m_strName;

    // key file path for the name
    String m_strPath;

    public EncrKey() {

    }

    public EncrKey(String key, String path) {
        m_strName = key;
        m_strPath = path;
    }

    /**
     * Get the name of the key
     * @return the name of the key
     */
    public String getName() {
        return m_strName;
    }

    /**
     * Get the path of the key
     * @return the path for the key
     */
    public String getPath()
    {
        return m_strPath;
    }

    public void setName(String key) {
        m_strName = key;
    }

    public void setPath(String path) {
        m_strPath = path;
    }

    /**
     * A field that is unset prints as "null" rather than throwing, because string concatenation
     * accepts null.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Key Name:" + getName());
        buffer.append(",Key Path:" + getPath());
        return buffer.toString();
    }
}
