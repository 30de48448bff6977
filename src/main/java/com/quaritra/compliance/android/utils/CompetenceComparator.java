package com.quaritra.compliance.android.utils;

import com.quaritra.compliance.android.database.entities.Competence;

import java.util.Comparator;

/**
 * Orders competences by name (the column header text), ignoring case.
 */
public class CompetenceComparator implements Comparator<Competence> {

    @Override
    public int compare(Competence c1, Competence c2) {
        return String.valueOf(c1.name).compareToIgnoreCase(String.valueOf(c2.name));
    }
}
