package net.talvomex.rssp.cas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** Generates the central responses: e-mail, SNMP traps and
 * user defined commands.
 * This class does mainly the followings- <br>
 * <li>
 * log the input parameter in the debug mode
 * <li>
 * Create an e-mail object and send an e-mail
 * <li>
 * Create an SNMP object and send SNMP trap to a specified manager
 * <li>
 * execute a user defined external program
 */
public class CASResponseGenerator {    

  public static final String RESPONSE_NAME_PREFIX = "SiteProtector_Central_Response";

  /** Object type description for type 5 events */
  public static final String OBJECT_TYPE_DESC_FOR_TYPE5 = "Target Port";
    
  // E-mail parameters
  protected int m_mailServerPort = 25;
  protected String m_mailRecipient = new String("");
  protected String m_mailSubject = new String("");
  protected String m_mailContent = new String("");
  protected Session m_mailSession = null;

  // SNMP parameters
  protected int m_snmpTrapVersion = 1;
  protected int m_pduType = PDU.TRAP;
  protected OctetString m_contextEngineID = null;
  protected OctetString m_contextName = null;

  protected transient Logger trace = Logger.getLogger(
    "net.talvomex.rssp.cas");

  /** Sends an e-mail.
   * This method sets the subject, mail server and recipients
   * of the message and sends it.
   *
   * @param mailServerIp mail server's IP address
   * @param sender email address of from
   * @param account email address of to
   * @param subject email subject
   * @param content email body   
   * @param responseName the name of the response
   * @return void   
   */
  public void sendMail(
    String mailServerIp,
    String sender,
    String account,
    String subject,
    String content,
    String responseName) {

    try {   

      // Log debug message
      Object arguments[] = {account, mailServerIp};
      LocalizedMessage debugMsg = new LocalizedMessage(
        "CAS.Debug.SendMailIsCalled",
        arguments);
      trace.debug(debugMsg);     

      // Setting parameters    
      Properties props = System.getProperties();
      props.put("mail.smtp.host", mailServerIp);    
      Session mailSession = Session.getInstance(props, null);    

      // Create a new message
      Message msg = new MimeMessage(mailSession);

      // Set message attributes
      msg.setFrom(new InternetAddress(sender));
      // Replace any ';' found in the account string with ','s
      account = account.replace(';', ',');
      msg.setRecipients(
        Message.RecipientType.TO,
        InternetAddress.parse(account, false));
      msg.setSubject(prependSubject(subject, responseName));
      msg.setText(content);
      // Set message headers
      msg.setHeader("X-Mailer", "CASResponseGenerator");
      msg.setSentDate(new java.util.Date());

      debugMsg = new LocalizedMessage(
        "CAS.Debug.AboutToSendEmail",
        arguments);
      trace.debug(debugMsg);
      // Send the message
      Transport.send(msg);

      debugMsg = new LocalizedMessage("CAS.Debug.EmailWasSent", arguments);
      trace.debug(debugMsg);

    }    
    catch(Exception e) {    
      
      // Every failure, including address parse and SMTP errors, is only logged, so callers cannot
      // tell that the mail was not sent.
      trace.error(e);    
    }    
  }  

  /** 
   * Sets SNMP version.
   *
   * @param version SNMP version number
   *  
   * @return void 
   */
  public void setSNMPTrapVersion(int version) {
    
    m_snmpTrapVersion = version;
    // Version 0 is SnmpConstants.version1; every other number, including version3, leaves the type
    // as a v2 trap.
    if(version == 0) {
      
      m_pduType = PDU.V1TRAP;
    }
    else {
      
      m_pduType = PDU.TRAP;
    }
  }

  /** 
   * Sets SNMP version.
   *
   * @param trapVersion SNMP version string
   * @return void 
   */
  public void setSNMPTrapVersion(String trapVersion) {
    
    // Only the exact string "V1" selects version 1; null throws a NullPointerException, and every
    // other value, such as "V2" or "v1", selects version 2c.
    if(trapVersion.equals("V1")) {
      setSNMPTrapVersion(SnmpConstants.version1);
    }
    else {
      setSNMPTrapVersion(SnmpConstants.version2c);
    }
  }

  /** Creates Protocol Data Unit object depending on SNMP version number.
   *
   * @param target SNMP target object
   * @return PDU object
   */
  public PDU createPDU(Target target) {

    PDU pdu = null;
    // The version is read from the target, but m_pduType still decides the PDU type for v3, so the
    // scoped PDU is sent as a v2 trap.
    if(target.getVersion() == SnmpConstants.version3) {

      pdu = new ScopedPDU();
      ScopedPDU scopedPDU = (ScopedPDU)pdu;
      if(m_contextEngineID != null) {

        scopedPDU.setContextEngineID(m_contextEngineID);
      }
      if(m_contextName != null) {

        scopedPDU.setContextName(m_contextName);
      }
    }
    else {

      // A V1TRAP must be a PDUv1, because setTrapValue casts to PDUv1 to set enterprise, agent and
      // trap codes.
      if(m_pduType == PDU.V1TRAP) {

        pdu = new PDUv1();
      }
      else {

        pdu = new PDU();
      }
    }
    pdu.setType(m_pduType);

    return pdu;
  }

  /** 
   * SNMP pre-processing method.
   * This method receives input parameters and sends SNMP trap
   * to a specified manager, using the current trap version.
   *
   * @param managerIp SNMP manager's IP address
   * @param community SNMP manager's community string
   * @param agentAddress
   * @param responseName the name of the response
   * @param time the date and time of the alert
   * @param alertPriority
   * @param snmpParameters
   *
   * @return void 
   */
  public void sendSNMPTrap(
    String managerIp,
    String community,
    String agentAddress,
    String responseName,
    String time,
    int alertPriority,
    String[] snmpParameters) {

    String trapVersion = "V1";
    // Turns the stored number back into the string form; version1 is 0 in SNMP4J, so 1 (version2c)
    // gives "V2" and any other value, including 0 or 3, gives "V1".
    if(m_snmpTrapVersion == 1) {
      trapVersion = "V2";
    }
    sendSNMPTrap(
      managerIp,
      community,
      agentAddress,
      responseName,
      time,
      alertPriority,
      snmpParameters,
      trapVersion);    
  }

  /** 
   * SNMP pre-processing method.
   * This method receives input parameters and sends SNMP trap
   * to a specified manager.
   *
   * @param managerIp
   * @param community
   * @param agentAddress
   * @param responseName the name of the response
   * @param time the date and time of the alert
   * @param alertPriority
   * @param snmpParameters
   * @param trapVersion
   *
   * @return void 
   */
  public void sendSNMPTrap(
    String managerIp,
    String community,
    String agentAddress,
    String responseName,
    String time,
    int alertPriority,
    String[] snmpParameters,
    String trapVersion) {

    // The standard SNMP trap port; it is a local variable, so callers cannot change it.
    int m_trapTargetPort = 162;
    String m_community = null;    
        
    Snmp snmp = null;
    Address targetAddress = null;
    try {

      // UDP protocol
      snmp = new Snmp(new DefaultUdpTransportMapping());
      targetAddress = null;
    }
    catch (IOException e1) {

      LocalizedMessage msg = new LocalizedMessage(
        "CAS.UdpTransportCreationException");
      trace.error(msg);
            return;
    }
    try {

      targetAddress = new UdpAddress(
        InetAddress.getByName(managerIp),
        m_trapTargetPort);
    } catch (UnknownHostException e) {

      Object arguments[] = {managerIp};
      LocalizedMessage msg = new LocalizedMessage(
        "CAS.UnknownHostAddressException",
        arguments);
      trace.error(msg);
      return;
    }

    // Setting community name
    m_community = community;
    OctetString communityOctetString = null;
    // A null community falls back to "public".
    if (m_community != null) { 
        
        communityOctetString = new OctetString(m_community);
    }
    else {

      communityOctetString = new OctetString("public");
    }

    // Setting SNMP trap's version name. It's needed to create the pdu object
    setSNMPTrapVersion(trapVersion);

    // Setting target object
    CommunityTarget target = new CommunityTarget();    
    target.setCommunity(communityOctetString);
    target.setVersion(m_snmpTrapVersion);
    target.setAddress(targetAddress);
    target.setRetries(1);
    target.setTimeout(1000);

    // Creating pdu object
    PDU trap = createPDU(target);

    // Sets SNMP value
    setTrapValue(trap, responseName, time, alertPriority, snmpParameters);

    // Sends SNMP trap
    try {

      snmp.sendPDU(trap, target);

      // Logging trace message
      Object arguments[] = {managerIp};
      LocalizedMessage debugMsg = new LocalizedMessage(
        "CAS.Debug.SnmpWasSent",
        arguments);
      trace.debug(debugMsg);
    }
    catch (IOException e1) {

      LocalizedMessage msg = new LocalizedMessage(
        "CAS.SnmpSendException");
      trace.error(msg);
      // Returning here skips snmp.close(), so the transport opened above stays open after a failed
      // send.
      return;
    }
    // Close Snmp object
    try {

      snmp.close();
    }
    catch (IOException e1) {

      LocalizedMessage msg = new LocalizedMessage(
        "CAS.SnmpCloseException");
      trace.error(msg);
      return;
    }
  }

  /** 
   * SNMP parameters setting method.
   * This method sets parameters for created trap. 
   *
   * @param trap
   * @param responseName the name of the response
   * @param time the date and time of the alert
   * @param alertPriority
   * @param snmpParameters
   * @return void
   */
  void setTrapValue(
    PDU trap,
    String responseName,
    String time,
    int alertPriority,
    String[] snmpParameters) {

    // The branch follows m_pduType, which sendSNMPTrap sets through setSNMPTrapVersion before
    // createPDU, so the header fields match the PDU class built there.
    if(m_pduType == PDU.TRAP) {

      // Sets values for SNMP v2c trap header fields
            // sysUpTime
            trap.add(new VariableBinding(
        SnmpConstants.sysUpTime,
        new TimeTicks(0)));
            // sysUpTime and snmpTrapOID must be the first two bindings of a v2c trap, so they are
            // added before any parameter binding. The trap OID is the v1 trap's enterprise, 0 and
            // specific trap, as an enterprise-specific v1 trap maps to v2c (RFC 3584).
            trap.add(new VariableBinding(
                SnmpConstants.snmpTrapOID,
                new OID("1.3.6.1.4.1.2499.0." + (alertPriority == 0 ? 1 : alertPriority + 2))));
    }
    else if(m_pduType == PDU.V1TRAP) {

      ((PDUv1)trap).setEnterprise(new OID("1.3.6.1.4.1.2499"));
      // If the local host cannot be resolved the agent address keeps its default and the trap is
      // still sent.
      try {
        
        ((PDUv1)trap).setAgentAddress(
          new IpAddress(InetAddress.getLocalHost()));
      }
      catch(java.net.UnknownHostException ex) {

      }
      ((PDUv1)trap).setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
      // Priority 0 maps to specific trap 1, any other value to priority + 2; for example priority
      // 1 gives 3 and priority 2 gives 4, so 2 is never produced.
      if(alertPriority == 0) {

        ((PDUv1)trap).setSpecificTrap(1);
      }
      else {

        ((PDUv1)trap).setSpecificTrap(alertPriority + 2);
      }
      // Milliseconds since CAS start, converted to the hundredths of a second that PDUv1
      // TimeTicks timestamps use; a clock set back gives a value of zero or less, which is
      // skipped, leaving the default timestamp.
      long sysUpTime = (new java.util.Date()).getTime() -
        CASProcessor.getInstance().getCAStartTime().getTime();
      if(sysUpTime > 0) {
        
        ((PDUv1)trap).setTimestamp(sysUpTime / 10);
      }
    }

    // Sets values of SNMP parameters
    int startingIndexForNonCasSpecificParam = 3;
    
    // First two parameters: response name and time
        addVarBind(trap, "1.3.6.1.4.1.2499.1.1.2.1.1.1.1.1", "STRING", 
          RESPONSE_NAME_PREFIX + " (" + responseName + ")");
        addVarBind(trap, "1.3.6.1.4.1.2499.1.1.2.1.1.1.1.2", "STRING", time);
    // Only indices 3 through 10 go to their own variable bindings, so snmpParameters must hold at
    // least 11 entries or this loop throws ArrayIndexOutOfBoundsException; index 0 is never read.
    for(int parameterIndex = startingIndexForNonCasSpecificParam;
                parameterIndex < 11; parameterIndex ++) {
      StringBuffer oid = new StringBuffer("1.3.6.1.4.1.2499.1.1.2.1.1.1.1.");
      oid.append(parameterIndex);
      addVarBind(
        trap,
        oid.toString(),
        "STRING",
        snmpParameters[parameterIndex]);
        }

    // Sets event specific field
    StringBuffer oid = new StringBuffer("1.3.6.1.4.1.2499.1.1.2.1.1.1.1.");
    oid.append(11);
    StringBuffer eventSpecific = new StringBuffer();
    for(int i = 1; i < startingIndexForNonCasSpecificParam; i ++) {
      
      String currentSnmpParam = snmpParameters[i];
      if((currentSnmpParam != null) && (currentSnmpParam.length() > 0)) {
        
                eventSpecific.append(" ");
                eventSpecific.append(GlobalResponseSNMP.SNMP_RequiredFields[i]);
                eventSpecific.append(": ");
                // Reads the same element as currentSnmpParam, which was already checked for null
                // and empty.
                eventSpecific.append(snmpParameters[i]);
      }
    }
    // Indices 1-2 and 11 upward are folded into the single event-specific binding (suffix .11) as
    // " label: value" pairs, so the array must be at least as long as
    // GlobalResponseSNMP.SNMP_RequiredFields; null and empty entries are dropped.
    for(int i = 11; i < GlobalResponseSNMP.SNMP_RequiredFields.length; i ++) {
      
      String currentSnmpParam = snmpParameters[i];
      if((currentSnmpParam != null) && (currentSnmpParam.length() > 0)) {
        
                eventSpecific.append(" ");
                eventSpecific.append(GlobalResponseSNMP.SNMP_RequiredFields[i]);
                eventSpecific.append(": ");
                eventSpecific.append(currentSnmpParam);
      }
    }
    addVarBind(
      trap,
      oid.toString(),
      "STRING",
      eventSpecific.toString());
  }

  /**
   * Finds destination port
   *
   * @param parameterIndex parameter index
   * @param snmpParameters snmp parameter list
   * @return String destination port
   */
  protected String findDestinationPort(int parameterIndex, String[] snmpParameters) {

    // Falls back to index 15 only when index 9 is null or empty and index 14 names the type 5
    // object; index 14 must not be null here or equals throws a NullPointerException.
    if((parameterIndex == 9) && 
       ((snmpParameters[parameterIndex] == null) || 
        snmpParameters[parameterIndex].equals("")) && 
       snmpParameters[14].equals(OBJECT_TYPE_DESC_FOR_TYPE5)) {
      
      return snmpParameters[15];
    }
    return snmpParameters[parameterIndex];
  }

  /**
   * Finds source port
   *
   * @param parameterIndex parameter index
   * @param snmpParameters snmp parameter list
   * @return String source port
   */
    protected String findSourcePort(int parameterIndex, String[] snmpParameters) {

      // Falls back to index 16 whenever index 8 is null or empty, with no check on event type.
      if((parameterIndex == 8) && 
             ((snmpParameters[parameterIndex] == null) || 
         snmpParameters[parameterIndex].equals(""))) {
      
        return snmpParameters[16];
      }
      return snmpParameters[parameterIndex];
  }

  /** 
   * SNMP parameters setting method.
   * This method sets parameters
   *
   * @param pdu
   * @param oid
   * @param type
   * @param value
   * @return void 
   */
  static void addVarBind(PDU pdu, String oid, String type, String value) {

    VariableBinding vb = new VariableBinding(new OID(oid));
    Variable var = null;
    if(type.equals("INTEGER")) {

      // A null value gives the type's default; a value that is not a number throws
      // NumberFormatException, which is not caught here.
      var = (value == null)
        ? new Integer32()
        : new Integer32(Integer.parseInt(value));
    }
    else if(type.equals("UINT")) {

      var = (value == null)
        ? new UnsignedInteger32()
        : new UnsignedInteger32(Long.parseLong(value));
    }
    else if(type.equals("STRING")) {

      var = (value == null) ? new OctetString() : new OctetString(value);
    }
    else if(type.equals("HEX STRING")) {

      var = (value == null)
        ? (Variable)new OctetString()
        : (Variable)OctetString.fromString(value, ':', 16);
    }
    else if(type.equals("TIMETICKS")) {

      var = (value == null) ? new TimeTicks() : new TimeTicks(Long.parseLong(value));
    }
    else if(type.equals("DECIMAL STRING")) {

      var = (value == null)
        ? (Variable)new OctetString()
        : (Variable)OctetString.fromString(value, '.', 10);
    }
    else if(type.equals("IPADDRESS")) {
      
      var = (value == null) ? new IpAddress() : new IpAddress(value);
    }
    else if(type.equals("BINARY STRING")) {
      
      var = (value == null)
        ? (Variable)new OctetString()
        : (Variable)OctetString.fromString(value, ' ', 2);
    }
    else if(type.equals("OID")) {
      
            var = (value == null) ? new OID() : new OID(value);
    }
    else {
      
            // An unknown type is logged and no binding is added, so the PDU has one binding fewer
            // than callers may expect.
            CASProcessor.getInstance().getTraceObject().error(
        "Invalid variable type: " + type);
      return;
    }

    vb.setVariable(var);
    pdu.add(vb);
  }

  /** 
   * Run an external program with parameters.
   *
   * @param command name of external command, an external program to be invoked
   * @param arguments string of arguments this method will pass to the 
   * external program
   * @return void 
   */
  public void sendUserSpecifiedCommand(
    String command, 
    String arguments) {

    try {

      Runtime.getRuntime();

      // Creating string array of command and parameters
      // Tokenize the command and arguments
      int i = 0;
      // Command parts are separated by ','
      StringTokenizer stCom = new StringTokenizer(command, ",");
      int countCom = stCom.countTokens();
      // Arguments are separated by '!'
      StringTokenizer stArgs = new StringTokenizer(arguments, "!");
      int countArgs = stArgs.countTokens();
      // These are an array of user command and parameter
      String[] cmd = new String[countCom + countArgs];
      while(stCom.hasMoreTokens()) {
              cmd[i] = stCom.nextToken();
              i ++;
      }
      while(stArgs.hasMoreTokens()) {
              cmd[i] = stArgs.nextToken();
              i ++;
      }

      // Logging trace message about user defined program
      Object arrayCommand[] = {cmd[0]};
      LocalizedMessage msgCommand = new LocalizedMessage(
        "CAS.Debug.UserDefinedCommand",
        arrayCommand);
      trace.debug(msgCommand);

      // Logging trace message about user defined program's argument
      LocalizedMessage msgArgumentsMag = new LocalizedMessage(
        "CAS.Debug.UserDefinedCommandArgumentLabel");
      trace.debug(msgArgumentsMag);

      Object argsArguments[] = cmd;
      for(int j = 1; j < argsArguments.length; j ++) {
        
        trace.debug(argsArguments[j]);
        System.out.println("argsArguments[j] = " + argsArguments[j]);
      }

      // Run the command defined by user
      CommandRunner runner = new CommandRunner();
      // Waits for the exit code before the gobblers start, so a program writing a lot of output
      // may block on a full pipe before it exits.
      int exitVal = runner.executeProgram(cmd);
      Process proc = runner.getProcessObj();

      // Any error message?
      StreamGobbler errorGobbler = new StreamGobbler(
        runner.getProccessErrorStream(),    
        "ERROR");            

      // Any output?
      StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");

      // Kick them off
      errorGobbler.start();    
      outputGobbler.start();

      // Exit value 16 is logged as a destroy, apart from other exit codes.
      if (exitVal == 16)
      {
        LocalizedMessage msg = new LocalizedMessage(
          "CAS.Debug.UserDefinedExitValueDestroy");
        trace.debug(msg);
      }
      else
      {
        Object arguments2[] = {new Integer(exitVal)};
        LocalizedMessage msg = new LocalizedMessage(
          "CAS.Debug.UserDefinedExitCode",
          arguments2);
        trace.debug(msg);
      }
    }
    catch(IllegalThreadStateException ie) {

      LocalizedMessage msg = new LocalizedMessage(
        "CAS.UserDefinedIllegalThreadStateException");
      trace.debug(msg);
    }
    catch(InterruptedException ie) {

      LocalizedMessage msg = new LocalizedMessage(
        "CAS.UserDefinedIinterruptedException");
      trace.debug(msg);
    }
  }

  /** Reads a process stream and logs each line.
   */
  public class StreamGobbler extends Thread {

    InputStream is;
    String type;

    /**
     * Constructor
     *
     * @param is InputStream
     * @param type Type parameter
     */
    StreamGobbler(InputStream is, String type) {
            
      this.is = is;
      this.type = type;
    }

    /** Run method
     */
    @Override
    public void run() {

      try {
              
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line=null;
        // Runs until end of stream, which comes when the process closes its output; each line is
        // logged twice and also printed to stdout.
        while ( (line = br.readLine()) != null) {

          Object arguments[] = {type, line};
          LocalizedMessage msg = new LocalizedMessage(
            "CAS.Debug.StreamGobblerStream",
            arguments);
          trace.debug(msg);

          trace.debug(type + ":" + line);
          System.out.println(type + ":" + line);
        }
      }
      catch (IOException ioe) {
              
        LocalizedMessage msg = new LocalizedMessage(
          "CAS.UserDefinedIOException");
        trace.error(msg);
      }
    }
  }

    /**
     * @param subject
     * @param responseName
     * @return String subject with prefix inserted.
     */
    protected String prependSubject(String subject, String responseName)
    {
      String subjectWithPrefix = CASProcessor.getInstance().
        getEmailSubjectPrefix();
      
      // Every "[responseName]" placeholder is replaced; a null responseName throws a
      // NullPointerException.
      subjectWithPrefix =
        subjectWithPrefix.replace("[responseName]", responseName);

      // Adds one separating space unless the prefix is empty or already ends in a space; for
      // example "Alert:" and "x" give "Alert: x".
      if (subjectWithPrefix.length() > 0 && ! subjectWithPrefix.endsWith(" "))
        subjectWithPrefix = subjectWithPrefix + " ";
 
      subjectWithPrefix = subjectWithPrefix + subject;

      return(subjectWithPrefix);
    }
}
