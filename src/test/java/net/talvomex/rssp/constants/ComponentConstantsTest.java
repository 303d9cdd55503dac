package net.talvomex.rssp.constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComponentConstantsTest
{
  @Test
  public void xpuStatusIsAPlainCodeOrAMaskOfOutOfDateParts()
  {
    assertEquals("Up to Date", ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_UPTODATE));
    assertEquals("Maintenance", ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_OUTOFDATE_MAINTENANCE));
    assertEquals("Out of Date (Product Critical, Content, Major Feature)", ComponentConstants.getXpuStatusString(
        ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR | ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT
            | ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL | ComponentConstants.XPU_STATUS_BITWISE_UPTODATE_PRODUCT));
    assertEquals("Up to Date", ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_BITWISE_UPTODATE_CONTENT));
    assertEquals("Invalid status code: 512", ComponentConstants.getXpuStatusString(0x200));
    assertEquals("Invalid status code: 11", ComponentConstants.getXpuStatusString(11));
    assertEquals("Invalid status code: -1", ComponentConstants.getXpuStatusString(-1));
  }

  @Test
  public void xpuStatusKeysFollowTheSameRules()
  {
    assertArrayEquals(new String[] {"ComponentConstants.XpuStatus.Error"},
        ComponentConstants.getXpuStatusPropertiesByState(ComponentConstants.XPU_STATUS_ERROR));
    assertArrayEquals(new String[] {"ComponentConstants.XpuStatus.ContentCritical", "ComponentConstants.XpuStatus.MinorFeature"},
        ComponentConstants.getXpuStatusPropertiesByState(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR
            | ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL));
    assertArrayEquals(new String[] {"ComponentConstants.XpuStatus.UpToDate"},
        ComponentConstants.getXpuStatusPropertiesByState(ComponentConstants.XPU_STATUS_BITWISE_UPTODATE_PRODUCT));
    assertArrayEquals(new String[0], ComponentConstants.getXpuStatusPropertiesByState(0x50));
  }

  @Test
  public void eachAgentBuildCommandHasItsOwnName()
  {
    assertEquals("Generate Proventia Build", CommandConstants.getName(CommandConstants.PROVENTIA_AGENT_BUILD));
    assertEquals("Generate Agent Build", CommandConstants.getName(CommandConstants.AGENT_BUILD));
    assertEquals(CommandConstants.PROVENTIA_AGENT_BUILD,
        CommandConstants.IdFromName(CommandConstants.getName(CommandConstants.PROVENTIA_AGENT_BUILD)));
  }
}
