package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel wrapping an OutlookStyleTabbedPane, whose input verifier checks every tab's form.
 */
public class BasicChooserPanel extends JPanel
{
    protected OutlookStyleTabbedPane tabbedPane;
    
    public BasicChooserPanel()
    {
        init();
    }
    
    protected void init()
    {
        tabbedPane = new OutlookStyleTabbedPane();
        
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        
        add(tabbedPane, BorderLayout.CENTER);
        
        setInputVerifier(
                new InputVerifier(){
                    public boolean verify(JComponent input)
                    { return verifyTabs(input); }
        });
    }
    
    /**
     * Verifies the forms in each tab. If one such form does not validate then
     * its tab is chosen and this method returns false. If all verify then
     * this method returns true.
     * @param input the component passed on to each tab's verifier
     */
    private boolean verifyTabs(JComponent input)
    {
        // I am going to cycle through each of the tabs. As I am doing so I'll
        // check to see if that tab has an InputVerifier and if so I will invoke it.
        // If that InputVerifier returns false it has bombed and so I will activate
        // that tab and return false.
        for (int i=0;i<tabbedPane.getTabCount();i++)
        {
            // Each tab component must be a JComponent, or the cast throws ClassCastException.
            Component tabComponent = tabbedPane.getTabComponent(i);
            InputVerifier inputVerifier = ((JComponent)tabComponent).getInputVerifier();
            if (inputVerifier != null)
            {
                // Run the verifier for this control
                boolean value = ((JComponent)tabComponent).getInputVerifier().verify(input);
                if (!value)
                {
                    // If we fail the check, activate the tab and return false
                    setSelectedIndex(i);
                    return  false;
                }

            }
        }
        // Everything verified, return true
        return true;
    }
    
    public void addScreen(String title, Icon icon, JComponent component)
    {
        tabbedPane.addTab(title, icon, component);
    }
    
    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public Component getScreen(int i)
    {
        if ((i >= 0) && (i < tabbedPane.getTabCount()))
        {
            return tabbedPane.getTabComponent(i);
        }
        return null;
    }
    
    public int getTabCount()
    {
        return tabbedPane.getTabCount();
    }
    
    public void setSelectedIndex(int index)
    {
        tabbedPane.setSelectedIndex(index);
    }
    
    /**
     * Find a component by name.
     * @param name the name of the tab component
     * @return the matching component, or null if none matches
     */
    public JComponent getScreen(String name)
    {
        JComponent comp = null;
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
        {
            comp = (JComponent)tabbedPane.getTabComponent(i);
            // Every tab component must have a name set. A tab with a null name throws
            // NullPointerException here.
            if (comp.getName().equals(name))
                return comp;
        }
        return null;
    }
    
    public void select(Component component)
    {
        tabbedPane.select(component);
    }
}
