package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandTemplate;

/**
 *  Inserts a predetermined set of values into the session map.
 */
public class InitSessionMapCommand extends CommandTemplate
{
	//
	// Instance Variables
	//
	/**
	 *  The predetermined set of values to insert into the output set.
	 */
	protected Map mapParameters;


	//
	// Constructors
	//
	/**
	 *  Freshly initializes a new instance of class
	 *  <code>InitSessionMapCommand</code>.
	 *
	 *  @param mapParameters
	 *  		the predetermined set of values to insert into the output set.
	 */
	public InitSessionMapCommand(Map mapParameters) {
		// The map is kept by reference, so later changes to it are seen when execute runs.
		this.mapParameters = mapParameters;
	}


	//
	// Public Methods
	//
	/**
	 *  Puts the predetermined set of values into the session map.
	 *  <p>
	 *  Output map keys: all keys contained within the provided map.
	 *  </p>
	 *
	 *	@param session
	 *  		the map collection into which to place the predetermined parameters.
	 */
	public void execute(Map session) {
		// Existing session values with the same keys are overwritten.
		session.putAll(mapParameters);
	}

}
