package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;

import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Defines an interface for classes that are responsible for launching a
 * repository item's editor.
 */
public interface RepositoryItemEditorLaunchingStrategy {
    /**
     * Launches the editor for a particular repository item.
     *
     * @param parent the parent window
     * @param item the repository item that the filetoEdit file contains
     * @param fileToEdit the file located on the client machine that should
     *      be sent to the editor
     * @return true if the user edited and saved the contents of the file to edit,
     *      false otherwise
     */
    public boolean launchEditor(Component parent,
        RepositoryItem item, File fileToEdit);

    /**
     * Returns true if an editor is available to handle the individual repository
     * item, false otherwise.
     *
     * @return true if an editor is available, false otherwise
     */
    public boolean editorAvailable();

    /**
     * Retrieves the path of the editor to launch to edit the repository item.
     *
     * @return the editor path to launch
     */
    public String getEditorPath();

    /**
     * Retrieves the locale-specific key to to use to identify the editor path.
     *
     * @return the key to use to identify the editor's path
     */
    public String getEditorKey();
}
