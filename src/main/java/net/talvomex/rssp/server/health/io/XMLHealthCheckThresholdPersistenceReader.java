package net.talvomex.rssp.server.health.io;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.entity.health.AbstractHealthCheckThreshold;
import net.talvomex.rssp.entity.health.HealthCheckScheduleThreshold;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthCheckStateThreshold;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.ValueHealthCheckThreshold;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads health check thresholds: the ones users changed from the persistence file, and single
 * triggerContext elements (of the file, of a sensor type, of the server's overrides), in the
 * form XMLHealthCheckThresholdPersistenceWriter writes them.
 */
public class XMLHealthCheckThresholdPersistenceReader extends XMLHealthCheckThresholdPersistenceBase
{
    public XMLHealthCheckThresholdPersistenceReader(String filename)
    {
        super(filename);
    }

    /**
     * The stored thresholds of component id, by check key; empty when none are stored.
     */
    public Map<String, HealthCheckThreshold> readThresholdsFromPersistance(int id) throws PersistenceViewTranslationException
    {
        Map<String, HealthCheckThreshold> map = new HashMap<String, HealthCheckThreshold>();
        Document doc = readDocumentFromPersistance();
        if (doc == null) {
            return map;
        }
        Element component = getComponentElement(doc, id);
        if (component == null) {
            return map;
        }
        try {
            for (Element trigger : (List<Element>) component.getChildren("triggerContext")) {
                map.put(trigger.getAttributeValue("key"), readThreshold(trigger, false));
            }
        } catch (RuntimeException e) {
            throw new PersistenceViewTranslationException(e);
        }
        return map;
    }

    /**
     * Reads a triggerContext element: ValueTrigger children (type above/below, Warning, Fail and
     * the Min/Max limits) make a value threshold, ScheduleTrigger children (schedule, state) a
     * schedule threshold, BooleanTrigger children (boolean, state) a state threshold.
     *
     * @param isDefault the settings are the defaults of the check, otherwise the current settings
     */
    public static HealthCheckThreshold readThreshold(Element triggerContext, boolean isDefault)
    {
        HealthCheckThreshold.Type type = HealthCheckThreshold.Type.StateThreshold;
        if (triggerContext.getChild("ValueTrigger", triggerContext.getNamespace()) != null) {
            type = HealthCheckThreshold.Type.ValueThreshold;
        } else if (triggerContext.getChild("ScheduleTrigger", triggerContext.getNamespace()) != null) {
            type = HealthCheckThreshold.Type.ScheduleThreshold;
        }

        Map settings = new HashMap();
        for (Element element : (List<Element>) triggerContext.getChildren()) {
            String name = element.getName();
            if (name.equals("ValueTrigger")) {
                String bounds = ValueHealthCheckThreshold.Bounds.valueOf(element.getAttributeValue("type")).toString();
                putInteger(settings, element, "Warning", ValueHealthCheckThreshold.Threshold.valueOf("Warning_" + bounds));
                putInteger(settings, element, "Fail", ValueHealthCheckThreshold.Threshold.valueOf("Fail_" + bounds));
                putInteger(settings, element, "Min", ValueHealthCheckThreshold.Threshold.valueOf("Min_" + bounds));
                putInteger(settings, element, "Max", ValueHealthCheckThreshold.Threshold.valueOf("Max_" + bounds));
            } else if (name.equals("ScheduleTrigger")) {
                settings.put(HealthCheckScheduleThreshold.valueOf(element.getAttributeValue("schedule")),
                             HealthCheckState.valueOf(element.getAttributeValue("state")));
            } else if (name.equals("BooleanTrigger")) {
                HealthCheckStateThreshold key = Boolean.valueOf(element.getAttributeValue("boolean")).booleanValue()
                    ? HealthCheckStateThreshold.On : HealthCheckStateThreshold.Off;
                settings.put(key, HealthCheckState.valueOf(element.getAttributeValue("state")));
            }
        }

        HealthCheckThreshold threshold = AbstractHealthCheckThreshold.getInstance(type);
        boolean ignore = Boolean.valueOf(triggerContext.getAttributeValue("ignore")).booleanValue();
        if (isDefault) {
            threshold.setDefaultSettings(settings);
            threshold.setDefaultIgnore(ignore);
        } else {
            threshold.setCurrentSettings(settings);
            threshold.setCurrentIgnore(ignore);
        }
        return threshold;
    }

    private static void putInteger(Map settings, Element element, String attribute, ValueHealthCheckThreshold.Threshold key)
    {
        String value = element.getAttributeValue(attribute);
        if (value != null && value.trim().length() > 0) {
            settings.put(key, Integer.valueOf(value.trim()));
        }
    }
}
