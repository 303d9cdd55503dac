/*
 * Signals a failed asynchronous report request as a ServiceException built from a plain String.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AsyncReportRequestException extends ServiceException {
	public AsyncReportRequestException(String message) {
		super(message);
	}
}
