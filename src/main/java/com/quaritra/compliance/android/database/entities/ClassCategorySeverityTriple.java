/*
 * Plain holder of nullable class, severity and category ids, with no table mapping.
 */
package com.quaritra.compliance.android.database.entities;

public class ClassCategorySeverityTriple {
  public Long classID;
  public String severityID;
  public Long categoryID;
}
