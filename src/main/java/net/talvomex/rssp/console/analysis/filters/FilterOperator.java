package net.talvomex.rssp.console.analysis.filters;

/**
 * An operator word of a filter's text ("in", "NOT IN", "IS NULL"...), as a filter parser returns
 * it; the model builder applies it to the value that follows.
 */
public class FilterOperator
{
  private String operator;

  public FilterOperator(String operator) {
    this.operator = operator;
  }

  public String getOperator() {
    return operator;
  }
}
