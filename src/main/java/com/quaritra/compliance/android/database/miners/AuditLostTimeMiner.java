/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.quaritra.compliance.android.database.miners;

public class AuditLostTimeMiner {
}
