/*
 * Turns a sensor's health XML document into health results, and reduces a set of results to a
 * single status. parseWholeDoc walks the document's top-level children and picks a deserializer
 * for each. determineState folds the result states together with HealthStatusState.max.
 */
package net.talvomex.rssp.server.health;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.MissingCheckEntityException;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.server.health.agent.DefaultXMLApplicationArtifact;
import net.talvomex.rssp.server.health.agent.DefaultXMLHealthCheck;
import net.talvomex.rssp.server.health.agent.DeserializeXMLHealthCheck;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class HealthCheckParser {

	private static Logger logger = Logger.getLogger(HealthCheckParser.class);

	public List<HealthResult> parseWholeDoc(Element healthDoc, SensorInfo sensor) {

		List<HealthResult> results = new ArrayList<HealthResult>();
		// One attachment wrapping the whole document and one artifact reader are shared by every
		// child element.
		HealthDocumentAttachment attachment = new HealthDocumentAttachment(healthDoc);
		DefaultXMLApplicationArtifact applicationArtifactXMLReader = new DefaultXMLApplicationArtifact();
		
		// checkResult children are matched by their key attribute against the sensor's configured
		// checks, applicationArtifact children use the shared reader, and any other element is
		// skipped. A child that fails is logged and left out, so the rest are still parsed.
		for(Element resultElement: (List<Element>)healthDoc.getChildren()){
			try {
				String elementName = resultElement.getName();
				DeserializeXMLHealthCheck healthCheck = null;
				if(elementName.equals("checkResult")){
					String key = resultElement.getAttributeValue("key");
					HealthCheckEntity checkEntity = sensor.getHealthCheckInfo().getCheckEntity(key);
					healthCheck = DefaultXMLHealthCheck.getCheckDeserializer(checkEntity);
				}else if(elementName.equals("applicationArtifact")){
					healthCheck = applicationArtifactXMLReader;
				}
				if(healthCheck !=null){
					results.add(healthCheck.deserialize(sensor, resultElement, attachment));
				}
			}
			catch (MissingCheckEntityException e) {
				logger.error(e.getMessage() + " under sensor: " + sensor.getSensorName());
			}
			catch (Exception caught){
				logger.error("Failed to construct a check deserializer for check: " + resultElement.getAttributeValue("key") + ", under sensor: " + sensor.getSensorName(), caught);
			}
		}
		logger.debug("From element: " + healthDoc + " returning: " + results);
		return results;
	}

	
	/**
	 * Starts at Unclassified and keeps the max of each result's status. A result in state Fail
	 * ends the scan, so for results A, Fail, B, result B is never read. Null or empty input yields
	 * Unclassified.
	 */
	public static HealthStatusState determineState(Collection<? extends HealthResult> results) {
		HealthStatusState state = HealthStatusState.Unclassified;

		if(results != null){
			for(HealthResult result: results) {
				HealthStatusState testedState = result.getState().getStatusState();
				state = HealthStatusState.max(testedState, state);
				if (result.getState() == HealthCheckState.Fail) {
					break;
				}
			}
		}
		logger.debug("From results: " + results + " returning: " + state);
		return state;
	}
}
