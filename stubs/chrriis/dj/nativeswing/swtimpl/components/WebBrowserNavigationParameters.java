/*
 * Stand-in for the DJ Native Swing class of this name: extra HTTP headers of a navigation.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebBrowserNavigationParameters {

    private Map<String, String> headers = new LinkedHashMap<String, String>();

    public void setHeaders(Map<String, String> headers) {
        this.headers = new LinkedHashMap<String, String>(headers);
    }

    /**
     * @return the headers as "name: value" lines.
     */
    public String[] getHeaders() {
        String[] lines = new String[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            lines[i++] = header.getKey() + ": " + header.getValue();
        }
        return lines;
    }

    Map<String, String> getHeaderMap() {
        return headers;
    }
}
