/*
 * Records one lead-follow link between two answers of a question as an ORMLite row filled by Gson;
 * all three ids are boxed and may be null.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Inside one question, the answer in AnswerID is active only when the answer in LeadingAnswerID is
 * answered.
 */
@DatabaseTable(tableName = AnswerLeadingAnswer.TABLE_NAME)
public class AnswerLeadingAnswer {

    public static final String TABLE_NAME = "AnswerLeadingAnswer";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_ANSWER = "AnswerID";
    public static final String COL_LEADING_ANSWER = "LeadingAnswerID";

    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    /**
     * Both questionId and answerId are indexed, so the links of one question or of one following
     * answer can be fetched directly.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, index = true, dataType = DataType.LONG_OBJ)
    public Long questionId;

    @SerializedName(COL_ANSWER)
    @DatabaseField(columnName = COL_ANSWER, index = true, dataType = DataType.LONG_OBJ)
    public Long answerId;

    @SerializedName(COL_LEADING_ANSWER)
    @DatabaseField(columnName = COL_LEADING_ANSWER, dataType = DataType.LONG_OBJ)
    public Long leadingAnswerId;

    public AnswerLeadingAnswer() {
    }

    /**
     * Debug text: leadingAnswerId 5, answerId 7 and questionId 3 give "leading[a5] following[a7]
     * question[q3]", and a null id prints as "null".
     */
    @Override
    public String toString() {
        return "leading[a" + leadingAnswerId + "] following[a" + answerId + "] question[q" + questionId + "]";
    }
}
