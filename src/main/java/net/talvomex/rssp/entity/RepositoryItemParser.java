package net.talvomex.rssp.entity;

import java.util.Map;

import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class RepositoryItemParser {

	/**
	 * Attempts to parse the <code>itemContents</code> to reconstitute a
	 * RepositoryItem.
	 * 
	 * @param originalItem
	 *            the original RepositoryItem instance
	 * @param itemContents
	 *            the contents of the item as a byte array
	 * @param sensorIds
	 *            A map of sensor identifiers to corresponding Sensor roles.
	 * @return an item constructed by parsing <code>itemContents</code>
	 * @throws InvalidRepositoryItemException
	 *             if the item cannot be parsed
	 */
	public static RepositoryItem parse(RepositoryItem originalItem, ByteArray itemContents, Map sensorIds)
			throws InvalidRepositoryItemException {
		RepositoryItem parsedItem = null;

		Class expectedItemClass = originalItem.getClass();

		// Content that is absent cannot be parsed, so this fails before any parser runs.
		if (itemContents.getContents() == null) {
			throw new InvalidRepositoryItemException();
		}

		try {
			// All three parsers always run, and each success overwrites the one before, so the
			// last parser to succeed decides the result.
			parsedItem = CommonPolicyParser.parse(itemContents, sensorIds.values());
		} catch (InvalidRepositoryItemException notACmlPolicy) {
			// try the next parser
		}

		try {
			parsedItem = IdsPolicyParser.parse(itemContents, sensorIds.values());
		} catch (InvalidRepositoryItemException notAnIdsItem) {
			// try the next parser
		}

		try {
			// The Scanner6 parser receives the sensor mapped to key 6, which may be null if no
			// such entry exists.
			Sensor sensor = (Sensor) sensorIds.get(new Integer(6));
			parsedItem = Scanner6PolicyParser.parse(itemContents, sensor);
		} catch (InvalidRepositoryItemException notAScanner6Policy) {
			// fall through to the checks below
		}

		if (parsedItem != null) {
			/*
			 * To insure the integrity of the parse, verify that we got an item
			 * of the right type.
			 */
			Role originalRole = parsedItem.getRole();
			// A parse that yields a different item class than the original is treated as
			// unparsable.
			if (parsedItem.getClass().equals(expectedItemClass)) {

				/*
				 * Rehydrate the Role graph by replacing the sensor with the
				 * corresponding sensor mapped to the sensor id.
				 */
				try {
					// A non-sensor role fails this cast with ClassCastException, which the catch
					// below does not handle.
					Sensor sensor = (Sensor) originalRole;
					sensor.getRoleId();

					Integer sensorId = new Integer(originalRole.getId());
					// Replaces the parsed role with the shared instance from the map; setRole
					// throws for a missing or non-sensor entry, and that case falls through to the
					// error below.
					parsedItem.setRole((Role) sensorIds.get(sensorId));
					return parsedItem;
				} catch (UnsupportedRoleException fallThrough) {
					// reported as unparsable below
				}
			}
		}

		Object[] args = new Object[] { originalItem.getName() };

		/*
		 * Either no parser succeeded or the parsed item has the wrong class or
		 * role.
		 */
		String unparsableKey;
		// The message key is chosen by the expected item class, with a generic key for other
		// types.
		if (expectedItemClass.equals(Response.class)) {
			unparsableKey = "RepositoryItemParser.Unparsable.Response"; //$NON-NLS-1$
		} else if (expectedItemClass.equals(Policy.class)) {
			unparsableKey = "RepositoryItemParser.Unparsable.Policy"; //$NON-NLS-1$
		} else {
			unparsableKey = "RepositoryItemParser.Unparsable"; //$NON-NLS-1$
		}
		LocalizedMessage msg = new LocalizedMessage(unparsableKey, args);
		throw new InvalidRepositoryItemException(msg);
	}

	/**
	 * Updates the <code>originalItem</code> with the role, format version,
	 * editor key and validity of <code>parsedItem</code>.
	 * 
	 * @param originalItem
	 *            the original RepositoryItem instance
	 * @param parsedItem
	 *            the version of the item as reconstituted by parsing its
	 *            contents
	 */
	public static void copyParsedValues(RepositoryItem originalItem, RepositoryItem parsedItem) {
		try {
			// If the parsed role is not a sensor role, the original keeps its role but still takes
			// the other values.
			originalItem.setRole(parsedItem.getRole());

		} catch (UnsupportedRoleException ure) {
			/* The original role is kept. */
		}
		originalItem.setFormatVersion(parsedItem.getFormatVersion());
		originalItem.setEditorKey(parsedItem.getEditorKey());
		originalItem.setValid(parsedItem.isValid());
	}
}
