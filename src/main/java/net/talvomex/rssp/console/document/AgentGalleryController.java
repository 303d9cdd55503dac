/*
 * Shows a gallery of the agent types registered with the server, with one tile per sensor type and
 * its versions. refresh records the current site and runs an asynchronous call that asks
 * AgentBroker for the registered type and version pairs. The call's updateUI groups these pairs
 * into tiles in makeComponents, which drops sensors the site's roles or the user's preferences
 * exclude, and orderAndAddSensors adds the tiles to GalleryPanel in name order. Clicking a tile or
 * choosing a version runs AgentSelectionAction, which writes the sensor and version into the
 * active controller's DocumentNavObject and reapplies it. GalleryPanel keeps the tiles at a shared
 * preferred size so the flow layout lines them up.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import net.talvomex.gui.RolloverIcon;
import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.MajorMinorStringVersion;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.dash.UserPreferences;
import net.talvomex.rssp.remote.interfaces.AgentBroker;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.xml.sax.SAXException;

/**
 * This simple content controller displays all the available agents and their versions.
 *
 */
public class AgentGalleryController extends PolicyRightHandContentController
{
    /**
     * The watermark panel returned by getView; setViewStateFrom rebuilds its children.
     */
    JComponent view;

    /**
     * Set by refresh to the site of the current tree selection, and may be null.
     */
    SiteMemento site = null;

    /**
     * Holds the tiles; orderAndAddSensors replaces its contents on each successful load.
     */
    GalleryPanel galleryPanel;
    private static Logger logger = Logger.getLogger(AgentGalleryController.class);

    protected AgentGalleryController(String name, TabContext context)
    {
        super(name, context);
        this.view = this.getWatermarkPanel();
        this.galleryPanel = new GalleryPanel();
        view.add(galleryPanel, BorderLayout.CENTER);
        view.add(this.getTitlePanel(), BorderLayout.NORTH);
    }

    private JPanel getWatermarkPanel()
    {
        // Paints a vertical gradient from white to light gray beneath the policy image. The two
        // trailing numbers go to ImagePainter as its right and bottom arguments.
        WatermarkPanel panel = new WatermarkPanel(new BorderLayout(),
                new GradientImagePainter(Color.white, new Color(245, 245, 245),
                        ImageManager.getInstance().getImage("policy.png").getImage(),
                        1 /* Horizontal */, 5 /* Vertical */));
        panel.setBorder(new ShadowBorder());
        return panel;
    }

    private JPanel getTitlePanel()
    {
        // Column 0 and row 0 are 20-pixel margins and row 2 is a 10-pixel gap, so the title lands
        // in column 1 row 1 and the description in column 1 row 3.
        double[][] sizes = {{20d, TableLayout.PREFERRED},
                {20d, TableLayout.PREFERRED, 10d, TableLayout.PREFERRED}};
        TableLayout layout = new TableLayout(sizes);
        JPanel titlePanel = new TransparentPanel(layout);
        JLabel titleLabel = new JLabel(
                I18n.getInstance().getI18n("net.talvomex.rssp.console.document.AgentGalleryController.panel.title"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15f));
        titlePanel.add(titleLabel, "1,1");
        titlePanel.add(new JLabel(
                I18n.getInstance().getI18n("net.talvomex.rssp.console.document.AgentGalleryController.panel.description")), "1,3");
        return titlePanel;
    }

    protected List<? extends JTable> getTables()
    {
        return null;
    }

    public SitePolicySession getSitePolicySession()
    {
        ManagedObject obj = this.getTreeRemoteControl().getCurrentManagedObject();
        // A session exists only when the selected tree object is a DeploymentTreeNode; any other
        // selection, or none, returns null.
        if (obj instanceof DeploymentTreeNode)
        {
            return ((DeploymentTreeNode) obj).getSitePolicySession();
        }
        return null;
    }

    public void refresh()
    {
        // The site is captured before the call starts, from whatever is selected at this moment.
        this.site = this.getCurrentSite();
        this.context.executeAsynchronous(createAsynchronousCall());
    }

    private AsynchronousCall createAsynchronousCall()
    {
        return new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                AgentBroker agentBroker =  (AgentBroker) context.getRemoteObject(AgentBroker.class);
                // Entries come back as type and version pairs, and makeComponents expects entries
                // of the same type to be adjacent.
                List<AgentVersionAndMode> agents = agentBroker.getTypesOfAgentsRegistered();
                
                return  agents;
            }

            public void updateUI(Object result)
            {
                // A null result leaves the previous tiles in place; any other result rebuilds the
                // whole gallery.
                if (result != null)
                {
                    Map<Sensor, Component> sensorMap =
                            makeComponents((List<AgentVersionAndMode>) result);
                    orderAndAddSensors(sensorMap);
                }
            }

            public void onException(Throwable e)
            {
                // Failures are logged and reported with a localized message rather than the
                // exception text.
                logger.error(e);
                String message = I18n.getInstance().getI18n("net.talvomex.rssp.console.document.AgentGalleryController.error.message");
                String title = I18n.getInstance().getI18n("net.talvomex.rssp.console.document.AgentGalleryController.error.title");
                context.showError(message, title);
            }
        };
    }

    public NavigationObject getCurrentViewOnScreen()
    {
        return null; // TODO: implement
    }

    public JComponent getView()
    {
        return view;
    }

    public void setViewStateFrom(NavigationObject obj)
    {
        // The view is rebuilt with a fresh title panel and the existing gallery, then reloaded;
        // the navigation object passed in is not read.
        view.removeAll();
        view.add(galleryPanel, BorderLayout.CENTER);
        view.add(this.getTitlePanel(), BorderLayout.NORTH);
        // TODO: this has to store the current state and recreate it
        refresh();
    }

    public SiteMemento getCurrentSite()
    {
        // Returns null when nothing is selected or when the selection has no site node.
        ManagedObject obj = this.getTreeRemoteControl().getCurrentManagedObject();
        if (obj != null)
        {
            SiteNode siteNode = obj.getSiteNode();
            if (siteNode != null)
            {
                return siteNode.getSiteMemento();
            }
        }
        return null;
    }

    /**
     * Checks if a Sensor can be listed by taking into account the user's role and 
     * user preferences.
     */
    private boolean shouldListSensor(
            Sensor sensor, RegisteredAgentsCache agentsCache, UserPreferences userPreferences)
    {
        // Without a current site there is no role cache to consult, so nothing is listed. The
        // selection is reread on every call, once per sensor group.
        SiteMemento currentSite = this.getCurrentSite();
        if (currentSite == null)
        {
            return false;
        }
        final RoleCache roleCache = this.context.getAppBusinessModel().getRoleCache(currentSite);
        // The sensor is resolved by id to the site's local role. It is listed only when that role
        // supports hierarchical policy and the registered-agents cache reports it enabled for
        // these preferences.
        Sensor localSensor = roleCache.getRole(sensor.getId());
        return localSensor.supportsHierarchicalPolicy(roleCache) &&
                agentsCache.isEnabled(localSensor.getRoleId(), userPreferences);
    }

    private MajorMinorStringVersion[] sortVersions(List<MajorMinorStringVersion> list)
    {
        MajorMinorStringVersion[] versionArray =
                list.toArray(new MajorMinorStringVersion[0]);
        // Sorted ascending by MajorMinorStringVersion.compareTo, so the newest version ends up
        // last.
        Arrays.sort(versionArray, new Comparator<MajorMinorStringVersion>()
        {
            public int compare(MajorMinorStringVersion object1, MajorMinorStringVersion object2)
            {
                return object1.compareTo(object2);
            }
        });
        return versionArray;
    }

    private Component createComponentForAgents(Sensor sensor, List<MajorMinorStringVersion> versionList)
    {
        TransparentPanel agentPanel = new TransparentPanel();
        agentPanel.setLayout(new BoxLayout(agentPanel, BoxLayout.Y_AXIS));
        ImageIcon icon = sensor.getIcon48();
        ImageIcon tile1 = ImageManager.getInstance().getImage(ImageManager.ICON_TILE1[0]);
        ImageIcon tile2 = ImageManager.getInstance().getImage(ImageManager.ICON_TILE2[0]);
        JButton iconLabel = new JButton(new RolloverIcon(icon, tile2));
        iconLabel.setRolloverEnabled(true);
        iconLabel.setRolloverIcon(new RolloverIcon(icon, tile1));
        iconLabel.setBorderPainted(false);
        iconLabel.setContentAreaFilled(false);
        iconLabel.setFocusPainted(false);
        JComponent label = new JLabel(sensor.getName());
        TransparentPanel versions = new TransparentPanel(new FlowLayout(FlowLayout.CENTER));
        versions.add(new JLabel(I18n.getInstance().getI18n("iss.agent.column.Version")));
        // A single version is shown as a clickable label. Several versions get a combo box, while
        // the icon and name stay clickable.
        if (versionList.size() == 1)
        {
            JLabel versionLabel = new JLabel(versionList.get(0).toString());
            setupClickListenerFor(sensor, versionList.get(0).toString(), iconLabel, label, versionLabel);
            versions.add(versionLabel);
        }
        else
        {
            MajorMinorStringVersion[] versionArray = sortVersions(versionList);
            JComboBox versionBox = new JComboBox();
            // Filled from the end of the sorted array so the newest version is listed first; for
            // example, sorted 1.0, 2.0, 3.1 appear as 3.1, 2.0, 1.0.
            for (int i = versionArray.length-1; i >= 0; i--)
            {
                MajorMinorStringVersion version = versionArray[i];
                versionBox.addItem(version.toString());
            }
            // No entry is preselected, so choosing any version, including the first, changes the
            // selection and fires the action.
            versionBox.setSelectedItem(null);
            versionBox.setToolTipText(I18n.getInstance().getI18n("iss.document.selectVersion"));
            // Built with a null version, because the action reads the version from the combo box
            // when the event comes from it.
            versionBox.addActionListener(new AgentSelectionAction(context, sensor, null));
            versions.add(versionBox);
            // Clicking the icon or name opens the newest version, which is the last element after
            // sorting.
            setupClickListenerFor(sensor, versionArray[versionArray.length-1].toString(), iconLabel, label);
        }
        iconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        iconLabel.setBorder(new EmptyBorder(5, 0, 5, 0));
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        label.setBorder(new EmptyBorder(0, 5, 0, 5));
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        versions.setAlignmentX(Component.CENTER_ALIGNMENT);
        versions.setOpaque(false);
        agentPanel.add(iconLabel);
        agentPanel.add(label);
        agentPanel.add(versions);
        agentPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
        return agentPanel;
    }

    private void setupClickListenerFor(Sensor sensor, String version, JComponent... components)
    {
        final Action action = new AgentSelectionAction(context, sensor, version);
        MouseListener mouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A null event tells actionPerformed to use the version fixed at construction
                // instead of reading a combo box.
                action.actionPerformed(null);
            }
        };
        for (JComponent component : components)
        {
            component.addMouseListener(mouseListener);
            component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Every wired component shows the action's tooltip: the sensor name, plus the version
            // when one is known.
            component.setToolTipText((String)action.getValue(Action.SHORT_DESCRIPTION));
        }
    }

    /**
     * Points the active content controller at a chosen sensor type and version.
     */
    private static class AgentSelectionAction extends AbstractAction
    {
        TabContext context;
        Sensor sensor;
        String version;

        AgentSelectionAction(TabContext context, Sensor sensor, String version)
        {
            this.context = context;
            this.sensor = sensor;
            this.version = version;
            String tooltip = sensor.getName();
            // With no version, as in the combo box case, the tooltip is just the sensor name.
            if (version != null)
            {
                tooltip += " " + I18n.getInstance().getI18n("iss.agent.column.Version") + " " + version;
            }
            this.putValue(Action.SHORT_DESCRIPTION, tooltip);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e != null && e.getSource() instanceof JComboBox)
            {
                // The combo box selection overrides the stored version and stays in the field for
                // later runs of this action.
                version = ( (JComboBox)e.getSource() ).getSelectedItem().toString();
                ( (JComboBox)e.getSource() ).setSelectedItem(null);
            }
            // Relies on the active controller's current view being a DocumentNavObject. The sensor
            // and version are set, the mode label is cleared, and the same object is reapplied so
            // the view redraws.
            DocumentNavObject nav =
                    (DocumentNavObject)context.getActiveContentController().getCurrentViewOnScreen();
            nav.setSensorType(sensor);
            nav.setVersion(version);
            nav.setModeLabel(null);
            context.getActiveContentController().setViewStateFrom(nav);
        }
    }

    private Map<Sensor, Component> makeComponents(List<AgentVersionAndMode> agents)
    {
        Map<Sensor, Component> sensorMap = new HashMap<Sensor, Component>();
        // Preferences stay null if reading them fails; the error is only logged and listing
        // continues with null.
        RegisteredAgentsCache agentsCache = this.context.getRegisteredAgentsCache(false);
        UserPreferences userPreferences = null;
        try
        {
            userPreferences = this.context.getAppBusinessModel().
                    getUser(this.context.getCurrentSite()).getUserPreferences(this.context.getCmlRepository());
        }
        catch (JDOMException e)
        {
            logger.error("Error getting User Preferences: ", e);
        }
        catch (IOException e)
        {
            logger.error("Error getting User Preferences: ", e);
        }
        catch (SAXException e)
        {
            logger.error("Error getting User Preferences: ", e);
        }
        // Groups consecutive entries by sensor, comparing references. When the sensor changes, the
        // finished group becomes a tile if listable, and the shared version list is cleared.
        // Example: A 1.0, A 1.0, A 2.0, B 3.1 gives A with 1.0 and 2.0 (the repeat is skipped) and
        // B with 3.1, which is added after the loop.
        Sensor lastSensor = null;
        if (agents.size() > 0)
        {
            lastSensor = agents.get(0).getAgentType();
        }
        ArrayList<MajorMinorStringVersion> versions = new ArrayList<MajorMinorStringVersion>(5);
        for (AgentVersionAndMode agent : agents)
        {
            Sensor thisSensor = agent.getAgentType();
            if (thisSensor != lastSensor &&
                    shouldListSensor(lastSensor, agentsCache, userPreferences))
            {
                // The same list is reused for the next group, so createComponentForAgents must
                // read the versions before they are cleared here. If an equal sensor reappears
                // later as a separate group, put replaces its earlier tile.
                sensorMap.put(lastSensor, createComponentForAgents(lastSensor, versions));
                versions.clear();
            }
            else if (thisSensor != lastSensor)
            {
                versions.clear();
            }
            MajorMinorStringVersion version = new MajorMinorStringVersion(agent.getVersion());
            // Only a repeat of the immediately preceding version is dropped, judged by string
            // form; a repeat further back is kept.
            if (versions.size() == 0 || !version.toString().equals(
                    versions.get(versions.size() - 1).toString()))
            {
                versions.add(new MajorMinorStringVersion(agent.getVersion()));
            }
            lastSensor = thisSensor;
        }
        // The last group has no following sensor to trigger it, so it is flushed here. An empty
        // input leaves lastSensor null and the map empty.
        if (lastSensor != null &&
                shouldListSensor(lastSensor, agentsCache, userPreferences))
        {
            sensorMap.put(lastSensor, createComponentForAgents(lastSensor, versions));
        }
        return sensorMap;
    }

    private void orderAndAddSensors(Map<Sensor, Component> sensorMap)
    {
        galleryPanel.removeAll();
        // Repeatedly picks the entry with the smallest name and removes it, so tiles are added in
        // ascending name order. This consumes the map that was passed in.
        while (!sensorMap.isEmpty())
        {
            Sensor topSensor = null;
            for (Sensor entry : sensorMap.keySet())
            {
                // When two names are equal, the first one met in HashMap order wins this pass and
                // the other follows in the next.
                if (topSensor == null || entry.getName().compareTo(topSensor.getName()) < 0)
                {
                    topSensor = entry;
                }
            }
            galleryPanel.add(sensorMap.get(topSensor));
            sensorMap.remove(topSensor);
        }
    }

    /**
     * A non-opaque panel, so the watermark gradient shows through the title and tiles.
     */
    private class TransparentPanel extends JPanel
    {
        private TransparentPanel()
        {
            this.setOpaque(false);
        }

        public TransparentPanel(LayoutManager layout)
        {
            this();
            this.setLayout(layout);
        }
    }

    private class GradientImagePainter extends ImagePainter
    {
        Color firstColor,
                secondColor;

        public GradientImagePainter(Color firstColor, Color secondColor,
                                    Image image, int right, int bottom)
        {
            super(image, right, bottom);
            this.firstColor = firstColor;
            this.secondColor = secondColor;
        }

        public void paint(Graphics g, JComponent component)
        {
            Graphics2D g2d = (Graphics2D) g;
            Dimension d = component.getSize();
            g2d.clearRect(0, 0, d.width, d.height);
            Shape shape = getShape(d);
            // A null color falls back to the component's background, and the fallback is stored
            // for later paints.
            if (this.firstColor == null)
            {
                this.firstColor = component.getBackground();
            }
            if (this.secondColor == null)
            {
                this.secondColor = component.getBackground();
            }
            // The component is cleared, the gradient is filled from top to bottom over the full
            // height, and then the superclass draws the image over it.
            GradientPaint gp =
                    new GradientPaint(0, 0, firstColor, 0, d.height, secondColor, false);
            g2d.setPaint(gp);
            g2d.fill(shape);
            super.paint(g, component);
        }

        private Shape getShape(Dimension d)
        {
            return new Rectangle2D.Float(0, 0, d.width, d.height);
        }
    }

    private class GalleryPanel extends TransparentPanel
    {
        /**
         * The largest preferred width and height seen so far, tracked separately; removeAll resets
         * it.
         */
        private Dimension dimension = new Dimension(0,0);

        public GalleryPanel()
        {
            super(new FlowLayout(FlowLayout.LEFT));
        }

        public Component add(Component component)
        {
            boolean updatedSize = false;
            if (component.getPreferredSize().getWidth() > dimension.getWidth())
            {
                dimension = new Dimension((int) component.getPreferredSize().getWidth(), (int) dimension.getHeight());
                updatedSize = true;
            }
            if (component.getPreferredSize().getHeight() > dimension.getHeight())
            {
                dimension = new Dimension((int) dimension.getWidth(), (int) component.getPreferredSize().getHeight());
                updatedSize = true;
            }
            // If the new tile enlarged the shared size, every tile already present is resized to
            // it; otherwise the new tile is given the shared size. Example: tiles of 100x80 and
            // then 120x70 make the size 120x80, and the first tile is set to 120x80.
            if (updatedSize)
            {
                for (Component child : this.getComponents())
                {
                    child.setPreferredSize(dimension);
                }
            }
            else
            {
                component.setPreferredSize(dimension);
            }
            return super.add(component);
        }

        public void removeAll()
        {
            // Clearing the size means a reload starts from the new tiles' own sizes instead of the
            // old maximum.
            this.dimension = new Dimension(0,0);
            super.removeAll();
        }
    }

}
