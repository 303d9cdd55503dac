package net.talvomex.rssp.licensing;

import java.io.Serializable;

/**
 * The usage one agent reports for one licensed module (a "Usage Compliance" section of its
 * AgentStatusDetails document): product, model, module and group type, the quantity in use and
 * whether that use complies with the licence.
 */
public class ComplianceCount implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int componentId;
    private final String productType;
    private final String modelType;
    private final String moduleType;
    private final String groupType;
    private final int licensingModel;
    private final boolean compliant;
    private final long quantity;
    private final String description;

    public ComplianceCount(int componentId, String productType, String modelType, String moduleType,
        String groupType, int licensingModel, boolean compliant, long quantity, String description)
    {
        this.componentId = componentId;
        this.productType = productType;
        this.modelType = modelType;
        this.moduleType = moduleType;
        this.groupType = groupType;
        this.licensingModel = licensingModel;
        this.compliant = compliant;
        this.quantity = quantity;
        this.description = description;
    }

    /**
     * @return the component id of the agent
     */
    public int getComponentId()
    {
        return componentId;
    }

    public String getProductType()
    {
        return productType;
    }

    public String getModelType()
    {
        return modelType;
    }

    public String getModuleType()
    {
        return moduleType;
    }

    public String getGroupType()
    {
        return groupType;
    }

    public boolean isCompliant()
    {
        return compliant;
    }

    /**
     * @return the quantity in use
     */
    public long getQuantity()
    {
        return quantity;
    }

    public String getDescription()
    {
        return description;
    }
}
