/*
 * Maps the NonCompliance table: each row holds a finding text, integer likelihood and consequence
 * codes, an optional comment and an auto-raise flag, linked by nullable ids to a question and a
 * category. The column constants also serve as Gson names, so JSON keys match the column names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = NonCompliance.TABLE_NAME)
public class NonCompliance extends EntityWithIndexes {

    public static final String TABLE_NAME = "NonCompliance";
    public static final String COL_ID = "NonComplianceID";
    public static final String COL_FINDING_CATEGORY = "CategoryID";
    public static final String COL_QUESTION = "QuestionID";

    @SerializedName("NonComplianceID")
    @DatabaseField(canBeNull = false, columnName = COL_ID, id = true, dataType = DataType.LONG)
    public long nonComplianceId;
    /**
     * A boxed Long with LONG_OBJ lets the column be null, and the index speeds lookups by
     * question; categoryId below works the same way.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, index = true, dataType = DataType.LONG_OBJ)
    public Long questionId;
    @SerializedName(COL_FINDING_CATEGORY)
    @DatabaseField(columnName = COL_FINDING_CATEGORY, index = true, dataType = DataType.LONG_OBJ)
    public Long categoryId;
    @DatabaseField(canBeNull = false, columnName = "NonComplianceText", dataType = DataType.STRING)
    public String nonComplianceText;
    @DatabaseField(canBeNull = false, columnName = "LikelihoodCode", dataType = DataType.INTEGER)
    public int likelihoodCode;
    @DatabaseField(canBeNull = false, columnName = "ConsequenceCode", dataType = DataType.INTEGER)
    public int consequenceCode;
    @DatabaseField(columnName = "Comment", dataType = DataType.STRING)
    public String comment;
    /**
     * NOT NULL boolean; a value never set is saved as false.
     */
    @DatabaseField(canBeNull = false, columnName = "AutoRaise", dataType = DataType.BOOLEAN)
    public boolean autoRaise;
}
