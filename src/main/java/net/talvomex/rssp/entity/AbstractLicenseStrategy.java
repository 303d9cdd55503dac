package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.rssp.cml.LicenseSpecifier;

import org.jdom.Element;

public abstract class AbstractLicenseStrategy implements LicenseStrategy
{
  private boolean m_bLogToFile = true;
  
  public void setLoggingToFile( boolean trueOrFalse )
  {
    m_bLogToFile = trueOrFalse;
  }

  public boolean logToFile()
  {
    return m_bLogToFile;
  }

  public void markOutOfCompliance( Map outOfComplianceMap, Role role, LicenseResponse response )
  {
    // is any license error applicable to the role?
    markIfOutOfCompliance( outOfComplianceMap, role, getErrorCode( response ) );
  }

  public void markOutOfCompliance( Map outOfComplianceMap, ComponentInfo component, LicenseResponse response )
  {
    // is any license error applicable to the component?
    markIfOutOfCompliance( outOfComplianceMap, component.getGuidOrComponentID(), getErrorCode( response ) );
  }

  public void markIfOutOfCompliance( Map outOfComplianceMap, Object object, int errorCode )
  {
    // Zero means compliant, so nothing is put and any entry already in the map stays.
    if( errorCode != 0 )
    {
      // Keys are Role objects or component GUID/ID values, depending on which markOutOfCompliance
      // overload calls this.
      outOfComplianceMap.put( object, new Integer( errorCode ) );
    }
  }
  
  public int getErrorCode( LicenseResponse response )
  {
    List specs = response.getSpecifiers();

    Iterator it = specs.iterator();
    while( it.hasNext() )
    {
      LicenseSpecifier licSpec = (LicenseSpecifier)it.next();
      int errorCode = getLicenseErrorCode( licSpec );

      // returns first error code we are not in compliance for
      if( errorCode != 0 )
      {
        return errorCode;
      }
    }
  
    return 0;
  }

  public int getLicenseErrorCode( LicenseSpecifier licSpec )
  {
    // a non compliance error code is returned for the first Override value that is set
    if( licSpec.getOverrideNoLm() )
    {
      return -950992895;
    }
    
    if( licSpec.getOverrideOutOfMaintenance() )
    {
      return -950992894;
    }
    
    if( licSpec.getOverrideOutOfLimit() )
    {
      return -950992893;
    }
    
    return 0;
  }

  
  /**
   * Get the names of the Module children of an element
   * 
   * @param element - XML element containing Module children
   * @return List of module names
   */
  protected List getLicensableModules( Element element )
  {
    List modules = new ArrayList();

    // Only Module children in the element's own namespace are matched.
    List list = element.getChildren( "Module", element.getNamespace() );
    Iterator iterator = list.iterator();

    while( iterator.hasNext() )
    {
      Element elem = (Element)iterator.next();
      // Adds null for a Module element without a Name attribute; the list keeps document order and
      // duplicates.
      modules.add( elem.getAttributeValue( "Name" ) );
    }

    return modules;
  }

}
