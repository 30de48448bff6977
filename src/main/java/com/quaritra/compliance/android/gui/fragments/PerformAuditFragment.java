/*
 * Runs the screen where a user fills in an audit one section per page: it loads an AuditBundle by
 * audit id, feeds its sections to a pager adapter, and drives navigation, section copying, saving
 * and completion around that pager. Loading runs once, from onCreateView, and passes through
 * auditLoaded, which binds the adapter and, when sections exist, sets the title, the options menu
 * and the audit field. Page changes flow through onPageSelected to keep the section title, copy
 * button and back/next buttons in step. Guava @Subscribe handlers react to events about mandatory
 * fields, workflow, completion and closing by showing dialogs, moving the pager or leaving the
 * screen. Handlers read the bundle through getAuditBundle, which finds it as a tagged fragment in
 * the child fragment manager, while loading code keeps it in the auditBundle field.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.dto.auditModule.AuditLastCompletedParameters;
import com.quaritra.compliance.android.events.AuditCompletedEvent;
import com.quaritra.compliance.android.events.AuditNeedToBeClosedEvent;
import com.quaritra.compliance.android.events.AuditSectionsChangedEvent;
import com.quaritra.compliance.android.events.AuditWorkflowInitiatedEvent;
import com.quaritra.compliance.android.events.GoToFirstUnfilledMandatorySection;
import com.quaritra.compliance.android.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.android.events.MandatoryQuestionsNotAnsweredEvent;
import com.quaritra.compliance.android.events.MandatoryResponsesNotAnsweredEvent;
import com.quaritra.compliance.android.events.OnAuditCompletedEvent;
import com.quaritra.compliance.android.events.ReverseAttachmentChangesEvent;
import com.quaritra.compliance.android.events.SaveAuditEvent;
import com.quaritra.compliance.android.events.WorkflowChangedEvent;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.AuditQSectionsPagerAdapter;
import com.quaritra.compliance.android.gui.adapters.UsersAdapter;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.quaritra.compliance.android.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.android.gui.dialogs.MandatoryFieldsDialog;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.popups.SectionsListPopup;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.AuditViewPager;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.gui.views.answers.AnswerView;
import com.quaritra.compliance.android.gui.views.answers.CompleteFormWorkflowAnswerView;
import com.quaritra.compliance.android.loaders.AuditLoader;
import com.quaritra.compliance.android.services.AuditSectionService;
import com.quaritra.compliance.android.services.AuditService;
import com.quaritra.compliance.android.services.AuditStructureService;
import com.quaritra.compliance.android.services.AuditWorkflowService;
import com.quaritra.compliance.android.sync.LastCompletedAuditRequest;
import com.quaritra.compliance.android.utils.InternetConnection;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * A fragment that also listens to its own pager's page changes; it adds itself as listener in
 * onResume and removes itself in onPause, so page callbacks arrive only while resumed.
 */
public class PerformAuditFragment extends RegisteredFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Key under which onSaveInstanceState stores the current pager page.
	 */
	private static final String PAGE = "page";

	/**
	 * Used both as the back stack entry name in replaceWithFragment and as the registered fragment
	 * tag.
	 */
	public static final String TAG = PerformAuditFragment.class.getSimpleName();
	public static final String DEBUG_TAG = "Debug";

	/**
	 * Argument key for the audit id; replaceWithFragment writes it and loadFragment reads it.
	 */
	private static final String AUDIT_KEY = "Audit";
	private AuditBundle auditBundle;
	/**
	 * Set by auditLoaded from the bundle; it stays null until a bundle with at least one section
	 * has loaded, so readers check it for null.
	 */
	private Audit audit;
	/**
	 * Host activity cast in onAttach; dialogs, toasts and titles use it.
	 */
	private Activity activity;

	/**
	 * Last copy labels seen by checkCopyButton; the two-choice copy popup reads them only when it
	 * opens, so they hold values from the most recently selected section that allowed copying.
	 */
	private String copySectionTerminology = "";
	private String copySubSectionTerminology = "";

	private ViewHolder viewHolder;
	private AuditQSectionsPagerAdapter adapter;

	/**
	 * Question that the next onPageSelected should scroll to after navigateToQuestion moves the
	 * pager; cleared once used.
	 */
	private AuditQuestion notAnsweredMandatoryQuestion;
	/**
	 * Callback kept by setEditedOutsideView and run once at the end of a successful auditLoaded.
	 */
	private AnswerView.EditedOutsideView editedOutsideView;
	/**
	 * Passed to SectionsListPopup so that section changes made there refresh this pager.
	 */
	private AuditSectionsChangedListener sectionsChangedListener = new AuditSectionsChangedListener() {
        @Override
        public void onAuditSectionsChanged() {
            PerformAuditFragment.this.onAuditSectionsChanged();
        }
    };

	public PerformAuditFragment() {
		Timber.d("PerformAuditFragment: created new frAuditWorkflowServiceagment");
	}

	/*{{{ Lifecycle methods */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the fragment is attached to a context that is not
		// an Activity.
		this.activity = (Activity) context;
	}

	/**
	 * Only the audit id goes into the arguments; the new fragment reloads the audit itself by id
	 * in loadFragment. The transaction is added to the back stack under TAG.
	 */
	public static void replaceWithFragment(FragmentManager fragmentManager, Audit audit, int container) {
		PerformAuditFragment fragment = new PerformAuditFragment();

		Bundle args = new Bundle();
		args.putString(AUDIT_KEY, audit.auditId);
		fragment.setArguments(args);

		Fragments.replaceAddingToBackStack(fragmentManager, container, fragment, TAG);
		Timber.d("loading audit %s", audit.auditId);
	}

	/**
	 * Builds the bundle and adapter, shows the first page, then may ask for a workflow responsible
	 * party and offer to copy values from a previous form. Without arguments it returns at once,
	 * leaving the pager without an adapter.
	 */
	private void loadFragment() {
		Bundle args = getArguments();

		if (args == null) {
			return;
		}

		AuditLoader loader = new AuditLoader(args.getString(AUDIT_KEY), this);

		auditBundle = loader.getBundle();

		// Must exist before auditLoaded, which reads its page count to decide whether the audit
		// has any sections.
		adapter = new AuditQSectionsPagerAdapter(getParentFragmentManager(), auditBundle, viewHolder.sectionsViewPager, this);

		auditLoaded(auditBundle);
		// audit stays null when the bundle has no sections
		if (audit != null && !Strings.isNullOrEmpty(audit.eventTemplateId) && getAuditBundle().isNeedToAutoInitiateWorkflowForAudit()) {
			// A responsible party is asked for only when the template's steps have one, the bundle
			// offers candidate users and none has been set for this audit yet; if the steps have
			// no responsible party or there are no users to choose, a warning is shown instead.
			if (AuditWorkflowService.getInstance().isStepsHaveResponsible(audit.eventTemplateId) && !AuditWorkflowService.getInstance().getUsers(loader.getBundle()).isEmpty()) {
				// Set workflow responsible party
				if (audit != null && auditBundle.isNeedToAutoInitiateWorkflowForAudit() && AuditHelper.getInstance().getWorkflowResponsibleList(audit) == 0) {
					getUsersList();
				}
			} else {
				new AlertDialogs().showWarningAlertDialog(getString(R.string.warning), getString(R.string.auditWorkflowServiceNeedSelectResponsiblePartyForWorkflowSteps), activity, null);
			}
		}



		// Runs whether or not the workflow branch above showed a dialog, so both prompts can
		// appear.
		fillValuesFromPreviousForm();
	}

	/**
	 * Shows a filterable list of the bundle's workflow users; picking one stores that user as
	 * responsible party. A null or empty list shows nothing.
	 */
	private void getUsersList() {
		List<User> users = AuditWorkflowService.getInstance().getUsers(auditBundle);

		if (users != null && users.size() > 0) {
			UsersAdapter adapter = new UsersAdapter(getContext(), users);
			FilterDialog.show((FragmentActivity) getContext(), adapter, (parent, view, position, id) -> {
				// An id of -1 is skipped, so no responsible party is set for that click.
				if (id != -1) {
					User user = (User) adapter.getItem(position);
					setWorkflowActionResponsibleParty(user);
				}
			});
		}
	}

	/**
	 * Writes the choice straight to the database through AuditHelper rather than waiting for the
	 * next save.
	 */
	private void setWorkflowActionResponsibleParty(User user) {
		audit.workflowActionResponsibleParty = user.userId;
		AuditHelper.getInstance().createOrUpdate(audit);
	}

	/**
	 * Offers, when the bundle asks for copied values, to fill this audit from an earlier one.
	 * Online with a known previous audit whose answers exist locally, it offers the local copy;
	 * online otherwise, the server copy; offline, the local copy. Each action runs only on the
	 * dialog's positive button.
	 */
	private void fillValuesFromPreviousForm() {
		if (auditBundle.isNeedToCopyValue()) {
			if (InternetConnection.checkConnection(activity)) {
				String previousAuditId = auditBundle.getAuditIdForSameFormConfig();
				if (previousAuditId != null) {
					if (auditBundle.isAnswerForPreviousFormExists(previousAuditId)) {
						new AlertDialogs().openAlertDialog(getString(R.string.warning), getString(R.string.previousFormMessageOffline), activity, (dialog, which) -> {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								callDbForPreviousFormValues();
							}
						});
					} else {
						new AlertDialogs().openAlertDialog(getString(R.string.warning), getString(R.string.previousFormMessageOnline), activity, (dialog, which) -> {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								callApiForPreviousFormValues();
							}
						});
					}
				} else {
					new AlertDialogs().openAlertDialog(getString(R.string.warning), getString(R.string.previousFormMessageOnline), activity, (dialog, which) -> {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							callApiForPreviousFormValues();
						}
					});
				}
			} else {
				new AlertDialogs().openAlertDialog(getString(R.string.warning), getString(R.string.previousFormMessageOffline), activity, (dialog, which) -> {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						callDbForPreviousFormValues();
					}
				});
			}
		}
	}

	private void callApiForPreviousFormValues() {
		// Checks the connection again because the user may confirm the dialog some time after
		// fillValuesFromPreviousForm checked it.
		if (InternetConnection.checkConnection(activity)) {
			LoadingProgressDialog.getInstance().showLoading(activity, getString(R.string.message_loading));
			LastCompletedAuditRequest.getInstance().getLastCompletedAudit(new LastCompletedAuditRequest.OnLastCompletedAuditResponseListener() {
				@Override
				public void onSuccessResponse(boolean isListChanged) {
					// The bundle reload and adapter refresh run on the UI thread; audit, sections
					// and workflow data are reloaded in that order before the pages are rebuilt.
					activity.runOnUiThread(() -> {
						auditBundle.loadAudit();
						auditBundle.loadSections();
						auditBundle.loadWorkflowData();
						adapter.refreshAdapter(auditBundle);
						LoadingProgressDialog.getInstance().stopLoading();
					});
				}

				@Override
				public void onFailedResponse(IOException e) {
					// On a failed request it falls back to copying answers from the local
					// database.
					LoadingProgressDialog.getInstance().stopLoading();
					activity.runOnUiThread(()->{
						callDbForPreviousFormValues();
					});
				}
			}, prepareSyncUpParams(), audit.auditId);
		} else {
			new AlertDialogs().showNoInternetDialog(activity);
		}
	}

	/**
	 * Search criteria for the last completed audit; only fields the audit actually has are set, so
	 * a null group or auditee, or a qTemplateId of 0, leaves that criterion unset.
	 */
	private AuditLastCompletedParameters prepareSyncUpParams() {
		AuditLastCompletedParameters params = new AuditLastCompletedParameters();

		//set criteria from the audit
		if (audit.groupId != null) {
			params.setGroupId(audit.groupId);
		}
		if (audit.auditeeId != null) {
			params.setAuditeeId(audit.auditeeId);
		}
		if (audit.qTemplateId != 0) {
			params.setqTemplateId(audit.qTemplateId);
		}

		return params;
	}

	/**
	 * The local copy runs in an AsyncTask so the database work stays off the main thread.
	 */
	private void callDbForPreviousFormValues() {
		new MyTask(activity, auditBundle, adapter).execute();
	}

	/**
	 * Static and holding the activity only weakly, so a running task does not keep this fragment
	 * or its activity strongly reachable.
	 */
	private static class MyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
		 * thread after the background step finishes.
		 */
		boolean status = false;
		private WeakReference<Activity> activity;
		AuditBundle auditBundle;
		AuditQSectionsPagerAdapter adapter;

		private MyTask(Activity activity, AuditBundle auditBundle, AuditQSectionsPagerAdapter adapter) {
			this.activity = new WeakReference<>(activity);
			this.auditBundle = auditBundle;
			this.adapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading dialog on the UI thread before the background step starts;
			// onPostExecute stops it.
			LoadingProgressDialog.getInstance().showLoading(activity.get(), activity.get().getString(R.string.message_loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			status = auditBundle.isPreviousFormValuesSavedToAuditAnswers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoadingProgressDialog.getInstance().stopLoading();

			// Success rebuilds the pages from the bundle; failure shows an error dialog instead.
			if (status) {
				adapter.refreshAdapter(auditBundle);
			} else {
				new AlertDialogs().confirmationDialog(activity.get().getString(R.string.warning), activity.get().getString(R.string.previousFormErrorMessage), activity.get());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ViewHolder and its root view survive view recreation, for example when returning
		// from the back stack, so inflation, listener wiring and loading happen once per fragment
		// instance.
		if (viewHolder == null) {
			viewHolder = new ViewHolder(inflater, container);
			viewHolder.back.setOnClickListener(new NavigationListener(false, this));
			viewHolder.next.setOnClickListener(new NavigationListener(true, this));
			viewHolder.copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copySection();
				}
			});
			// Needs viewHolder set first, since the adapter is bound to its pager.
			loadFragment();
		}

		return viewHolder.root;
	}

	/**
	 * Copy at section level for the current page: a sub-section page copies its parent section, a
	 * top-level page copies itself.
	 */
	private void copySection() {
		int currentPosition = viewHolder.sectionsViewPager.getCurrentItem();
		AuditQSection auditQSection = adapter.getAuditQSection(currentPosition);
		if (!Strings.isNullOrEmpty(auditQSection.auditQSectionParentId)) {
			copySection(getAuditBundle().getAuditSection(auditQSection.auditQSectionParentId));
		} else {
			copySection(auditQSection);
		}
	}

	/**
	 * Copies exactly the section on the current page, whether or not it has a parent.
	 */
	private void copySubSection() {
		int currentPosition = viewHolder.sectionsViewPager.getCurrentItem();
		AuditQSection auditQSection = adapter.getAuditQSection(currentPosition);
		copySection(auditQSection);
	}

	/**
	 * Builds a copy of section and its child sections, gives the copy the next seq, shifts later
	 * siblings' seq to make room, adds all copies to the bundle and rebuilds the pager. Example:
	 * copying a top-level section with seq 3 gives a copy with seq 4, and top-level sections with
	 * seq 4 and 5 become 5 and 6.
	 */
	private void copySection(AuditQSection section) {
		// the page shown when copying; the pager is moved below and put back on page 0 by the new
		// adapter
		int currentItem = viewHolder.sectionsViewPager.getCurrentItem();
		AuditBundle auditBundle = this.getAuditBundle();
		AuditQSection qSection = new AuditQSection();
		qSection.copy(section);
		qSection.seq = qSection.seq + 1;
		List<AuditQSection> auditQSectionList = new ArrayList<>();
		AuditStructureService.getInstance().copyChildren(section, auditBundle.getAuditSectionsList(), auditQSectionList, qSection);

		// The section copy goes first in the list, ahead of the child copies that copyChildren
		// added.
		auditQSectionList.add(0, qSection);

		// Top-level copies shift only sections without a parent; sub-section copies shift only
		// siblings under the same parent.
		if (Strings.isNullOrEmpty(section.auditQSectionParentId)) {
			// Iterates a snapshot of the bundle's section list; only seq fields of its elements
			// are changed.
			List<AuditQSection> existedSections = new ArrayList<>(auditBundle.getAuditSectionsList());
			for (AuditQSection existedAuditQSection : existedSections) {
				if (existedAuditQSection.seq >= qSection.seq && existedAuditQSection.auditQSectionParentId == null) {
					existedAuditQSection.seq = existedAuditQSection.seq + 1;
				}
				adapter.notifyDataSetChanged();
				int size = auditQSectionList.size() + 1;
				int currentPage = viewHolder.sectionsViewPager.getCurrentItem();
				viewHolder.sectionsViewPager.setCurrentItem(currentPage + size);
			}

		} else {
			List<AuditQSection> existedSections = new ArrayList<>(auditBundle.getAuditSectionsList());
			for (AuditQSection existedAuditQSection : existedSections) {
				if (existedAuditQSection.seq >= qSection.seq && existedAuditQSection.auditQSectionParentId != null && existedAuditQSection.auditQSectionParentId.equals(qSection.auditQSectionParentId)) {
					existedAuditQSection.seq = existedAuditQSection.seq + 1;
				}
			}
		}

		// Marks the section copy and all its child copies as copies before they join the bundle.
		for (AuditQSection qSectionNew : auditQSectionList) {
			qSectionNew.isCopy = true;
		}
		Toast.makeText(activity, activity.getResources().getString(R.string.section_copied), Toast.LENGTH_SHORT).show();

		auditBundle.addCopiedSections(auditQSectionList);

		// A new adapter over the updated bundle replaces the old one so the pager sees the
		// inserted pages.
		adapter = new AuditQSectionsPagerAdapter(requireActivity().getSupportFragmentManager(), auditBundle, viewHolder.sectionsViewPager, this) ;
		viewHolder.sectionsViewPager.setAdapter(adapter);

		adapter.notifyDataSetChanged();
		// Example: copying while on page 2 with one section and two children in the list (size 3)
		// moves to page 5.
		viewHolder.sectionsViewPager.setCurrentItem(currentItem + auditQSectionList.size());

		// Posts on the fragment's eventBus with true once the copy is in the bundle.
		eventBus.post(new IsAnswerValueChangedEvent(true));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        Activities.showActionBar(activity);
	}

	@Override
	public void onResume() {
		// Registration here pairs with the removal in onPause.
		viewHolder.sectionsViewPager.addOnPageChangeListener(this);

		// audit is null until a bundle with sections has loaded, so the title is set only then.
		if (audit != null) {
			activity.setTitle(audit.auditName);
		}
		super.onResume();
	}

	/**
	 * Finishes loading: with no pages it offers to delete the audit's structure and leave, and
	 * returns early; otherwise it shows page 0 and sets the buttons, title and options menu.
	 */
	private void auditLoaded(AuditBundle auditBundle) {
		// Zero pages means the bundle has no sections to show.
		if (adapter.getCount() == 0) {
			final Audit audit = auditBundle.getAudit();
			new AlertDialogs().showWarningAlertDialog(getString(R.string.popupHeaderAudit), getString(R.string.popupDetailsAudit),
					activity, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Deletes the stored structure for the bundle's audit before going back,
						// only on the positive button.
						AuditStructureService.getInstance().deleteStructure(audit);
						activity.onBackPressed();
					}

				}
			});
			return;
		}

		viewHolder.sectionsViewPager.setAdapter(adapter);
		viewHolder.qSectionName.setText(adapter.getPageTitle(0));
		viewHolder.sectionsViewPager.setCurrentItem(0);
		// Next is enabled only when a second page exists; back keeps its layout state until
		// onPageSelected runs.
		if (adapter.getCount() > 1) {
			viewHolder.next.setEnabled(true);
		}

		viewHolder.progressBar.setVisibility(View.GONE);

		// Looks up page 0's section in the ordered map by its bundle position; requireNonNull
		// throws if that position has no entry.
		if (Objects.requireNonNull(auditBundle.getAuditSectionsInOrder().get(adapter.getAuditQSection(viewHolder.sectionsViewPager.getCurrentItem()).getPositionInBundle())).isCopyAllowed) {
			viewHolder.copy.setVisibility(View.VISIBLE);
		} else {
			viewHolder.copy.setVisibility(View.INVISIBLE);
		}
		// checkCopyButton then sets the copy button's text, visibility and click handler for the
		// same section.
		checkCopyButton(adapter.getAuditQSection(viewHolder.sectionsViewPager.getCurrentItem()));

		// A pending outside-edit callback runs once and is cleared so it does not fire again.
		if (editedOutsideView != null) {
			editedOutsideView.onEditedOutside();
			editedOutsideView = null;
		}

		if (auditBundle.getAudit() != null) {
			audit = auditBundle.getAudit();
			activity.setTitle(audit.auditName);
		}
		// The menu is enabled only after a successful load, so onCreateOptionsMenu can rely on the
		// bundle and its audit.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.perform_audit_menu, menu);
		// A completed audit keeps the complete item disabled.
		boolean disabled = getAuditBundle().getAudit().isCompleted();
		Activities.setMenuItemEnabled(menu, R.id.complete, !disabled);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The complete item shows only for users with the AllowCompleteAudit permission.
		menu.findItem(R.id.complete).setVisible(CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCompleteAudit"));

		viewHolder.menu = menu;
		viewHolder.menu.setGroupVisible(0, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.save:
				saveAuditStructure();
				// The toast shows right after the save call returns.
				Toast.makeText(getContext(), activity.getResources().getString(R.string.event_saved), Toast.LENGTH_LONG).show();
				return true;
			case R.id.info:
				showInfo();
				return true;
			case R.id.complete:
				// Null means no advanced settings; onCompleteAuditResponseClicked passes the
				// event's settings instead.
				completeAudit(null);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		Timber.i("PerformAuditFragment: onPause()");

		super.onPause();
		viewHolder.sectionsViewPager.removeOnPageChangeListener(this);
	}

	@Override
	protected String getFragmentTag() {
		return TAG;
	}

	@Override
	protected void onFragmentUnregistered() {
		// adapter is null if loading never ran, for example without arguments.
		if (adapter != null) {
			adapter.cleanUp();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(PAGE, viewHolder.sectionsViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		viewHolder.qSectionName.setText(adapter.getPageTitle(position));
		checkCopyButton(adapter.getAuditQSection(position));
		this.checkNextPrevButtons(position);
		if (notAnsweredMandatoryQuestion != null) {
			// The scroll waits until here because navigateToQuestion changed the page and the
			// target page is now selected.
			adapter.scrollToMandatoryQuestionNotAnswered((int) notAnsweredMandatoryQuestion.questionId);
			notAnsweredMandatoryQuestion = null;
		}
	}

	/**
	 * Sets up the copy button for a section. With both copy kinds allowed it shows a generic label
	 * and opens a popup with both choices; with one allowed it shows that kind's own label, or a
	 * default when the label is empty, and copies directly; with neither, the button is hidden.
	 */
	private void checkCopyButton(AuditQSection section) {

		if (section.isCopyAllowed) {
			// Labels are saved in fields because the popup below reads them only when it is
			// opened.
			copySectionTerminology = section.copySectionTerminology;
			copySubSectionTerminology = section.copySubSectionTerminology;
			viewHolder.copy.setVisibility(View.VISIBLE);
		} else if (section.isCopySubSectionAllowed) {
			viewHolder.copy.setVisibility(View.VISIBLE);
			copySubSectionTerminology = section.copySubSectionTerminology;
		} else {
			viewHolder.copy.setVisibility(View.INVISIBLE);
		}

		if (section.isCopyAllowed && section.isCopySubSectionAllowed) {
			viewHolder.copy.setText(R.string.commonCopy);
			viewHolder.copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(activity, viewHolder.copy);
					popup.getMenuInflater().inflate(R.menu.copy_section_menu, popup.getMenu());

					Menu menu = popup.getMenu();
					MenuItem menuItem = menu.findItem(R.id.copySectionAction);
					if (menuItem != null) menuItem.setTitle(copySectionTerminology);

					MenuItem menuItem2 = menu.findItem(R.id.copySubSectionAction);
					if (menuItem2 != null) menuItem2.setTitle(copySubSectionTerminology);

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.copySectionAction:
									copySection();
									return true;
								case R.id.copySubSectionAction:
									copySubSection();
									return true;
								// Any other item is still reported as handled.
								default:
									return true;
							}
						}
					});
					popup.show();
				}
			});
		} else if (section.isCopyAllowed) {
			if (Strings.isNullOrEmpty(section.copySectionTerminology)) {
				viewHolder.copy.setText(getString(R.string.copy_section));
			} else {
				viewHolder.copy.setText(section.copySectionTerminology);
			}
			viewHolder.copy.setOnClickListener(view -> copySection());
		} else if (section.isCopySubSectionAllowed) {
			if (Strings.isNullOrEmpty(section.copySubSectionTerminology)) {
				viewHolder.copy.setText(getString(R.string.copy_sub_section));
			} else {
				viewHolder.copy.setText(section.copySubSectionTerminology);
			}
			viewHolder.copy.setOnClickListener(view -> copySubSection());
		}

	}

	/**
	 * Finds the AuditBundle as a tagged fragment in the child fragment manager; returns null if
	 * none is there.
	 */
	public AuditBundle getAuditBundle() {
		return (AuditBundle) getChildFragmentManager().findFragmentByTag(AuditBundle.TAG);
	}

	/**
	 * Example: with 3 pages, position 0 disables back and enables next, and position 2 enables
	 * back and disables next; with a single page both are disabled.
	 */
	private void checkNextPrevButtons(int position) {
		if (position == 0) {
			viewHolder.back.setEnabled(false);
		} else {
			viewHolder.back.setEnabled(true);
		}

		if (position == adapter.getCount() - 1) {
			viewHolder.next.setEnabled(false);
		} else {
			viewHolder.next.setEnabled(true);
		}
	}

	@Subscribe
	public void onCompleteAuditResponseClicked(OnAuditCompletedEvent event) {
		// Completes with the advanced settings carried by the event.
		completeAudit(event.getAdvancedSettings());
	}

	@Subscribe
	public void onAuditWorkflowInitiated(AuditWorkflowInitiatedEvent event) {
		// After a workflow is initiated, offers a quick sync: OK pops this screen and starts the
		// sync in R.id.container, Cancel leaves through goBack.
		final Audit audit = event.getAudit();

		if (activity != null) {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.performAuditScreenRequestPerformSync)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentManager fragmentManager = getParentFragmentManager();
							fragmentManager.popBackStack();

							SyncFragment.startQuickSync(fragmentManager, R.id.container);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goBack(audit);
						}
					})
					.show();
		}
	}

	@Subscribe
	public void onWorkflowChanged(WorkflowChangedEvent event) {
		// The toast names the new workflow from the event.
		String redirectedWorkflowTxt = getResources().getString(R.string.toastWorkflowChanged, event.eventWorkflowName);
		Toast.makeText(getContext(), redirectedWorkflowTxt, Toast.LENGTH_LONG).show();
	}

	/**
	 * Refreshes the pager after sections change. If the current page's section is no longer
	 * visible, the pager first moves back one page; the adapter keeps the old position while it
	 * rebuilds and refreshes, then the section now shown is refreshed and the buttons updated.
	 */
	private void onAuditSectionsChanged() {
		int savedCurrentPosition = viewHolder.sectionsViewPager.getCurrentItem();
		boolean isInvisibledSectionWasDeleted = !((SectionFragment) adapter.getItem(savedCurrentPosition)).getSection().isVisible(true);
		if (isInvisibledSectionWasDeleted)
			viewHolder.sectionsViewPager.setCurrentItem(savedCurrentPosition - 1);
		adapter.setSavedCurrentPosition(savedCurrentPosition);
		adapter.notifyDataSetChanged();
		adapter.refreshCurrentSection();
		adapter.resetSavedSectionPosition();
		// Read again because the move above or the rebuild may have changed the page.
		savedCurrentPosition = viewHolder.sectionsViewPager.getCurrentItem();
		refreshSectionFragment(savedCurrentPosition);
		checkNextPrevButtons(savedCurrentPosition);
	}

	private void refreshSectionFragment(int currentItem) {
		// Skips the refresh when the adapter has no fragment at that position.
		if (adapter.getItem(currentItem) == null) return;
		((SectionFragment) adapter.getItem(currentItem)).refresh();
	}

	@Subscribe
	public void onAuditSectionsChanged(AuditSectionsChangedEvent event) {
		onAuditSectionsChanged();
	}

	@Subscribe
	public void onMandatoryQuestionsNotAnswered(MandatoryQuestionsNotAnsweredEvent event) {
		// Lists missing mandatory questions sorted by seq ascending; picking one, or the button
		// for the first, stores it as the pending target and navigates to it.
		final ArrayList<AuditQuestion> questions = new ArrayList<>(event.getQuestions());
		Collections.sort(questions, (lhs, rhs) -> (int) (lhs.seq - rhs.seq));
		CharSequence[] questionsTitles = new CharSequence[questions.size()];
		for (int i = 0; i < questions.size(); i++) {
			questionsTitles[i] = questions.get(i).questionText;
		}

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.performAuditScreenMandatoryQuestions));
        builder.setItems(questionsTitles, (dialog1, which) -> {
            notAnsweredMandatoryQuestion = questions.get(which);
            navigateToQuestion();
        });
        builder.setPositiveButton(getString(R.string.goToFirstQuestion), (dialog12, which) -> {
            // Index 0 is the lowest seq after sorting.
            notAnsweredMandatoryQuestion = questions.get(0);
            navigateToQuestion();
        });
        builder.show();
	}

	/**
	 * Goes to the pending question's section. A different section is entered only if
	 * canMoveToNextSection allows, and the scroll then happens in onPageSelected; on the same page
	 * no selection event comes, so it scrolls at once.
	 */
	private void navigateToQuestion() {
        final int currentPosition = viewHolder.sectionsViewPager.getCurrentItem();

        final AuditQSection currentSection = adapter.getAuditQSection(currentPosition);
		int mandatoryQuestionSectionPosition = adapter.getQSectionIndex((int) notAnsweredMandatoryQuestion.getSection().qSectionId);

        if (mandatoryQuestionSectionPosition != currentPosition) {
            if (AuditService.canMoveToNextSection(getAuditBundle(), currentSection, CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections)) {
                viewHolder.sectionsViewPager.setCurrentItem(mandatoryQuestionSectionPosition);
            }
        } else {
			adapter.scrollToMandatoryQuestionNotAnswered((int) notAnsweredMandatoryQuestion.questionId);
        }
	}

	@Subscribe
	public void onMandatoryResponsesNotAnswered(MandatoryResponsesNotAnsweredEvent event) {
		// Unlike the question list, answers keep the event's order, so the first button goes to
		// the question of the first answer given.
		final ArrayList<AuditAnswerWrapper> answers = new ArrayList<>(event.getAnswers());
		CharSequence[] answersTitles = new CharSequence[answers.size()];
		for (int i = 0; i < answers.size(); i++) {
			answersTitles[i] = answers.get(i).answerText;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.performAuditScreenMandatoryQuestions));
		builder.setItems(answersTitles, (dialog1, which) -> {
			notAnsweredMandatoryQuestion = answers.get(which).getQuestion();
			navigateToQuestion();
		});
		builder.setPositiveButton(getString(R.string.goToFirstQuestion), (dialog12, which) -> {
			notAnsweredMandatoryQuestion = answers.get(0).getQuestion();
			navigateToQuestion();
		});
		builder.show();
	}

	@Subscribe
	public void onAuditCompleted(AuditCompletedEvent event) {
		// OK stores the audit, returns to the home fragment and starts a quick sync; Cancel leaves
		// through goBack.
		final Audit audit = event.getAudit();

		if (activity != null) {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.performAuditScreenRequestPerformSync)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AuditHelper.getInstance().update(audit);
							FragmentManager fragmentManager = getParentFragmentManager();
							HomeActivity.popBackStackToHomeFragment(fragmentManager);
							SyncFragment.startQuickSync(fragmentManager, R.id.container);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goBack(audit);
						}
					})
					.show();
		}
	}

	@Subscribe
	public void onAuditNeedToBeClosed(AuditNeedToBeClosedEvent event) {
		// Saves first in every case. A completing close asks about syncing unless the event
		// carries an activity to open; then, as on a plain close, it pops back to the
		// AuditsFragment entry and starts the event's intent when one is wanted. A plain close
		// also stores the event's audit.
		final Audit audit = event.getAudit();
		saveAuditStructure();

		if (event.isNeedToBeCompleted()) {
			AuditService.completeAudit(getAuditBundle());

			if (event.needToOpenActivityAfterClose() == false) {
				new AlertDialog.Builder(activity)
						.setMessage(R.string.performAuditScreenRequestPerformSync)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FragmentManager fragmentManager = getParentFragmentManager();
								HomeActivity.popBackStackToHomeFragment(fragmentManager);
								SyncFragment.startQuickSync(fragmentManager, R.id.container);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goBack(audit);
							}
						})
						.show();
			} else {
				// Flag 0 pops the entries above AuditsFragment.TAG and leaves that entry itself.
				getParentFragmentManager().popBackStack(AuditsFragment.TAG, 0);
				activity.startActivity(event.getIntent());

			}
		} else {
			AuditHelper.getInstance().createOrUpdate(audit);
			getParentFragmentManager().popBackStack(AuditsFragment.TAG, 0);
			if (event.needToOpenActivityAfterClose()) {
				activity.startActivity(event.getIntent());
			}
		}
	}

	/**
	 * Removes the AuditBundle helper fragment through the child manager that holds it. That manager
	 * is already destroyed here and drops the removal: it has destroyed the bundle with this
	 * fragment, or keeps it, retained, across a configuration change. If no bundle was ever loaded,
	 * there is nothing to remove.
	 */
	@Override
	public void onDestroy() {
		Timber.i("PerformAuditFragment: onDestroy()");

		super.onDestroy();

		FragmentManager fragmentManager = getChildFragmentManager();

		// need to remove from fragment manager some helper fragments that were initialized
		AuditBundle auditBundle = getAuditBundle();
		if (auditBundle == null) {
			return;
		}

		fragmentManager.beginTransaction()
				.remove(auditBundle)
				.commitAllowingStateLoss();
	}

	@Override
	public void onDetach() {
		Timber.i("PerformAuditFragment: onDetach()");

		super.onDetach();
	}

	@Override
	public void onStop() {
		Timber.i("PerformAuditFragment: onStop()");

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Timber.i("PerformAuditFragment: onDestroyView()");

		super.onDestroyView();
	}

	/*}}}*/


	/*{{{ Std listener classes */
	private class NavigationListener implements View.OnClickListener {
		/**
		 * True for the next button, false for back.
		 */
		private boolean forward;

		PerformAuditFragment performAuditFragment ;
		private NavigationListener(boolean forward, PerformAuditFragment performAuditFragment) {
			this.performAuditFragment = performAuditFragment;
			this.forward = forward;
		}

		@Override
		public void onClick(View view) {
			// Forward requires both canMoveToNextSection and isAllowMoveToNextSection; if only the
			// first passes, the mandatory fields dialog is shown, and if it fails nothing happens.
			// Back moves one page with no checks.
			int currentPosition = viewHolder.sectionsViewPager.getCurrentItem();
			AuditQSection currentSection = adapter.getAuditQSection(currentPosition);
			if (forward) {
				if (AuditService.canMoveToNextSection(getAuditBundle(), currentSection, CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections)) {
                    if (isAllowMoveToNextSection(currentSection)) {
                        viewHolder.sectionsViewPager.setCurrentItem(currentPosition + 1);
                    } else {
						MandatoryFieldsDialog.show(performAuditFragment);
                    }
				}
			} else {
				viewHolder.sectionsViewPager.setCurrentItem(currentPosition - 1);
			}
		}
	}


	/**
	 * Holds the inflated layout's views; it outlives view recreation, as onCreateView keeps it.
	 */
	private static class ViewHolder {
		public final View root;
		private final TextView qSectionName;
		private final Button back;
		public final Button next;
		public final Button copy;
		private final AuditViewPager sectionsViewPager;
		public final ProgressBar progressBar;
		/**
		 * Set in onPrepareOptionsMenu.
		 */
		public Menu menu;

		private ViewHolder(LayoutInflater inflater, ViewGroup container) {
			Timber.i("PerformAuditFragment: create ViewHolder()");

			this.root = inflater.inflate(R.layout.fragment_perform_audit, container, false);
			this.qSectionName = root.findViewById(R.id.qSectionName);
			this.back = root.findViewById(R.id.back);
			this.next = root.findViewById(R.id.next);
			this.copy = root.findViewById(R.id.copy);
			this.sectionsViewPager = root.findViewById(R.id.sectionsViewPager);
			progressBar = root.findViewById(R.id.progressBar);
		}

	}

	/*}}}*/

	private void goBack(Audit audit) {
		final FragmentManager frgManager = getParentFragmentManager();
		// Pops only when the event's audit is the same object as the bundle's current audit, so an
		// event about another audit instance leaves the screen open.
		if (audit == getAuditBundle().getAudit()) {
			if (frgManager != null) frgManager.popBackStack();
		}
	}

	/**
	 * Shows a message with a single OK button, only while attached to an activity.
	 */
	private void showAlertDialog(int messageResource) {
		if (activity != null) {
			new AlertDialog.Builder(activity)
					.setMessage(messageResource)
					.setNeutralButton(android.R.string.ok, null)
					.show();
		}
	}

	/**
	 * Saves the bundle this fragment holds; saveAuditListener saves whatever bundle an event
	 * carries.
	 */
	private void saveAuditStructure() {
		AuditStructureService.getInstance().saveAuditStructureToDb(getAuditBundle());
	}

	/**
	 * Completes only if canBeCompleted passes and the user confirms; the confirmation then checks
	 * mandatory fields again, completes, applies any advanced settings and posts
	 * AuditCompletedEvent, the type onAuditCompleted subscribes to.
	 */
	private void completeAudit(final CompleteFormWorkflowAnswerView.AdvancedSettings advancedSettings) {
		final AuditBundle auditBundle = getAuditBundle();

		if (AuditService.canBeCompleted(auditBundle)) {
			final CustomNameFormatter formatter = new CustomNameFormatter(getResources());

			if (activity != null) {
				new AlertDialog.Builder(activity)
						.setTitle(formatter.format(R.string.performAuditScreenCompletionTitle, CustomNames.FORM_NAME))
						.setMessage(formatter.formatInLowerCase(R.string.performAuditScreenCompletionMessage, CustomNames.FORM_NAME))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (AuditSectionService.isAllMandatoryFieldsFilled(auditBundle)) {
									AuditService.completeAudit(auditBundle);
									if (advancedSettings != null) {
										// One Date is shared so both changes get the same modified
										// time; each setting changes the time only when present.
										Date date = new Date();
										if (advancedSettings.SpecificAuditStatusID != null) {
											auditBundle.getAudit().specificStatusID = advancedSettings.SpecificAuditStatusID;
											auditBundle.getAudit().modifiedDateTime = date;
										}
										if (advancedSettings.SubStatusCode != null) {
											auditBundle.getAudit().auditSubStatus = advancedSettings.SubStatusCode;
											auditBundle.getAudit().modifiedDateTime = date;
										}
									}
									CmoApplication
											.getInstance().getEventBus().post(new AuditCompletedEvent(auditBundle.getAudit()));
								} else {
									// Missing mandatory fields cancel completion and show the
									// dialog instead.
									MandatoryFieldsDialog.show(PerformAuditFragment.this);
								}
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		}
	}

	/**
	 * Opens the section list popup; section changes there go to onAuditSectionsChanged and jumps
	 * go to jumpToSection.
	 */
	private void showInfo() {
		new SectionsListPopup(activity, getAuditBundle(), sectionsChangedListener, new OnJumpToSectionListener() {
            @Override
            public void onJumpToSection(int position, PopupWindow.OnDismissListener onDismissListener) {
                jumpToSection(position, onDismissListener);
            }
        })
				.showAtCenter(viewHolder.root);
	}

	/**
	 * Returns true at once when the company allows passing mandatory sections; otherwise false if
	 * any question of the section that passes ACTIVE_QUESTION lacks its mandatory answers.
	 */
	private boolean isAllowMoveToNextSection(AuditQSection currentAuditQSection) {
		if (CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections) {
			return true;
		}

		// Clears focus from the window before the answers are read.
		activity.getWindow().getDecorView().clearFocus();
		AuditBundle auditBundle = getAuditBundle();

		List<AuditQuestion> mandatoryQuestions = Lists.newArrayList(Iterables.filter(auditBundle.getQuestions(currentAuditQSection), auditBundle.ACTIVE_QUESTION));
		AuditQuestion mandatoryQuestion;
		Iterator<AuditQuestion> iterator = mandatoryQuestions.iterator();
		while (iterator.hasNext()) {
			mandatoryQuestion = iterator.next();

			if (!mandatoryQuestion.isMandatoryAnswersFilled()) {
				return false;
			}
		}
		return true;
	}
	
	@Subscribe
	public void saveAuditListener(final SaveAuditEvent event) {
		// Saves the bundle carried by the event, which need not be this fragment's.
		AuditStructureService.getInstance().saveAuditStructureToDb(event.getValue());
	}
	
	@Subscribe
	public void reverseAttachmentChangesListener(final ReverseAttachmentChangesEvent event){
		AuditStructureService.getInstance().reverseAttachmentsChanges(getAuditBundle());
	}	
	
	@Subscribe
	public void goToFirstUnfilledMandotorySection(final GoToFirstUnfilledMandatorySection event){
		// Falls back to the current page when no page from here on has unfilled mandatory fields.
		int pos = getUnfilledMandatorySectionNumber();
		viewHolder.sectionsViewPager.setCurrentItem(pos);
	}
	
	/**
	 * Moves to a section chosen in the popup. Closed or completed audits jump freely; otherwise
	 * every page from the current one up to, but not including, the target must pass
	 * isAllowMoveToNextSection. Example: from page 2 to 5 checks pages 2, 3 and 4; a backward jump
	 * checks nothing.
	 */
	public void jumpToSection(final int position, final PopupWindow.OnDismissListener onDismissListener) {
		AuditBundle auditBundle = getAuditBundle();
		int currentPosition = viewHolder.sectionsViewPager.getCurrentItem();
		// Positions missing from the ordered section map, and the current page, are ignored.
		if (auditBundle.getAuditSectionsInOrder().containsKey(position) && position != currentPosition) {
			if (auditBundle.getAudit().isClosed || auditBundle.getAudit().isCompleted()) {
				viewHolder.sectionsViewPager.setCurrentItem(position);
			} else {
				for (int index = currentPosition; index < position; ++index) {
					AuditQSection currentAuditSection = adapter.getAuditQSection(index);
					if (!isAllowMoveToNextSection(currentAuditSection)) {
						// The dismiss listener is handed to the dialog and the jump stops at the
						// first blocking section.
						MandatoryFieldsDialog.show(this, onDismissListener);
						return;
					}
				}
				viewHolder.sectionsViewPager.setCurrentItem(position);
			}
		}
	}

	/**
	 * The callback runs on the next successful auditLoaded.
	 */
	public void setEditedOutsideView(AnswerView.EditedOutsideView editedOutsideView) {
		this.editedOutsideView = editedOutsideView;
	}
	
	/**
	 * Scans from the current page to the size of the ordered section map for the first section
	 * with mandatory fields that has an unfilled mandatory question or an unanswered mandatory
	 * answer; null sections and those without mandatory fields are skipped. Example: on page 1,
	 * with pages 1 and 2 complete and page 3 missing a mandatory answer, it returns 3.
	 */
	private int getUnfilledMandatorySectionNumber(){
		AuditBundle auditBundle = getAuditBundle();
		Map<Integer, AuditQSection> auditSections = auditBundle.getAuditSectionsInOrder();
		int sections = auditSections.size();
		int currentPosition = viewHolder.sectionsViewPager.getCurrentItem();
		for(int i = currentPosition; i < sections; ++i){
			AuditQSection auditSection = adapter.getAuditQSection(i);
			if(auditSection == null || !auditSection.getHasMandatoryFields()){
				continue;
			}
			for(AuditQuestion question: auditBundle.getMandatoryQuestions(auditSection)){
				if(!question.isMandatoryAnswersFilled())
					return i;
			}
			for(AuditAnswerWrapper answer: auditBundle.getMandatoryAnswers(auditSection)){
				if(!answer.isAnswered()){
					return i;
				}
			}
		}
		return viewHolder.sectionsViewPager.getCurrentItem();
	}
	/**
	 * Passed to SectionsListPopup through sectionsChangedListener; this fragment answers it with
	 * its private onAuditSectionsChanged.
	 */
	public interface AuditSectionsChangedListener {
		void onAuditSectionsChanged();
	}

	/**
	 * Implemented in showInfo to forward a chosen position and dismiss listener to jumpToSection.
	 */
	public interface OnJumpToSectionListener {
		void onJumpToSection(int position, PopupWindow.OnDismissListener onDismissListener);
	}
}
