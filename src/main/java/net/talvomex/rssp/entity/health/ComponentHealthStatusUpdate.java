package net.talvomex.rssp.entity.health;

import java.io.Serializable;
import java.util.Date;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.entity.SensorInfo;

public class ComponentHealthStatusUpdate extends IssMessage {
    public final static String TYPE_UPDATE = "ComponentHealthStatusUpdate";

    public ComponentHealthStatusUpdate(ComponentHealthStatusUpdate.Payload payload) {
        super(payload, TYPE_UPDATE);
    }

    /**
     * Needs both this message class and a payload of the matching type; anything else is not
     * treated as a status update.
     */
    public static boolean isComponentHealthStatusUpdateMessage(IssMessage message) {
        // check that the message is of this class and that there is some content for which we can parse the Payload
        return message instanceof ComponentHealthStatusUpdate && message.getPayload() != null
                && (message.getPayload() instanceof ComponentHealthStatusUpdate.Payload);
    }

    /**
     * make Payload a pure property object without inner class dependencies
     */
    public static class Payload implements Serializable, Cloneable {
        private HealthStatusState state;
        private SensorInfo info;
        private Date timestamp;

        public Payload(SensorInfo info, HealthStatusState state, Date timestamp) {
            this.info = info;
            this.state = state;
            this.timestamp = timestamp;
        }

        public SensorInfo getInfo() {
            return info;
        }

        public HealthStatusState getState() {
            return state;
        }

        public Date getTimestamp() {
            return timestamp;
        }
    }

}
