/*
 * A request for one question template that asks either for the whole template or only for chosen
 * question ids. The constructor used decides which, through NeedToSyncFullTemplate.
 */
package com.quaritra.compliance.android.dto.qtemplateModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QTemplateItemRequest extends BaseItemRequest {

    @SerializedName("LongId")
    public long qTemplateId;

    @SerializedName("NeedToCompress")
    public boolean needToCompress;

    @SerializedName("NeedToSyncFullTemplate")
    public boolean needToSyncFullTemplate;

    @SerializedName("QuestionIds")
    long[] questionIds;

    /**
     * In the full-template form NeedToSyncFullTemplate is true and questionIds stays null.
     */
    public QTemplateItemRequest(long qTemplateId) {
        this.qTemplateId = qTemplateId;
        this.needToCompress = false;
        this.needToSyncFullTemplate = true;
    }

    /**
     * In the partial form the list is unboxed into a primitive array, so [4L, 9L] becomes {4, 9}.
     * A null element throws NullPointerException during unboxing, and an empty list gives an empty
     * array with full sync still off.
     */
    public QTemplateItemRequest(long qTemplateId, List<Long> answerIds) {
        long[] ids = new long[answerIds.size()];
        for (int i = 0; i < answerIds.size(); i++) {
            ids[i] = answerIds.get(i);
        }
        this.qTemplateId = qTemplateId;
        this.needToCompress = false;
        this.needToSyncFullTemplate = false;
        this.questionIds = ids;
    }
}
