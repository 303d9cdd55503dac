package net.talvomex.cpe;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

/**
 * Applet that shows the policy editor in a web page. Its parameters:
 * <ul>
 * <li>policyUrl: the policy, relative to the page;</li>
 * <li>saveUrl: where a save posts the policy, as the form field "content"; the server answers
 * "OK". Any other page means the session has timed out;</li>
 * <li>schemaUrl: the schema of the policy, or else cmlRepositoryUrl: the CML repository the
 * schema is found in by the policy's namespace and version;</li>
 * <li>cpeParams: further editor options, separated by spaces.</li>
 * </ul>
 * The page calls {@link #savePolicy()} to save.
 */
public class CpeApplet extends JApplet {

    private static final Logger logger = Logger.getLogger(CpeApplet.class.getName());

    private static final String SAVED = "OK";

    private CpePanel cpePanel;

    public void init() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JLabel(I18n.get("GUI", "Applet.Loading")), BorderLayout.NORTH);
    }

    public void start() {
        if (cpePanel == null) {
            doStart();
        }
    }

    /**
     * Loads the policy and shows its editor.
     */
    public void doStart() {
        try {
            String cpeParams = getParameter("cpeParams");
            StartupParameters parameters = new CommandLineStartupParameters(
                    cpeParams != null ? cpeParams.trim().split("\\s+") : new String[0]);
            PolicyDataStore policyStore = new AppletPolicyDataStore(resolve(getParameter("policyUrl")),
                    getParameter("saveUrl") != null ? resolve(getParameter("saveUrl")) : null);
            SchemaDataStore schemaStore = new AppletSchemaDataStore(
                    getParameter("schemaUrl") != null ? resolve(getParameter("schemaUrl")) : null,
                    resolve(getParameter("cmlRepositoryUrl") != null ? getParameter("cmlRepositoryUrl") : "."));
            cpePanel = new CpePanel(new ResourceLoader(policyStore, schemaStore, new NullSupportDocumentDataStore(), parameters));
            getContentPane().removeAll();
            getContentPane().add(cpePanel, BorderLayout.CENTER);
            validate();
        } catch (ResourceLoadingException e) {
            logger.log(Level.SEVERE, "cannot load the policy", e);
            getContentPane().removeAll();
            getContentPane().add(new JLabel(e.getMessage()), BorderLayout.NORTH);
            validate();
        }
    }

    private URL resolve(String location) throws ResourceLoadingException {
        return UrlUtilities.resolve(getDocumentBase(), location);
    }

    public CpePanel getCpePanel() {
        return cpePanel;
    }

    /**
     * Saves the edited policy.
     */
    public void savePolicy() {
        if (cpePanel != null) {
            cpePanel.savePolicy();
        }
    }

    /**
     * Called when the server no longer knows the page's session.
     */
    public void sessionTimedOut() {
        JOptionPane.showMessageDialog(this, I18n.get("GUI", "Applet.SessionTimedOut"));
    }

    /**
     * Policy read from a URL and saved by posting it to another.
     */
    private class AppletPolicyDataStore extends PolicyDataStore {
        private final URL policyUrl;
        private final URL saveUrl;

        AppletPolicyDataStore(URL policyUrl, URL saveUrl) {
            this.policyUrl = policyUrl;
            this.saveUrl = saveUrl;
        }

        public URL getPolicyUrl() {
            return policyUrl;
        }

        public String getPolicyName() {
            return policyUrl.getPath().substring(policyUrl.getPath().lastIndexOf('/') + 1);
        }

        public boolean isPolicyReadOnly() {
            return saveUrl == null;
        }

        public boolean supportsSaveAs() {
            return false;
        }

        public boolean setNewPolicyFromSaveAs() {
            return false;
        }

        public boolean shouldForceSaveAs() {
            return false;
        }

        public InputStream getPolicyStream() throws ResourceLoadingException {
            try {
                URLConnection connection = policyUrl.openConnection();
                connection.setUseCaches(false);
                return connection.getInputStream();
            } catch (IOException e) {
                throw new ResourceLoadingException(policyUrl.toString(), e.getMessage(), e);
            }
        }

        public boolean savePolicy(Policy policy) {
            if (saveUrl == null) {
                return false;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) saveUrl.openConnection();
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(("content=" + URLEncoder.encode(getHeader() + policy.getXml(), "UTF-8")).getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                String answer = readAnswer(connection);
                if (SAVED.equals(answer.trim())) {
                    return true;
                }
                sessionTimedOut();
                return false;
            } catch (IOException e) {
                logger.log(Level.WARNING, "cannot save the policy to " + saveUrl, e);
                JOptionPane.showMessageDialog(CpeApplet.this, I18n.get("GUI", "Policy.SaveFailed",
                        new Object[]{saveUrl, e.getMessage()}), I18n.get("GUI", "Policy.SaveFailed.Title"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        private String readAnswer(URLConnection connection) throws IOException, UnsupportedEncodingException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                StringBuffer answer = new StringBuffer();
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    answer.append(line).append('\n');
                }
                return answer.toString();
            } finally {
                reader.close();
            }
        }
    }

    /**
     * Schemas read from URLs: the given schema, or the schema of the namespace in a CML repository.
     */
    private static class AppletSchemaDataStore extends SchemaDataStore {
        private final URL schemaUrl;
        private final URL repositoryUrl;

        AppletSchemaDataStore(URL schemaUrl, URL repositoryUrl) {
            this.schemaUrl = schemaUrl;
            this.repositoryUrl = repositoryUrl;
        }

        public URL getSchemaUrl(String namespace, String schemaVersion) throws ResourceLoadingException {
            if (schemaUrl != null) {
                return schemaUrl;
            }
            String path = CmlUtils.getSchemaPath(Namespace.getNamespace(namespace), schemaVersion);
            try {
                return new URL(repositoryUrl, path.startsWith("/") ? path.substring(1) : path);
            } catch (MalformedURLException e) {
                throw new ResourceLoadingException(path, e.getMessage(), e);
            }
        }

        public URL getRootUrl() {
            return repositoryUrl;
        }
    }
}
