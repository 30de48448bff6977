/*
 * ORMLite table of typed links between a main record and a dependent record. Each side has a
 * required integer type code; the main side is identified by a GUID string, and the dependent side
 * by a GUID string or a long ID, all nullable. New instances get a random UUID as their key. The
 * IsNew and IsDeleted flags default to false in the schema, and needsToBeSaved is an in-memory
 * flag that is neither stored nor serialised.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = Reference.TABLE_NAME)
public class Reference {
	public static final String TABLE_NAME = "Reference";

	public static final String COL_ID = "ReferenceID";
	public static final String COL_MAIN_REFERENCE_TYPE_CODE = "MainReferenceTypeCode";
	public static final String COL_MAIN_GUID = "MainGuidID";
	public static final String COL_DEPENDENT_REFERENCE_TYPE_CODE = "DependentReferenceTypeCode";
	public static final String COL_DEPENDENT_GUID = "DependentGuidID";
	public static final String COL_DEPENDENT_LONG = "DependentLongID";

	/**
	 * Every object built with new gets a fresh random UUID string. When ORMLite or Gson fill an
	 * object from stored data, the loaded ReferenceID replaces that default.
	 */
	@SerializedName(COL_ID)
	@DatabaseField(dataType = DataType.STRING, columnName = COL_ID, id = true, canBeNull = false)
	public String referenceId = UUID.randomUUID().toString();

	/**
	 * Required integer code; the meaning of its values is not defined in this class.
	 */
	@DatabaseField(dataType = DataType.INTEGER, columnName = COL_MAIN_REFERENCE_TYPE_CODE, canBeNull = false)
	public int mainReferenceTypeCode;

	@SerializedName(COL_MAIN_GUID)
	@DatabaseField(dataType = DataType.STRING, columnName = COL_MAIN_GUID)
	public String mainGuidId;

	@DatabaseField(dataType = DataType.INTEGER, columnName = COL_DEPENDENT_REFERENCE_TYPE_CODE, canBeNull = false)
	public int dependentReferenceTypeCode;

	@SerializedName(COL_DEPENDENT_GUID)
	@DatabaseField(dataType = DataType.STRING, columnName = COL_DEPENDENT_GUID)
	public String dependentGuidId;

	/**
	 * Nullable Long, which lets a dependent be identified by number instead of, or as well as,
	 * dependentGuidId; nothing here requires exactly one of them.
	 */
	@SerializedName(COL_DEPENDENT_LONG)
	@DatabaseField(dataType = DataType.LONG_OBJ, columnName = COL_DEPENDENT_LONG)
	public Long dependentLongId;

	@DatabaseField(dataType = DataType.DATE_LONG, columnName = "CreatedDateTime")
	public Date createdDateTime;

	@DatabaseField(dataType = DataType.DATE_LONG, columnName = "ModifiedDateTime", canBeNull = false)
	public Date modifiedDateTime;

	/**
	 * The schema default of 0 makes rows inserted without this column read back as false.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsNew", defaultValue = "0")
	public boolean isNew;

	@DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsDeleted", defaultValue = "0")
	public boolean isDeleted;
	
	/**
	 * Free-form nullable string with no constraints.
	 */
	@DatabaseField(dataType = DataType.STRING, columnName = "DependOn")
	public String dependOn;

	/**
	 * The transient modifier makes Gson skip it, and with no DatabaseField it is not a column, so
	 * it only lives in memory and is false after every load.
	 */
	public transient boolean needsToBeSaved;
}
