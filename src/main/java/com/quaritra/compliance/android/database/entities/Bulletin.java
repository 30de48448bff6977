/*
 * Maps bulletins, each with a required description and required start and end dates. A bulletin is
 * tied to an optional group and an auditee id, and its key comes from the source data.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Bulletin.TABLE_NAME)
public class Bulletin {
  public static final String TABLE_NAME = "Bulletin";
  public static final String COL_ID = "BulletinID";
  public static final String COL_START_DATE = "StartDate";
  public static final String COL_END_DATE = "EndDate";

  @DatabaseField(columnName=COL_ID, dataType = DataType.LONG, canBeNull = false, id = true)
  public long bulletinId;

  /**
   * DATE_LONG stores each date as epoch milliseconds in a long column, so date comparisons are
   * numeric.
   */
  @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
  public Date modifiedDateTime;

  @DatabaseField(columnName = "GroupID", dataType = DataType.LONG_OBJ)
  public Long groupId;

  /**
   * This is a primitive long, so an unset auditee is stored as 0, while the group id can be null.
   */
  @DatabaseField(columnName = "AuditeeID", dataType = DataType.LONG)
  public long auditeeId;

  @DatabaseField(columnName = "Description", dataType = DataType.STRING, canBeNull = false)
  public String description;

  @DatabaseField(columnName = COL_START_DATE, dataType = DataType.DATE_LONG, canBeNull = false)
  public Date startDate;

  @DatabaseField(columnName = COL_END_DATE, dataType = DataType.DATE_LONG, canBeNull = false)
  public Date endDate;
}
