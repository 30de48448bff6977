/*
 * Maps one audit answer row to an ORMLite table and to Gson JSON, and exposes its stored value as
 * a file attachment through Attachable. The answer value is the shared state. getServerPath reads
 * it, while setServerPath and reset write it through setAnswerValue, which stamps modifiedDateTime
 * only when the value actually changes. For signature answers, reset hands the entity to
 * SignatureProvider.delete before blanking the value. A copy constructor, equals and hashCode work
 * over most persisted columns, and equals and hashCode cover the same field set, so the two stay
 * consistent.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.providers.SignatureProvider;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.database.utils.Attachable;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AuditAnswer.TABLE_NAME)
public class AuditAnswer extends EntityWithIndexes implements Attachable {

    /**
     * Public column names for building queries against this table. The annotations below repeat
     * these as literals instead of referencing the constants, so renaming a column means changing
     * both places.
     */
    public static final String TABLE_NAME = "AuditAnswer";
    public final static String COL_ID = "AuditAnswerID";
    public final static String COL_AUDIT = "AuditID";
    public final static String COL_ANSWER = "AnswerID";

    /**
     * Primary key. Because id is true, ORMLite updates and deletes rows by this string. equals and
     * hashCode dereference it without a null check, so it must be set before either is called.
     */
    @DatabaseField(canBeNull = false, columnName = "AuditAnswerID", id = true, dataType = DataType.STRING)
    @SerializedName("AuditAnswerID")

    public String auditAnswerId;
    @DatabaseField(canBeNull = false, columnName = "AnswerText", dataType = DataType.STRING)
    public String answerText;
    @DatabaseField(canBeNull = true, columnName = "AdvancedSettings", dataType = DataType.STRING)
    public String advancedSettings;
    /**
     * Starts as an empty string on construction. It holds the answer itself or, for attachment
     * answers, the server path returned by getServerPath. Outside a subclass, write it through
     * setAnswerValue so modifiedDateTime is kept current.
     */
    @DatabaseField(columnName = "AnswerValue", dataType = DataType.STRING)
    protected String answerValue = "";
    @DatabaseField(columnName = "AnswerValues", dataType = DataType.STRING)
    public String answerValues;
    @DatabaseField(canBeNull = false, columnName = "AuditID", dataType = DataType.STRING, index = true)
    @SerializedName("AuditID")
    public String auditId;
    @DatabaseField(canBeNull = false, columnName = "AuditQuestionID", dataType = DataType.STRING, index = true)
    @SerializedName("AuditQuestionID")
    public String auditQuestionId;
    @DatabaseField(columnName = "EmailSettings", dataType = DataType.STRING)
    public String emailSettings;
    @DatabaseField(columnName = "LocalPath", dataType = DataType.STRING)
    public String localPath;
    /**
     * Indexed so that lookups by COL_ANSWER can use it; it is a long, unlike the string audit and
     * question ids.
     */
    @DatabaseField(canBeNull = false, columnName = "AnswerID", dataType = DataType.LONG, index = true)
    @SerializedName("AnswerID")
    public long answerId;
    @DatabaseField(canBeNull = false, columnName = "AnswerScore", dataType = DataType.FLOAT)
    public float answerScore;
    @DatabaseField(canBeNull = false, columnName = "AnswerTypeCode", dataType = DataType.INTEGER)
    public int answerTypeCode;
    @DatabaseField(canBeNull = false, columnName = "Seq", dataType = DataType.LONG)
    public long seq;
    @DatabaseField(columnName = "ReferenceType", dataType = DataType.LONG_OBJ)
    public Long referenceType;
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    @DatabaseField(canBeNull = false, columnName = "IsActionMandatory", dataType = DataType.BOOLEAN)
    public boolean isActionMandatory;
    @DatabaseField(canBeNull = false, columnName = "IsColumn", dataType = DataType.BOOLEAN)
    public boolean isColumn;
    @DatabaseField(canBeNull = false, columnName = "IsJumpToReference", dataType = DataType.BOOLEAN)
    public boolean isJumpToReference;
    @DatabaseField(canBeNull = false, columnName = "IsMandatory", dataType = DataType.BOOLEAN)
    public boolean isMandatory;
    @DatabaseField(canBeNull = false, columnName = "IsNonCompliance", dataType = DataType.BOOLEAN)
    public boolean isNonCompliance;
    @DatabaseField(canBeNull = false, columnName = "JumpToAddAttachment", dataType = DataType.BOOLEAN)
    public boolean jumpToAddAttachment;
    @DatabaseField(canBeNull = false, columnName = "JumpToAction", dataType = DataType.BOOLEAN)
    public boolean jumpToAction;
    @DatabaseField(canBeNull = false, columnName = "JumpToComment", dataType = DataType.BOOLEAN)
    public boolean jumpToComment;
    @DatabaseField(canBeNull = false, columnName = "JumpToNextQuestion", dataType = DataType.BOOLEAN)
    public boolean jumpToNextQuestion;
    @DatabaseField(canBeNull = false, columnName = "ShowFollowingQuestion", dataType = DataType.BOOLEAN)
    public boolean showFollowingQuestion;
    @DatabaseField(canBeNull = false, columnName = "ShowInResponseSummaryReport", dataType = DataType.BOOLEAN)
    public boolean showInResponseSummaryReport;
    @DatabaseField(canBeNull = false, columnName = "IsEmail", dataType = DataType.BOOLEAN)
    public boolean isEmail;
    @DatabaseField(columnName = "DefaultValue", dataType = DataType.STRING)
    public String defaultValue;
    @DatabaseField(canBeNull = false, columnName = "GuidanceInfo", dataType = DataType.STRING)
    public String guidanceInfo;
    @DatabaseField(canBeNull = true, columnName = "TestSampleID", dataType = DataType.STRING)
    @SerializedName("TestSampleID")
    public String testSampleID;
    /**
     * The column default of "0" maps to false for rows stored without this column.
     */
    @DatabaseField(columnName = "IsDeleted", defaultValue = "0", dataType = DataType.BOOLEAN)
    public boolean isDeleted;
    @DatabaseField(columnName = "UniqueID", dataType = DataType.STRING)
    public String uniqueID;
    @DatabaseField(columnName = "CopyValueFromPrevious", dataType = DataType.BOOLEAN)
    public boolean copyValueFromPrevious;
    @DatabaseField(columnName = "GetDefaultValueFromAnswerID", dataType = DataType.STRING)
    public String getDefaultValueFromAnswerID;

    /**
     * Private per-instance column names with the same literals as the annotations above; they must
     * stay in step with those columnName strings.
     */
    private final String COL_AUDIT_QUESTION = "AuditQuestionID";
    private final String COL_TEST_SAMPLE = "TestSampleID";
    private final String COL_ANSWER_VALUE = "AnswerValue";
    private final String COL_UNIQUE_ID = "UniqueID";

    /**
     * No-argument constructor used when ORMLite builds entities from query rows; Gson can also
     * instantiate through it.
     */
    public AuditAnswer() {
    }

    /**
     * Copies fields one by one; Date and Long fields share the source's objects rather than
     * cloning them. modifiedDateTime, uniqueID, copyValueFromPrevious and
     * getDefaultValueFromAnswerID are not copied, so a copy equals its source only when the
     * source's modifiedDateTime is null. answerValue is assigned directly, so the copy does not
     * get a fresh modification time.
     */
    public AuditAnswer(AuditAnswer orig) {
        this.auditAnswerId = orig.auditAnswerId;
        this.answerText = orig.answerText;
        this.advancedSettings = orig.advancedSettings;
        this.answerValue = orig.answerValue;
        this.answerValues = orig.answerValues;
        this.auditId = orig.auditId;
        this.auditQuestionId = orig.auditQuestionId;
        this.emailSettings = orig.emailSettings;
        this.localPath = orig.localPath;
        this.answerId = orig.answerId;
        this.answerScore = orig.answerScore;
        this.answerTypeCode = orig.answerTypeCode;
        this.seq = orig.seq;
        this.referenceType = orig.referenceType;
        this.createdDateTime = orig.createdDateTime;
        this.isActionMandatory = orig.isActionMandatory;
        this.isColumn = orig.isColumn;
        this.isJumpToReference = orig.isJumpToReference;
        this.isMandatory = orig.isMandatory;
        this.isNonCompliance = orig.isNonCompliance;
        this.jumpToAddAttachment = orig.jumpToAddAttachment;
        this.jumpToAction = orig.jumpToAction;
        this.jumpToComment = orig.jumpToComment;
        this.jumpToNextQuestion = orig.jumpToNextQuestion;
        this.showFollowingQuestion = orig.showFollowingQuestion;
         this.showInResponseSummaryReport = orig.showInResponseSummaryReport;
        this.isEmail = orig.isEmail;
        this.defaultValue = orig.defaultValue;
        this.guidanceInfo = orig.guidanceInfo;
        this.testSampleID = orig.testSampleID;
        this.isDeleted = orig.isDeleted;
    }

    /**
     * Clears the answer back to an empty string. The signature cleanup runs first, while the
     * entity still carries its current value.
     */
    public void reset() {
        // Answer type 7 keeps a stored signature that has to be removed as well
        if (answerTypeCode == AnswerType.SIGNATURE) {
            SignatureProvider.delete(this);
        }
        // Goes through the setter, so modifiedDateTime is stamped unless the value was already "".
        setAnswerValue("");
    }

    /**
     * The server-side path of an attachment answer is stored in the same answerValue column as
     * other answer values.
     */
    @Override
    public String getServerPath() {
        return answerValue;
    }

    @Override
    public void setServerPath(String path) {
        setAnswerValue(path);
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int getAttachmentType() {
        // 1 when a local file is set, 3 when only the server copy exists
        if(localPath == null){
            return 3;
        } else {
            return 1;
        }
    }

    public String getAnswerValue() {
        return answerValue;
    }

    /**
     * Stamps the modification time only on a real change. With current "abc" and new "abc",
     * nothing is stamped. With current "abc" and new null, the time is stamped because
     * "abc".equals(null) is false.
     */
    public void setAnswerValue(String answerValue) {
        // The null test comes first to avoid calling equals on a null field. It also means that a
        // null value replaced by null still stamps the time.
        if (this.answerValue == null || !this.answerValue.equals(answerValue)) {
            modifiedDateTime = new Date();
        }
        this.answerValue = answerValue;
    }


    public Date getModifiedDateTime() {
        return modifiedDateTime;
    }

    /**
     * Shows only the text and value, which keeps log lines short; ids and flags are left out.
     */
    @Override
    public String toString() {
        return "AuditAnswer{" +
                "answerText='" + answerText + '\'' +
                ", answerValue='" + answerValue + '\'' +
                '}';
    }


    /**
     * Compares primitives first, which is cheap, then the nullable references with null-safe
     * checks. uniqueID, copyValueFromPrevious and getDefaultValueFromAnswerID are not compared.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // AuditAnswer.
        if (o == null || getClass() != o.getClass()) return false;

        AuditAnswer that = (AuditAnswer) o;

        if (answerId != that.answerId) return false;
        // Primitive float comparison: a NaN score never equals anything, including itself, while
        // -0.0f and +0.0f compare equal.
        if (answerScore != that.answerScore) return false;
        if (answerTypeCode != that.answerTypeCode) return false;
        if (seq != that.seq) return false;
        if (isActionMandatory != that.isActionMandatory) return false;
        if (isColumn != that.isColumn) return false;
        if (isJumpToReference != that.isJumpToReference) return false;
        if (isMandatory != that.isMandatory) return false;
        if (isNonCompliance != that.isNonCompliance) return false;
        if (jumpToAddAttachment != that.jumpToAddAttachment) return false;
        if (jumpToAction != that.jumpToAction) return false;
        if (jumpToComment != that.jumpToComment) return false;
        if (jumpToNextQuestion != that.jumpToNextQuestion) return false;
        if (showFollowingQuestion != that.showFollowingQuestion) return false;
        if (showInResponseSummaryReport != that.showInResponseSummaryReport) return false;
        if (isEmail != that.isEmail) return false;
        if (isDeleted != that.isDeleted) return false;
        // Throws NullPointerException when this object's auditAnswerId is null. A null id on the
        // other object just returns false.
        if (!auditAnswerId.equals(that.auditAnswerId)) return false;
        if (answerText != null ? !answerText.equals(that.answerText) : that.answerText != null)
            return false;
        if (advancedSettings != null ? !advancedSettings.equals(that.advancedSettings) : that.advancedSettings != null)
            return false;
        if (answerValue != null ? !answerValue.equals(that.answerValue) : that.answerValue != null)
            return false;
        if (answerValues != null ? !answerValues.equals(that.answerValues) : that.answerValues != null)
            return false;
        if (auditId != null ? !auditId.equals(that.auditId) : that.auditId != null) return false;
        if (auditQuestionId != null ? !auditQuestionId.equals(that.auditQuestionId) : that.auditQuestionId != null)
            return false;
        if (emailSettings != null ? !emailSettings.equals(that.emailSettings) : that.emailSettings != null)
            return false;
        if (localPath != null ? !localPath.equals(that.localPath) : that.localPath != null)
            return false;
        if (referenceType != null ? !referenceType.equals(that.referenceType) : that.referenceType != null)
            return false;
        if (createdDateTime != null ? !createdDateTime.equals(that.createdDateTime) : that.createdDateTime != null)
            return false;
        if (modifiedDateTime != null ? !modifiedDateTime.equals(that.modifiedDateTime) : that.modifiedDateTime != null)
            return false;
        if (defaultValue != null ? !defaultValue.equals(that.defaultValue) : that.defaultValue != null)
            return false;
        if (guidanceInfo != null ? !guidanceInfo.equals(that.guidanceInfo) : that.guidanceInfo != null)
            return false;
        // The double negation returns true exactly when both testSampleID values are null or
        // equal.
        return !(testSampleID != null ? !testSampleID.equals(that.testSampleID) : that.testSampleID != null);

    }


    /**
     * Combines the fields compared by equals in the usual 31-multiplier chain, so equal objects
     * always hash alike. Mutating any of these fields changes the hash, so an entity should not be
     * changed while it sits in a hash-based collection.
     */
    public int hashCode() {
        // Seeds the hash from the primary key, which throws NullPointerException if it is null, as
        // in equals.
        int result = auditAnswerId.hashCode();
        result = 31 * result + (answerText != null ? answerText.hashCode() : 0);
        result = 31 * result + (advancedSettings != null ? advancedSettings.hashCode() : 0);
        result = 31 * result + (answerValue != null ? answerValue.hashCode() : 0);
        result = 31 * result + (answerValues != null ? answerValues.hashCode() : 0);
        result = 31 * result + (auditId != null ? auditId.hashCode() : 0);
        result = 31 * result + (auditQuestionId != null ? auditQuestionId.hashCode() : 0);
        result = 31 * result + (emailSettings != null ? emailSettings.hashCode() : 0);
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        // Folds the long into an int by XOR-ing its high and low halves. For example, answerId 5
        // gives 5, and 1L<<32 gives 1.
        result = 31 * result + (int) (answerId ^ (answerId >>> 32));
        // The expression -0.0f != +0.0f is false, so both zeros hash to 0. This matches equals
        // treating them as equal, even though their float bits differ.
        result = 31 * result + (answerScore != +0.0f ? Float.floatToIntBits(answerScore) : 0);
        result = 31 * result + answerTypeCode;
        result = 31 * result + (int) (seq ^ (seq >>> 32));
        result = 31 * result + (referenceType != null ? referenceType.hashCode() : 0);
        result = 31 * result + (createdDateTime != null ? createdDateTime.hashCode() : 0);
        result = 31 * result + (modifiedDateTime != null ? modifiedDateTime.hashCode() : 0);
        result = 31 * result + (isActionMandatory ? 1 : 0);
        result = 31 * result + (isColumn ? 1 : 0);
        result = 31 * result + (isJumpToReference ? 1 : 0);
        result = 31 * result + (isMandatory ? 1 : 0);
        result = 31 * result + (isNonCompliance ? 1 : 0);
        result = 31 * result + (jumpToAddAttachment ? 1 : 0);
        result = 31 * result + (jumpToAction ? 1 : 0);
        result = 31 * result + (jumpToComment ? 1 : 0);
        result = 31 * result + (jumpToNextQuestion ? 1 : 0);
        result = 31 * result + (showFollowingQuestion ? 1 : 0);
        result = 31 * result + (showInResponseSummaryReport ? 1 : 0);
        result = 31 * result + (isEmail ? 1 : 0);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        result = 31 * result + (guidanceInfo != null ? guidanceInfo.hashCode() : 0);
        result = 31 * result + (testSampleID != null ? testSampleID.hashCode() : 0);
        result = 31 * result + (isDeleted ? 1 : 0);
        return result;
    }

}
