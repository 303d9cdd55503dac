/*
 * Dot-prefixed suffixes appended to a base key to build related bundle keys, such as a text,
 * title, column or exception message entry.
 */
package net.talvomex.rssp.i18n;

public class I18nConstants {
  public static final String TEXT              = ".text";
  public static final String MESSAGE             = ".message";
  public static final String ITEM              = ".item";
  public static final String COLUMN              = ".column";
  public static final String TITLE             = ".title";
  public static final String EXCEPTION_MESSAGE   = ".exception.message";
  public static final String EXCEPTION_DETAILED_MESSAGE   = ".exception.detailedMessage";
}
