/*
 * Extracts an agent GUID from a context path shaped like /x/agents/y, leaving it null when nothing
 * matches.
 */
package net.talvomex.rssp.server.policy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContextDescriptor {
	private final String agentGuid;

	public ContextDescriptor(String context) {
		Matcher matcherAgent = getMatcherAgent(context);
		// matches() needs the whole string to fit, so "/ctx/agents/abc" gives "abc", while
		// "/a/agents/b/agents/c" gives "b/agents/c" because the lazy first group stops at the
		// first "/agents/".
		agentGuid = (matcherAgent.matches() ? matcherAgent.group(2) : null);
	}

	public String getAgentGuid() {
		return agentGuid;
	}

	private static Matcher getMatcherAgent(String cctxt) {
		// A null context is matched as an empty string, which never fits the pattern, so the GUID
		// ends up null instead of throwing.
		return PATTERN_AGENT.matcher(cctxt == null ? "" : cctxt);
	}

	private static final Pattern PATTERN_AGENT = Pattern.compile("/(.*?)/agents/(.*?)");
}
