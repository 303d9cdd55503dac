package net.talvomex.rssp.entity.analysis;

/**
 * This enum refers to the category of the column that is
 * being requested.
 */
public enum FilterCategory {

  /**
   * Each constant carries a fixed numeric code, looked up by valueOf(int).
   */
  Unsupported(0),
  DateTime(1),
  IpAddress(2),
  DatabaseList(3),
  Numeric(4),
  Decimal(5),
  Severity(6),
  VulnStatus(7),
  String(8),
  EventDetails(9),
  CategoryType(10);

  protected int category;

  FilterCategory(int category) {
    this.category = category;
  }

  public int getCategory() {
    return category;
  }

  /**
   * Linear search; an unknown code maps to Unsupported and never throws.
   */
  public static FilterCategory valueOf(int category) {
    for(FilterCategory filterCategory: values()) {
      if (filterCategory.category == category) {
        return filterCategory;
      }
    }
    return Unsupported;
  } 
}
