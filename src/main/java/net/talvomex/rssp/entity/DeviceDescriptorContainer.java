package net.talvomex.rssp.entity;

import java.util.List;

/**
 * Methods for operations that require access to a DeviceDescriptor's collaborators
 */
public interface DeviceDescriptorContainer {

    public DeviceDescriptor getDeviceDescriptor(String version);
    public List<String> getCompatibleVersions(String version);
    /**
     * Returns the version whose ordinal follows the given one. DeviceDescriptor uses it as the
     * target of the implicit default migration.
     */
    public String getNextSensorVersion(int versionOrdinal);
}
