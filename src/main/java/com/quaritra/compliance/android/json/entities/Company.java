/*
 * Gson maps login company entries onto these fields and accepts any of the listed key spellings.
 * toString returns the name, which is what an ArrayAdapter shows.
 */
package com.quaritra.compliance.android.json.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A company offered at login (Companies/Get).
 */
public class Company {
    @SerializedName(value = "CompanyID", alternate = {"CompanyId", "companyId", "companyID"})
    public long companyId;
    @SerializedName(value = "CompanyName", alternate = {"companyName"})
    public String companyName;

    public long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String toString() {
        return companyName;
    }
}
