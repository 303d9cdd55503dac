package net.talvomex.rssp.entity;

/**
 * Filters translate themselves into SQL.  The visitor provides
 * a layer of indirection between the filters and other
 * solutions designed to handle SQL construction; e.g. a facade
 * on an OR/M (gigadot.datamorph,Hibernate) layer.
 *
 */
public interface FilterSQLVisitor {
  /**
   * Separator tokens for implementations to use when building SQL; their values are used as
   * written.
   */
  public static final String AND_SEPERATOR = "| ";
  public static final String OR_SEPERATOR = "* ";
  public static final String OPEN_PARENTHESIS = "( | ";
  public static final String CLOSE_PARENTHESIS = " | )";

  /**
   * Converts the Filter to an SQL string.
   */
  public String generateSQL(Filter filter);

  /**
   * Converts the FilterCollection to an SQL string.
   */
  public String generateSQL(FilterCollection filterCollection);

  /**
   * Converts the filter data to an SQL string.
   */
  public String generateSQL(FilterData filter, String databaseName);

  /**
   * Retrieves the SQL statement that defines the view.
   */
  public String generateSQL(PersistenceView view);

  /**
   * Retrieves the SQL statement that defines the view, with the specified
   * filter as its where clause.
   */
  public String generateSQL(PersistenceView view, FilterCollection filterCollection);

}
