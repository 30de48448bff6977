/*
 * Has no fields, so only its class identifies what it signals.
 */
package com.quaritra.compliance.android.events;

public class GoToFirstUnfilledMandatorySection {
    public GoToFirstUnfilledMandatorySection() {
    }
}
