package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * A group rule associates a rule with a particular group so when a new host registers with
 * the system, and it matches that rule, it gets added to the associated group. In addition
 * to the rule value (ie: IP address range), the group rule can also contain a description
 * (eg : "Add Marketing servers") for easier identification to the user.
 * 
 *
 */

public class GroupRules implements Serializable, Cloneable
{
    /**
     * Values for ruleType. The no-argument constructor uses GRULES_IP.
     */
    public static final int GRULES_NOTSET = 0;
    public static final int GRULES_IP = 1;
    public static final int GRULES_DNS = 2;
    public static final int GRULES_NETBIOS = 3;
    public static final int GRULES_OSNAME = 4;

    protected Integer ruleId;    
    protected Integer ruleType;
    protected String  ruleValue = "";
    protected String  description = "";


    public GroupRules() {
        this(new Integer(GRULES_IP));
    }

    public GroupRules(Integer type) {
        this.ruleType = type;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof GroupRules)) return false;

        GroupRules g = (GroupRules)obj;
        // Throws NullPointerException when this rule's id is null. hashCode is not overridden to
        // match this id-based equality.
        return getId().equals(g.getId());
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy; the Integer and String fields are immutable, so they are fine to
            // share.
            return (GroupRules)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public Integer getId() {
        return ruleId;
    }

    public void setId(Integer id) {
        this.ruleId = id;
    }

    public Integer getRuleType() {
        return ruleType;
    }    

    public void setRuleType(Integer type) {
        this.ruleType = type;
    }

    public String getValue() {
        return ruleValue;
    }

    public void setValue(String value) {
        this.ruleValue = value;
    }

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String desc) {
        this.description = desc;
    }

    /**
     * Add a new rule (e.g., foo.example) to this object's rule value.
     * Note the value can be a semicolon - delimited list of rules and has
     * to check to make sure that the new rule isn't just being added again.
     *
     * @param ruleToAppend The rule that should be added to this object's rule value.
     *
     * @return True if appended; false if the rule already exists or the value
     * was empty and has simply been set to the new rule.
     */
    public boolean appendRuleValue(String ruleToAppend)
    {
        int semiColonPos;
        if (ruleValue == null || ruleValue.equals(""))
        {
            setValue(ruleToAppend);
            return false; // the blank value has been replaced
        }

        // A case-insensitive prefix match at the start of the value or after any ';' counts as a
        // duplicate. So "foo" is rejected when "foobar" is already there.
        if (ruleValue.regionMatches(true, 0, ruleToAppend, 0, ruleToAppend.length()))
            return false;

        // The loop stops at a trailing ';', leaving semiColonPos at the last index so no second
        // separator is added.
        for (semiColonPos = ruleValue.indexOf(";");
             semiColonPos != -1 && semiColonPos != ruleValue.length() - 1;
             semiColonPos = ruleValue.indexOf(";", semiColonPos + 1))
        {
            if (ruleValue.regionMatches(true, semiColonPos + 1, ruleToAppend, 0, ruleToAppend.length()))
                return false;
        }

        // Without a trailing ';', semiColonPos is -1 here, so one separator is added. "a" plus "b"
        // gives "a;b"; "a;" plus "b" gives "a;b".
        if (semiColonPos != ruleValue.length() - 1)
        {
            ruleValue += ";";
        }
        ruleValue += ruleToAppend;
        return true;
    }
}
