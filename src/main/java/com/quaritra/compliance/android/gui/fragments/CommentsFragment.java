/*
 * Shows the comments of one action or finding in a list and, when allowed, lets the user append
 * new ones. The static factories put the owner id and flags into the argument bundle and bind the
 * host activity. onCreate reads those arguments back, loads the owner's comments through
 * CommentsService and wraps them in an adapter, and onCreateView inflates the layout and sets up
 * the input controls. Submitting text builds a comment, appends it to the shared list, then either
 * hands it to the host or saves it directly, and checks the optional limit again.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.activities.CommentsActivity;
import com.quaritra.compliance.android.gui.adapters.CommentsAdapter;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.interfaces.UniversalComment;
import com.quaritra.compliance.android.services.CommentsService;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

public class CommentsFragment extends ListFragment {
	public static final String TAG = "CommentsFragment";

	public final static String KEY_ACTION_ID = "actionId";
	public final static String KEY_FINDING_ID = "findingId";
	public final static String KEY_IS_ADD_COMMENT_ALLOWED = "isAddCommentAllowed";
	public final static String KEY_AVOID_SAVE_ADDED_COMMENTS = "avoidSaveAddedComments";
	public final static String KEY_COMMENTS_LIMIT = "commentsLimit";

	// set from outside. It's defining entity's comments should be displayed.
	private String ownerId;
	private CommentsEntityType commentsEntityType;
	private boolean isAddCommentAllowed;
	/**
	 * Overwritten in onCreate, where a missing bundle key yields true, so the host saves new
	 * comments unless the arguments turn this off.
	 */
	private boolean avoidSaveAddedComments = false;
	/**
	 * Zero or less means no limit; a positive value caps how many comments this fragment instance
	 * may add, counted by commentsCounter, not by the loaded comments.
	 */
	private int commentsLimit = 0;

	private CommentsActivity commentsActivity;
	/**
	 * Starts at zero for each instance and only advances when a limit is set.
	 */
	private int commentsCounter;

	// internal
	private List<UniversalComment> comments;
	private CommentsAdapter commentsAdapter;
	private ViewHolder viewHolder;

	private static CommentsFragment createInstance(final String actionId, final String findingId,
			final boolean isAddCommentAllowed, final CommentsActivity host) {
		final Bundle args = new Bundle();
		args.putString(KEY_ACTION_ID, actionId);
		args.putString(KEY_FINDING_ID, findingId);
		args.putBoolean(KEY_IS_ADD_COMMENT_ALLOWED, isAddCommentAllowed);

		final CommentsFragment result = new CommentsFragment();
		// The host is a plain field rather than an argument, so only these factories set it;
		// addNewComment dereferences it.
		result.commentsActivity = host;
		result.setArguments(args);
		return result;
	}

	public static CommentsFragment createInstance(Bundle args, CommentsActivity host) {
		final CommentsFragment result = new CommentsFragment();
		result.commentsActivity = host;
		result.setArguments(args);
		return result;
	}

	public static void replaceWithFragment(final FragmentManager fm, final int id, final String ownerId,
			final CommentsEntityType entityType, final boolean isAddCommentAllowed, final CommentsActivity host) {
		// Only the id matching entityType is filled; onCreate recovers the type by checking which
		// one is non-empty.
		final CommentsFragment fragment = createInstance(
				entityType == CommentsEntityType.ACTION ? ownerId : null,
				entityType == CommentsEntityType.FINDING ? ownerId : null,
				isAddCommentAllowed,
				host);

		Fragments.replace(fm, id, fragment, TAG);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args == null) {
			throw new NullPointerException("mandatory arguments not specified for fragment");
		}

		ownerId = args.getString(KEY_ACTION_ID);
		// An empty or missing action id falls through to the finding id, so a bundle with neither
		// ends up as FINDING with a null owner id.
		if (Strings.isNullOrEmpty(ownerId)) {
			ownerId = args.getString(KEY_FINDING_ID);
			commentsEntityType = CommentsEntityType.FINDING;
		} else {
			commentsEntityType = CommentsEntityType.ACTION;
		}

		isAddCommentAllowed = args.getBoolean(KEY_IS_ADD_COMMENT_ALLOWED, false);
		avoidSaveAddedComments = args.getBoolean(KEY_AVOID_SAVE_ADDED_COMMENTS, true);

		if(args.containsKey(KEY_COMMENTS_LIMIT)){
			commentsLimit = args.getInt(KEY_COMMENTS_LIMIT);
		}

		// The list is shared with the adapter, so comments appended later show up after
		// notifyDataSetChanged.
		comments = CommentsService.getCommentsByOwnerId(ownerId, commentsEntityType);

		commentsAdapter = new CommentsAdapter(requireActivity(), comments);
		commentsAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_comments, container, false);
		viewHolder = new ViewHolder(v);

		showOrHideControls();

		return viewHolder.root;
	}

	private void showOrHideControls() {
		if (!isAddCommentAllowed) {
			viewHolder.comment.setVisibility(View.GONE);
		} else {
			// Example: with a limit of 2, after two additions the counter is 2, so the input row
			// hides and the button loses its listener.
			if(commentsLimit>0){
				if(commentsCounter >= commentsLimit){
					viewHolder.comment.setVisibility(View.GONE);
					viewHolder.addComment.setOnClickListener(null);

				} else {
					viewHolder.comment.setVisibility(View.VISIBLE);
					viewHolder.addComment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							onAddCommentButtonClicked();
						}
					});
				}
			} else {
				viewHolder.comment.setVisibility(View.VISIBLE);
				viewHolder.addComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						onAddCommentButtonClicked();
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		setListAdapter(commentsAdapter);

		// Scrolls to the newest comment; with an empty adapter this passes -1.
		setSelection(commentsAdapter.getCount() - 1);
	}

	private void onAddCommentButtonClicked() {
		final Editable et = viewHolder.commentText.getText();
		if (et == null) {
			return;
		}

		viewHolder.commentText.setText(null);

		final String newCommentText = et.toString();

		// Only empty text is skipped; whitespace-only input still becomes a comment.
		if (!Strings.isNullOrEmpty(newCommentText)) {
			final UniversalComment newComment = constructNewComment(newCommentText);
			addNewComment(newComment);
		}

		setSelection(commentsAdapter.getCount() - 1);
	}

	private UniversalComment constructNewComment(final String noteText) {
		// One Date is used for both timestamps, so log and modified times are equal on a new
		// comment.
		final Date date = new Date();

		final UniversalComment newComment = CommentsService.createComment(commentsEntityType);
		newComment.setNote(noteText);
		newComment.setOwnerId(ownerId);
		newComment.setUserId(CmoApplication.getInstance().getLoggedInUser().userId);
		newComment.setLogDateTime(date);
		newComment.setModifiedDateTime(date);

		return newComment;
	}

	private void addNewComment(final UniversalComment newComment) {
		// Marks the host as changed before the comment is saved or handed over.
		commentsActivity.isCommentAdded = true;
		comments.add(newComment);
		commentsAdapter.notifyDataSetChanged();

		if (avoidSaveAddedComments) {
			// host is responsible for saving the instance we pass
			commentsActivity.addComment(newComment);

		} else {
			// we are responsible for saving the comment ourselves
			newComment.save();
		}

		// Re-evaluating the controls here hides the input as soon as the limit is reached.
		if(commentsLimit > 0) {
			commentsCounter++;
			showOrHideControls();
		}
	}

	/**
	 * Looks up the input row, text field and button once per inflated layout; root is what
	 * onCreateView returns.
	 */
	private class ViewHolder {
		private final View root;
		private final LinearLayout comment;
		private final EditText commentText;
		private final ImageButton addComment;

		ViewHolder(final View root) {
			this.root = root;
			comment = (LinearLayout) this.root.findViewById(R.id.comment);
			commentText = (EditText) this.root.findViewById(R.id.commentText);
			addComment = (ImageButton) this.root.findViewById(R.id.addComment);
		}
	}

	/**
	 * Decides which id key the factories fill and which comment type CommentsService loads and
	 * creates.
	 */
	public enum CommentsEntityType {
		ACTION, FINDING
	}

}
