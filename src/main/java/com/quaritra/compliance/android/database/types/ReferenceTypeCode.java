/*
 * Lists the kinds of object a reference can point to. Each constant pairs a numeric code with the
 * id format its objects use and a flag saying whether it may serve as a dependent entity. getById
 * turns a stored code back into a constant by searching values() one by one.
 */
package com.quaritra.compliance.android.database.types;

public enum ReferenceTypeCode {
    /**
     * NONE uses -1, so it can't collide with any real code, since all of the others are positive.
     */
    NONE(-1, IdType.NONE, false),
    AUDIT(1, IdType.GUID, false),
    FINDING(3, IdType.GUID, true),
    ACTION(4, IdType.GUID, true),
    LOGBOOK(5, IdType.UNKNOWN, false),
    DOCUMENT(8, IdType.LONG, true),
    AUDIT_QUESTION(10, IdType.GUID, false),
    OBLIGATION(11, IdType.GUID, false),
    AUDITEE(12, IdType.GUID, false),
    USER_COMPETENCE(13, IdType.UNKNOWN, false),
    REDUCE_RISK_CONTROL(14, IdType.UNKNOWN, false),
    LICENSE(15, IdType.UNKNOWN, false),
    TEST(16, IdType.UNKNOWN, false),
    TEST_SAMPLE(17, IdType.UNKNOWN, false),
    OBLIGATION_ATTACHMENTS(18, IdType.UNKNOWN, false),
    ONLINE_DOCUMENT_SECTION(19, ReferenceTypeCode.IdType.UNKNOWN, false),
    FOLDER(20, ReferenceTypeCode.IdType.UNKNOWN, false),
    CERTIFICATE(21, ReferenceTypeCode.IdType.UNKNOWN, false),
    CLIENT(22, ReferenceTypeCode.IdType.UNKNOWN, false);

    /**
     * Type of the id used by the referenced objects.
     */
    public enum IdType {
        NONE, GUID, LONG, UNKNOWN
    }

    private ReferenceTypeCode(int id, IdType idType, boolean isSupportedForDependentEntity) {
        this.id = id;
        this.idType = idType;
        this.isSupportedForDependentEntity = isSupportedForDependentEntity;
    }

    private int id;
    private IdType idType;
    private boolean isSupportedForDependentEntity;

    /**
     * For example, getById(8) returns DOCUMENT. Codes with no constant, such as 2, 6, 7 or 9,
     * throw IllegalArgumentException, so callers that read codes from stored or received data must
     * expect it.
     */
    public static ReferenceTypeCode getById(int id) {
        for(ReferenceTypeCode typeCode : ReferenceTypeCode.values()) {
            if (id == typeCode.id) {
                return typeCode;
            }
        }

        throw new IllegalArgumentException("unknown reference type code");
    }

    public int getId() {
        return id;
    }

    public IdType getIdType() {
        return idType;
    }

    /**
     * This is true only for FINDING, ACTION and DOCUMENT.
     */
    public boolean isSupportedForDependentEntity() {
        return isSupportedForDependentEntity;
    }
}
