package net.talvomex.rssp.console.analysis;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewDescReader;
import net.talvomex.rssp.entity.ImageManager;

/**
 * File view of the analysis view chooser: analysis view files show the analysis file icon and
 * their view description; other files keep the look and feel's defaults (null).
 */
public class DefaultAnalysisFileView extends FileView {

    private XMLPersistenceViewDescReader reader = new XMLPersistenceViewDescReader();

    public String getDescription(File f) {
        if (isAnalysisFile(f)) {
            try {
                return reader.read(f);
            } catch (PersistenceViewTranslationException e) {
                return null;
            }
        }
        return null;
    }

    public Icon getIcon(File f) {
        if (isAnalysisFile(f)) {
            return ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ANALYSIS_FILE);
        }
        return null;
    }

    private boolean isAnalysisFile(File f) {
        return f.isFile() && f.getName().endsWith(PersistenceViewDefaults.getSeperator() + PersistenceViewDefaults.getExtension());
    }
}
