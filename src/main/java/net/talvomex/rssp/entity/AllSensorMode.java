package net.talvomex.rssp.entity;

import java.util.Properties;

import org.jdom.Element;

/**
 * A sensor mode that applies to every sensor model.
 */
public class AllSensorMode extends SensorMode
{
  public AllSensorMode(Element modeElement, Properties bundle)
  {
    super(modeElement, bundle);
  }

  @Override
  public boolean isModeApplicableToSensorModel(String sensorModel)
  {
    // Applies to every model, whatever the argument.
    return true;
  }
}
