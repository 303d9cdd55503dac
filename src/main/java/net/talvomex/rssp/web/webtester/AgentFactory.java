/*
 * Builds the test agent for a run, handing it the parameters, the shared log area and the
 * controlling frame.
 */
package net.talvomex.rssp.web.webtester;

import javax.swing.JTextArea;

public class AgentFactory {
  public static TestAgent getSPAgent(AgentSmith.TestParams params,
                                     JTextArea msgArea, AgentSmith controller) {
    return new SPAgent(params, msgArea, controller);
  }
}
