/*
 * Wraps a count of seconds as an agent-details item that JAXB can read and write as XML. The plain
 * value is the number itself, while the localized and formatted values both pass the count through
 * ActionJob's formatting helpers. Equality and hashing depend only on the seconds.
 */
package net.talvomex.rssp.entity.components_i18n;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.console.TabContext;

@XmlRootElement(name = "ActionJobTime")
@XmlAccessorType(XmlAccessType.FIELD)
public class ActionJobTime extends AgentDetailsItem {
	private static final long	serialVersionUID	= -2138375080665548727L;
	/**
	 * With field access, JAXB reads and writes this field directly as the element "seconds", which
	 * is why unmarshalling needs the no-argument constructor.
	 */
	@XmlElement(type = Integer.class, name = "seconds")
	private int seconds;

	
	public int getSeconds() {
		return seconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	
	/**
	 * No argument constructor is necessary for jaxb xml bind.
	 */
	public ActionJobTime() {
		
	}
	
	@Override
	public boolean equals( Object o )
	{
		if( this == o )
		{
			return true;
		}
		if( o == null || getClass() != o.getClass() )
		{
			return false;
		}
		
		ActionJobTime that = (ActionJobTime)o;
		
		if( seconds != that.seconds )
		{
			return false;
		}
		return true;
	}
	@Override
	public int hashCode() {
		// Equal items always hold the same seconds, so returning the count keeps hashCode
		// consistent with equals.
		return seconds;
	}
	
	public ActionJobTime(int number){
		this.seconds=number;
	}

	@Override
	public String getLocalizedValue() {
		return ActionJob.timeFormat(seconds);
	}

	@Override
	public String getLocalizedValue(TabContext context) {
		return getValue();
	}

	@Override
	public String getValue() {
		return String.valueOf(seconds);
	}
	
	@Override
	public String getFormattedValue() {
		return ActionJob.rawTimeFormat(seconds);
	}
	
	
}
