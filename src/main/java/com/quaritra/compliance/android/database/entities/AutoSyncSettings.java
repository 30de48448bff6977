/*
 * Maps the auto-sync configuration table. Its integer key is supplied, not generated, and its two
 * day counts are optional.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "AutoSyncSettings")
public class AutoSyncSettings {
  public final static String COL_AUTO_SYNC_SETTINGS = "AutoSyncSettingsID";

  @SerializedName(COL_AUTO_SYNC_SETTINGS)
  @DatabaseField(columnName = COL_AUTO_SYNC_SETTINGS, dataType = DataType.INTEGER,
      id = true, canBeNull = false)
  public int autoSyncSettingsId;

  /**
   * Integer objects let an unset count be stored as null instead of 0.
   */
  @DatabaseField(columnName = "SyncInAdvanceDays", dataType = DataType.INTEGER_OBJ)
  public Integer syncInAdvanceDays;

  @DatabaseField(columnName = "DueToLastDays", dataType = DataType.INTEGER_OBJ)
  public Integer dueToLastDays;
}
