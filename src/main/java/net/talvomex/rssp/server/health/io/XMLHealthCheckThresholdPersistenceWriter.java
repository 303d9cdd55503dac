/*
 * Stores health-check thresholds in an XML document whose "thresholds" root holds one "component"
 * element per id, and each component holds one "triggerContext" element per threshold key. Each
 * public write method loads the existing document or starts a new one, replaces the affected
 * component or trigger, moves the current file aside to a ".old" backup, and then writes the whole
 * document back. Each threshold goes by its type to a value, schedule or state writer, which adds
 * ValueTrigger, ScheduleTrigger or BooleanTrigger children. The filename field and the read,
 * lookup and filename helpers are inherited from XMLHealthCheckThresholdPersistenceBase.
 */
package net.talvomex.rssp.server.health.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.entity.health.EnumHealthCheckThreshold;
import net.talvomex.rssp.entity.health.HealthCheckScheduleThreshold;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthCheckStateThreshold;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.ValueHealthCheckThreshold;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class XMLHealthCheckThresholdPersistenceWriter extends XMLHealthCheckThresholdPersistenceBase
{
    private static Logger logger = Logger.getLogger(XMLHealthCheckThresholdPersistenceWriter.class);



    /**
     * Creates a new <code>XMLHealthCheckThresholdPersistenceWriter</code> for the given
     * persistence file.
     */
    public XMLHealthCheckThresholdPersistenceWriter(String filename)
    {
        super(filename);
    }




    /**
     * Replaces the whole component entry for id with one built from the map. Thresholds whose
     * current settings are empty are left out, so they disappear from the file.
     */
    public void writeThresholdsToPersistance(Map<String, HealthCheckThreshold> map, int id, String name) throws PersistenceViewTranslationException {
        // Read the document from persistance
        Document doc = readDocumentFromPersistance();
        // Create a new one if it doesn't exist
        if (doc == null) {
            doc = new Document();
            doc.setRootElement(new Element("thresholds"));

        } else {
            // Remove old persistance entries
            Element oldElement = getComponentElement(doc, id);
            if (oldElement != null) {
                // Detaching the old component first keeps the file from holding two components for
                // the same id once the new one is appended.
                oldElement.detach();
            }
        }



        // Write new entries to persistence
        Element newElement = createXMLPersistance(map, id, name);
        // The rebuilt component goes at the end of the root, so a component's position in the file
        // can change on each save.
        doc.getRootElement().addContent(newElement);

        // Renaming must come before persistDocument, which opens the file for overwrite. A failed
        // write then leaves the previous contents in the ".old" file.
        renamePersistenceFile();
        persistDocument(doc);
    }

    /**
     * Updates one key inside a component and creates the component if it is absent. The name is
     * written only when the component is created, so an existing component keeps its old name
     * attribute.
     */
    public void writeThresholdToPersistance(String key, HealthCheckThreshold threshold, int id, String name) throws PersistenceViewTranslationException {
        // Read the document from persistance
        Document doc = readDocumentFromPersistance();
        // Create a new one if it doesn't exist
        if (doc == null) {
            doc = new Document();
            doc.setRootElement(new Element("thresholds"));
        }

        Element sensorElement = getComponentElement(doc, id);
        if (sensorElement == null) {
            sensorElement = new Element("component");
            sensorElement.setAttribute("id", String.valueOf(id));
            // String.valueOf writes the text "null" when name is null.
            sensorElement.setAttribute("name", String.valueOf(name));
            doc.getRootElement().addContent(sensorElement);
        }

        // Remove old persistance entry
        Element existingThresholdElement = getCheckElement(doc, id, key);
        if (existingThresholdElement != null) {
            // Removes the previous trigger for this key so that the component ends up with exactly
            // one trigger for it.
            existingThresholdElement.detach();
        }


        // Defaults are set on the object returned by duplicate() rather than on threshold. Unlike
        // the map path, a threshold with empty current settings is still written here, using its
        // default settings.
        HealthCheckThreshold duplicateThreshold = threshold.duplicate();
        if (duplicateThreshold.getCurrentSettings().isEmpty()) {
            duplicateThreshold.setCurrentSettings(threshold.getDefaultSettings());
        }

        Element newThresholdElement = createXMLPersistance(key, duplicateThreshold);
        sensorElement.addContent(newThresholdElement);

        renamePersistenceFile();
        persistDocument(doc);
    }


    /**
     * Writes the document as UTF-8 to the persistence file, truncating it on open. Any
     * IOException, including a failure to open the file, is rethrown as
     * PersistenceViewTranslationException.
     */
    private void persistDocument(Document doc) throws PersistenceViewTranslationException {
        try {
            FileOutputStream os = new FileOutputStream(constructPersistenceFilename(filename));
            FileDescriptor fd = os.getFD();
            Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            XmlUtil.output(doc, writer);
            os.flush();
            // Asks the OS to force the file's written bytes to the storage device before the
            // streams are closed.
            fd.sync();
            writer.close();
            os.close();
        } catch (IOException exc) {
            throw new PersistenceViewTranslationException(exc);
        }


    }

    /**
     * Keeps one generation of backup: any existing ".old" file is deleted, then the current file
     * is renamed to it. Failures are only logged, so the caller goes on to write regardless.
     */
    private void renamePersistenceFile() {
        File file = new File(constructPersistenceFilename(filename));
        File oldFile = new File(constructPersistenceFilename(filename) + ".old");

        if (oldFile.exists() && ! oldFile.delete()) {
            logger.warn("Failed to delete old backup persistence file");
        }

        if (file.exists()) {
            boolean success = file.renameTo(oldFile);
            if (!success) {
                System.out.println("");
                logger.warn("Failed to rename current persistence file");
            }
        }
        logger.debug("Renamed " + file + " to " + oldFile);
    }



    /**
     * Builds a component element holding every threshold of the map that has current settings.
     */
        private Element createXMLPersistance(Map<String, HealthCheckThreshold> map, int id, String name)
        {
            Element rootElement = new Element("component");
            rootElement.setAttribute("id", String.valueOf(id));
            rootElement.setAttribute("name", String.valueOf(name));

            // Triggers are emitted in the map's key iteration order.
            for (String key:map.keySet()) {
                HealthCheckThreshold threshold = map.get(key);

                // Only write thresholds with current settings
                if (threshold.getCurrentSettings().size() > 0) {
                    rootElement.addContent(createXMLPersistance(key, threshold));
                }

            }
            return rootElement;
        }

        /**
         * Builds the trigger element for a single threshold, according to its type.
         */
        private Element createXMLPersistance(String key, HealthCheckThreshold threshold)
        {
            Element retElement = null;
            HealthCheckThreshold.Type type = threshold.getType();
            // Any type other than ValueThreshold or ScheduleThreshold is treated as a state
            // threshold. A threshold whose class does not match its type fails the cast with
            // ClassCastException.
            if (type == HealthCheckThreshold.Type.ValueThreshold) {
                retElement = writeValueHealthCheckThreshold((ValueHealthCheckThreshold) threshold, key);
            } else if (type == HealthCheckThreshold.Type.ScheduleThreshold) {
                retElement = writeSceduleHealthCheckThreshold((EnumHealthCheckThreshold) threshold, key);
            } else {
                retElement = writeStateHealthCheckThreshold((EnumHealthCheckThreshold) threshold, key);
            }

            logger.debug("Threshold: " + threshold + " produced Element: " + retElement);

            return retElement;
        }

    /**
     * Looks up the current warning and fail limits for one bound and writes only the limits that
     * are present. For example, warn 80 and fail null gives a ValueTrigger with a Warning="80"
     * attribute and no Fail attribute.
     */
    private Element createValueHealthCheckThresholdElement(ValueHealthCheckThreshold threshold, ValueHealthCheckThreshold.Bounds bounds) {
        Integer fail = threshold.getCurrentThreshold(bounds, HealthCheckState.Fail);
        Integer warn = threshold.getCurrentThreshold(bounds, HealthCheckState.Warning);

        Element element = new Element("ValueTrigger");
        element.setAttribute("type", bounds.toString());
        if (warn != null) {
            element.setAttribute("Warning", String.valueOf(warn));
        }
        if (fail != null) {
            element.setAttribute("Fail", String.valueOf(fail));
        }
        return element;
    }

    /**
     * Holds the attributes shared by all three trigger kinds: the threshold key and the ignore
     * flag as "true" or "false".
     */
    private Element createTriggerElement(String key, HealthCheckThreshold threshold) {
        Element element = new Element("triggerContext");
        element.setAttribute("key", key);
        element.setAttribute("ignore", String.valueOf(threshold.isIgnore()));
        return element;
    }


    /**
     * Adds at most two ValueTrigger children, the above bound first and then the below bound. A
     * threshold with neither check yields an empty triggerContext.
     */
    private Element writeValueHealthCheckThreshold(ValueHealthCheckThreshold threshold, String key) {
        Element element = createTriggerElement(key, threshold);

        if (threshold.hasAboveCheck()) {
            element.addContent(createValueHealthCheckThresholdElement(threshold, ValueHealthCheckThreshold.Bounds.above));
        }

        if (threshold.hasBelowCheck()) {
            element.addContent(createValueHealthCheckThresholdElement(threshold, ValueHealthCheckThreshold.Bounds.below));
        }
        return element;
    }

    private Element createStateHealthCheckThresholdElement(HealthCheckStateThreshold t, HealthCheckState state) {
        Element element = new Element("BooleanTrigger");
        element.setAttribute("state", state.toString());
        // Only HealthCheckStateThreshold.On writes "true"; every other value writes "false".
        element.setAttribute("boolean", (t==HealthCheckStateThreshold.On) ? "true" : "false");
        return element;
    }

    private Element writeStateHealthCheckThreshold(EnumHealthCheckThreshold<HealthCheckStateThreshold> threshold, String key) {
        Element element = createTriggerElement(key, threshold);

        // Writes one BooleanTrigger for each entry of the current settings, which map a
        // HealthCheckStateThreshold to the HealthCheckState it triggers. An empty map leaves the
        // triggerContext without children.
        for (HealthCheckStateThreshold t:(Set<HealthCheckStateThreshold>) threshold.getCurrentSettings().keySet()) {
            element.addContent(createStateHealthCheckThresholdElement(t, (HealthCheckState) threshold.getCurrentSettings().get(t)));
        }
        return element;
    }


    private Element createScheduleHealthCheckThresholdElement(HealthCheckScheduleThreshold t, HealthCheckState state) {
        Element element = new Element("ScheduleTrigger");
        element.setAttribute("state", state.toString());
        element.setAttribute("schedule", t.toString());
        return element;

    }
    private Element writeSceduleHealthCheckThreshold(EnumHealthCheckThreshold<HealthCheckScheduleThreshold> threshold, String key) {
        Element element = createTriggerElement(key, threshold);

        // Writes one ScheduleTrigger for each schedule-to-state entry of the current settings, in
        // the same way as the state writer.
        for (HealthCheckScheduleThreshold t:(Set<HealthCheckScheduleThreshold>) threshold.getCurrentSettings().keySet()) {
            element.addContent(createScheduleHealthCheckThresholdElement(t, (HealthCheckState) threshold.getCurrentSettings().get(t)));
        }
        return element;
    }
}
