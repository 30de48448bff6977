/*
 * Maps rows that link an auditor's question section to an audit's question section, keyed by a
 * random UUID string. Gson reads and writes each field under its column name.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = AuditorQSectionAuditQSection.TABLE_NAME)
public class AuditorQSectionAuditQSection {
  public static final String TABLE_NAME = "AuditorQSectionAuditQSection";

  public static final String COL_ID = "AuditorQSectionAuditQSectionID";
  public static final String COL_AUDIT_QSECTION = "AuditQSectionID";
  public static final String COL_QSECTION = "QSectionID";
  public static final String COL_AUDIT = "AuditID";
  public static final String COL_AUDITOR_INFO = "AuditorInfoID";

  /**
   * Every new instance gets a fresh random UUID, and a Gson instance built through the no-arg
   * constructor does too. A key read from JSON or the database then overwrites it, so only objects
   * built in code keep the generated value.
   */
  @SerializedName(COL_ID)
  @DatabaseField(columnName = COL_ID, dataType = DataType.STRING, canBeNull = false,
      id = true)
  public String auditorQSectionAuditQSectionId = UUID.randomUUID().toString();

  @SerializedName(COL_AUDIT_QSECTION)
  @DatabaseField(columnName = COL_AUDIT_QSECTION, dataType = DataType.STRING)
  public String auditQSectionId;

  /**
   * Only the section id is required. The audit, audit section and auditor info ids may all be
   * null.
   */
  @SerializedName(COL_QSECTION)
  @DatabaseField(columnName = COL_QSECTION, dataType = DataType.LONG,
      canBeNull = false)
  public long qSectionId;

  @SerializedName(COL_AUDIT)
  @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING)
  public String auditId;

  @SerializedName(COL_AUDITOR_INFO)
  @DatabaseField(columnName = COL_AUDITOR_INFO, dataType = DataType.STRING)
  public String auditorInfoId;
}
