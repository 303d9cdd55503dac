package net.talvomex.rssp.console;

/**
 * Describes one menu of the menu bar by its resource key: the text shown and the mnemonic.
 * The mnemonic is read from the resource "&lt;key&gt;.mnemonic"; without it, the character after
 * an '&amp;' in the text is used, and the '&amp;' is removed from the shown name.
 */
public class AppMenuInfo
{
    private String key;
    private String name;
    private Integer mnemonic;

    public AppMenuInfo(String key)
    {
        this.key = key;
        String text = I18n.getInstance().getI18n(key);
        int index = text.indexOf('&');
        if (index >= 0 && index + 1 < text.length())
        {
            name = text.substring(0, index) + text.substring(index + 1);
            mnemonic = new Integer(Character.toUpperCase(text.charAt(index + 1)));
        }
        else
        {
            name = text;
        }
        String mnemonicKey = key + ".mnemonic";
        if (I18n.getInstance().containsKey(mnemonicKey))
        {
            String mnemonicText = I18n.getInstance().getI18n(mnemonicKey);
            if (mnemonicText.length() > 0)
            {
                mnemonic = new Integer(Character.toUpperCase(mnemonicText.charAt(0)));
            }
        }
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the key code of the mnemonic, or null when the resources define none.
     */
    public Integer getMnemonic()
    {
        return mnemonic;
    }
}
