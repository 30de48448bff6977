package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Each row limits one question template to one auditee. Both IDs are required and indexed
 * separately, so lookups from either side use an index.
 */
@DatabaseTable(tableName = AuditeeQTemplate.TABLE_NAME)
public class AuditeeQTemplate {
  public static final String TABLE_NAME = "AuditeeQTemplate";

  public static final String COL_QTEMPLATE = "QTemplateID";
  public static final String COL_AUDITEE = "AuditeeID";

  @SerializedName(AuditeeQTemplate.COL_QTEMPLATE)
  @DatabaseField(columnName = AuditeeQTemplate.COL_QTEMPLATE, dataType = DataType.LONG,
      canBeNull = false, index = true)
  public long qTemplateID;

  @SerializedName(AuditeeQTemplate.COL_AUDITEE)
  @DatabaseField(columnName = AuditeeQTemplate.COL_AUDITEE, dataType = DataType.STRING,
      canBeNull = false, index = true)
  public String auditeeId;

  /**
   * Local key assigned by the database on insert.
   */
  @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId =
      true)
  public int id;

}
