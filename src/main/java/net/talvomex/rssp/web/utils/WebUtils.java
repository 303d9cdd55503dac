package net.talvomex.rssp.web.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.utils.Base64;
import net.talvomex.rssp.web.actions.GroupTreeCacheManager;
import net.talvomex.rssp.web.security.WebAuthTokenRepository;

/**
 * net.talvomex.rssp.web.utils.WebUtils
 */
public class WebUtils {
    
    /**
     * Convenience method to get the current group id on a web application.
     * @param req the Http request object on the servlet.
     * @return the current group a user is in
     */
    public static int getGroupId(HttpServletRequest req) {
        int groupId;
        User user = getWebUser(req);

        // Any failure while looking up the tree or its root, including a null result, makes the
        // method return -1 instead of throwing.
        try {
            Group group = null;
            // A signed-in user gets the root of their own group tree; without a user the shared
            // tree's root is used.
            if(user != null) {
                group = GroupTreeCacheManager.getInstance().getGroupTreeWeb(user).getRoot();
            }
            else {
                group = GroupTreeCacheManager.getInstance().getGroupTree().getRoot();
            }
            groupId = group.getId();
        }
        catch(Exception e) {
            System.out.println("oops: " + e);
            e.printStackTrace();
            groupId = -1;
        }
        
        return groupId;
    }

    /**
     * Convinience method to get the current user id from a web app.
     * @param req the Http request object on the servlet.
     * @return the current user id.
     */
    public static int getCurrentUserId(HttpServletRequest req) {
        int userId;
        User user = getWebUser(req);
        if(user!=null) {
            userId = user.getId();
        } else {
            // -1 means no user could be resolved from the session or the refid token.
            userId = -1;
        }
        return userId;
    }

    public static User getWebUser(HttpServletRequest req) {
    	User webUser = null;
    	// getSession() with no argument creates a session when none exists yet.
    	HttpSession session = req.getSession();
    	if(session!=null) {	
	    	webUser = (User)session.getAttribute("WebUser");
	    	// The session attribute takes priority; the "refid" request parameter is only
	    	// consulted when the session holds no user.
	    	if(webUser == null) {//try to get the user from the refid param. If thats bad too then we are screwed
	    	    String refid = req.getParameter("refid");
	    	    webUser = WebAuthTokenRepository.getInstance().getWebUserForAuthToken(refid);
	    	}
    	}
    	return webUser;
    }
    
    
    public static boolean isGroupingRecursive(HttpSession session) {
        boolean recursion = false;
        String recursionString = (String)session.getAttribute("groupDataRecursive");
        // Only the exact string "true" enables recursion; a missing attribute or any other value
        // means false.
        if(recursionString!=null && recursionString.equals("true")) {
            recursion = true;
        }
        return recursion;
    }
    
    public static String escapeHTMLCharacters(String text) {
        StringBuffer result = new StringBuffer();
        
        StringCharacterIterator iterator = new StringCharacterIterator(text);
        
        // An empty string yields DONE at once and returns an empty result.
        char character = iterator.current();
        while (character != CharacterIterator.DONE ){
    	  if (character == '<') {
            result.append("&lt;");
          }
          else if (character == '>') {
            result.append("&gt;");
          }
          else if (character == '\"') {
            result.append("&quot;");
          }
          else if (character == '\'') {
            result.append("&#039;");
          }
          else if (character == '\\') {
            result.append("&#092;");
          }
          else if (character == '&') {
            result.append("&amp;");
          }
          else {
            //the char is not a special one
            //add it to the result as is
            result.append(character);
          }
    	  character = iterator.next();
        }
        return result.toString();
    }
    
    public static String encodeLiterals(String property){
    	StringBuffer sbuf  = new StringBuffer();
    	char[] chars = property.toCharArray();
    	for(int i=0; i< chars.length; i++){
    		// Each UTF-16 unit becomes "&#" plus its decimal code, with no trailing semicolon,
    		// e.g. "Hi" gives "&#72&#105".
    		sbuf.append("&#" + (int)(chars[i]));
    	}
    	return sbuf.toString();
    }
    
    public static String getUniqueRefIdForSession() {
        byte[] randomBytes = new byte[8];
        Random random;
        try {
			// Falls back to the platform's default SecureRandom when SHA1PRNG is unavailable.
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			random = new SecureRandom();
		}
        random.nextBytes(randomBytes);
        return Base64.byteArrayToBase64(randomBytes); //Get distinct string for each session        
    }
}
