package net.talvomex.rssp.cas;

import java.util.List;

import javax.servlet.ServletException;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This class processes the security policy changes and reconfigures
 * the Component Status Filters accordingly. The class looks to see if
 * the policy is valid or not. If it is valid, then checks if any new rules
 * are available or not. If available then sets up the new rules. If the
 * policy is not available, the CS client is set to IDLE.  Only if there is a policy
 * with component rules available, the CS client is activated.
 */

public class CsPolicyManager extends CASThread {
  private Document	m_securityPolicyDoc = null ;
  private String	m_currChecksum = "";
  private String	m_newChecksum = "";
  private static CsPolicyManager s_instance = null;
  /**
   * Static, so once stopThread is called every instance stops working until restart of the class.
   */
  private static boolean m_isToStop = false;

  /**
   * Checks if the checksum of the new policy is the same as the 
   * current checksum after the last processing of the policy.
   * @return whether the checksum is changed or not
   */
  protected boolean isChecksumChanged()
  {
    // check here whether this is a new policy or already old one:
    boolean isPolicySame = m_currChecksum.equals(m_newChecksum);
    if(isPolicySame)
    {
      String msg = "Policy checksum is the same. No need to load a new policy.";
      trace.debug(msg);
    }
    else 
      m_currChecksum = m_newChecksum;

    // Must be called only after validatePolicy, which sets m_newChecksum.
    return !isPolicySame;
  }

 /**
  * Checks to see if the policy received is valid
  * @return whether policy is valid or not
  */
  protected boolean validatePolicy()
  {
    // Both checks run even when the first has already failed, so the checksum is always refreshed.
    boolean transition2IDLE = false;

    // if file does not exist, no need to process
    if (!CASPolicyContainer.getInstance().exists()
      ||!CsConstants.SECURITYPOLICYFILE.exists())
    {
      String msg = "Policy file does not exist, transitioning into IDLE State until it becomes available.";
      trace.debug(msg);
      transition2IDLE = true;
    }

    // if the file is not there yet, no need to process
    m_newChecksum = CASPolicyContainer.getInstance().getChecksum();
    // A null checksum from the container would throw here.
    if(m_newChecksum.length() <= 0 ||  m_newChecksum.equalsIgnoreCase(CsConstants.NO_CA_POLICY))
    {
        String msg = "Policy file has not been constructed by server yet, transitioning into IDLE State," +
                     " until it becomes available.";
        trace.debug(msg);
        transition2IDLE = true;
    }

    if(transition2IDLE)
    {
        try
        {
            // The client goes idle on every interval while the policy is missing.
            CsClient.getInstance().setActive(false);
            m_currChecksum = "";
        } catch(ServletException se){
            se.printStackTrace();
            // If the client could not be set idle, the policy is reported valid and processing
            // continues.
            return true;
        }
        
        // policy is not valid!        
        return false;
    }
    
    // policy is VALID!
    return true;
  }

  /**
   * Constructor
   * @throws ServletException on inappropriate states of this thread
   */
  public CsPolicyManager() throws ServletException{
    // Runs the callback every 30 000 ms, as set by CSC_POLICY_CHECK_INTERVAL.
    super(new String("Component Status Policy Manager thread"),CsConstants.CSC_POLICY_CHECK_INTERVAL);

  }
	// *******************************************************************************************
  
  public static CsPolicyManager getInstance() throws ServletException
  {
    // Lazy creation with no lock; concurrent first calls may build two threads.
    if(s_instance == null)
    {
        s_instance = new CsPolicyManager();
    }
    return s_instance;
  }

	// *******************************************************************************************
  
  /**
   * Called on every interval; loads the policy and its component rules
   * when a valid, changed policy is available.
   */
  @Override
  protected void callbackOnInterval() 
  {
    if(m_isToStop)
    {
        String msg = "This thread is signaled to stop, policy management ceased.";
        trace.debug(msg);
        return;        
    }

    // if policy is not valid, or if it is the same as the existing
    // policy, no need to do anything.
    if(!validatePolicy() || !isChecksumChanged())
        return;
    SAXBuilder builder = new SAXBuilder();
    // Holding the policy-file mutex keeps the file from changing during the parse.
    synchronized(CASPolicyContainer.getPolicyFileMutex())
    {
        try{
            String msg = "Processing the policy file located at: "+CsConstants.SECURITYPOLICYFILE.toString();
            trace.debug(msg);
            m_securityPolicyDoc = builder.build(CsConstants.SECURITYPOLICYFILE);
        }catch (Exception e) {
            Object[] args = {CsConstants.SECURITYPOLICYFILE};
            LocalizedMessage msg = new LocalizedMessage("CAS.LoadXMLException", args);
            trace.error(msg);
            e.printStackTrace();
            m_currChecksum = "";
            return;
        }
    }
    // Only reached after the policy file was parsed successfully.
    loadComponetRules();
  }
	// *******************************************************************************************

  /**
   * Processes and sets up the Component Status Rules
   */
  private void loadComponetRules() 
  {
    try 
    {
      // get Component Status Rules
      List theList = XPath.selectNodes(m_securityPolicyDoc,
                                       CsConstants.COMPONENTFILTERS);

      if(theList != null && theList.size() > 0)
      {
        // Rules, responses, then the flag and activation, in that order, so the client never
        // becomes active before its rules are staged.
        CsRuleEngine.getInstance().setNewCsRules(theList);
        // Tell the InfoGen about these responses
        CsInfoGen.getInstance().setNewResponses(theList);
        CsClient.getInstance().setNewCsRuleAvailable(true);
        CsClient.getInstance().setActive(true);
      }
      else
      {
          String msg = "There are no Component Status Rules in policy, transitioning in to IDLE state.";
          trace.debug(msg);
          CsClient.getInstance().setActive(false);
      }
      
    } catch (Exception e) {
        String msg = "An exception occurred while processing Component Filters.";
        trace.error(msg, e);
        e.printStackTrace();
    } 
  }
	// *******************************************************************************************
  @Override
  public void startThread()throws ServletException
  {
     super.startThread();
     String msg = "Policy Mananger thread started.";
     trace.debug(msg);
  }
	// ***********************************************************************************************************************
  
  @Override
  public void stopThread()
  {
      String msg = "Received request to stop the Policy Mananger thread.";
      trace.debug(msg);
      // The flag is set before the base stop so a callback that is already running returns early.
      m_isToStop = true;
      super.stopThread();
  }
	// ***********************************************************************************************************************
  
}
