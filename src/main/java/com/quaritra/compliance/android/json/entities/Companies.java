package com.quaritra.compliance.android.json.entities;

import java.util.List;

/**
 * The company list of the login screen; the server's bare array is wrapped as
 * {@code {"companies": [...]}} before it is parsed.
 */
public class Companies {
    public List<Company> companies;

    public List<Company> getCompanies() {
        return companies;
    }
}
