/*
 * Runs a load test against a web application by sending the HTTP requests its client would send.
 * run enables SSL when the base URL contains https, then starts one session thread per configured
 * process. Each session logs in once, keeps the cookie pair from Set-Cookie, and starts the
 * configured number of worker threads that all send that cookie. Workers repeat a
 * serialized-object request to groups.do and form posts to five other actions until stop sets
 * killed or the duration runs out. Any failed request calls stop, and progress goes to the shared
 * text area under the agent's lock.
 */
package net.talvomex.rssp.web.webtester;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;

import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.web.WebConstants;

public class SPAgent implements TestAgent {
    /**
     * Supplies the base URL, process and thread counts, credentials, the run duration in minutes
     * and whether response bodies are logged.
     */
    private AgentSmith.TestParams params;
    static private String contentType = "Content-type";
    static private String contentType_app = "application/x-www-form-urlencoded";
    public final static String LOG_IN_PAGE = "login.jsp";
    public final static String TREE_PAGE = "tree.jsp";
    private final static String GROUP_ACTION = "groups.do";
    private final static String LOGIN_ACTION = "login.do";
    private final static String SUMMARY_ACTION = "summary.do";
    private final static String REPORT_ACTION = "reports.do";
    private final static String ASSET_ACTION = "asset.do";
    private final static String SENSOR_ACTION = "sensor.do";
    private JTextArea display;
    /**
     * Set by stop and checked by each worker before every round, so a worker finishes its current
     * round before it exits.
     */
    private boolean killed;
    /**
     * One thread per process; each only logs in, registers its workers and starts them, then ends.
     */
    Thread[] sessions;
    /**
     * All workers of all sessions, grown by each session as it finishes logging in and guarded by
     * the agent's monitor so that stop can interrupt them.
     */
    Thread[] threadsPerSession;
    private static String ANALYSIS_ACTION = "analysis.do";
    private AgentSmith controller;

    // SPAgent is an implementation of testAgent .
    // It mimics what an applet does for a web server
    public SPAgent(AgentSmith.TestParams paramsIn, JTextArea display, AgentSmith controller) {
        this.params = paramsIn;
        this.display = display;
        this.controller = controller;
    }

    public void run() {
        setupSSL();

        // Session threads are started without joining, so run returns at once while the test
        // continues in the background.
        sessions = createSessions();
        for (int i = 0; i != sessions.length; i++) {
            final Thread session = sessions[i];
            session.start();
        }
    }

    private void setupSSL() {
        System.out.println("SPAgent.setupSSL enter");
        String url = params.getBaseurl();
        url = url.toLowerCase();
        if (url.indexOf("https") >= 0) {
            System.out.println("SPAgent.setupSSL: using SSL");
            AgentSmith.SSLHelper sslHelper = new AgentSmith.SSLHelper();
            sslHelper.enableSSL();
        }
        System.out.println("SPAgent.setupSSL end");
    }

    private Thread[] createSessions() {
        Thread[] sessions = new Thread[params.getProcesses()];
        for (int i = 0; i != sessions.length; i++) {
            final int sessionIndex = i;
            sessions[i] = new Thread(new Runnable() {
                public void run() {
                    Thread[] threads;
                    try {
                        // A failed page load or login makes this session end without registering
                        // or starting any workers.
                        threads = createSessionThreads();
                    } catch (Exception e) {
                        return;
                    }
                    // Several sessions append concurrently while stop may read the array, so a
                    // bigger array is built under the agent's lock, e.g. 2 registered plus 3 new
                    // workers gives a new array of 5.
                    synchronized (SPAgent.this) {
                        Thread[] all = (threadsPerSession == null) ? new Thread[0] : threadsPerSession;
                        threadsPerSession = new Thread[all.length + threads.length];
                        System.arraycopy(all, 0, threadsPerSession, 0, all.length);
                        System.arraycopy(threads, 0, threadsPerSession, all.length, threads.length);
                    }
                    int j = 0;
                    for (j = 0; j != threads.length; j++) {
                        // log prefixes each message with this name, e.g. THREAD_2_SESSION_1 for
                        // the second worker of the first session.
                        threads[j].setName("THREAD_" + (j + 1) + "_SESSION_" + (sessionIndex + 1));
                        threads[j].start();
                    }
                }
            });
            sessions[i].setName("T_SESSION_" + (i + 1));
        }
        return sessions;
    }

    private Thread[] createSessionThreads() throws Exception {

        // Taken before login, so the time spent logging in counts toward the test duration.
        final long startTime = System.currentTimeMillis();

        Thread[] threads = new Thread[params.getThreads()];
        // create the session first :
        // simulate the user logon.

        tryJspPage(LOG_IN_PAGE, "");

        // The value is the name=value part of the first Set-Cookie header, or null when there is
        // none.
        final String sessionidAndValue = tryLoginAction();
        System.out.println("sessionid = " + sessionidAndValue);
        // Only a missing cookie aborts here; a response without a frameset has already stopped the
        // agent through handleResult.
        if (sessionidAndValue == null) {
            throw new Exception("Log on failed.");
        }

        for (int i = 0; i != params.getThreads(); i++) {
            threads[i] = new Thread(new Runnable() {
                public void run() {
                    final int SINGLE_NORMAL_ACTION_TIME = 2000;
                    final int WAIT_TIME_FOR_ONLY_GROUP_ACTION = 500;

                    boolean timeUp = false;
                    // One round is groups.do, a 0.5 s pause, five actions with 0.5 s between them,
                    // then a 2 s pause, so about 4.5 s of sleep plus request time per round.
                    while (!killed && !timeUp) {
                        tryGroupAction(sessionidAndValue);
                        halt(WAIT_TIME_FOR_ONLY_GROUP_ACTION);
                        tryNormalActions(sessionidAndValue);
                        halt(SINGLE_NORMAL_ACTION_TIME);

                        long currentTime = System.currentTimeMillis();
                        // The minutes are turned into milliseconds, e.g. 5 gives 300000; the check
                        // runs only after a full round, so a worker can run one round past the
                        // limit.
                        if (currentTime - startTime > params.getDurationMin() * 60 * 1000) {
                            timeUp = true;
                            log("Time is up: stopping...done");
                        }
                    }
                    // Each worker reports on exit, and stop reports too, so the controller can be
                    // told many times in one run.
                    controller.agentStoped();
                }
            });
            // Daemon threads do not keep the JVM running after the other threads end.
            threads[i].setDaemon(true);
        }
        return threads;
    }

    /**
     * here we rotate among the five actions.
     */
    private void tryNormalActions(String sessionidAndValue) {
        tryAction(sessionidAndValue, SUMMARY_ACTION);
        halt(500);
        tryAction(sessionidAndValue, REPORT_ACTION);
        halt(500);
        // The query string becomes part of the URL, and the body posted for this request is empty.
        tryAction(sessionidAndValue, ANALYSIS_ACTION + "?loadView=true&viewName=eventname");
        halt(500);
        tryAction(sessionidAndValue, ASSET_ACTION);
        halt(500);
        tryAction(sessionidAndValue, SENSOR_ACTION);
    }

    private void tryAction(final String sessionidAndValue, String actionName) {
        System.out.println("SPAgent try Action : " + actionName);
        log("////////////////////////////////////////");
        log("try Action : " + actionName + "...");
        URL url = null;
        HttpURLConnection conn = null;
        boolean success = false;
        try {
            url = new URL(params.getBaseurl() + "/" + actionName);
            log("url = " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setRequestProperty("Content-Type", contentType_app);
            // Sending the login cookie makes the server treat the request as part of the logged-in
            // session.
            conn.setRequestProperty("cookie", sessionidAndValue);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setDefaultUseCaches(false);

            String formValue = getFormValueByActionName(actionName);
            // writeBytes writes only the low byte of each char, which is enough for the
            // URL-encoded ASCII form body.
            DataOutputStream dout = new DataOutputStream(conn.getOutputStream());
            dout.writeBytes(formValue);
            dout.flush();
            dout.close();

            // An HTTP error makes getInputStream throw, which is caught below and counts as a
            // failure.
            success = getServerResponse(conn);
        } catch (Throwable t) {
            t.printStackTrace();
            display.append("\n ");
            display.append("Exception caught during run: msg below - \n");
            display.append(t.getMessage());
        } finally {
            // Runs in finally so that a thrown exception is still reported and still stops the
            // agent.
            handleResult(actionName, success);
        }
    }

    private void handleResult(String target, boolean success) {
        log("\ntry " + target + " - ENDED WITH " + (success ? "SUCCESS" : "FAILURE"));
        if (!success) {
            // One failed request stops the whole agent, every session and worker, not only the
            // calling thread.
            stop();
            log("AGENT ENCOUNTERED AN ERROR AND IS STOPPING...CHECK IF SERVER IS RUNNING, OR IF USERNAME/PASSWD WERE CORRECT");
        }
    }

    /**
     * Builds a URL-encoded form body for the summary and report actions; any other name gives an
     * empty body.
     */
    private String getFormValueByActionName(String actionName) throws UnsupportedEncodingException {

        StringBuffer value = new StringBuffer();
        if (actionName.equalsIgnoreCase(SUMMARY_ACTION)) {
            value.append("afterTime=" + URLEncoder.encode("1975-08-20 00:00", "UTF-8"));
        } else if (actionName.equalsIgnoreCase(REPORT_ACTION)) {
            value.append("type=" + URLEncoder.encode("Top Targets", "UTF-8"));
            value.append("&startDate=" + URLEncoder.encode("1975-08-20 00:00", "UTF-8"));
            value.append("&endDate=" + URLEncoder.encode("2004-03-03 00:00", "UTF-8"));
        } else if (actionName.equalsIgnoreCase(ANALYSIS_ACTION)) {
        }
        return value.toString();
    }

    /**
     * An interrupt from stop cuts the sleep short, and the worker then sees killed when its round
     * ends.
     */
    private void halt(long millsec) {
        try {
            Thread.sleep(millsec);
        } catch (InterruptedException e) {
            System.out.println("interrupted");
        }
    }

    /**
     * The cookie pair is returned even when the response shows no frameset; in that case
     * handleResult has already called stop.
     */
    private String tryLoginAction() {
        String urlString = params.getBaseurl() + "/" + LOGIN_ACTION;
        System.out.println("SPAgent.tryLoginAction: Username=" + params.getUserName() + " Password=****");
        log("////////////////////////////////////////");
        log("try Action " + LOGIN_ACTION + ", url=" + urlString + "...");
        String sessionID = null;
        boolean success = false;
        DataOutputStream dout = null;
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setRequestProperty("Content-Type", contentType_app);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setDefaultUseCaches(false);

            // Both fields are URL-encoded as UTF-8, e.g. "a b" is sent as "a+b".
            String contents = "username=" + URLEncoder.encode(params.getUserName(), "UTF-8");
            contents += "&password=" + URLEncoder.encode(params.getPasswd(), "UTF-8");
            out = conn.getOutputStream();
            dout = new DataOutputStream(out);
            dout.writeBytes(contents);
            dout.flush();
            dout.close();

            // The headers are read before the body; both come from the same response.
            sessionID = getSessionID(conn);
            success = getLogonSuccess(conn);

        } catch (Throwable t) {
            t.printStackTrace();
            log("loginAction caught exception: ");
            log(t.getMessage());
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            handleResult(LOGIN_ACTION, success);
        }
        return sessionID;
    }

    /**
     * Takes the first Set-Cookie value and keeps the text before its first ';', e.g. "SID=abc;
     * Path=/" gives "SID=abc"; a missing header map or header gives null.
     */
    private String getSessionID(HttpURLConnection conn) throws Exception {
        String sessionID = null;

        Map headerMap = null;
        try {
            headerMap = getHeaderMap(conn);
        } catch (Exception e1) {
            log(e1.getMessage());
            throw e1;
        }
        if (headerMap == null)
            return null;

        Object cookieHeader = headerMap.get("Set-Cookie");
        if (cookieHeader == null)
            return null;

        if (cookieHeader instanceof Collection)
            System.out.println("is collection");
        if (cookieHeader instanceof List)
            System.out.println("collection is a list");
        System.out.println("o = " + cookieHeader.getClass().getName());
        // getHeaderFields maps each header name to a list of values, so the first entry is taken.
        sessionID = (String) ((List) cookieHeader).get(0);
        sessionID = sessionID.substring(0, sessionID.indexOf(';'));
        System.out.println("sessionID string =" + sessionID);
        return sessionID;
    }


    /**
     * Prints every response header to standard output before returning the map; the status line
     * appears with a null key.
     */
    private Map getHeaderMap(HttpURLConnection conn) {

        Map headerMap = conn.getHeaderFields();
        Collection keys = headerMap.keySet();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = headerMap.get(key);
            System.out.println("key=" + key + ", value=" + value);
        }
        return headerMap;
    }


    /**
     * Builds base/jsp?query and skips any empty part, e.g. ("login.jsp", "") gives base +
     * "/login.jsp"; the page is fetched with the connection's default request settings.
     */
    private void tryJspPage(String jspName, String querryStr) throws java.net.ConnectException {

        String urlStr = params.getBaseurl();
        if (jspName != null && jspName.length() > 0)
            urlStr += "/" + jspName;
        if (querryStr != null && querryStr.length() > 0)
            urlStr += "?" + querryStr;

        log("////////////////////////////////////////");
        log("SPAgent.tryJSPPage: url=" + params.getBaseurl() + "/" + jspName + "...");

        System.out.println("SPAgent.tryJSPPage : url = " + urlStr);
        boolean success = false;
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Reading the headers sends the request; the cookie found here is only printed, not
            // kept.
            String sessionID = getSessionID(conn);
            System.out.println("sessionID = " + sessionID);
            success = getServerResponse(conn);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Only a ConnectException is rethrown so the session can give up; other exceptions
            // just leave success false.
            if (e instanceof java.net.ConnectException) {
                log("Connect to server failed. Check if the url is correct or the server is not running.");
                throw (ConnectException) e;
            }
        } finally {
            handleResult(jspName, success);
        }
    }

    /**
     * Reads the whole server response; a non-empty response counts as success.
     */
    private boolean getServerResponse(HttpURLConnection conn) throws IOException {

        // Lines are joined with no separators, so the logged response appears as one line.
        StringBuffer serverResponse = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line = reader.readLine();
        serverResponse.append(line);
        while ((line = reader.readLine()) != null) {
            serverResponse.append(line);
        }
        if (params.isShowRsp()) {
            log(serverResponse.toString());
        }
        if (serverResponse.length() > 0)
            return true;
        else
            return false;
    }

    /**
     * if log on successes, the server will return a frameset page.
     */
    private boolean getLogonSuccess(HttpURLConnection conn) throws IOException {

        InputStream in = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer contents = new StringBuffer();
        String line = reader.readLine();
        contents.append(line);
        while ((line = reader.readLine()) != null) {
            contents.append(line);

        }
        String returnStr = contents.toString().trim();
        if (params.isShowRsp()) {
            log(returnStr);
        }

        // a frameset in the response indicates a success, anything else a failure.
        return (returnStr.indexOf("FRAMESET") > 0) || (returnStr.indexOf("frameset") > 0);

    }

    /**
     * Tests the group action: groups.do.
     */
    private void tryGroupAction(String sessionNameValuePair) {
        System.out.println("SPAgent.tryGroupAction");
        log("////////////////////////////////////////");
        log("try Action: " + GROUP_ACTION + "...");
        URL url = null;
        URLConnection uc = null;
        ObjectOutputStream objOut = null;
        ObjectInputStream objIn = null;
        Object result = null;
        boolean success = false;
        try {
            // create a connection
            url = new URL(params.getBaseurl() + "/" + GROUP_ACTION);
            log("url = " + url);

            uc = setupConnection(url, sessionNameValuePair);

            // The request body is a Java-serialized Integer command code, and the reply is read
            // back as one serialized object.
            objOut = new ObjectOutputStream(uc.getOutputStream());
            objOut.writeObject(new Integer(WebConstants.ACTION_REFRESH_GROUP_TREE));
            objOut.flush();
            objOut.close();
            uc.getOutputStream().close();

            // Holding the agent's lock means only one worker at a time reads a group reply.
            synchronized (this) {
                objIn = new ObjectInputStream(uc.getInputStream());
                result = objIn.readObject();
            }

            objIn.close();
            uc.getInputStream().close();

            log(result.toString());
            // Only a Tree reply counts as success; any other object stops the agent.
            if (result instanceof net.talvomex.rssp.entity.Tree) {
                success = true;
            }

        } catch (Throwable t) {
            t.printStackTrace();
            display.append("\n ");
            display.append("Exception caught during run: msg below - \n");
            display.append(t.getMessage());
        } finally {
            handleResult(GROUP_ACTION, success);
        }
    }

    /**
     * Adds the session cookie and form content type; with doOutput set, an HTTP connection sends
     * the request as a POST.
     */
    private URLConnection setupConnection(URL url, String sessionNameValuePair) throws IOException {
        URLConnection uc = url.openConnection();
        uc.setRequestProperty("cookie", sessionNameValuePair);
        uc.setRequestProperty("Content-Language", "en-US");
        uc.setDoOutput(true);
        uc.setDoInput(true);
        uc.setUseCaches(false);
        uc.setRequestProperty(contentType, contentType_app);
        return uc;
    }


    private void log(String message) {
        // The text area is cleared before appending once it holds more than 50000 characters when
        // responses are shown, or 4000 otherwise.
        final long max = (params.isShowRsp()) ? 50000 : 4000;
        synchronized (this) {
            if (display.getText().length() > max) display.setText("");
            String threadName = Thread.currentThread().getName();
            // Separator lines starting with "/" are printed without the thread-name prefix.
            if (message.startsWith("/") ) {//for pretty output
                display.append(message + "\n");
            } else {
                display.append(threadName + ": " + message + "\n");
            }
        }
    }

    /**
     * Tells the controller first, then sets killed and interrupts every registered worker that is
     * still alive; session threads are not interrupted, and workers registered later see killed
     * before their first round and exit at once.
     */
    public void stop() {
        System.out.println("SPAgent.stop");

        controller.agentStoped();

        synchronized (this) {
            killed = true;
            if (threadsPerSession == null)
                return;
            for (int i = 0; i != threadsPerSession.length; i++)
                if (threadsPerSession[i].isAlive())
                    threadsPerSession[i].interrupt();
        }
    }
}
