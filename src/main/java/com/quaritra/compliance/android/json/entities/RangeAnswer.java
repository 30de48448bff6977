package com.quaritra.compliance.android.json.entities;

/**
 * <p>
 * This class is used to represent answer with range number type
 * </p>
 */
public class RangeAnswer {
    public long id;
    /**
     * No range check is done here. Both bounds are boxed, so either can be null.
     */
    public Double lowerRange;
    public Double upperRange;
    public String answerText;
    public int answerScore;
    public boolean isAm;
    public boolean isNc;
    public boolean isJta;
    public boolean isJtaa;
    public boolean isJtes;
    public boolean isSfq;
    public boolean isDoc;
    public boolean isJtnq;
    public boolean isJtr;
    public boolean isJtqc;
    public boolean showInResponseSummaryReport;
}
