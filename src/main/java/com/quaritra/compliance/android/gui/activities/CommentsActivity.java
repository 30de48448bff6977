/*
 * Hosts the comments screen for either an action or a finding and reports back which comments were
 * added. onCreate turns the launching intent's extras into a bundle for CommentsFragment, which
 * also receives this activity itself. Whoever records additions sets isCommentAdded and fills
 * addedComments through addComment. When the user leaves by back or by the home button,
 * prepareActivityResult turns that state into RESULT_CANCELED, a bare RESULT_OK, or RESULT_OK
 * carrying the comments as ISO-dated JSON. The nested Builder makes the launching intent and
 * requires exactly one id plus the add-comment flag.
 */
package com.quaritra.compliance.android.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.fragments.CommentsFragment;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.interfaces.UniversalComment;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.quaritra.compliance.android.json.entities.SerializableComment;
import com.quaritra.compliance.android.json.mappers.CommentsMapper;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends FragmentActivity {
    /**
     * Extra keys read by fillBundle and written by Builder.buildIntent; RESULT_COMMENTS is the key
     * of the JSON string in the result intent.
     */
    public static final String EXTRA_ACTION_ID = "com.quaritra.compliance.android.intent.extra.ACTION_ID";
    public static final String EXTRA_FINDING_ID = "com.quaritra.compliance.android.intent.extra.FINDING_ID";
    public static final String RESULT_COMMENTS = "com.quaritra.compliance.android.intent.extra.RESULT_COMMENTS";
    public static final String EXTRA_ADD_COMMENT_ALLOWED = "com.quaritra.compliance.android.intent.extra.EXTRA_ADD_COMMENT_ALLOWED";
    public static final String EXTRA_PUT_ADDED_COMMENTS_TO_INTENT = "com.quaritra.compliance.android.intent.extra.EXTRA_PUT_ADDED_COMMENTS_TO_INTENT";
    public static final String EXTRA_COMMENTS_LIMIT = "com.quaritra.compliance.android.intent.extra.EXTRA_COMMENTS_LIMIT";

    /**
     * Only a true value makes the result RESULT_OK; no method here sets it, so whoever calls
     * addComment must also set this flag.
     */
    public boolean isCommentAdded = false;
    /**
     * Null until the first addComment call; a null or empty list with isCommentAdded true yields
     * RESULT_OK without data.
     */
    public List<UniversalComment> addedComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // The fragment gets this activity as well as the bundle, which gives it a path to
        // addComment and isCommentAdded.
        CommentsFragment commentsFragment = CommentsFragment.createInstance(fillBundle(), this);
        Fragments.replace(getSupportFragmentManager(), R.id.container, commentsFragment, "CommentsFragment");

        Activities.showHome(this);
    }

    /**
     * Translates the public extra keys into the fragment's own bundle keys. A non-empty action id
     * wins; otherwise the finding id is copied even when absent, and the bundle then holds a null
     * findingId.
     */
    private Bundle fillBundle() {
        Intent intent = getIntent();
        String actionId = intent.getStringExtra(EXTRA_ACTION_ID);
        boolean canAddComment = intent.getBooleanExtra(EXTRA_ADD_COMMENT_ALLOWED, false);

        Bundle bundle = new Bundle();
        if (!Strings.isNullOrEmpty(actionId)) {
            bundle.putString("actionId", actionId);
        } else {
            bundle.putString("findingId", intent.getStringExtra(EXTRA_FINDING_ID));
        }
        bundle.putBoolean("isAddCommentAllowed", canAddComment);

        // Copied only when the extra exists, so an intent without it leaves the key out of the
        // bundle instead of writing a default.
        if (intent.hasExtra(EXTRA_PUT_ADDED_COMMENTS_TO_INTENT)) {
            bundle.putBoolean("avoidSaveAddedComments", intent.getBooleanExtra(EXTRA_PUT_ADDED_COMMENTS_TO_INTENT, true));
        }

        // Builder writes this extra only for limits above zero, so its absence means no limit was
        // requested.
        if (intent.hasExtra(EXTRA_COMMENTS_LIMIT)) {
            bundle.putInt("commentsLimit", intent.getIntExtra(EXTRA_COMMENTS_LIMIT, -1));
        }

        return bundle;
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before the activity finishes for the caller to receive it.
        prepareActivityResult();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            prepareActivityResult();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Three outcomes: with isCommentAdded false the caller gets RESULT_CANCELED; with it true and
     * no recorded comments, RESULT_OK and no data; with, say, two recorded comments, RESULT_OK and
     * an intent whose RESULT_COMMENTS extra is a JSON array of two entries.
     */
    private void prepareActivityResult() {
        if (isCommentAdded) {
            // Checked here because getCommentsJson throws on a null or empty list.
            if (addedComments == null || addedComments.isEmpty()) {
                setResult(RESULT_OK);
            } else {
                Intent result = new Intent();
                result.putExtra(RESULT_COMMENTS, getCommentsJson());
                setResult(RESULT_OK, result);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Maps each recorded comment to a SerializableComment in insertion order and serializes the
     * list; a null or empty list throws NullPointerException, so callers must check first.
     */
    public String getCommentsJson() {
        if (addedComments == null || addedComments.isEmpty()) {
            throw new NullPointerException("need comments to serialize");
        }
        List<SerializableComment> commentsToSend = new ArrayList<>();
        for (UniversalComment comment : addedComments) {
            commentsToSend.add(CommentsMapper.map(comment));
        }
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // write the list as List<SerializableComment>.
        Type type = new TypeToken<List<SerializableComment>>() {
        }.getType();
        // Dates in the output are written in ISO format.
        Gson serializer = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
        return serializer.toJson(commentsToSend, type);
    }

    /**
     * Creates the list lazily on first use; each call appends one entry and duplicates are kept.
     */
    public void addComment(UniversalComment comment) {
        if (addedComments == null) {
            addedComments = new ArrayList<>();
        }
        addedComments.add(comment);
    }

    /**
     * Collects launch options and produces the intent for this activity; buildIntent validates
     * them before building.
     */
    public static class Builder {
        private String actionId;
        private String findingId;
        private Context context;
        /**
         * Boxed so that checkFields can reject a builder on which the flag was never set.
         */
        private Boolean canAddComment;
        private boolean putCommentsToIntent = false;
        /**
         * Read only by checkFields, as an alternative to a context.
         */
        private Fragment fragment;
        /**
         * Zero means unset; buildIntent omits the extra for any value not above zero.
         */
        private int commentsLimit;

        public Builder setCanAddComment(boolean canAddComment) {
            this.canAddComment = canAddComment;
            return this;
        }

        public Builder setActionId(String actionId) {
            this.actionId = actionId;
            return this;

        }

        public Builder setFindingId(String findingId) {
            this.findingId = findingId;
            return this;
        }

        public Builder setPutCommentsToIntent(boolean putCommentsToIntent) {
            this.putCommentsToIntent = putCommentsToIntent;
            return this;
        }

        public Builder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * A limit of zero or below also turns off adding comments, but a later
         * setCanAddComment(true) overrides that, so call order matters. For example,
         * setCommentsLimit(0) leaves canAddComment false and writes no limit extra, while
         * setCommentsLimit(3) writes 3 and leaves the flag unchanged.
         */
        public Builder setCommentsLimit(int limit) {
            if (limit <= 0) {
                this.canAddComment = false;
            }
            this.commentsLimit = limit;
            return this;
        }

        public Intent buildIntent(Context parentContext) {
            // Stored before checkFields so that a non-null parentContext passes the context check;
            // with a null parentContext and no fragment, the check throws.
            this.context = parentContext;
            checkFields();
            Intent intent = new Intent(parentContext, CommentsActivity.class);
            // checkFields has already ensured that exactly one id is set, so only one of these
            // extras is written.
            if (actionId != null) {
                intent.putExtra(EXTRA_ACTION_ID, actionId);
            } else if (findingId != null) {
                intent.putExtra(EXTRA_FINDING_ID, findingId);
            }
            // Unboxed here; checkFields guarantees it is non-null.
            intent.putExtra(EXTRA_ADD_COMMENT_ALLOWED, canAddComment);
            intent.putExtra(EXTRA_PUT_ADDED_COMMENTS_TO_INTENT, putCommentsToIntent);
            if (commentsLimit > 0) {
                intent.putExtra(EXTRA_COMMENTS_LIMIT, commentsLimit);
            }
            return intent;
        }

        /**
         * Throws NullPointerException for a missing context, add-comment flag or id, and
         * IllegalStateException when both ids are set, so a built intent always carries exactly
         * one id.
         */
        private void checkFields() {
            if (context == null && fragment == null) {
                throw new NullPointerException("need context");
            }

            if (canAddComment == null) {
                throw new NullPointerException("need to specify if user can add comment");
            }

            if (actionId == null && findingId == null) {
                throw new NullPointerException("need to specify action or finding id for comments");
            }

            if (actionId != null && findingId != null) {
                throw new IllegalStateException("actionId and findingId specified. Need only one of them");
            }
        }
    }
}
