/*
 * Holds a sensor's health-check configuration, built either from a JDOM element or from ready-made
 * values. The element path reads the interval and system flag from attributes, parses each "check"
 * child into a HealthCheckEntity, then reflectively instantiates a check object for each entity
 * and sorts it into the agent-background, system-background or system-view list. The entity list
 * is also where thresholds live: callers can overlay current threshold values onto it or reset
 * them to defaults. hasAnyChecks looks only at the instantiated lists, so entities whose check
 * class failed to load do not count.
 */
package net.talvomex.rssp.server.health;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.entity.exceptions.MissingCheckEntityException;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.jdom.Element;

/**
 * This class represents the configuration information
 * for the health checks associated with a sensor.
 */
public class SensorHealthCheckInfo implements Serializable {

    /**
     * When true, background and view entities become SystemHealthCheck instances; when false, only
     * background entities are instantiated, as agent checks.
     */
    private boolean isSystemHealthCheck = false;

    /**
     * The interval between health checks.
     */
    private long checksInterval;
    /**
     * Twenty minutes in milliseconds (20 × 60 × 1000 = 1,200,000), used when the "interval"
     * attribute is missing or not a whole number.
     */
    private static final long DEFAULT_INTERVAL = 20 * 60 * 1000L;

    /**
     * The collection of health checks associated with the sensor.
     */
    private List<HealthCheckEntity> checkEntities;

    /**
     * Instantiated checks derived from checkEntities by getAllChecks; one system check object may
     * sit in both system lists.
     */
    private List<BackgroundAgentHealthCheck> backgroundAgentChecks;
    private List<SystemHealthCheck> backgroundSystemChecks;
    private List<SystemHealthCheck> viewSystemChecks;

    private static Logger logger = Logger.getLogger(SensorHealthCheckInfo.class);

    /**
     * Constructor with a JDOM element as input.
     */
    public SensorHealthCheckInfo(Element element) {
        // A null element yields immutable empty lists, so later adds would throw
        // UnsupportedOperationException; checksInterval stays 0 and the system flag stays false.
        if (element == null) {
            checkEntities = Collections.emptyList();
            backgroundAgentChecks = Collections.emptyList();
            backgroundSystemChecks = Collections.emptyList();
            viewSystemChecks = Collections.emptyList();
            return;
        }
        // The system flag must be read before getAllChecks, which uses it to choose the check type
        // for every entity.
        this.checksInterval = getIntervalValue(element);
        this.isSystemHealthCheck = getIsSystem(element);
        this.checkEntities = getCheckEntities(element);
        this.backgroundAgentChecks = new ArrayList<BackgroundAgentHealthCheck>();
        this.backgroundSystemChecks = new ArrayList<SystemHealthCheck>();
        this.viewSystemChecks = new ArrayList<SystemHealthCheck>();
        getAllChecks(this.isSystemHealthCheck,
                this.checkEntities,
                this.backgroundAgentChecks,
                this.backgroundSystemChecks,
                this.viewSystemChecks);
        logger.debug("constructed:" + toString());
    }

    /**
     * Stores the given lists by reference, so later changes by the caller show through the
     * getters.
     */
    public SensorHealthCheckInfo(boolean systemHealthCheck,
                                 long checksInterval,
                                 List<HealthCheckEntity> checkEntities,
                                 List<BackgroundAgentHealthCheck> backgroundAgentChecks,
                                 List<SystemHealthCheck> backgroundSystemChecks,
                                 List<SystemHealthCheck> viewSystemChecks) {
        this.isSystemHealthCheck = systemHealthCheck;
        this.checksInterval = checksInterval;
        this.checkEntities = checkEntities;
        this.backgroundAgentChecks = backgroundAgentChecks;
        this.backgroundSystemChecks = backgroundSystemChecks;
        this.viewSystemChecks = viewSystemChecks;
        logger.debug("constructed:" + toString());
    }


    public boolean isSystemHealthCheck() {
        return this.isSystemHealthCheck;
    }

    /**
     * Returns the interval between health checks.
     */
    public long getChecksInterval() {
        return checksInterval;
    }

    /**
     * Returns the health check associated with the given key.
     *
     * @throws MissingCheckEntityException If no health check is associated with the given key
     */
    public HealthCheckEntity getCheckEntity(String key) throws MissingCheckEntityException {
        // Linear scan in configuration order; the first entity whose key equals the argument wins,
        // and a null key never matches.
        for (HealthCheckEntity entity : this.checkEntities) {
            if (entity.getKey().equals(key)) {
                return entity;
            }
        }
        throw new MissingCheckEntityException(key);
    }

    /**
     * Returns the collection of health checks.
     */
    public List<HealthCheckEntity> getCheckEntities() {
        return checkEntities;
    }

    public List<BackgroundAgentHealthCheck> getBackgroundAgentChecks() {
        return backgroundAgentChecks;
    }

    public List<SystemHealthCheck> getBackgroundSystemChecks() {
        return backgroundSystemChecks;
    }

    public List<SystemHealthCheck> getViewSystemChecks() {
        return viewSystemChecks;
    }

    private long getIntervalValue(Element element) {
        String intervalText = element.getAttributeValue("interval");
        if (intervalText != null) {
            try {
                // The attribute is in minutes, so "5" becomes 5 × 60 × 1000 = 300,000 ms.
                long interval = Long.parseLong(intervalText) * 60 * 1000;
                return interval;
            } catch (NumberFormatException e) {
                return DEFAULT_INTERVAL;
            }
        }
        return DEFAULT_INTERVAL;
    }

    private boolean getIsSystem(Element element) {
        String systemText = element.getAttributeValue("system");
        // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" give false.
        return (systemText != null && (Boolean.valueOf(systemText)));
    }

    private List<HealthCheckEntity> getCheckEntities(Element element) {
        // Only "check" children in the parent's own namespace are read, so checks in another
        // namespace are ignored.
        List<Element> elements = element.getChildren("check", element.getNamespace());
        List<HealthCheckEntity> checkEntities = new ArrayList<HealthCheckEntity>(elements.size());
        HealthCheckEntity checkEntity;
        for (Element checkElement : elements) {
            checkEntity = HealthCheckEntity.fromXML(checkElement);
            // Elements that fromXML turns into null are skipped; an entity equal to one already
            // collected is logged and dropped, keeping the first.
            if (checkEntity != null) {
                if (checkEntities.contains(checkEntity)) {
                    logger.error("checkEntity " + checkEntity.getKey() + "already exists");
                } else {
                    checkEntities.add(checkEntity);
                }
            }
        }
        return checkEntities;
    }

    public void setCurrentThresholdSettings(Map<String, HealthCheckThreshold> currentThresholdSettings) {
        // A null or empty map leaves every threshold unchanged.
        if (currentThresholdSettings == null || currentThresholdSettings.size() == 0) {
            return;
        }
        HealthCheckThreshold threshold, currentThreshold;
        // Copies the current settings and ignore flag onto each entity's own threshold object,
        // matched by key; entities without a threshold or without a map entry keep their values.
        for (HealthCheckEntity entity : this.getCheckEntities()) {
            threshold = entity.getThreshold();
            if (threshold != null) {
                currentThreshold = currentThresholdSettings.get(entity.getKey());
                if (currentThreshold != null) {
                    threshold.setCurrentSettings(currentThreshold.getCurrentSettings());
                    threshold.setCurrentIgnore(currentThreshold.isCurrentIgnore());
                }
            }
        }
    }

    private void getAllChecks(boolean isSystem,
                              List<HealthCheckEntity> checkEntities,
                              List<BackgroundAgentHealthCheck> backgroundAgentChecks,
                              List<SystemHealthCheck> backgroundSystemChecks,
                              List<SystemHealthCheck> viewSystemChecks) {
        HealthCheck checkInstance;
        for (HealthCheckEntity check : checkEntities) {
            Set<HealthCheckEntity.HealthCheckEntityType> types = check.getTypeSet();
            boolean isBackground = types.contains(HealthCheckEntity.HealthCheckEntityType.BACKGROUND);
            boolean isView = types.contains(HealthCheckEntity.HealthCheckEntityType.VIEW);
            // For a system sensor, one instance serves both roles, so an entity marked BACKGROUND
            // and VIEW puts the same object in both system lists; for a non-system sensor,
            // view-only entities get no instance at all.
            if (isSystem && (isBackground || isView)) {
                checkInstance = createNewInstance(check, SystemHealthCheck.class);
                // A failed instantiation returns null and the entity is simply left out of the
                // check lists.
                if (checkInstance != null) {
                    if (isBackground) {
                        backgroundSystemChecks.add((SystemHealthCheck) checkInstance);
                    }
                    if (isView) {
                        viewSystemChecks.add((SystemHealthCheck) checkInstance);
                    }
                }
            } else if (isBackground) {
                checkInstance = createNewInstance(check, BackgroundAgentHealthCheck.class);
                if (checkInstance != null) {
                    backgroundAgentChecks.add((BackgroundAgentHealthCheck) checkInstance);
                }
            }
        }
    }

    private Method getMethod(Method[] methods, String methodName) {
        for (Method method : methods) {
            if (method.getName().equals(methodName)
                    && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        logger.info("Could not find a method with one parmaeter: " + methodName);
        return null;
    }

    private void invokeMethod(Object check, Method method, String value) {
        Class[] classes = method.getParameterTypes();
        try {
            if (classes[0] == Integer.TYPE || classes[0] == Integer.class) {
                method.invoke(check, new Object[]{Integer.parseInt(value)});
            } else if (classes[0] == Long.TYPE || classes[0] == Long.class) {
                method.invoke(check, new Object[]{Long.parseLong(value)});
            } else if (classes[0] == String.class) {
                method.invoke(check, new Object[]{value});
            } else {
                logger.warn("Only integer, long and string parameters accepted currently");
            }
        } catch (IllegalAccessException iae) {
            logger.warn("Could not invoke method(" + method + "):" + iae);
        } catch (InvocationTargetException ite) {
            logger.warn("Could not invoke method(" + method + "):" + ite);
        }
    }

    private void setAttributes(Element element, Class clazz, Object check) {
        Method[] methods = clazz.getMethods();
        List<Attribute> atts = element.getAttributes();
        String name, value, methodName;
        Method method;
        char firstChar;
        for (Attribute attribute : atts) {
            name = attribute.getName();
            value = attribute.getValue();
            if (name.equals("classname")) {
                continue;
            }
            firstChar = Character.toUpperCase(name.charAt(0));
            methodName = "set" + firstChar + name.substring(1);
            method = getMethod(methods, methodName);
            if (method != null) {
                invokeMethod(check, method, value);
            }
        }
    }

    /**
     * Loads the entity's classname reflectively, builds it with the public no-argument constructor
     * and attaches the entity; any lookup or construction failure is logged and yields null.
     */
    private <E extends HealthCheck> E createNewInstance(HealthCheckEntity check, Class<E> c) {
        String classname = check.getClassname();
        if (classname == null) {
            logger.warn("Health check does not have classname");
            return null;
        }
        try {
            Class clazz = Class.forName(classname);
            E checkInstance = (E) clazz.newInstance();
            // Attaching the entity gives the check its key, which the checker later uses to look
            // up the check's database results.
            checkInstance.setCheckEntity(check);
            return checkInstance;
        } catch (ClassNotFoundException cnfe) {
            logger.warn("Could not find class: " + classname + "; " + cnfe);
        } catch (InstantiationException ie) {
            logger.warn("Could not instatiate class: " + classname + "; " + ie);
        } catch (IllegalAccessException iae) {
            logger.warn("Could not instatiate class: " + classname + "; " + iae);
        } catch (ClassCastException cce) {
            logger.warn(classname + " is not of correct type: " + cce);
        }
        return null;
    }

    public boolean hasAnyChecks() {
        // An empty check list means no instantiated checks, even if checkEntities is not empty.
        return getBackgroundAgentChecks().size() > 0
                || getBackgroundSystemChecks().size() > 0
                || getViewSystemChecks().size() > 0;
    }

    public void resetThresholdsToDefaults() {
        HealthCheckThreshold threshold;
        // Only entities with a threshold are reset; each reset acts on the threshold object held
        // by that entity.
        for (HealthCheckEntity entity : this.checkEntities) {
            threshold = entity.getThreshold();
            if (threshold != null) {
                threshold.reset();
            }
        }
    }

    @Override
    public String toString() {
        return "SensorHealthCheckInfo{" +
                "isSystemHealthCheck=" + isSystemHealthCheck +
                ", checksInterval=" + checksInterval +
                ", checkEntities=" + checkEntities +
                ", backgroundAgentChecks=" + backgroundAgentChecks +
                ", backgroundSystemChecks=" + backgroundSystemChecks +
                ", viewSystemChecks=" + viewSystemChecks +

                '}';
    }

}
