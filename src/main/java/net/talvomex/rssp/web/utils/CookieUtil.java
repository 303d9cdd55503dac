package net.talvomex.rssp.web.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.web.forms.ConfigForm;

/**
 * Cookies of the web console: lookup and creation, and the user's configuration kept in the
 * "config" cookie.
 */
public class CookieUtil {

    private CookieUtil() {
    }

    /**
     * @return the request's cookie of that name, or null
     */
    public static Cookie findCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(name)) {
                    return cookies[i];
                }
            }
        }
        return null;
    }

    public static Cookie createCookie(String name, String value, String path) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath(path);
        return cookie;
    }

    /**
     * The user's configuration as ConfigureAction saved it: the one of the "config" cookie, else
     * the one in the session (or the defaults); it is then kept in the session.
     */
    public static ConfigForm getUserConfiguration(HttpServletRequest request) {
        HttpSession session = request.getSession();
        ConfigForm configForm = (ConfigForm) session.getAttribute("configForm");
        Cookie configCookie = findCookie(request, "config");
        if (configForm == null || configCookie != null) {
            configForm = new ConfigForm();
            if (configCookie != null) {
                ConfigForm.setConfigFromCookie(configCookie, configForm, request);
            }
            session.setAttribute("configForm", configForm);
        }
        return configForm;
    }
}
