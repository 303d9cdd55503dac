package net.talvomex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a text field holding an IPv4 or IPv6 address with an optional CIDR prefix length
 * ("10.0.0.0/8", "fe80::/10"). Typed or pasted characters that would not leave a (possibly
 * partial) address are dropped; the complete value is checked by the field's owner.
 */
public class CIDRIPAddressDocument extends PlainDocument
{
    private static final int V4_MAX_PREFIX = 32;

    private static final int V6_MAX_PREFIX = 128;

    public void insertString(int offset, String value, AttributeSet attr)
        throws BadLocationException
    {
        // Drops characters from the end until the result is acceptable.
        while (value.length() > 0 && !isValid(value, offset))
        {
            value = value.substring(0, value.length() - 1);
        }
        if (value.length() > 0)
        {
            super.insertString(offset, value, attr);
        }
    }

    protected boolean isValid(String newtext, int offset) throws BadLocationException
    {
        String text = new StringBuffer(getText(0, getLength())).insert(offset, newtext).toString();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (Character.digit(c, 16) < 0 && c != '.' && c != ':' && c != '/')
            {
                return false;
            }
        }
        int slash = text.indexOf('/');
        String address = slash < 0 ? text : text.substring(0, slash);
        boolean isV6 = address.indexOf(':') >= 0;
        if (slash >= 0 && !isValidPrefix(text.substring(slash + 1), isV6 ? V6_MAX_PREFIX : V4_MAX_PREFIX))
        {
            return false;
        }
        if (isV6)
        {
            return isValidV6(address);
        }
        if (address.indexOf('.') >= 0)
        {
            return isValidV4(address);
        }
        // A single group may still become either kind of address.
        return address.length() <= 4;
    }

    private boolean isValidPrefix(String prefix, int max)
    {
        if (prefix.length() == 0)
        {
            return true;
        }
        if (prefix.length() > 3)
        {
            return false;
        }
        for (int i = 0; i < prefix.length(); i++)
        {
            if (!Character.isDigit(prefix.charAt(i)))
            {
                return false;
            }
        }
        return Integer.parseInt(prefix) <= max;
    }

    private boolean isValidV4(String address)
    {
        if (address.startsWith(".") || address.indexOf("..") >= 0)
        {
            return false;
        }
        String[] groups = address.split("\\.", -1);
        if (groups.length > 4)
        {
            return false;
        }
        for (int i = 0; i < groups.length; i++)
        {
            String group = groups[i];
            // The last group may still be empty while it is being typed.
            if (group.length() == 0)
            {
                continue;
            }
            if (group.length() > 3)
            {
                return false;
            }
            for (int j = 0; j < group.length(); j++)
            {
                if (!Character.isDigit(group.charAt(j)))
                {
                    return false;
                }
            }
            if (Integer.parseInt(group) > 255)
            {
                return false;
            }
        }
        return true;
    }

    private boolean isValidV6(String address)
    {
        if (address.indexOf(":::") >= 0)
        {
            return false;
        }
        int doubleColon = address.indexOf("::");
        if (doubleColon >= 0 && address.indexOf("::", doubleColon + 1) >= 0)
        {
            return false;
        }
        String[] groups = address.split(":", -1);
        if (groups.length > 9)
        {
            return false;
        }
        for (int i = 0; i < groups.length; i++)
        {
            String group = groups[i];
            if (group.indexOf('.') >= 0)
            {
                // An embedded IPv4 address may only end the address.
                if (i != groups.length - 1 || !isValidV4(group))
                {
                    return false;
                }
            }
            else if (group.length() > 4)
            {
                return false;
            }
        }
        return true;
    }
}
