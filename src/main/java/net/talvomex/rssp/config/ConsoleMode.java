package net.talvomex.rssp.config;

import java.io.Serializable;

/**
 * The mode the server tells its consoles to run in (VersionBroker.getConsoleMode).
 */
public interface ConsoleMode extends Serializable
{
}
