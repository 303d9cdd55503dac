package net.talvomex.rssp.server;

import java.util.Collection;
import java.util.Collections;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

import org.apache.log4j.Logger;

/**
 * AssetServicesAPI provides access to the asset services bean.
 */
public class AssetServicesAPI
{
   
   private static final String METHOD_GET_SUBSCRIBERS = "getDocumentSubscribers";
   private static final String RESOURCE_SERVICE = "/iss/asset_services/bean";
   
   /***
    * Retrieve subscribers for given document
    * @param namespace - schema namespace of document: e.g. http://xccdf.nist.gov/1.0
    * @param schemaVersion - version of document: e.g. 1.2
    * @return Collection of subscriber user ids (String), or an empty list on failure
    */
   public static Collection getDocumentSubscribers(String namespace, String schemaVersion) throws OperationFailedException
   {
      // Reflective call descriptor: method name, parameter types and arguments, all three of which
      // must match in order and count.
      Class[] classes = {String.class, String.class, String.class};
      Object[] params = {getUserId(), namespace, schemaVersion};
      Object[] call = {METHOD_GET_SUBSCRIBERS, classes, params};
      
      // Call the asset services bean
      SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
      try
      {
         byte[] requestBytes = siteServicesAPI.serializeObject(call);
         byte[] responseBytes = siteServicesAPI.submitRequest(RESOURCE_SERVICE, requestBytes);
         return (Collection) siteServicesAPI.deserializeObject(responseBytes);
      }
      catch (Exception e)
      {
         Logger.getLogger(AssetServicesAPI.class).error(e);
         return Collections.EMPTY_LIST;
      }
   }

   private static String getUserId()
   {
       User user = User.getCurrentUser();
       // With no current user the call is sent with a null user ID.
       return user == null ? null : user.getSID();
   }
}
