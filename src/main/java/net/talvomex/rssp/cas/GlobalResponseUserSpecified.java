package net.talvomex.rssp.cas;

import java.util.Vector;

public class GlobalResponseUserSpecified extends CARuleElement
{
	//----------------------------------------------------------------------------
	//
	// Constructor
	//
	//----------------------------------------------------------------------------

	public GlobalResponseUserSpecified(PolicyElement par_policyElement, CASPolicyContainer par_policyContainer)
	{
		super(par_policyElement, par_policyContainer);
	}

	//----------------------------------------------------------------------------
	//
	// Gets the command of this User Specified response.
	//
	//----------------------------------------------------------------------------

	public String getCommand()
	{
		return (getPolicyElement().getAttributeValue(GlobalResponsesPolicy._Policy_Tag_GR_UserSpecifiedCommand));
	}

	//----------------------------------------------------------------------------
	//
	// Gets the arguments of the User Specified response.
	//
	//----------------------------------------------------------------------------

	public String getArguments()
	{
		String arguments = getPolicyElement().getAttributeValue(GlobalResponsesPolicy._Policy_Tag_GR_UserSpecifiedArguments);

		// Null and empty are both turned into a new empty string, so callers never see null.
		if ((arguments == null) || (arguments.equals("")))
		{
			arguments = new String("");
		}
		return (arguments);
	}

	//----------------------------------------------------------------------------
	//
	// Gets the User Specified policy element from the Global Responses Policy. 
	//
	//	Returns: 		The corresponding policy element object.
	//					The path is determined by getPolicyElementPath().
	// 
	//----------------------------------------------------------------------------

	@Override
	public PolicyElement getPolicyElement()
	{
		return(m_policyContainer.getGlobalResponsesPolicy().getPolicyElementFromPath(getPolicyElementPath()));
	}

	//----------------------------------------------------------------------------
	//
	// Resets the GlobalResponseUserSpecified object to the initial state.
	//
	//----------------------------------------------------------------------------

	@Override
	public void reset()
	{
	}

	//----------------------------------------------------------------------------
	//
	// Gets the vector of string with the User Specified response "variables" (e.g. *AlertId*) 
	//
	//----------------------------------------------------------------------------
	public Vector getInfoFields()
	{
	    Vector infoFields = new Vector();
		
		String arguments = getArguments();
		
		int argumentEndPosition = 0;
		String[] argumentVariable = new String[1];
		while (argumentEndPosition >= 0)
		{
			// Each call starts from the previous end position and puts the next variable in
			// argumentVariable[0]; a negative return ends the loop.
			argumentEndPosition = getTokenFromString(arguments, argumentEndPosition, argumentVariable, null, null);
			
			// Empty tokens are skipped, and duplicates are dropped so each variable appears once,
			// in first-seen order.
			if ((argumentEndPosition > -1) && (argumentVariable[0].length() > 0))
			{
				/* The field "SourcePort" is stored as "Source_Port", so it 
				 * is renamed before being added to the vector. */
				if (argumentVariable[0].equals("SourcePort")) {
					argumentVariable[0] = "Source_Port";
				}
				if (!infoFields.contains(argumentVariable[0])) {
					infoFields.add(argumentVariable[0]);
				}
			}
		}
		
		return infoFields;			
	}
} // class GlobalResponseUserSpecified
