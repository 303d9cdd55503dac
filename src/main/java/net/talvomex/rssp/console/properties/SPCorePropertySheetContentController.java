package net.talvomex.rssp.console.properties;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.repository.EditPrerequisites;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Manages the content of the panel that will be shown to the user in
 * the tabs of the console when the user selects objects in the
 * property tree of the Repository Panel.
 *
 *
 */

public class SPCorePropertySheetContentController extends
		CommonCpePropertySheetContentController {

	/**
	 * Set by toXML; uploadPropertiesFile uses its parser, so a download must come before an
	 * upload.
	 */
	SPCorePropsToXML xmlProps;

	private static Logger logger = Logger
			.getLogger(SPCorePropertySheetContentController.class);

	public SPCorePropertySheetContentController(String factoryName,
			TabContext context, List focusedObjects, Element propertySheetDef) {
		super(factoryName, context, focusedObjects, propertySheetDef);
	}

	public NavigationObject getCurrentViewOnScreen() {
		return new SPCorePropertySheetNavObject(getFactoryName(),
				propertySheetDef, focusedObjects);
	}

	public BinaryData downloadPropertiesFile() throws ServiceException,
			IOException {
		SensorInfo sensorInfo = getSensorInfo();
		CommandBroker commandBroker = (CommandBroker) context
				.getRemoteObject(CommandBroker.class);
		// The content is replaced in place with its XML form, so the returned object no longer
		// holds the raw properties bytes.
		binaryDataObject = commandBroker.getProperties(sensorInfo);

		byte[] byteArray = toXML(sensorInfo, binaryDataObject.getContent());

		// This will be the XML version of the properties file
		binaryDataObject.setContent(byteArray);
		return binaryDataObject;
	}
	/*
	 * This method creates the XML bytes from the SPCorePropsToXML method and returns the constructed xml bytes. 
	 */
	public byte[] toXML(SensorInfo sensorInfo, byte[] byteArray)
			throws ServiceException, IOException {

		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);

		// Properties bytes are decoded as UTF-8; the upload writes UTF-8 as well.
		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

		xmlProps = new SPCorePropsToXML(reader);
		return xmlProps.getXMLBytes();
	}

	public void downloadPrerequisites() throws ServiceException {
		SensorInfo sensor = getSensorInfo();
		List downloads = EditPrerequisites.get("IdsPropertiesEditor",
				"Properties", sensor.getRole());
		context.downloadBinaryDataFiles(downloads);
	}

	/**
	 * This method issues an apply property command to the back end to write the properties file onto
	 * the sensor.
	 */
	public void uploadPropertiesFile(BinaryData binaryDataObject)
			throws Exception {

		ByteArrayInputStream inputStream = new ByteArrayInputStream(
				binaryDataObject.getContent());

		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
		// The XML is merged into the parser loaded at download, so properties not covered by the
		// XML keep their downloaded values.
		SPCoreXMLToProps xmlToProps = new SPCoreXMLToProps(reader,
				xmlProps.getPropsParser());

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		OutputStreamWriter outstreamWriter = new OutputStreamWriter(byteStream,
				"UTF-8");

		BufferedWriter bwriter = new BufferedWriter(outstreamWriter);

		// write() closes bwriter, which flushes every buffer into byteStream before toByteArray is
		// read.
		xmlToProps.write(bwriter);

		ApplyPropertyCommand command = new ApplyPropertyCommand(byteStream
				.toByteArray(), getSensorInfo());
		CommandBroker commandBroker = (CommandBroker) context
				.getRemoteObject(CommandBroker.class);
		commandBroker.issueCommand(command);
	}
}
