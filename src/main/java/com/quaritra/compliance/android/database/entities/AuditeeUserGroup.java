/*
 * Maps rows that tie an auditee to a user group and carry a role code, optionally within a group.
 * The primary key is a long set on the object before saving, not generated by the database.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Represents auditees groups
 */
@DatabaseTable(tableName = AuditeeUserGroup.TABLE_NAME)
public class AuditeeUserGroup extends EntityWithIndexes {
  public static final String TABLE_NAME = "AuditeeUserGroup";

  public static final String COL_AUDITEE_USER_GROUP_ID = "AuditeeUserGroupID";
  public static final String COL_GROUP_ID = "GroupID";
  public static final String COL_AUDITEE_ID = "AuditeeID";
  public static final String COL_SPECIFIC_ROLE = "SpecificRoleCode";
  public static final String COL_USER_GROUP_ID = "UserGroupID";

  /**
   * Three columns name this index: group, auditee and user group. OrmLite therefore builds one
   * composite index over them instead of separate ones.
   */
  private static final String INDEX_AUDITEE_GROUP_USER_ID = "auditeeusergroup_idx_auditeeid_groupid_usergroupid";

  /**
   * The key defaults to 0 and is not a generated id. Two unsaved rows left at 0 would collide on
   * the primary key.
   */
  @DatabaseField(columnName = COL_AUDITEE_USER_GROUP_ID, dataType = DataType.LONG,
      canBeNull = false, id = true)
  public long auditeeUserGroupId = 0;

  @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
  public Date modifiedDateTime;

  /**
   * This is a boxed Long so a row can have no group. It is the only nullable column in the
   * composite index.
   */
  @DatabaseField(columnName = COL_GROUP_ID,dataType = DataType.LONG_OBJ,
      index = true, indexName = INDEX_AUDITEE_GROUP_USER_ID)
  public Long groupId;

  @DatabaseField(columnName = COL_AUDITEE_ID, dataType = DataType.STRING,
      canBeNull = false, index = true, indexName = INDEX_AUDITEE_GROUP_USER_ID)
  public String auditeeId;

  @DatabaseField(columnName = COL_SPECIFIC_ROLE, dataType = DataType.LONG,
      canBeNull = false, index = true)
  public long specificRoleId;

  @DatabaseField(columnName = COL_USER_GROUP_ID, dataType = DataType.STRING,
      canBeNull = false, index = true, indexName = INDEX_AUDITEE_GROUP_USER_ID)
  public String userGroupId;
}
