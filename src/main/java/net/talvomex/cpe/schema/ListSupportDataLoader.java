package net.talvomex.cpe.schema;

import java.io.IOException;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.ListPolicyElement;

import org.jdom.Element;

/**
 * Supplies the items of a list whose declaration names this class in cpe:supportDataLoader. The
 * class must have a constructor taking the PluginContext.
 */
public abstract class ListSupportDataLoader {

    protected final PluginContext pluginContext;

    public ListSupportDataLoader(PluginContext pluginContext) {
        this.pluginContext = pluginContext;
    }

    /**
     * @return an element named after the list's parent whose children, named after the list, are
     * the items; or null to keep the items the policy has
     */
    public abstract Element loadData(ListPolicyElement listPolicyElement) throws IOException;
}
