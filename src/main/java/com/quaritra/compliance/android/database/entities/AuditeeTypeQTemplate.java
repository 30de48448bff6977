/*
 * Maps a link table in OrmLite that pairs a question template id with an auditee type id. Gson
 * reads both ids from JSON keys that match the column names, and the database generates the row
 * key on insert.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AuditeeTypeQTemplate.TABLE_NAME)
public class AuditeeTypeQTemplate {
  public static final String TABLE_NAME = "AuditeeTypeQTemplate";

  public static final String COL_QTEMPLATE = "QTemplateID";
  public static final String COL_AUDITEE_TYPE = "AuditeeTypeID";

  /**
   * Both link columns are non-null and indexed separately, so lookups from either side avoid a
   * scan. A missing JSON value leaves the primitive at 0 rather than null.
   */
  @SerializedName(AuditeeTypeQTemplate.COL_QTEMPLATE)
  @DatabaseField(columnName = AuditeeTypeQTemplate.COL_QTEMPLATE, dataType = DataType.LONG,
      canBeNull = false, index = true)
  public long qTemplateID;


  @SerializedName(AuditeeTypeQTemplate.COL_AUDITEE_TYPE)
  @DatabaseField(columnName = AuditeeTypeQTemplate.COL_AUDITEE_TYPE, dataType = DataType.LONG,
      canBeNull = false, index = true)
  public long auditeeTypeId;

  @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId =
      true)
  public int id;

}
