package net.talvomex.rssp.migration;

/**
 * Holds one component row: its id, IPv4 address as text, role id, GUID and sensor name.
 */
public class DBComponent
{
   private long ComponentID;

   private String IPv4Address;

   private int RoleID;

   private String GUID;

   private String SensorName;

   public DBComponent( long ComponentID, String IPv4Address, int RoleID, String GUID,
         String SensorName )
   {
      this.ComponentID = ComponentID;
      this.IPv4Address = IPv4Address;
      this.RoleID = RoleID;
      this.GUID = GUID;
      this.SensorName = SensorName;
   }

   /**
    * @return Returns the componentID.
    */
   public long getComponentID()
   {
      return ComponentID;
   }

   /**
    * @param componentID
    *           The componentID to set.
    */
   public void setComponentID( long componentID )
   {
      ComponentID = componentID;
   }

   /**
    * @return Returns the gUID.
    */
   public String getGUID()
   {
      return GUID;
   }

   /**
    * @param guid
    *           The gUID to set.
    */
   public void setGUID( String guid )
   {
      GUID = guid;
   }

   /**
    * @return Returns the iPv4Address.
    */
   public String getIPv4Address()
   {
      return IPv4Address;
   }

   /**
    * @param address
    *           The iPv4Address to set.
    */
   public void setIPv4Address( String address )
   {
      IPv4Address = address;
   }

   /**
    * @return Returns the roleID.
    */
   public int getRoleID()
   {
      return RoleID;
   }

   /**
    * @param roleID
    *           The roleID to set.
    */
   public void setRoleID( int roleID )
   {
      RoleID = roleID;
   }

   /**
    * @return Returns the sensorName.
    */
   public String getSensorName()
   {
      return SensorName;
   }

   /**
    * @param sensorName
    *           The sensorName to set.
    */
   public void setSensorName( String sensorName )
   {
      SensorName = sensorName;
   }
}
