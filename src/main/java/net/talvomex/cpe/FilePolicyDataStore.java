package net.talvomex.cpe;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Policy kept in a file, written as UTF-8. Errors are shown to the user over the parent component.
 */
public class FilePolicyDataStore extends PolicyDataStore {

    private static final Logger logger = Logger.getLogger(FilePolicyDataStore.class.getName());

    private final Component parent;
    private final boolean readOnly;
    private File file;

    public FilePolicyDataStore(Component parent, String fileName, boolean readOnly) throws ResourceLoadingException {
        if (fileName == null || fileName.length() == 0) {
            throw new ResourceLoadingException(String.valueOf(fileName), I18n.get("GUI", "Policy.NoFile"));
        }
        this.parent = parent;
        this.readOnly = readOnly;
        this.file = new File(fileName).getAbsoluteFile();
    }

    public URL getPolicyUrl() throws ResourceLoadingException {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new ResourceLoadingException(file.getPath(), e.getMessage(), e);
        }
    }

    public String getPolicyName() {
        return file.getName();
    }

    public boolean isPolicyReadOnly() {
        return readOnly || (file.exists() && !file.canWrite());
    }

    public boolean supportsSaveAs() {
        return true;
    }

    /**
     * Lets the user choose the file the policy is saved to from now on.
     */
    public boolean setNewPolicyFromSaveAs() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        JFileChooser chooser = new JFileChooser(file.getParentFile());
        chooser.setSelectedFile(file);
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        file = chooser.getSelectedFile().getAbsoluteFile();
        return true;
    }

    public boolean shouldForceSaveAs() {
        return isPolicyReadOnly();
    }

    public InputStream getPolicyStream() throws ResourceLoadingException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new ResourceLoadingException(file.getPath(), e.getMessage(), e);
        }
    }

    public boolean savePolicy(Policy policy) {
        if (isPolicyReadOnly()) {
            return false;
        }
        try {
            OutputStream stream = new FileOutputStream(file);
            try {
                Writer writer = new OutputStreamWriter(stream, "UTF-8");
                writer.write(getHeader());
                writer.write(policy.getXml());
                writer.flush();
            } finally {
                stream.close();
            }
            return true;
        } catch (IOException e) {
            logger.log(Level.WARNING, "cannot save " + file, e);
            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(parent,
                        I18n.get("GUI", "Policy.SaveFailed", new Object[]{file.getPath(), e.getMessage()}),
                        I18n.get("GUI", "Policy.SaveFailed.Title"), JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
    }
}
