/*
 * Maps one audit question's group, template class and template category restriction to a table row
 * and to JSON. Each key constant feeds both @SerializedName and columnName, so the JSON key and
 * the column name are the same text. A row built in code gets a random UUID id at once, and Gson,
 * which calls the no-arg constructor, overwrites that id when the JSON carries one.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * The audit-level counterpart of QuestionGroupClassCategory: the group, class and category that
 * restrict an audit question.
 */
@DatabaseTable(tableName = AuditQuestionGroupClassCategory.TABLE_NAME)
public class AuditQuestionGroupClassCategory {

    /**
     * Changing one of these constants renames both the column and the JSON key together.
     */
    public static final String TABLE_NAME = "AuditQuestionGroupClassCategory";
    public static final String COL_ID = "AuditQuestionGroupClassCategoryID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_AUDIT_QUESTION = "AuditQuestionID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";

    /**
     * A fresh random UUID string per instance; it is the primary key, so it must stay unique in
     * the table.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditQuestionGroupClassCategoryId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    /**
     * Indexed like the audit id, for lookups by question; both columns may be null.
     */
    @SerializedName(COL_AUDIT_QUESTION)
    @DatabaseField(columnName = COL_AUDIT_QUESTION, index = true, dataType = DataType.STRING)
    public String auditQuestionId;

    /**
     * The three restriction ids are Long objects, so a missing value is stored as NULL rather than
     * zero.
     */
    @SerializedName(COL_GROUP)
    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ)
    public Long groupId;

    @SerializedName(COL_QTEMPLATE_CATEGORY)
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long qTemplateCategoryId;

    @SerializedName(COL_QTEMPLATE_CLASS)
    @DatabaseField(columnName = COL_QTEMPLATE_CLASS, dataType = DataType.LONG_OBJ)
    public Long qTemplateClassId;

    public AuditQuestionGroupClassCategory() {
    }
}
