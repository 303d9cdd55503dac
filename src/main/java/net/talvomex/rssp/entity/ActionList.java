/*
 * Groups four raw lists that callers fill or read through the getters. The no-argument constructor
 * starts each list as an empty LinkedList. The other constructor stores the given lists as they
 * are, so callers share them and a null argument stays null.
 */
package net.talvomex.rssp.entity;

import java.util.LinkedList;
import java.util.List;

public class ActionList {

    private List operations;
    private List services;
    private List targetedServices;
    private List hostServices;

    public ActionList() {
        operations = new LinkedList();
        services = new LinkedList();
        targetedServices = new LinkedList();
        hostServices = new LinkedList();
    }

    public ActionList(List operations, List services, List targetedServices, List hostServices) {
        this.operations = operations;
        this.services = services;
        this.targetedServices = targetedServices;
        this.hostServices = hostServices;
    }

    public List getOperations() {
        return operations;
    }

    public List getServices() {
        return services;
    }

    public List getTargetedServices() {
        return targetedServices;
    }

    public List getHostServices() {
        return hostServices;
    }

}
