/*
 * Wraps one int. The localized and formatted forms use the default-locale number format, and the
 * raw form is plain digits.
 */
package net.talvomex.rssp.entity.components_i18n;

import java.text.NumberFormat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.talvomex.rssp.console.TabContext;

/**
 * AgentDetailsItem that saves an integer and produces its user representation in Master Console.
 */
@XmlRootElement(name = "IntegerValue")
@XmlAccessorType(XmlAccessType.FIELD)
public class IntegerValue extends AgentDetailsItem {
    private static final long serialVersionUID = 5509679063958883585L;
    @XmlElement(type = Integer.class, name = "number")
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Leaves number at 0 until setNumber is called.
     */
    public IntegerValue() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntegerValue that = (IntegerValue) o;

        if (number != that.number) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The value itself serves as the hash, which matches equals because that compares only
        // number.
        return number;
    }

    public IntegerValue(int number) {
        this.number = number;
    }

    @Override
    public String getLocalizedValue() {
        // With a US default locale, 1234567 gives "1,234,567", while getValue gives "1234567".
        return NumberFormat.getInstance().format(number);
    }

    @Override
    public String getLocalizedValue(TabContext context) {
        return getLocalizedValue();
    }

    @Override
    public String getValue() {
        return Integer.toString(number);
    }

    @Override
    public String getFormattedValue() {
        return getLocalizedValue();
    }
}
