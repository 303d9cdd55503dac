/*
 * Sends e-mail through an SMTP host given on each call and reports the outcome per recipient, and
 * also offers static checks for address and host strings. The public send overloads all funnel
 * into doSendMail, which splits the recipient list, validates each address, builds a plain, HTML
 * or multipart message, sends it once through Transport and returns a map from each address string
 * to a success or error text. Error texts are shortened by getReadableException. Texts come from a
 * resource bundle loaded when the single shared instance is built, so getInstance must run before
 * SUCCESS_MESSAGE holds its localized value.
 */
package net.talvomex.rssp.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.IPUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.snmp4j.smi.OctetString;

public class EmailUtil
{
    public static final String RESPONSE_NAME_PREFIX = "SiteProtector Response";

    // Set the default e-mail client service's port:
    protected int mailServerPort              = 25;
    protected String mailRecipient            = new String("");
    protected String mailSubject              = new String("");
    protected String mailContent              = new String("");
    protected javax.mail.Session mailSession  = null;

    protected OctetString contextEngineID     = null;
    protected OctetString contextName         = null;

    protected transient Logger trace  = Logger.getLogger("net.talvomex.rssp.utils");

    /**
     * Created lazily by getInstance; its constructor loads the bundle that every error text in
     * doSendMail reads from.
     */
    private static EmailUtil thisInstance;
    /**
     * Not final: the constructor replaces this default with the bundle's localized text, which
     * doSendMail stores for each address after a successful send.
     */
    public static String SUCCESS_MESSAGE = "Email was sent.";
    
    ResourceBundle bundle = null;

    public static final int MAX_ERROR_DISPLAY_LENGTH = 50;

    /**
     * Private so instances come only from getInstance; setting the logger to DEBUG here lets the
     * debug calls in doSendMail pass the level check.
     */
    private EmailUtil()
    {
    	trace.setLevel(Level.DEBUG);
        bundle = ResourceManager.getInstance().getServerMessage();
        SUCCESS_MESSAGE = bundle.getString("EmailUtil.success.message");
    }

    /**
     * Returns one shared instance, creating it on the first call; later calls reuse it and its
     * loaded bundle.
     */
    public static EmailUtil getInstance()
    {
        if(null == thisInstance){thisInstance = new EmailUtil();}

        return thisInstance;
    }

    /**
     *  sendMail call doSendMail with the subjectPrefix = null and htmlMail=false
     */
    public HashMap sendMail(String mailServerIp, String sender, String account, String subject, String content, String attachmentFilePath)
    {
        // Passes null as the prefix so doSendMail falls back to RESPONSE_NAME_PREFIX.
        return sendMail(mailServerIp, sender, account, subject, null, content, attachmentFilePath);
    }
    
    /**
     *  sendHtmlMail call doSendMail with the htmlMail=true
     */
    public HashMap sendHTMLMail(String mailServerIp, String sender, String account, String subject, String subjectPrefix, String content, String attachmentFilePath)
    {
        return doSendMail(mailServerIp, sender, account, subject, subjectPrefix, content, attachmentFilePath, true);
    }
    

    /**
     *  sendMail call doSendMail with the htmlMail=false
     */
    public HashMap sendMail(String mailServerIp, String sender, String account, String subject, String subjectPrefix, String content, String attachmentFilePath)
    {
        return doSendMail(mailServerIp, sender, account, subject, subjectPrefix, content, attachmentFilePath, false);
    }
    
    /*
     * @param: mailServerIp: IP of the server to mail from
     * @param: sender: e-mail address of the sender
     * @param: account: e-mail address of the recipient
     * @param: subject: subject line for the e-mail
     * @param: content: content of the e-mail
     * @param: attachmentFilePath: full path to the attachment
     */
    private HashMap doSendMail(String mailServerIp, String sender, String account, String subject, String subjectPrefix, String content, String attachmentFilePath, boolean htmlMail)
    {
        HashMap resultsMap = new HashMap();
        InternetAddress[] recipients = null;
        ArrayList<InternetAddress> validRecipients = null;
        // A null prefix becomes the default, so the subject always starts with some prefix.
        if(subjectPrefix == null){
            subjectPrefix = RESPONSE_NAME_PREFIX;
        }
        try
        {
            Object[] args = { account, mailServerIp };
            LocalizedMessage debugMsg = new LocalizedMessage("EmailUtil.Debug.SendMailIsCalled", args );
            trace.debug( debugMsg );
            // Get system properties
            Properties props = System.getProperties();
            // These settings go on the object returned by System.getProperties, so the host chosen
            // for this call stays set in the JVM's properties after it returns.
            props.put( "mail.smtp.host", mailServerIp );
            props.put( "mail.mime.encodeeol.strict", true);
            Session mailSession = Session.getInstance( props,  null );

            // Create the message:
            Message msg = new MimeMessage ( mailSession );

            // change any semi colons to commas
            if( null != account )
            {
                // parseHeader separates addresses at commas, so a list written as a;b becomes a,b
                // and yields two addresses.
                account = account.replace( ';' , ',' );
            }
            // In strict mode a malformed header throws AddressException, which is a
            // MessagingException, leaving recipients null and the result map empty.
            recipients = InternetAddress.parseHeader(account, true);
            
            validRecipients = new ArrayList<InternetAddress>();       
            // Each address is validated on its own, so one bad entry is recorded in the map under
            // its address and dropped while the others are still sent.
            for(int i = 0; i < recipients.length; i++)
            {
                try{
                    recipients[i].validate();
                    validRecipients.add(recipients[i]);
                }catch(AddressException e){
                    trace.error(e);
                    // Email with the address that caused the problem...
                    StringBuffer initialMessage = new StringBuffer (bundle.getString("EmailUtil.invalidAddress.message")  + recipients[i] + " ");
                    String message =  initialMessage + getReadableException(e);
                    resultsMap.put(recipients[i].getAddress(), message);
                }        
            }

            
            // Only addresses that passed validate() go into the To header; if none passed, the
            // array is empty.
            InternetAddress[] validAddress_array = new InternetAddress[validRecipients.size()];
            validRecipients.toArray(validAddress_array);            
            
            msg.setFrom(new InternetAddress (sender));
            msg.addRecipients(Message.RecipientType.TO, validAddress_array);

            // The subject is the prefix alone, or prefix, colon, space and subject: prefix
            // "SiteProtector Response" with subject "Disk full" gives "SiteProtector Response:
            // Disk full".
            StringBuffer subjectWithPrefix = new StringBuffer(subjectPrefix);
            if (subject != null && !subject.equals(""))
            {
                subjectWithPrefix.append(": ");
                subjectWithPrefix.append(subject);
            }
            msg.setSubject(subjectWithPrefix.toString());
            msg.setHeader( "X-Mailer", "EmailUtil Response Generator" );
            msg.setSentDate( new Date() );

            /*
             * If there is an attachment sent it
             * Email can be sent in html mailtype or text
             * */
            if( ! StringUtil.isNullOrEmpty( attachmentFilePath ))
            {
                // Create a multi part message
                Multipart multipart = new MimeMultipart();

                // Create the message part
                BodyPart messageBodyPart =
                    new MimeBodyPart();

                // Fill the message
                ((MimeBodyPart)messageBodyPart).setText(content,"UTF-8");
                // On this path the body is always set as UTF-8 text whatever htmlMail says; only
                // the branch without an attachment honours that flag.
                multipart.addBodyPart(messageBodyPart);

                // Create the attachment part:
                messageBodyPart = new MimeBodyPart();
                // The attachment part takes its file name from the path's last element and is
                // marked base64 and attachment so mail clients offer it as a file.
                DataSource source = new FileDataSource( attachmentFilePath );
                messageBodyPart.setDataHandler( new DataHandler( source ) );
                messageBodyPart.setFileName(source.getName());
                messageBodyPart.setHeader( "Content-Transfer-Encoding", "base64" );
                messageBodyPart.setDisposition( "attachment" );
                multipart.addBodyPart(messageBodyPart);

                // Put parts in message:
                msg.setContent(multipart);
            }
            else
            {
                // Email is sent as html type
                if (htmlMail)
                {
                    ((MimeMessage)msg).setContent(content, "text/html");
                }
                // Email sent in text only
                else
                {
                    ((MimeMessage)msg).setText(content, "UTF-8");
                }                
            }

            // Transport.send delivers to all To addresses in one call, so the success text is
            // written for every valid recipient only once it returns without throwing.
            Transport.send(msg);
            for(int i=0 ; i < validRecipients.size() ; i++ ){
                resultsMap.put(validRecipients.get(i).getAddress(), SUCCESS_MESSAGE);
            }
            debugMsg = new LocalizedMessage("EmailUtil.Debug.EmailWasSent", args );
            trace.debug( debugMsg );
            System.out.println("debugMessage = " + debugMsg);
        }
        catch ( MessagingException e )
        {
            trace.error(e);
            // A send failure applies to every parsed address, valid or not; text already stored
            // for an invalid address is kept and the send error appended after a space.
            StringBuffer initialMessage = new StringBuffer(bundle.getString("EmailUtil.sendMail.error.message"));
            String message = initialMessage + getReadableException(e);  
            // Recipients are unknown if parsing the address header failed
            for(int i=0;recipients != null && i < recipients.length; i++){
                Object obj = resultsMap.get(recipients[i].getAddress());
                String previousError = (null == obj ? "" : (String) obj + " ");
                resultsMap.put(recipients[i].getAddress(), previousError + message);
            }
        }
        catch ( Exception e) 
        {
            // Any other failure replaces whatever was stored for each parsed address with the
            // exception's localized message.
            trace.error(e);
            String message = e.getLocalizedMessage();   
            for(int i=0;recipients != null && i < recipients.length; i++){
                resultsMap.put(recipients[i].getAddress(), message);
            }

        }
        // Holds one entry per distinct parsed address after any outcome, and is empty when parsing
        // the header itself failed.
        return resultsMap;

    }

    
    /**
     * Trims a chained MessagingException text to its first message plus the text of the first
     * nested one. The two marker phrases become # and %, semicolons become periods; then the part
     * before the first # is kept and the part after the first % up to the next # is appended.
     * Example: "Could not connect; nested exception is: javax.mail.MessagingException: Connection
     * refused" becomes "Could not connect.  Connection refused".
     */
    private String getReadableException(MessagingException ex)
    {
        StringBuffer buffer = new StringBuffer();
        
        String localizedMessage = ex.getLocalizedMessage();
        String searchToken1 = "nested exception is:";
        String searchToken2 = "javax.mail.MessagingException:";
        localizedMessage = localizedMessage.replaceAll(searchToken1, "#");
        localizedMessage = localizedMessage.replaceAll(searchToken2, "%");
        localizedMessage = localizedMessage.replaceAll(";", ".");
                
        int index1 = localizedMessage.indexOf("#");
        if(index1 > -1)
        {
            buffer.append(localizedMessage.substring(0, index1));
        }else{
            buffer.append(localizedMessage);
        }
        
        int index2 = localizedMessage.indexOf("%");
        // beginIndex skips the % itself and stays -1 when there is no % marker.
        int beginIndex = (index2 == -1) ? index2 : index2+1;        
        if(beginIndex != -1)
        {
            int endIndex = localizedMessage.indexOf("#", beginIndex);
            buffer.append(localizedMessage.substring(beginIndex, (endIndex == -1 ) ? localizedMessage.length() : endIndex));             
        }

        return buffer.toString();
    }
    
    
    /**
     * Check if valid email.
     */
    public static boolean validateEmail(String email)
    {
        // Empty is valid
        if (null == email || email.length() == 0)
        	return true;
        
        // Requires a local part of 1 to 64 allowed characters, an @, one or more dot-terminated
        // labels and a final label of 2 to 64 letters, so x@y fails for lacking a dot; null or
        // empty input has already returned true.
        Pattern emailAddressPattern = Pattern.compile( "[a-zA-Z0-9._%+-]{1,64}@(?:[a-zA-Z0-9-]{1,64}+\\.)+[a-zA-Z]{2,64}" );
        try
        {
        	Matcher matcher = emailAddressPattern.matcher( email );
        	if ( !matcher.matches() )
            {
        		return false;
        	}
        	// A string passing the pattern is also parsed strictly and its first address
        	// validated, so parser rules can still reject it.
        	InternetAddress[] addr = InternetAddress.parseHeader(email, true);
        	addr[0].validate();
        }
        catch (AddressException e)
        {
        	return false;
        }
        return true;
    }

    public static boolean validateSMTPHostString(String hostString)
    {
    	hostString = (hostString == null) ? null : hostString.trim();
    	if(StringUtil.isNullOrEmpty(hostString)){
    		return false;
		}
		if(hostString.equals("0.0.0.0")){
			return false;
		}
		
		Pattern DNSPattern = Pattern.compile("([A-Z]|[a-z]|[0-9]|[.]|[_]|[\\-]){1,50}");
		Pattern hostIpPattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
		Pattern checkForFirstCharInHostName = Pattern.compile("[0-9._-]");
		Pattern checkforLastCharInHostName = Pattern.compile("[._-]");
		Pattern checkforIPorDNS = Pattern.compile("[0-9]+[.]?[0-9]+[.]?[0-9]+[.]?[0-9]+$");
		
		// Only strings holding a colon that IPUtils accepts as IPv6 format go this way; resolving
		// both sides compares them as addresses, so any spelling of the zero address is refused,
		// and a resolution failure returns false.
		if(hostString.contains(":") && IPUtils.isValidIPv6Format(hostString)){
			try {
				return !InetAddress.getByName(hostString).equals(InetAddress.getByName("0:0:0:0:0:0:0:0"));
			} catch (UnknownHostException e) {
				return false;
			}
		}
		        
        // String is a DNS or IP address
        Matcher IPorDNS = checkforIPorDNS.matcher(hostString);
        if (IPorDNS.matches()){
        	Matcher matcher = hostIpPattern.matcher(hostString);
        	if ( matcher.matches() )
        	{
        		return true;
        	}  
        	return false;
        }
        
        // Check if first or last character in hostName is invalid
        Matcher firstCharacterMatcher = checkForFirstCharInHostName.matcher(hostString.substring(0, 1));
        Matcher lastCharacterMatcher = checkforLastCharInHostName.matcher(hostString.substring(hostString.length() - 1, hostString.length()));
        
        if(firstCharacterMatcher.matches() || lastCharacterMatcher.matches()){
        	return false;
        }
        
        // The string is a host name so validate accordingly
        Matcher matcher = DNSPattern.matcher(hostString);
        // Finally the whole name must be 1 to 50 letters, digits, dots, underscores or hyphens, so
        // a 51-character name fails.
        if(matcher.matches()){
        	return true;
        }
        return false;
    }
}
