package net.talvomex.rssp.licensing;

import java.io.Serializable;

public class TokenMessage  implements Serializable {
	private long errorCode = 0;
	private String msg = "";
	/**
	 * 0 is the default and matches no category, so all three is* helpers return false for it.
	 */
	private int msgCategory = 0;
	
	// msgCatagory types
	public static final int INFORMATION_MSG = 1; 
	/**
	 * The values 1 to 3 match the two severity bits extracted by TokenManagerBrokerImpl.
	 */
	public static final int WARNING_MSG = 2;
	public static final int ERROR_MSG = 3;
	
	
	public TokenMessage (long code, String msgIn, int catagory) {
		errorCode = code;
		msg = msgIn;
		msgCategory = catagory;
	}

	/**
	 * @return Returns the token message.
	 */
	public String getTokenMsg() {
		return msg;
	}
	
	/**
	 * Helper function.
	 * @return true only if this is a information message.
	 */
	public boolean isInformationMessage() {
		return msgCategory == INFORMATION_MSG;
	}

	/**
	 * Helper function.
	 * @return true only if this is a warning message.
	 */
	public boolean isWarningMessage() {
		return msgCategory == WARNING_MSG;
	}

	/**
	 * Helper function.
	 * @return true only if this is a error message.
	 */
	public boolean isErrorMessage() {
		return msgCategory == ERROR_MSG;
	}

	/**
	 * @return Returns the errorCode.
	 */
	public long getErrorCode() {
		return errorCode;
	}
	
    /**
     * Only the message text is returned; the error code is not included.
     */
    public String toString() {
        return msg;
    }

}
