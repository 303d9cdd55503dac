/*
 * Holds one custom action's name, description and command and presents them as a three-column
 * table row. Name and description are shown through an I18n lookup keyed by the class prefix, the
 * tab key and the text itself, and fall back to the stored text when no translation is found.
 */
package net.talvomex.rssp.console.customActions;

import java.io.Serializable;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.StringUtil;

public class CustomActionElement implements TableEntity, Serializable {
  private String name;
  private String description;
  private String command;
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  private static final String CUSTOM_ACTION_PREFIX = "net.talvomex.rssp.console.customActions.CustomActionElement";
  /**
   * Middle segment of both lookup keys, so the same name can translate differently per tab.
   */
  private String tabKey;

  public CustomActionElement(String name, String description, String command, String tabKey) {
    this.name = name;
    this.description = description;
    this.command = command;
    this.tabKey = tabKey;
  }
 
  public CustomActionElement() {    
  }

  public String getI18nName() {
    if(StringUtil.isNullOrEmpty(name))
      return "";
    
    String i18nName = I18n.getInstance().getI18n(buildI18nNameKey());
    // A result that still begins with the prefix is taken as an untranslated key, so the stored
    // name is shown instead.
    return i18nName.startsWith(CUSTOM_ACTION_PREFIX) ? name : i18nName;
  }

  public String getName() {
    return name;
  }

  private String buildI18nNameKey() {
    // Prefix, tab key and name passed through StringUtil.removeSpace, joined by dots; a null
    // tabKey becomes the text null in the key.
    return CUSTOM_ACTION_PREFIX + "." + tabKey + "." + StringUtil.removeSpace(name);
  }
  
  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public String getI18nDescription() {
    if(StringUtil.isNullOrEmpty(description))
      return "";
    
    String i18nDesc= I18n.getInstance().getI18n(buildI18nDescKey());
    // Same fallback as the name: a prefixed result means no translation, so the raw description is
    // returned.
    return i18nDesc.startsWith(CUSTOM_ACTION_PREFIX) ? description : i18nDesc;
  }
  
  private String buildI18nDescKey() {
    return CUSTOM_ACTION_PREFIX + "." + tabKey + "." + StringUtil.removeSpace(description);
  }
  
  public void setDescription(String description) {
    this.description = description;
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  /**
   * Columns 0 and 1 give translated text and 2 the raw command; any other index, negative ones
   * included, yields an empty string.
   */
  public Object getValue(int column) {
    switch(column) {
      case 0 : return getI18nName();      
      case 1 : return getI18nDescription();      
      case 2 : return getCommand();      
      default : return "";
    }
  }

  public void setValue(int column, Object value) {
  }

  public int getColumnCount() {    
    return 3;
  }
}
