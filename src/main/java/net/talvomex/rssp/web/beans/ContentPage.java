/*
 * Records which JSP and action path a page came from, along with its request parameters minus a
 * fixed ignore list, so the page can be rebuilt as a URL. A one-shot error flag sends the next
 * getJspPage call to the error page.
 */
package net.talvomex.rssp.web.beans;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class ContentPage implements Serializable {
	private String jspPage;

	private String actionName;

	private Map parameterMap = new HashMap();

	/**
	 * Parameter names that setParameterMap drops, so they never appear in a rebuilt URL.
	 */
	private static ArrayList ignoreParamatersList = new ArrayList();
	static {
		ignoreParamatersList.add("currentGroup");
		ignoreParamatersList.add("ignore");
		ignoreParamatersList.add("actionForward");
		ignoreParamatersList.add("groupDataRecursive");
	}

	private boolean hasError = false;

	/**
	 * Defaults to start.jsp served by /summary.do.
	 */
	public ContentPage() {
		this("start.jsp", "/summary.do");
	}

	public ContentPage(String jspPage, String actionName) {
		this.jspPage = jspPage;
		this.actionName = actionName;
	}

	public ContentPage(String pageName, HttpServletRequest request) {
		this.jspPage = pageName;
		this.actionName = request.getServletPath();
		setParameterMap(request.getParameterMap());
	}

	public ContentPage(String pageName, String actionName, Map parameterMap) {
		this.jspPage = pageName;
		this.actionName = actionName;
		setParameterMap(parameterMap);
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	/**
	 * After setHasError(true), returns errors.jsp once and clears the flag, so the following call
	 * returns the stored page again.
	 */
	public String getJspPage() {
		if (this.hasError) {
			this.hasError = false;

			return "errors.jsp";
		}

		return this.jspPage;
	}

	public void setJspPage(String pageName) {
		this.jspPage = pageName;
	}

	public String getActionName() {
		return this.actionName;
	}

	public Map getParameterMap() {
		return this.parameterMap;
	}

	/**
	 * Copies the entries into a new HashMap, skipping ignored names; the value objects themselves
	 * are shared with the source map.
	 */
	public void setParameterMap(Map parameterMap) {
		this.parameterMap = new HashMap();
		Iterator iter = parameterMap.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			if (ignoreParamatersList.contains(key)) {
				continue;
			}
			Object value = parameterMap.get(key);
			this.parameterMap.put(key, value);
		}
	}

	/**
	 * Builds actionName?key=value&..., with keys and values URL-encoded in UTF-8. Each value must
	 * be a String array, as in a servlet parameter map. A key with several values is repeated, so
	 * a=[1,2] gives a=1&a=2. Key order follows HashMap iteration.
	 */
	public String getURLString() {
		if (this.actionName == null) {
			return null;
		}

		StringBuffer buffer = new StringBuffer(this.actionName);
		String encoding = "UTF-8";

		Set keys = this.parameterMap.keySet();
		if (!keys.isEmpty()) {
			buffer.append("?");
		}

		Object[] keysArray = keys.toArray();
		for (int i = 0; i < keysArray.length; i++) {
			String key = (String) keysArray[i];
			String[] values = (String[]) this.parameterMap.get(key);

			if (i > 0) {
				buffer.append("&");
			}

			try {

				for (int j = 0; j < values.length; j++) {

					if (j > 0) {
						buffer.append("&");
					}

					String value = values[j];
					buffer.append(URLEncoder.encode(key, encoding));
					buffer.append("=");
					buffer.append(URLEncoder.encode(value, encoding));
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// reached in practice.
				e.printStackTrace();
			}
		}

		return buffer.toString();
	}

	public void setActioName(String name) {
		this.actionName = name;
	}
}
