/*
 * Defines option flags as bits in one int value and provides helpers to read, set and describe
 * them. Five shared OptionFlag instances pair each bit with a localized short text and a fixed
 * English description. They are built during class initialization and kept in optionFlags in a
 * fixed order. The describe methods walk that list and return the first flag whose bits are all
 * present in the value, so list order decides which text a combined value gets. The set and test
 * helpers work on the raw int alone and never touch the instances.
 */
package net.talvomex.rssp.constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.I18n;

public class OptionFlag
{
	/**
	 * Filled by the static block below, which runs after the five instances are created because
	 * static initializers run in textual order.
	 */
	private static ArrayList optionFlags = null;

	/**
	 * Each non-default flag is a distinct bit, so values combine with OR. A value of 0 means no
	 * bit is set.
	 */
	public static final int FLAG_DEFAULT 					=	0;
	public static final int FLAG_NOT_MANAGED				=	1;
	public static final int FLAG_NOT_AUTO_CONFIGURED 		=	2;	
	public static final int FLAG_SITE_INIT_CONNECTION		= 4;
    public static final int FLAG_PERSISTENT_CONNECTION      = 8;
	
		
    /**
     * Short texts are resolved through I18n once, when the class initializes.
     */
    public static OptionFlag DEFAULT						=	new OptionFlag(FLAG_DEFAULT,I18n.getInstance().getI18n("OptionFlag.Default"),"The option flag is not set to anything");
	public static OptionFlag NOT_MANAGED					= 	new OptionFlag(FLAG_NOT_MANAGED,I18n.getInstance().getI18n("OptionFlag.NotManaged"),"The sensor is not managed by sensor controller,i.e. disabled.Sensor controller will not connect to the sensor,or do anything.");	
	public static OptionFlag NOT_AUTO_CONFIG				= 	new OptionFlag(FLAG_NOT_AUTO_CONFIGURED,I18n.getInstance().getI18n("OptionFlag.NotAutoConfigured"),"Only monitor the status of the sensor,perform certain actions(such as Start,Stop etc),do not do background management stuff(such as event source list,registry file etc)");
	public static OptionFlag SITE_INIT_CONNECTION			= 	new OptionFlag(FLAG_SITE_INIT_CONNECTION,I18n.getInstance().getI18n("OptionFlag.NotAutoConfigured"),"The management system should initiate connections to the agent for events, heartbeats...");
    public static OptionFlag PERSISTENT_CONNECTION          =   new OptionFlag(FLAG_PERSISTENT_CONNECTION,I18n.getInstance().getI18n("OptionFlag.PersistentConnection"),"Connection between the agent and site should be kept open");
	
	/**
	 * The message key of each option value 0-15, the key of the first flag (in list order) whose
	 * bits are all set, as getShortDescriptionByOption chooses it.
	 */
	public static final String[] OPTION_FLAG_KEY = {
		"OptionFlag.Default",             // 0
		"OptionFlag.NotManaged",          // 1
		"OptionFlag.NotAutoConfigured",   // 2
		"OptionFlag.NotManaged",          // 3
		"OptionFlag.NotAutoConfigured",   // 4 site-initiated connection
		"OptionFlag.NotManaged",          // 5
		"OptionFlag.NotAutoConfigured",   // 6
		"OptionFlag.NotManaged",          // 7
		"OptionFlag.PersistentConnection",// 8
		"OptionFlag.NotManaged",          // 9
		"OptionFlag.NotAutoConfigured",   // 10
		"OptionFlag.NotManaged",          // 11
		"OptionFlag.NotAutoConfigured",   // 12
		"OptionFlag.NotManaged",          // 13
		"OptionFlag.NotAutoConfigured",   // 14
		"OptionFlag.NotManaged"           // 15
	};

	static
	{
		// The order added here is the search order of both describe methods.
		optionFlags = new ArrayList();
        optionFlags.add(DEFAULT);
        optionFlags.add(NOT_MANAGED);
        optionFlags.add(NOT_AUTO_CONFIG);
        optionFlags.add(SITE_INIT_CONNECTION);
        optionFlags.add(PERSISTENT_CONNECTION);
	}
	
	/**
	 * Private, so these five instances are the only ones.
	 */
	private OptionFlag(int option,String shortDesc,String description)
	{
		setOption(option);
		setShortDescription(shortDesc);
		setDescription(description);
	}

	public int getOption()
	{
		return m_iOption;
	}

	private void setOption(int option)
	{
		m_iOption = option;
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	private void setDescription(String description)
	{
		m_strDescription = description;
	}
	
	private void setShortDescription(String shortDesc)
	{
		m_strShortDescription = shortDesc;
	}
	
	public String getShortDescription()
	{
		return m_strShortDescription;
	}
	
	/**
	 * Field initializers run before the constructor body, so the values passed to the setters
	 * replace these defaults.
	 */
	private String m_strShortDescription = "";
	private int m_iOption = 0;
	private String m_strDescription = "";
	
	public static void printAllOptions()
	{
		Iterator it = optionFlags.iterator();
		while (it.hasNext())
		{
			OptionFlag option = (OptionFlag)it.next();
			System.out.println(option.getOption() + " - " + option.getShortDescription() + "," + option.getDescription());
		}
	}
	
	public static List getAllOptions()
	{
		// Hands out the shared list itself, so a caller that adds or removes entries changes the
		// results of every lookup in this class.
		return optionFlags;
	}
	
	public static String getShortDescriptionByOption(int iOption)
	{
		// Without this check, 0 would end as "Unknown Option:0", because DEFAULT is skipped in the
		// loop and no other flag's bits are contained in 0.
		if (iOption == 0)
		{
			return OptionFlag.DEFAULT.getShortDescription();
		}
		
		Iterator it = optionFlags.iterator();
		while (it.hasNext())
		{
			OptionFlag flag = (OptionFlag)it.next();
			int option = flag.getOption();
			if (option == 0)
				continue;
			// Example: 6 (2|4) fails NOT_MANAGED, since 1&6 is 0, then matches NOT_AUTO_CONFIG,
			// since 2&6 is 2, so the text for bit 4 is never reached. A value of 16 matches
			// nothing and gives "Unknown Option:16".
			if ((option & iOption) == option)
			{
				return flag.getShortDescription();
			}
		}
		
		return "Unknown Option:" + iOption;
	}
	
	/**
	 * Uses the same first-match rule as getShortDescriptionByOption but returns the long English
	 * description.
	 */
	public static String getDescriptionByOption(int iOption)
	{
		if (iOption == 0)
		{
			return OptionFlag.DEFAULT.getDescription();
		}
		
		Iterator it = optionFlags.iterator();
		while (it.hasNext())
		{
			OptionFlag flag = (OptionFlag)it.next();
			int option = flag.getOption();
			if (option == 0)
				continue;
			if ((option & iOption) == option)
			{
				return flag.getDescription();
			}
		}
		return "Unknown Option:" + iOption;
	}

	public static int setManaged(int iOption,boolean isManaged)
	{
		if (isManaged == false)
		{
			iOption = iOption | FLAG_NOT_MANAGED;
		}
		else
		{
			// Clears only the NOT_MANAGED bit: setManaged(3, true) returns 2, leaving the other
			// bits as they were.
			iOption = iOption & ~FLAG_NOT_MANAGED;
		}
		return iOption;
	}

	/**
	 * The boolean tells whether the value should count as auto-configured: false sets the
	 * NOT_AUTO_CONFIGURED bit and true clears it.
	 */
	public static int setAutoConfigured(int iOption,boolean isManaged)
	{
		if (isManaged == false)
		{
			iOption = iOption | FLAG_NOT_AUTO_CONFIGURED;
		}
		else
		{
			iOption = iOption & ~FLAG_NOT_AUTO_CONFIGURED;
		}
		return iOption;
	}
    
    /**
     * General form of the two setters above. iFlag may hold several bits, which are all set or all
     * cleared together.
     */
    public static int setState(int iOption,boolean isEnabled,int iFlag)
	{
	    if (isEnabled)
		{
			iOption = iOption | iFlag;
		}
		else
		{
			iOption = iOption & ~iFlag;
		}
		return iOption;
	}
	
	public static boolean isManaged(int iOption)
	{
		return !(notManaged(iOption));
	}
	
	public static boolean isAutoConfigured(int iOption)
	{
		return !(notAutoConfig(iOption));
	}
	
	public static boolean notManaged(int iOption)
	{
		return ((iOption & FLAG_NOT_MANAGED) == FLAG_NOT_MANAGED);
	}
    
    public static boolean notAutoConfig(int iOption)
	{
		// A value that is not managed counts as not auto-configured even when bit 2 is clear:
		// notAutoConfig(1) is true, so isAutoConfigured(1) is false.
		return (notManaged(iOption) || ((iOption & FLAG_NOT_AUTO_CONFIGURED) == FLAG_NOT_AUTO_CONFIGURED));
	}
    
    public static boolean getState(int iOption,int iFlag)
	{
		// True only when every bit of iFlag is set: getState(3, 1) is true, getState(1, 3) is
		// false, and an iFlag of 0 always gives true.
		return ((iOption & iFlag) == iFlag);
	}

}
