package net.talvomex.rssp.ccengine.applicationdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * <p>An XpuType represents a type or group of XPUs, such as
 * product upgrade, maintenance, or security content. Each
 * type represents a enumeration of Xpu's to the end user.</p>
 */
public class XpuType implements Serializable{

	/**
	 * Fixed so serialized instances stay readable while the class layout matches.
	 */
	static final long serialVersionUID = -3084482962810821795L;

	/**
     * The possible type values:
     */
    public static final int XPU_TYPE_NOT_SET = 0;
    public static final int XPU_TYPE_PRODUCT_FEATURES = 1;
    public static final int XPU_TYPE_MAINTENANCE_UPDATE = 2;
    public static final int XPU_TYPE_SECURITY_CONTENT_UPDATE = 3;
    public static final int XPU_TYPE_INVALID = 4;

    // Represents a class for each of the individual cases,
    // like an enum.
    public static final XpuType NOT_SET =
        new XpuType("Not Set", XPU_TYPE_NOT_SET);
    public static final XpuType PRODUCT_UPGRADE =
        new XpuType("Product Features", XPU_TYPE_PRODUCT_FEATURES);
    public static final XpuType MAINTENANCE_UPDATE =
        new XpuType("Product Maintenance", XPU_TYPE_MAINTENANCE_UPDATE);
    public static final XpuType SECURITY_CONTENT_UPDATE =
        new XpuType("Security Content", XPU_TYPE_SECURITY_CONTENT_UPDATE);
    public static final XpuType INVALID =
        new XpuType("Invalid Type", XPU_TYPE_INVALID);

    // Keep a list of all types, for search:
    private static ArrayList allTypes = null;

    static {
        allTypes = new ArrayList();
        allTypes.add(NOT_SET);
        allTypes.add(SECURITY_CONTENT_UPDATE);
        allTypes.add(MAINTENANCE_UPDATE);
        allTypes.add(PRODUCT_UPGRADE);
        
        allTypes.add(INVALID); //put this as the last
    }


    private String name;
    private int intValue;

    public String getName(){return name;}
    
    /**
     * The display text for the three real types matches their names; NOT_SET and INVALID fall back
     * to the name.
     */
    public String getDisplayName(){
    	switch(intValue)
    	{
    	case XPU_TYPE_PRODUCT_FEATURES:
    		return "Product Features";
    		
    	case XPU_TYPE_MAINTENANCE_UPDATE:
    		return "Product Maintenance";
    		
    	case XPU_TYPE_SECURITY_CONTENT_UPDATE:
    		return "Security Content";
    		
    	default:
    		return name;
    		
    	}
    }

    /** Constructor */
    private XpuType(String name, int intValue){
        this.name = name;
        this.intValue = intValue;
    }

    public String toString(){
        return name;   
    }
	
	public int intValue() {
		return intValue;
	}
    
    /**
     * Equality rests on intValue alone; two types with the same number and different names count
     * as equal.
     */
    public boolean equals(Object o) {
        if(this == o) {return true;}
        if(o instanceof XpuType == false) {return false;}
		XpuType xpuType = (XpuType)o;
		if (this.intValue != xpuType.intValue) {return false;}
		return true;
	}    

	public int hashCode() {
		return this.intValue;
	}
	
	/**
	 * Returns a list of all types except NOT_SET and INVALID. For use in a
	 * comboBox. Returns a new List object.
	 */
	static public List getAllXpuTypes()
	{
	
		List expectedStates = new ArrayList(3);
	
		Iterator i = allTypes.iterator();
		
		while (i.hasNext()) {
		    
				XpuType type = (XpuType) i.next();
		
				if (    
					!type.equals(NOT_SET) &&
					!type.equals(INVALID)
				 )
					
				{
					expectedStates.add(type);
				}
		}
		
		return expectedStates;	
	}
	
	/*
	 * Returns the XpuType for the associated name,
     * so name can be one of the following:
	 * NOT_SET.getName()
     * MAINTENANCE_UPDATE.getName()
     * SECURITY_CONTENT_UPDATE.getName()
	 * PRODUCT_UPGRADE.getName()
	 * INVALID.getName()
	 */
	public static XpuType getTypeForName(String name){
		
		for (int i = 0; i < allTypes.size(); i++){
		
		    
			if ( ((XpuType)allTypes.get(i)).toString().equals(name) ){
					
				return ((XpuType)allTypes.get(i));
			}//if			
		}//for
		
		throw new IllegalArgumentException(
			"XpuType.java: Don't know how to translate name: '" +
			name + "'");
		
		
	}
	
    
	
}
