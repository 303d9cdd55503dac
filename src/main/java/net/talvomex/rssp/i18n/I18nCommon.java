package net.talvomex.rssp.i18n;

import net.talvomex.rssp.console.I18n;

/**
 * Internationalisation Common convenience enum.
 * 
 */
public enum I18nCommon {
	COPYRIGHT_YEAR("copyright.year"), 
	OR("or"), 
	AND("and"), 
	LIST_SEPARATOR("ListSeparator"), 
	COMMA("Comma"), 
	COLON("Colon"), 
	ELLIPSES_FORMAT("ellipses.format"), 
	OK_MNEMONIC_KEY("Ok.MNEMONIC_KEY"), 
	OK("ok"), 
	CACNEL_MNEMONIC_KEY("Cancel.MNEMONIC_KEY"), 
	CANCEL("cancel"), 
	MOREINFO_NAME("MoreInfo.NAME"), 
	IMPORT_BUTTON("ImportButton"), 
	EXPORT_BUTTON("ExportButton"), 
	VIEW("view"), 
	ADD("add"), 
	APPLY("apply"), 
	DELETE("delete"), 
	EDIT("edit"), 
	EDIT_ELLIPSES("edit.ellipses"), 
	START("start"), 
	STOP("stop"), 
	CONFIRM("confirm"), 
	MODIFY("modify"), 
	CONTROL("control"), 
	NEXT("next"), 
	ANALYSIS("analysis"), 
	PREVIOUS("previous"), 
	ERROR("error"), 
	INFO("info"), 
	INFORMATION("information"), 
	CLOSE("close"), 
	COPY("copy"), 
	SAVE("save"), 
	ADD_ELLIPSES("add.ellipses"), 
	REMOVE("remove"), 
	REMOVE_ALL("removeAll"), 
	REMOVE_ELLIPSES("remove.ellipses"), 
	FINISHED("finished"), 
	SCHEDULE("schedule"), 
	IMPORT("import"), 
	IMPORT_ELLIPSES("import.ellipses"), 
	EXPORT("export"), 
	EXPORT_ELLIPSES("export.ellipses"), 
	REFRESH_LICENSE("refreshLicense"), 
	CLEAR("clear"), 
	SELECT_ELLIPSES("select.ellipses"), 
	POLICY("policy"), 
	DESCRIPTION("description"), 
	START_AGENT("startAgent"), 
	STOP_AGENT("stopAgent"), 
	RESTART_AGENT("restartAgent"), 
	ARE_YOU_SURE("areYouSure"), 
	PARAMETERS("parameters"), 
	DETAILS("details"), 
	UPDATES("updates"), 
	SUCCESS("success"), 
	PLEASE_WAIT("pleaseWait"), 
	OPEN_PERMISSION("openPermissions"), 
	PERMISSION("permission"), 
	REMOVE_SELECTED_ITEMS_MSG("removeSelectedItemsConfirmMsg"), 
	EXPORT_OVERWRITE_MSG("exportOverwriteFileConfirmMsg"), 
	EXPORT_SUCCESS_MSG("exportSuccessfulMsg"), 
	WARNING("warning"), 
	ARIAL("font.Arial"), 
	CONTINUE("continue"), 
	OFFLINE("offline"),
	FILE("file"),
	XML_FILE("xmlFile"),
	LOADING("loading"),
	HIDE_IN_FUTURE("hideInFuture"), 
	EXECUTE("execute"), 
	NULL_GROUP("nullgroup"), 
	NEW("new"), 
	OPEN("open"), 
	YES("yes"), 
	YES_TO_ALL("yestoall"), 
	NO("no"), 
	NO_TO_ALL("notoall"), 
	ENTITY_NOT_FOUND_TITLE("entity.notfound.title"), 
	ENTITY_NOT_FOUND_MESSAGE("entity.notfound.message"), 
	SPLASH_MESSAGE("splash.message"), 
	OPTIONS("options"), 
	NONE("none"), 
	PUBLIC("public"), 
	EQUAL("equal"),
	NOT_EQUAL("notEqual"),
	BETWEEN("between"),
	GREATER_THAN("greaterThan"),
	LESS_THAN("lessThan"),
	GREATER_THAN_OR_EQUAL("greaterThanOrEqual"),
	LESS_THAN_OR_EQUAL("lessThanOrEqual"),
	LIKE("like"),
	LOAD("load"),
	END("end"),
	SAVE_VIEW("saveView"), 
	SAVE_VIEW_ACTION("SaveViewAction"), 
	FILE_FILTER("file.filter"), 
	VIEW_ALREADYEXISTS ("view.alreadyExists"), 
	VIEW_ALREADYEXISTS_TITLE("view.alreadyExists.title"), 
	VIEW_CANNOT_SAVE("view.cannotSave"), 
	VIEW_CANNOT_SAVE_TITLE("view.cannotSave.title"), 
	VIEW_IO_ERROR("view.io.error"), 
	LOAD_VIEW_ACTION ("LoadViewAction"), 
	LOAD_VIEW_LABEL ("LoadViewLabel"), 
	BROWSE ("Browse"), 
	MISSING_SELECTION("missingSelection"), 
	NOT_BLANK("notBlank"), 
	IS_BLANK("isBlank"); 
	

	private String key;
	/**
	 * Equals "net.talvomex.rssp.i18n.I18nCommon". Every key is looked up under this prefix, e.g. OK
	 * becomes "net.talvomex.rssp.i18n.I18nCommon.ok".
	 */
	public static final String KEY_PREFIX = I18nCommon.class.getName();

	I18nCommon(String key) {
		this.key = key;
	}

	/**
	 * Always returns the key with the prefix, so the startsWith checks in getString never add it a
	 * second time.
	 */
	public String getKey() {
		return I18nCommon.KEY_PREFIX + "." + key;
	}

	/**
	 * Converts and formats key passed in to a locale specific representation using
	 * the key information, params and current locale.
	 * 
	 * @param args
	 *            parameters to substitute in message
	 * @return Locale enabled message
	 */
	public String getString(Object... args) {
		String useKey = this.getKey();
		if (!useKey.startsWith(KEY_PREFIX)) {
			useKey = KEY_PREFIX + "." + useKey;
		}
		// Args are substituted by I18n's format. A key missing from the bundle is handled there,
		// not here.
		return I18n.getInstance().format(useKey, args);
	}

	/**
	 * Converts and formats key passed in to a locale specific representation using
	 * the key information, params and current locale.
	 * 
	 * @param key
	 *            Internationalisation Common enum
	 * @param args
	 *            parameters to substitute in message
	 * @return Locale enabled message
	 */
	public static String getString(I18nCommon key, Object... args) {
		// Same lookup as the instance method, usable with any constant passed in. A null key
		// throws a NullPointerException.
		String useKey = key.getKey();
		if (!useKey.startsWith(KEY_PREFIX)) {
			useKey = KEY_PREFIX + "." + useKey;
		}
		return I18n.getInstance().format(useKey, args);
	}
}
