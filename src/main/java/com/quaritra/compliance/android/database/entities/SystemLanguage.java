/*
 * Maps a language row to ORMLite: a supplied long id, a display name, a short abbreviation and a
 * change time. toString returns the display name, and getLanguageAbbreviation exposes the
 * abbreviation.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A language of the system; User.langCode holds its LanguageID. The abbreviation (e.g. "en")
 * selects the app's locale.
 */
@DatabaseTable(tableName = SystemLanguage.TABLE_NAME)
public class SystemLanguage {
    public static final String TABLE_NAME = "SystemLanguage";
    public static final String COL_ID = "LanguageID";
    public static final String COL_LANGUAGE_NAME = "LanguageName";
    public static final String COL_LANGUAGE_ABBREVIATION = "LanguageAbbreviation";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long languageId;

    @DatabaseField(columnName = COL_LANGUAGE_NAME, dataType = DataType.STRING)
    public String languageName;

    /**
     * Nullable, so a row without an abbreviation gives callers of getLanguageAbbreviation null
     * rather than an empty string.
     */
    @DatabaseField(columnName = COL_LANGUAGE_ABBREVIATION, dataType = DataType.STRING)
    public String languageAbbreviation;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * A plain getter; the field itself is public as well.
     */
    public String getLanguageAbbreviation() {
        return languageAbbreviation;
    }

    /**
     * Returns null when no name is stored.
     */
    @Override
    public String toString() {
        return languageName;
    }
}
