package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.OrderedSelectionChooser;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportSettingsEmailUser;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.utils.EmailUtil;
import net.talvomex.util.MaxLengthDocument;

/**
 * Wizard page for the e-mail notification of a report: whether to send it, the console users and
 * other addresses it goes to, and whether the report is attached. verify writes the choices into
 * the settings.
 */
public class NotificationParameters extends AbstractReportParameters implements ChangeListener
{
    private ReportSettings settings;
    private TabContext context;

    private JCheckBox sendNotification;
    private OrderedSelectionChooser userChooser;
    private JTextField emailAddresses;
    private JCheckBox emailAsAttachment;

    public NotificationParameters(ReportSettings settings, TabContext context)
    {
        this.settings = settings;
        this.context = context;

        sendNotification = new JCheckBox(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.NotificationParameters.sendNotification"),
                settings.isSendNotification());
        sendNotification.addChangeListener(this);

        // Only users with an address can receive mail; the ones already chosen stay selected.
        List<User> selectedUsers = new ArrayList<User>();
        for (ReportSettingsEmailUser emailUser : settings.getEmailUsers())
        {
            selectedUsers.add(emailUser.getUser());
        }
        userChooser = new OrderedSelectionChooser(getUsersWithEmail(), selectedUsers);
        userChooser.setAvailableItemsTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.NotificationParameters.availableUsers"));
        userChooser.setSelectedItemsTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.NotificationParameters.selectedUsers"));
        userChooser.setBorder(new ShadowBorder());

        emailAddresses = new JTextField(new MaxLengthDocument(1000), settings.getEmailAddresses(), 40);
        emailAsAttachment = new JCheckBox(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.NotificationParameters.emailAsAttachment"),
                settings.isEmailAsAttachment());

        initGui();
        stateChanged(null);
    }

    private List<User> getUsersWithEmail()
    {
        List<User> users = new ArrayList<User>();
        try
        {
            PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class, true);
            Collection allUsers = broker.getAllUsersWithoutIssInternalSystemUser();
            for (Object o : allUsers)
            {
                User user = (User) o;
                if (user.getEmail() != null && user.getEmail().length() > 0)
                {
                    users.add(user);
                }
            }
        }
        catch (Exception e)
        {
            context.showError(e);
        }
        return users;
    }

    private void initGui()
    {
        double[][] sizes = {{15, TableLayout.FILL, 5},
                            {15, TableLayout.PREFERRED,
                              10, TableLayout.FILL,
                              10, TableLayout.PREFERRED,
                              5, TableLayout.PREFERRED,
                              10, TableLayout.PREFERRED,
                              5}
        };
        setLayout(new TableLayout(sizes));

        add(sendNotification, "1,1");
        add(userChooser, "1,3");
        add(new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.NotificationParameters.otherAddresses")), "1,5");
        add(emailAddresses, "1,7");
        add(emailAsAttachment, "1,9");
    }

    /**
     * The recipients can only be edited while notification is turned on.
     */
    public void stateChanged(ChangeEvent e)
    {
        boolean enabled = sendNotification.isSelected();
        userChooser.setEnabled(enabled);
        emailAddresses.setEnabled(enabled);
        emailAsAttachment.setEnabled(enabled);
    }

    @Override
    public Icon getIcon()
    {
        return ImageManager.getInstance().getLargeIcon(ImageManager.ICON_RESPONSE);
    }

    @Override
    public String getTitle()
    {
        return I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.NotificationParameters.NotificationParameters");
    }

    /**
     * With notification on, at least one recipient is needed and every other address must be
     * valid; the addresses are separated by commas or semicolons.
     */
    @Override
    public boolean verify()
    {
        String addresses = emailAddresses.getText().trim();
        if (sendNotification.isSelected())
        {
            StringTokenizer tokenizer = new StringTokenizer(addresses, ",;");
            while (tokenizer.hasMoreTokens())
            {
                String address = tokenizer.nextToken().trim();
                if (!EmailUtil.validateEmail(address))
                {
                    showError(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.NotificationParameters.invalidAddress",
                            new Object[] { address }));
                    emailAddresses.requestFocusInWindow();
                    return false;
                }
            }
            if (userChooser.selectedValuesCount() == 0 && addresses.length() == 0)
            {
                showError(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.NotificationParameters.noRecipients"));
                return false;
            }
        }

        settings.setSendNotification(sendNotification.isSelected());
        settings.setEmailAddresses(addresses.replace(';', ','));
        settings.setEmailAsAttachment(emailAsAttachment.isSelected());

        Set<ReportSettingsEmailUser> emailUsers = new HashSet<ReportSettingsEmailUser>();
        Iterator users = userChooser.selectedValues();
        while (users.hasNext())
        {
            ReportSettingsEmailUser emailUser = new ReportSettingsEmailUser();
            emailUser.setUser((User) users.next());
            emailUser.setReportSettings(settings);
            emailUsers.add(emailUser);
        }
        settings.setEmailUsers(emailUsers);
        return true;
    }

    private void showError(String message)
    {
        JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), message,
                I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
    }
}
