/*
 * Holds one template answer both as a row of the Answer table, through the ORMLite annotations,
 * and as an object Gson fills from JSON. Most fields are primitives marked not null, so a row or
 * JSON object without a key leaves the field at 0 or false, while the boxed and String fields stay
 * null.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A template answer (response option) of a template Question. AnswerMap copies its settings into
 * the AuditAnswerWrapper of an audit, so the shared fields keep AuditAnswer's names and types.
 */
@DatabaseTable(tableName = Answer.TABLE_NAME)
public class Answer {

    /**
     * Each COL_ constant is also the columnName of its field, and COL_ID and COL_QUESTION are the
     * JSON keys as well, so renaming one moves the column and the key together.
     */
    public static final String TABLE_NAME = "Answer";
    public static final String COL_ID = "AnswerID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_ANSWER_TYPE = "AnswerTypeCode";

    /**
     * The explicit name gives the JSON key "AnswerID" with a capital ID, which neither Gson's
     * default naming nor an upper-camel-case policy would derive from answerId.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long answerId;

    /**
     * Indexed, so fetching all answers of one question does not scan the table.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, index = true, dataType = DataType.LONG, canBeNull = false)
    public long questionId;

    @DatabaseField(columnName = "AnswerScore", dataType = DataType.FLOAT, canBeNull = false)
    public float answerScore;

    @DatabaseField(columnName = "AnswerText", dataType = DataType.STRING)
    public String answerText;

    @DatabaseField(columnName = COL_ANSWER_TYPE, index = true, dataType = DataType.INTEGER, canBeNull = false)
    public int answerTypeCode;

    /**
     * Type specific settings: "x@Value@Score@..." for types 10 and 46, a JSON object with
     * HeatmapFileID, HeatmapMarkerFileID and IsUseAuditeeHeatmap for the heat map (23).
     */
    @DatabaseField(columnName = "AnswerValues", dataType = DataType.STRING)
    public String answerValues;

    /**
     * Ordering key, a long like AuditAnswer.seq, which AuditAnswerWrapper.compareTo orders with
     * Long.compare, so answers with seq 1 and 3 sort 1 first.
     */
    @DatabaseField(columnName = "Seq", dataType = DataType.LONG, canBeNull = false)
    public long seq;

    /**
     * Boxed, so a missing reference type stays null rather than reading as 0.
     */
    @DatabaseField(columnName = "ReferenceType", dataType = DataType.LONG_OBJ)
    public Long referenceType;

    @DatabaseField(columnName = "AdvancedSettings", dataType = DataType.STRING)
    public String advancedSettings;

    @DatabaseField(columnName = "GuidanceInfo", dataType = DataType.STRING)
    public String guidanceInfo;

    @DatabaseField(columnName = "DefaultValue", dataType = DataType.STRING)
    public String defaultValue;

    /**
     * Primitive and not null: a row or JSON object without this flag yields false, and the same
     * holds for every boolean flag from here to copyValueFromPrevious.
     */
    @DatabaseField(columnName = "IsActionMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isActionMandatory;

    @DatabaseField(columnName = "IsMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isMandatory;

    @DatabaseField(columnName = "IsNonCompliance", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isNonCompliance;

    @DatabaseField(columnName = "JumpToAddAttachment", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean jumpToAddAttachment;

    @DatabaseField(columnName = "JumpToAction", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean jumpToAction;

    @DatabaseField(columnName = "JumpToComment", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean jumpToComment;

    @DatabaseField(columnName = "JumpToNextQuestion", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean jumpToNextQuestion;

    @DatabaseField(columnName = "IsJumpToReference", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isJumpToReference;

    @DatabaseField(columnName = "ShowFollowingQuestion", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showFollowingQuestion;

    @DatabaseField(columnName = "ShowInResponseSummaryReport", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showInResponseSummaryReport;

    @DatabaseField(columnName = "IsColumn", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isColumn;

    @DatabaseField(columnName = "IsEmail", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isEmail;

    /**
     * AuditAnswer has fields of the same names, and AuditAnswerWrapper copies
     * copyValueFromPrevious, getDefaultValueFromAnswerID and uniqueID over from it explicitly.
     */
    @DatabaseField(columnName = "CopyValueFromPrevious", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean copyValueFromPrevious;

    /**
     * JSON array text of the answer ids whose value becomes this answer's default.
     */
    @DatabaseField(columnName = "GetDefaultValueFromAnswerID", dataType = DataType.STRING)
    public String getDefaultValueFromAnswerID;

    @DatabaseField(columnName = "UniqueID", dataType = DataType.STRING)
    public String uniqueID;

    /**
     * Local only: where DownloadManager stored the heat map image and its marker.
     */
    @DatabaseField(columnName = "LocalHeatMapPath", dataType = DataType.STRING)
    public String localHeatMapPath;

    @DatabaseField(columnName = "LocalMarkerPath", dataType = DataType.STRING)
    public String localMarkerPath;

    /**
     * ORMLite needs a no-argument constructor to build rows and Gson uses it as well, so the field
     * defaults are in place before any value is read.
     */
    public Answer() {
    }

    /**
     * Shows the answer by its text rather than by its id.
     */
    @Override
    public String toString() {
        return answerText;
    }
}
