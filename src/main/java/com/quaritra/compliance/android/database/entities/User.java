package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.android.database.helpers.SpecificRoleHelper;
import com.quaritra.compliance.android.services.ActionService;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A user of the company (table "Users", DICTIONARY sync). The user's rights come from the
 * SpecificRoles linked through UserRole; they are loaded once and cached until updateRoles().
 * Placeholder users ("all users", "current user") have the ids -1 and -2 and are never saved.
 * Two users are equal when their ids are.
 * <p>Its flags are BOOLEAN_INTEGER, not BOOLEAN: rows are also read through raw queries with
 * getRawRowMapper(), which parses a stored 1 as false for a BOOLEAN field.
 */
@DatabaseTable(tableName = User.TABLE_NAME)
public class User implements Parcelable {
    public static final String TABLE_NAME = "Users";
    public static final String COL_ID = "UserID";
    public static final String COL_COMPANY = "CompanyID";
    public static final String COL_CREATED_BY_USER = "CreatedByUserID";
    public static final String COL_ORIGINAL_USER = "OriginalUserID";
    public static final String COL_IS_SELF_ASSESSMENT = "IsSelfAssessment";
    public static final String COL_LOGIN_NAME = "LoginName";
    public static final String COL_FIRST_NAME = "FirstName";
    public static final String COL_LAST_NAME = "LastName";
    public static final String COL_EMAIL = "Email";
    public static final String COL_JOB_TITLE = "JobTitleID";
    public static final String COL_LANG_CODE = "LangCode";
    public static final String COL_TIME_ZONE = "TimeZone";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long userId;

    @DatabaseField(columnName = COL_COMPANY, dataType = DataType.LONG, canBeNull = false, index = true)
    public long companyId;

    @DatabaseField(columnName = COL_LOGIN_NAME, dataType = DataType.STRING, index = true)
    public String loginName;

    @DatabaseField(columnName = COL_FIRST_NAME, dataType = DataType.STRING)
    public String firstName;

    @DatabaseField(columnName = COL_LAST_NAME, dataType = DataType.STRING)
    public String lastName;

    @DatabaseField(columnName = COL_EMAIL, dataType = DataType.STRING)
    public String email;

    /**
     * Job title (a JobTitle GUID); null when the user has none.
     */
    @DatabaseField(columnName = COL_JOB_TITLE, dataType = DataType.STRING)
    public String jobTitleId;

    /**
     * The user's SystemLanguage id.
     */
    @DatabaseField(columnName = COL_LANG_CODE, dataType = DataType.LONG_OBJ)
    public Long langCode;

    /**
     * Zone id such as "Europe/Berlin"; see getTimeZone().
     */
    @DatabaseField(columnName = COL_TIME_ZONE, dataType = DataType.STRING)
    public String timeZone;

    @DatabaseField(columnName = COL_CREATED_BY_USER, dataType = DataType.LONG_OBJ)
    public Long createdByUserId;

    @DatabaseField(columnName = COL_ORIGINAL_USER, dataType = DataType.LONG_OBJ)
    public Long originalUserId;

    @DatabaseField(columnName = COL_IS_SELF_ASSESSMENT, dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean isSelfAssessment;

    /**
     * The user may run self-assessments on the handheld even without the auditor right.
     */
    @DatabaseField(columnName = "SelfAssessmentsOnPda", dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean selfAssessmentsOnPda;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Set on users loaded as action responsibles; not a column.
     */
    public transient boolean fromDatabase;

    /**
     * The user's roles by id, loaded on first use; not a column.
     */
    private transient Map<Long, SpecificRole> usersSpecificRoles;

    public User() {
        // needed by ormlite
    }

    /**
     * The boxed user id.
     */
    public Object getId() {
        return userId;
    }

    /**
     * The user's zone, or the device's when none is stored or the stored id is unknown.
     */
    public TimeZone getTimeZone() {
        if (timeZone != null && !timeZone.isEmpty()) {
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            // An unknown id gives GMT under another id.
            if (zone.getID().equals(timeZone)) {
                return zone;
            }
        }
        return TimeZone.getDefault();
    }

    /**
     * Returns the user's roles keyed by specific role id, loading them on the first call.
     */
    public synchronized Map<Long, SpecificRole> getUsersSpecificRoles() {
        if (usersSpecificRoles == null) {
            updateRoles();
        }
        return usersSpecificRoles;
    }

    /**
     * Reloads the user's roles from UserRole and SpecificRole, e.g. after a sync.
     */
    public synchronized void updateRoles() {
        Map<Long, SpecificRole> roles = new LinkedHashMap<>();
        List<SpecificRole> specificRoles = SpecificRoleHelper.getInstance().getRolesForUser(userId);
        for (SpecificRole role : specificRoles) {
            roles.put(role.specificRoleId, role);
        }
        usersSpecificRoles = roles;
    }

    /**
     * True when any of the user's roles grants the permission, named by its SpecificRole column
     * (e.g. "AllowCreateFinding").
     */
    public boolean isAllowTo(String permission) {
        for (SpecificRole role : getUsersSpecificRoles().values()) {
            if (role.isAllowed(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The action categories offered to the user: those allowed to the user's roles, then narrowed
     * by each category's role, user or job title rules. The rules are read for the session user
     * (CmoApplication.getLoggedInUser()), which is the user this is called on.
     */
    public List<ActionCategory> getAllowedActionCategories() {
        return ActionService.getAvailableActionCategories();
    }

    /**
     * First and last name joined by a space; a missing part is left out.
     */
    @Override
    public String toString() {
        StringBuilder name = new StringBuilder();
        if (firstName != null) {
            name.append(firstName);
        }
        if (lastName != null) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        return name.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return userId == ((User) o).userId;
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }

    /**
     * Reads in the order writeToParcel writes. Roles and dates are not parcelled.
     */
    protected User(Parcel in) {
        userId = in.readLong();
        companyId = in.readLong();
        loginName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        jobTitleId = in.readString();
        timeZone = in.readString();
        langCode = (Long) in.readValue(Long.class.getClassLoader());
        isSelfAssessment = in.readByte() != 0;
        selfAssessmentsOnPda = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(companyId);
        dest.writeString(loginName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(jobTitleId);
        dest.writeString(timeZone);
        dest.writeValue(langCode);
        dest.writeByte((byte) (isSelfAssessment ? 1 : 0));
        dest.writeByte((byte) (selfAssessmentsOnPda ? 1 : 0));
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
