/*
 * Maps one role and its permission flags to ORMLite and answers permission checks by column name.
 * Each flag has a column-name constant, and isAllowed switches over those same constants, so a
 * caller must pass exactly one of them. toString returns the role name, so an instance can be
 * shown directly as text.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A role a user can hold (through UserRole). Its Allow* and IsMakeConfidential columns are the
 * permissions User.isAllowTo answers by column name. The placeholder "select role" row built by
 * SpecificRoleAdapter has the id -2 and is never saved.
 * <p>Its flags are BOOLEAN_INTEGER, not BOOLEAN: rows are also read through raw queries with
 * getRawRowMapper(), which parses a stored 1 as false for a BOOLEAN field.
 */
@DatabaseTable(tableName = SpecificRole.TABLE_NAME)
public class SpecificRole {
    public static final String TABLE_NAME = "SpecificRole";
    public static final String COL_ID = "SpecificRoleID";
    public static final String COL_ROLE_NAME = "RoleName";
    public static final String COL_ROLE_CODE = "RoleCode";
    public static final String COL_IS_SHOW_ALL_USERS = "IsShowAllUsers";
    public static final String COL_ALLOW_TO_BE_ACTION_RESPONSIBLE = "AllowToBeActionResponsible";
    public static final String COL_ALLOW_CREATE_EVENT = "AllowCreateEvent";
    public static final String COL_ALLOW_COMPLETE_AUDIT = "AllowCompleteAudit";
    public static final String COL_ALLOW_TO_BE_AUDITOR = "AllowToBeAuditor";
    public static final String COL_ALLOW_VIEW_ACTION = "AllowViewAction";
    public static final String COL_ALLOW_CREATE_ACTION = "AllowCreateAction";
    public static final String COL_ALLOW_VIEW_FINDING = "AllowViewFinding";
    public static final String COL_ALLOW_CREATE_FINDING = "AllowCreateFinding";
    public static final String COL_ALLOW_EDIT_FINDING = "AllowEditFinding";
    public static final String COL_ALLOW_DELETE_FINDING = "AllowDeleteFinding";
    public static final String COL_ALLOW_ADD_ACTION_FOR_FINDING = "AllowAddActionForFinding";
    public static final String COL_IS_MAKE_CONFIDENTIAL = "IsMakeConfidential";

    /**
     * The key is a supplied long, not generated by the database.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleId;

    @DatabaseField(columnName = COL_ROLE_NAME, dataType = DataType.STRING)
    public String roleName;

    /**
     * A boxed Long stored with LONG_OBJ, so a role without a code saves NULL here; unboxing it on
     * such a row throws NullPointerException.
     */
    @DatabaseField(columnName = COL_ROLE_CODE, dataType = DataType.LONG_OBJ)
    public Long roleCode;

    /**
     * A holder of this role sees the users of the whole company tree as action responsibles.
     */
    @DatabaseField(columnName = COL_IS_SHOW_ALL_USERS, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean isShowAllUsers;

    /**
     * Each flag from here on is a primitive boolean with canBeNull=false; a flag left unset in
     * Java is saved as 0, and isAllowed then reports it as not granted.
     */
    @DatabaseField(columnName = COL_ALLOW_TO_BE_ACTION_RESPONSIBLE, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowToBeActionResponsible;

    @DatabaseField(columnName = COL_ALLOW_CREATE_EVENT, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowCreateEvent;

    @DatabaseField(columnName = COL_ALLOW_COMPLETE_AUDIT, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowCompleteAudit;

    @DatabaseField(columnName = COL_ALLOW_TO_BE_AUDITOR, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowToBeAuditor;

    @DatabaseField(columnName = COL_ALLOW_VIEW_ACTION, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowViewAction;

    @DatabaseField(columnName = COL_ALLOW_CREATE_ACTION, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowCreateAction;

    @DatabaseField(columnName = COL_ALLOW_VIEW_FINDING, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowViewFinding;

    @DatabaseField(columnName = COL_ALLOW_CREATE_FINDING, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowCreateFinding;

    @DatabaseField(columnName = COL_ALLOW_EDIT_FINDING, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowEditFinding;

    @DatabaseField(columnName = COL_ALLOW_DELETE_FINDING, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowDeleteFinding;

    @DatabaseField(columnName = COL_ALLOW_ADD_ACTION_FOR_FINDING, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean allowAddActionForFinding;

    @DatabaseField(columnName = COL_IS_MAKE_CONFIDENTIAL, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean isMakeConfidential;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public SpecificRole() {
        // needed by ormlite
    }

    /**
     * Answers a permission by its column name, e.g. "AllowCreateFinding". An unknown name is not
     * granted.
     */
    public boolean isAllowed(String permission) {
        // A String switch calls permission.hashCode(), so a null permission throws
        // NullPointerException instead of reaching the default branch.
        switch (permission) {
            // Each case label is a COL_ constant, so a new flag needs its column constant and a
            // case here; without the case, checks for it fall to the default and return false.
            case COL_ALLOW_CREATE_EVENT:
                return allowCreateEvent;
            case COL_ALLOW_COMPLETE_AUDIT:
                return allowCompleteAudit;
            case COL_ALLOW_TO_BE_AUDITOR:
                return allowToBeAuditor;
            case COL_ALLOW_VIEW_ACTION:
                return allowViewAction;
            case COL_ALLOW_CREATE_ACTION:
                return allowCreateAction;
            case COL_ALLOW_VIEW_FINDING:
                return allowViewFinding;
            case COL_ALLOW_CREATE_FINDING:
                return allowCreateFinding;
            case COL_ALLOW_EDIT_FINDING:
                return allowEditFinding;
            case COL_ALLOW_DELETE_FINDING:
                return allowDeleteFinding;
            case COL_ALLOW_ADD_ACTION_FOR_FINDING:
                return allowAddActionForFinding;
            case COL_IS_MAKE_CONFIDENTIAL:
                return isMakeConfidential;
            case COL_ALLOW_TO_BE_ACTION_RESPONSIBLE:
                return allowToBeActionResponsible;
            case COL_IS_SHOW_ALL_USERS:
                return isShowAllUsers;
            // The match is exact and case-sensitive: "allowCreateFinding" differs from
            // "AllowCreateFinding", so it lands here and returns false.
            default:
                return false;
        }
    }

    /**
     * Returns null when no role name is stored.
     */
    @Override
    public String toString() {
        return roleName;
    }
}
