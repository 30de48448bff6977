package com.quaritra.compliance.android.json.entities;

/**
 * <p>
 * The Classes, Categories and Severities memory entity is a simple class used to represent
 * class, category and severity data.
 * </p>
 */
public class ClassesCategoriesSeverities {
    /**
     * Without SerializedName these field names are the JSON keys. Boxed types keep absent values
     * null rather than zero.
     */
    public Long QTemplateCategoryID;
    public Long QTemplateClassID;
    public String SeverityID;

    public String ActualSeverityID;
    public Integer ActualSeverityConsequence;
    public Integer ActualSeverityLikelihood;

    public String PotentialSeverityID;
    public Integer PotentialSeverityConsequence;
    public Integer PotentialSeverityLikelihood;
}
