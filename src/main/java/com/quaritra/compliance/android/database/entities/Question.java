/*
 * Stores one template question with its place in the template (template, section and sequence). It
 * also holds its answer rules: mandatory, not-applicable text, barcode text and action
 * restriction. It carries optional score, spacing and default-tab numbers as well. Rows are keyed
 * by the server's QuestionID, so a repeat download addresses the same key.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A question of a template section. Downloaded with its template (QTEMPLATE module, key
 * "Question") and copied into an AuditQuestion by QuestionMap when an audit is built.
 */
@DatabaseTable(tableName = Question.TABLE_NAME)
public class Question {
    public static final String TABLE_NAME = "Question";
    public static final String COL_ID = "QuestionID";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_QSECTION = "QSectionID";
    public static final String COL_LEADING_QUESTION = "LeadingQuestionID";

    /**
     * The primary key comes from the server (id, not generatedId).
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long questionId;

    /**
     * The template and section ids are both indexed, so the questions of a whole template or of
     * one section can be loaded directly.
     */
    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    @SerializedName(COL_QSECTION)
    @DatabaseField(columnName = COL_QSECTION, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qSectionId;

    /**
     * May hold HTML; QuestionMap trims it and strips the tags. Never null.
     */
    @DatabaseField(columnName = "QuestionText", dataType = DataType.STRING, canBeNull = false)
    public String questionText = "";

    /**
     * NOT NULL primitive position of the question within its section. It is stored as 0 when the
     * source gives none.
     */
    @DatabaseField(columnName = "Seq", dataType = DataType.LONG, canBeNull = false)
    public long seq;

    @DatabaseField(columnName = "IsMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isMandatory;

    /**
     * Null when the template does not say; the audit then offers no "not applicable" choice.
     */
    @DatabaseField(columnName = "MayBeNotApplicable", dataType = DataType.BOOLEAN_OBJ)
    public Boolean mayBeNotApplicable;

    @DatabaseField(columnName = "NotApplicableText", dataType = DataType.STRING)
    public String notApplicableText;

    @DatabaseField(columnName = "BarcodeText", dataType = DataType.STRING)
    public String barcodeText;

    @DatabaseField(columnName = "GuidanceNotes", dataType = DataType.STRING)
    public String guidanceNotes;

    /**
     * A NOT NULL primitive, so an absent value reads as false.
     */
    @DatabaseField(columnName = "IsRestrictAction", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isRestrictAction;

    /**
     * Nullable Long. It stays null when the question has no leading question id.
     */
    @SerializedName(COL_LEADING_QUESTION)
    @DatabaseField(columnName = COL_LEADING_QUESTION, dataType = DataType.LONG_OBJ)
    public Long leadingQuestionId;

    /**
     * The score, space and default tab are object types so that "absent" is stored as null rather
     * than 0. Callers must check for null before unboxing.
     */
    @DatabaseField(columnName = "QuestionScore", dataType = DataType.DOUBLE_OBJ)
    public Double questionScore;

    @DatabaseField(columnName = "QuestionSpace", dataType = DataType.INTEGER_OBJ)
    public Integer questionSpace;

    @DatabaseField(columnName = "DefTab", dataType = DataType.INTEGER_OBJ)
    public Integer defTab;

    /**
     * Stored as epoch milliseconds (DATE_LONG).
     */
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Returns the raw stored text, so any HTML tags are still present here.
     */
    @Override
    public String toString() {
        return questionText;
    }
}
