package net.talvomex.rssp.server;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.utils.Base64;

/**
 * Command processor is responsible for holding command information in the 
 * ActionsDetail table of the database.
 */
public class ApplyXpuCommandProcessorDbImpl extends GenericCommandProcessorDbImpl
{
   public ApplyXpuCommandProcessorDbImpl(ApplyXpuCommand command)
   {
      super(command);
   }

   /**
    * The authentication document is transformed before the parent saves the action, so only the
    * transformed form reaches the database.
    */
   @Override
   protected void processCommandSpecificTask() throws Exception
   {
      // Transform the provided authentication doc with the site adapter functionality.  
      ApplyXpuCommand applyXpuCommand = (ApplyXpuCommand)command;
      String authentication = applyXpuCommand.getAuthentication(true);
      if (authentication != null)
      {
         // The plain value is cleared first so it is not stored alongside the transformed one.
         applyXpuCommand.setAuthentication(null, true);
         byte[] bytes = Base64.base64ToByteArray(authentication);
         // Decoding from Base64 and re-encoding after the transform keeps the stored value a
         // Base64 string.
         bytes = SiteAdaptor.transform(bytes, 1);
         String authenticationSecure = Base64.byteArrayToBase64(bytes);
         applyXpuCommand.setAuthentication(authenticationSecure, false);
      }
      // Call the parent to continue processing.
      super.processCommandSpecificTask();
   }
   
   protected void addCustomActionDetails(ActionDetailsDAO action) throws CommandIssueException
   {
      ApplyXpuCommand applyXpuCommand = (ApplyXpuCommand)command;
      action.setArguments(applyXpuCommand.getArguments());
   }
}
