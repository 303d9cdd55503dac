/*
 * Management interface that exposes the launcher's class name, its argument string, and its start
 * and stop operations.
 */
package net.talvomex.rssp.utils;

public interface LauncherMBean {
    void setMainClass(String mainClass);
	String getMainClass();
    void setArgs(String args);
	String getArgs();

    void start() throws Exception;
    void stop() throws Exception;
}
