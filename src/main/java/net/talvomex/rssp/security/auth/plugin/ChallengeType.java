package net.talvomex.rssp.security.auth.plugin;

/**
 * Constant order fixes ordinal() values. Reordering changes any stored or compared ordinals.
 */
public enum ChallengeType {
	PluginOnSubmit,	
	/** Is applied/output on any method that calls for input. result isn't used. **/
	PluginOnDialog,
	/** generate challenge to use on submit (processed within Authentication Server) **/
	SpOnSubmit,
	/** generate challenge to output to the client. This is then fed into the plugin and returned. **/
	SpOnDialog
}
