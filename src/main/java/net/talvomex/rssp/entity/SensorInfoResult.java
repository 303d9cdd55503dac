package net.talvomex.rssp.entity;

import java.util.Map;

/**
 * An immutable result object for a SensorInfoRequest.
 *
 */
public class SensorInfoResult implements UpdateResult
{
	SensorInfoRequest request;
	Map               sensorInfoMap;

	public SensorInfoResult(SensorInfoRequest request, Map sensorInfoMap)
	{
		this.sensorInfoMap = sensorInfoMap;
		this.request      = request;
	}
	public UpdateRequest getRequest()
	{
		return request;
	}
	/**
	 * Exceptions are not supported by this result type.
	 */
	public void          setException(Exception e) { throw new UnsupportedOperationException("Not implemented."); }
	public Exception     getException()            { throw new UnsupportedOperationException("Not implemented.");} 

	public Map getSensorInfoMap() {
		return sensorInfoMap;
	}
}
