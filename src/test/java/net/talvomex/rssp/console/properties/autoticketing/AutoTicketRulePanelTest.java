package net.talvomex.rssp.console.properties.autoticketing;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.autoticket.RuleDetails;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.ticketing.service.entity.AutoTicketRulePanelValues;

import org.junit.Test;

public class AutoTicketRulePanelTest
{
    @Test
    public void aRuleWithNoOwnerEditsWhenThereAreNoUserGroups() throws Exception
    {
        final AutoTicketRulePanelValues values = new AutoTicketRulePanelValues();
        values.addPriorityOfTicket("High");
        final TicketingBroker broker = (TicketingBroker) Proxy.newProxyInstance(
            TicketingBroker.class.getClassLoader(), new Class[] {TicketingBroker.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    return method.getName().equals("getDropDownValuesForAutoTicketRulePanel") ? values : null;
                }
            });
        TabContext tabContext = (TabContext) Proxy.newProxyInstance(
            TabContext.class.getClassLoader(), new Class[] {TabContext.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    return method.getName().equals("getRemoteObject") ? broker : null;
                }
            });
        AutoTicketRulePanel panel = new AutoTicketRulePanel(tabContext, 1);

        panel.setAllValuesForEdit(new RuleDetails());

        assertEquals(false, panel.getSPUserSelectionIndex());
    }
}
