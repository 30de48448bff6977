/*
 * Plain value holder with no ORM or JSON annotations, whose two role-set IDs are nullable Longs
 * while the question and projection IDs are required primitives.
 */
package com.quaritra.compliance.android.database.entities;

public class QuestionPermissionModel {

	public int id;
	public long qTemplateProjectionID;
	public Long viewAllowedRoleSetID;
	public Long editAllowedRoleSetID;
	public long questionID;
}
