/*
 * Static operations on compliance actions kept in the local ORMLite database: workflow transitions
 * and transition requests, soft and hard deletion together with attachments, hyperlinks, comments
 * and custom fields, lookup of the users or companies that may be made responsible, category
 * access checks, and opening the action editor from an audit question or a finding. The transition
 * methods run the transition's JSON-encoded auto operations on the action, save it through
 * ActionHelper and post an ActionStepChangedEvent on the application event bus. Sync code calls
 * filterToUpdateAndCleanStructures with the server's short list to drop stale local actions and
 * get the ids to download. Many methods read the logged-in user and the company from
 * CmoApplication, so both must be set before those calls. ActionManager is a nested base class
 * that keeps one action's attachment count in step with insert and delete events.
 */
package com.quaritra.compliance.android.services;

import android.app.AlertDialog;
import android.content.Context;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.entities.ActionCategory;
import com.quaritra.compliance.android.database.entities.ActionCategoryRoleRestriction;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.quaritra.compliance.android.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.android.database.entities.AnswerDefaultAction;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.DefaultAction;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByJobTitle;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByRole;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByUser;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserJobTitle;
import com.quaritra.compliance.android.database.entities.UserRole;
import com.quaritra.compliance.android.database.entities.UserUserGroup;
import com.quaritra.compliance.android.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.ActionCategoryHelper;
import com.quaritra.compliance.android.database.helpers.ActionCategoryRoleRestrictionHelper;
import com.quaritra.compliance.android.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.android.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.android.database.helpers.AnswerDefaultActionHelper;
import com.quaritra.compliance.android.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeUserGroupHelper;
import com.quaritra.compliance.android.database.helpers.CompanyHelper;
import com.quaritra.compliance.android.database.helpers.DefaultActionHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.ResponsibleActionCategoryByJobTitleHelper;
import com.quaritra.compliance.android.database.helpers.ResponsibleActionCategoryByRoleHelper;
import com.quaritra.compliance.android.database.helpers.ResponsibleActionCategoryHelper;
import com.quaritra.compliance.android.database.helpers.RestrictActionCategoryByJobTitleHelper;
import com.quaritra.compliance.android.database.helpers.RestrictActionCategoryByRoleHelper;
import com.quaritra.compliance.android.database.helpers.RestrictActionCategoryByUserHelper;
import com.quaritra.compliance.android.database.helpers.SpecificRoleHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.helpers.UserJobTitleHelper;
import com.quaritra.compliance.android.database.helpers.UserRoleHelper;
import com.quaritra.compliance.android.database.helpers.UserUserGroupHelper;
import com.quaritra.compliance.android.database.mappers.ActionMap;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.database.wrappers.ActionCategoryWrapper;
import com.quaritra.compliance.android.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.android.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.quaritra.compliance.android.dto.actionModule.ActionItemRequest;
import com.quaritra.compliance.android.dto.actionModule.ActionShortModel;
import com.quaritra.compliance.android.events.ActionStepChangedEvent;
import com.quaritra.compliance.android.events.ObjectChangedEvent;
import com.quaritra.compliance.android.events.ObjectDeletedEvent;
import com.quaritra.compliance.android.events.ObjectInsertedEvent;
import com.quaritra.compliance.android.gui.activities.EditActionActivity;
import com.quaritra.compliance.android.gui.adapters.ActionsListAdapter;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.quaritra.compliance.android.json.entities.ActionRequestTransitionData;
import com.quaritra.compliance.android.json.mappers.ActionRequestTransitionDataMapper;
import com.quaritra.compliance.android.utils.Commons;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionService {

    /**
     * Log tag built from the class's simple name.
     */
    public static final String TAG = ActionService.class.getSimpleName();

    /**
     * Private constructor: every member is static, so the class cannot be instantiated from
     * outside.
     */
    private ActionService() {}

    /**
     * Records a pending request to move the action along a workflow transition, without moving it.
     * The auto operations are applied to the passed-in object only to build the request payload.
     * The action is then reloaded from the database, so its stored fields stay as they were and
     * only the request columns are written: serialized payload, transition id, requesting user and
     * request time. A later performTransition or rejectActionTransitionRequest clears those
     * columns.
     */
    public static void performTransitionRequest(
            Action action, ActionWorkflowTransition transition, DataBundle bundle) {
        // One Date instance stamps the modified time, every auto operation and
        // requestExtensionDateTime, so they all carry exactly the same instant.
        Date currentDate = new Date();
        action.modifiedDateTime = currentDate;
        performTransitionsAutoOperations(action, transition, currentDate);

        // The payload is built from the locally modified object before the reload below discards
        // those changes. Custom fields and a comment from the bundle are added only when present.
        ActionRequestTransitionData data = ActionRequestTransitionDataMapper.map(action);
        List<ActionCustomField> customFields = ActionCustomFieldHelper.getListFromBundle(bundle);
        if (customFields != null && !customFields.isEmpty()) {
            data.addCustomFields(customFields);
        }

        ActionComments comment = ActionHistoryCommentsHelper.getObjectFromBundle(bundle);
        if (comment != null) {
            data.requestTransitionComment = comment.note;
        }

        // Reload the stored row so that the update below writes only the request fields, not the
        // changes the auto operations made above.
        action = ActionHelper.getInstance().queryForId(action.actionId);
        // Dates are written with CMOGsonBuilder's DOT_NET date type instead of Gson's default date
        // format.
        action.requestTransitionData = new CMOGsonBuilder()
                .setDateType(CMOGsonBuilder.DateSerializerTypes.DOT_NET)
                .build()
				.toJson(data);
        action.requestTransitionId = transition.actionWorkflowTransitionId;
        action.requestTransitionByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
        action.requestExtensionDateTime = currentDate;

        ActionHelper.getInstance().update(action);
        // The event carries true here and in performTransition, and false only on rejection.
        CmoApplication.getInstance().getEventBus().post(new ActionStepChangedEvent(true));
    }

    /**
     * Moves the action to the step the transition leads to. It applies the auto operations, takes
     * the status code from that step, clears any pending transition request, then saves the action
     * and posts the event.
     */
    public static void performTransition(Action action, ActionWorkflowTransition transition) {
        Date currentDate = new Date();
        action.modifiedDateTime = currentDate;

        performTransitionsAutoOperations(action, transition, currentDate);

        ActionWorkflowStepHelper stepHelper = ActionWorkflowStepHelper.getInstance();
        // The step found for this transition supplies the action's new status code.
        action.actionStatusCode = stepHelper.getByTransition(transition).actionStatusId;
        clearRequestTransitionData(action);

        ActionHelper.getInstance().update(action);
        CmoApplication.getInstance().getEventBus().post(new ActionStepChangedEvent(true));
    }

    /**
     * Drops a pending transition request without moving the action. Only the modified time and the
     * cleared request fields change.
     */
    public static void rejectActionTransitionRequest(Action action) {
        action.modifiedDateTime = new Date();
        clearRequestTransitionData(action);

        ActionHelper.getInstance().update(action);
        CmoApplication.getInstance().getEventBus().post(new ActionStepChangedEvent(false));
    }

    /**
     * Clears the three columns that mark a pending request; requestExtensionDateTime keeps its
     * value.
     */
    private static void clearRequestTransitionData(Action action) {
        action.requestTransitionData = null;
        action.requestTransitionId = null;
        action.requestTransitionByUserId = null;
    }

    /**
     * Decodes the transition's operations JSON into Operations and applies the five auto
     * operations in a fixed order. Each one reads its own code field and leaves the action
     * untouched for codes it does not handle. All timestamps use the caller's currentDate.
     */
    private static void performTransitionsAutoOperations(
            Action action, ActionWorkflowTransition transition, Date currentDate) {
        Gson gson = new Gson();
        ActionWorkflowTransition.Operations operations = gson.fromJson(
                transition.operations, ActionWorkflowTransition.Operations.class);

        applyCompletedDateAndUserAutoOperation(action, operations, currentDate);
        applyApprovedDateAndUserOperation(action, operations, currentDate);
        applyVerifiersCollectionAutoOperation(action, operations, currentDate);
        applyResponsibleAutoOperation(action, operations);
        applyProgressAutoOperation(action, operations);
    }

    /**
     * Values outside 1 to 3, such as 0, fall through the switch and leave the completion fields as
     * they are. Example: an action completed earlier keeps its original date and user under code
     * 1, but under code 2 it is restamped with currentDate and the logged-in user.
     */
    private static void applyCompletedDateAndUserAutoOperation(
            Action action,
            ActionWorkflowTransition.Operations operations,
            Date currentDate) {
        User currentUser = CmoApplication.getInstance().getLoggedInUser();
        switch (operations.editCompletedDateAndUser) {
            case 2: // always set to current date and user
                action.completedDateTime = currentDate;
                action.completedByUserId = currentUser.userId;
                break;
            case 1: // set only if not yet set
                if (action.completedDateTime == null) {
                    action.completedDateTime = currentDate;
                    action.completedByUserId = currentUser.userId;
                }
                break;
            case 3: // clear
                action.completedDateTime = null;
                action.completedByUserId = null;
                break;
        }
    }

    /**
     * Same code scheme as the completion operation (1 sets the fields if empty, 2 always sets
     * them, 3 clears them, anything else changes nothing), applied to the approval date and
     * approver.
     */
    private static void applyApprovedDateAndUserOperation(
            Action action,
            ActionWorkflowTransition.Operations operations,
            Date currentDate) {
        User currentUser = CmoApplication.getInstance().getLoggedInUser();
        switch (operations.editApprovedDateAndUser) {
            case 2:
                action.approvedDateTime = currentDate;
                action.approvedByUserId = currentUser.userId;
                break;
            case 1:
                // Presence is judged by the date alone; the approver id is always written together
                // with it.
                if (action.approvedDateTime == null) {
                    action.approvedDateTime = currentDate;
                    action.approvedByUserId = currentUser.userId;
                }
                break;
            case 3:
                action.approvedDateTime = null;
                action.approvedByUserId = null;
                break;
        }
    }

    /**
     * The same scheme again, for the verification date and verifier, driven by
     * editVerifiersCollection.
     */
    private static void applyVerifiersCollectionAutoOperation(
            Action action,
            ActionWorkflowTransition.Operations operations,
            Date currentDate) {
        User currentUser = CmoApplication.getInstance().getLoggedInUser();
        switch (operations.editVerifiersCollection) {
            case 2:
                action.verifiedDateTime = currentDate;
                action.verifiedByUserId = currentUser.userId;
                break;
            case 1:
                if (action.verifiedDateTime == null) {
                    action.verifiedDateTime = currentDate;
                    action.verifiedByUserId = currentUser.userId;
                }
                break;
            case 3:
                action.verifiedDateTime = null;
                action.verifiedByUserId = null;
                break;
        }
    }

    /**
     * Reassigns responsibility. The company's user-or-company responsibility mode decides which
     * column receives the value, and the other column is set to null so only one is filled. Codes
     * other than 2, 3 and 5 leave both columns unchanged.
     */
    private static void applyResponsibleAutoOperation(
            Action action,
            ActionWorkflowTransition.Operations operations) {
        Company company = CmoApplication.getInstance().getCompany();
        User currentUser = CmoApplication.getInstance().getLoggedInUser();
        switch (operations.editResponsible) {
            case 2: // current user
                if (company.isUserResponsible()) {
                    action.responsibleUserId = currentUser.userId;
                    action.responsibleCompanyId = null;
                } else {
                    action.responsibleUserId = null;
                    action.responsibleCompanyId = company.companyId;
                }
                break;
            case 3: // creator of the action
                // In company-responsible mode the creator case uses the action's own companyId
                // rather than looking up the creator.
                if (company.isUserResponsible()) {
                    action.responsibleUserId = action.createdByUserId;
                    action.responsibleCompanyId = null;
                } else {
                    action.responsibleUserId = null;
                    action.responsibleCompanyId = action.companyId;
                }
                break;
            case 5: // previous responsible
                if (company.isUserResponsible()) {
                    action.responsibleUserId = action.prevResponsibleUserId;
                    action.responsibleCompanyId = null;
                } else {
                    action.responsibleUserId = null;
                    action.responsibleCompanyId = action.prevResponsibleUserId;
                }
                break;
        }
    }

    /**
     * Code 1 sets progress to 100 and code 2 resets it to 0; any other value keeps the current
     * progress.
     */
    private static void applyProgressAutoOperation(Action action, ActionWorkflowTransition.Operations operations) {
        switch (operations.changeProgress) {
            case 1:
                action.progress = 100;
                break;
            case 2:
                action.progress = 0;
                break;
        }
    }

    /**
     * Hard-removes an action's attachments and hyperlinks. Each attachment object's delete() runs
     * first, then deleteByAction removes the attachment rows by action id, then each hyperlink's
     * delete() runs. A null action is ignored. The hard-delete path of deleteAction calls this.
     */
    public static void deleteAttachments(Action action) throws SQLException {
        if (action == null) return;

        List<ActionAttachment> attachments =
                ActionAttachmentHelper.getInstance().getByAction(action);
        for (ActionAttachment item : attachments) {
            item.delete();
        }

        ActionAttachmentHelper.getInstance().deleteByAction(action.actionId);

        List<ActionHyperlink> hyperlinks =
                ActionHyperlinkHelper.getInstance().getByAction(action);
        for (ActionHyperlink item : hyperlinks) {
            item.delete();
        }
    }

    /**
     * Removes every history comment selected by the action's id. The action must be non-null,
     * because its id is read directly.
     */
    public static void deleteComments(Action action) {
        ActionHistoryCommentsHelper commentsHelper = ActionHistoryCommentsHelper.getInstance();
        commentsHelper.delete(commentsHelper.select(action.actionId));
    }

    /**
     * Removes the action's custom field values in a single delete of the selected list.
     */
    private static void deleteActionCustomFieldValues(Action action) {
        ActionCustomFieldHelper actionCustomFieldHelper = ActionCustomFieldHelper.getInstance();
        actionCustomFieldHelper.delete(actionCustomFieldHelper.select(action));
    }

    /**
     * Public entry point for deleting an action, always treated as a manual deletion: actions not
     * marked new are soft-deleted, and new ones are removed outright.
     */
    public static void deleteAction(Action action) {
        deleteAction(action, true);
    }

    /**
     * Soft deletion applies when the deletion is manual and the action is not new. The action and
     * each of its attachments, hyperlinks, comments and custom fields are flagged isDeleted with
     * one shared modified time, and the rows are kept. Otherwise the rows are removed, and an
     * SQLException becomes an IllegalStateException. Every shown caller passes true, so the hard
     * path is reached only for new actions.
     */
    private static void deleteAction(Action action, boolean isManualDeletion) {
        if (isManualDeletion && !action.isNew) {
            // One date is shared by the action and all its children, so their modified times
            // match.
            Date deleteDateTime = new Date();
            action.modifiedDateTime = deleteDateTime;
            action.isDeleted = true;
            ActionHelper.getInstance().update(action);

            markAttachmentsDeleted(action, deleteDateTime);
            markHyperlinkDeleted(action, deleteDateTime);
            markCommentsDeleted(action, deleteDateTime);
            markCustomFieldsAsDeleted(action, deleteDateTime);
        } else {
            try {
                // The action row is deleted before its children. An SQLException at any step skips
                // the remaining steps.
                ActionHelper.getInstance().delete(action);
                ActionService.deleteAttachments(action);
                ActionService.deleteComments(action);
                deleteActionCustomFieldValues(action);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't delete action structure", e);
            }
        }
    }

    /**
     * Flags each attachment of the action as deleted with the shared date and updates the rows one
     * at a time.
     */
    private static void markAttachmentsDeleted(Action action, Date deletedDate) {
        ActionAttachmentHelper attachmentHelper = ActionAttachmentHelper.getInstance();
        List<ActionAttachment> attachments = attachmentHelper.getByAction(action);
        for (ActionAttachment attachment : attachments) {
            attachment.modifiedDateTime = deletedDate;
            attachment.isDeleted = true;
            attachmentHelper.update(attachment);
        }
    }

    /**
     * The same per-row soft delete, for hyperlinks.
     */
    private static void markHyperlinkDeleted(Action action, Date deleteDate) {
        ActionHyperlinkHelper helper = ActionHyperlinkHelper.getInstance();
        List<ActionHyperlink> hyperlinks = helper.getByAction(action);
        for (ActionHyperlink hyperlink : hyperlinks) {
            hyperlink.modifiedDateTime = deleteDate;
            hyperlink.isDeleted = true;
            helper.update(hyperlink);
        }
    }

    /**
     * Comments are selected by the action id, not by the action object.
     */
    private static void markCommentsDeleted(Action action, Date deleteDate) {
        ActionHistoryCommentsHelper helper = ActionHistoryCommentsHelper.getInstance();
        List<ActionComments> comments = helper.select(action.actionId);
        for (ActionComments comment : comments) {
            comment.isDeleted = true;
            comment.modifiedDateTime = deleteDate;
            helper.update(comment);
        }
    }

    /**
     * The same soft delete, for the custom field values selected for the action.
     */
    private static void markCustomFieldsAsDeleted(Action action, Date deleteDate) {
        ActionCustomFieldHelper helper = ActionCustomFieldHelper.getInstance();
        List<ActionCustomField> customFields = helper.select(action);
        for (ActionCustomField customField : customFields) {
            customField.isDeleted = true;
            customField.modifiedDateTime = deleteDate;
            helper.update(customField);
        }
    }

    /**
     * Collects the ids of the actions that ActionHelper reports as standalone, in the order they
     * are returned.
     */
    private static List<String> getStandaloneActionIds() {
        List<Action> actions = ActionHelper.getInstance().getStandaloneActions();

        List<String> actionIds = new ArrayList<>();

        for (Action action : actions) {
            actionIds.add(action.actionId);
        }

        return actionIds;
    }

    /**
     * Finds users who can be chosen as responsible for an action, narrowed by the group, auditee
     * and specific role found in the bundle. With neither a group nor an auditee, it builds a
     * candidate set from what the logged-in user may see and keeps those candidates who belong to
     * the current company. With either one present, it takes the members of the user groups linked
     * to that auditee and group subtree, and only this branch uses the role from the bundle.
     * Self-assessment users are excluded in both branches, each returned user is flagged
     * fromDatabase, and any SQLException is rethrown as an IllegalStateException.
     */
    public static List<User> getAllResponsibleUsersWithGroupIDAndAuditeeID(DataBundle bundle) {
        List<User> responsibleUsers;

        Long currentCompanyID = CmoApplication.getInstance().getCompany().companyId;
        Long currentUserID = CmoApplication.getInstance().getLoggedInUser().userId;

        Group currentGroup = GroupHelper.getObjectFromBundle(bundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(bundle);

        SpecificRole specificRole = SpecificRoleHelper.getObjectFromBundle(bundle);

        CompanyHelper companyHelper = CompanyHelper.getInstance();
        UserHelper userHelper = UserHelper.getInstance();
        UserRoleHelper userRoleHelper = UserRoleHelper.getInstance();
        SpecificRoleHelper specificRoleHelper = SpecificRoleHelper.getInstance();
        UserUserGroupHelper userUserGroupHelper = UserUserGroupHelper.getInstance();
        AuditeeUserGroupHelper auditeeUserGroupHelper = AuditeeUserGroupHelper.getInstance();

        // No group and no auditee: three candidate sources are merged, then narrowed by one final
        // query.
        if (currentGroup == null && auditee == null) {
            // Subquery of ids for the current company and for the companies whose ParentCompanyID
            // is the current company.
            QueryBuilder<Company, Long> parentOrCurrentCompanyIDQueryBuilder = companyHelper.queryBuilder();
            parentOrCurrentCompanyIDQueryBuilder.selectColumns("CompanyID");

            try {
                Where<Company, Long> companyWhere = parentOrCurrentCompanyIDQueryBuilder.where();
                companyWhere.or(companyWhere.eq("CompanyID", currentCompanyID),
                        companyWhere.isNotNull("ParentCompanyID").and().eq("ParentCompanyID", currentCompanyID));
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform parentOrCurrentCompanyIDQuery", e);
            }

            // Subquery of the logged-in user's SpecificRoleIDs, reused by both role checks below.
            QueryBuilder<UserRole, Long> currentUserRolesQueryBuilder = userRoleHelper.queryBuilder();
            currentUserRolesQueryBuilder.selectColumns("SpecificRoleID");

            try {
                Where<UserRole, Long> currentUserRolesWhere = currentUserRolesQueryBuilder.where();
                currentUserRolesWhere.eq("UserID", currentUserID);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform currentUserRolesQuery", e);
            }


            // Matches when one of the logged-in user's roles has IsShowAllUsers. It is not
            // correlated with the outer user row, so inside EXISTS it acts as a single yes or no
            // for the whole query.
            QueryBuilder<SpecificRole, Long> specificRoleBySpecificRoleIDQueryBuilder = specificRoleHelper.queryBuilder();

            try {
                Where<SpecificRole, Long> specificRoleWhere = specificRoleBySpecificRoleIDQueryBuilder.where();
                specificRoleWhere.in("SpecificRoleID", currentUserRolesQueryBuilder)
                        .and().eq("IsShowAllUsers", true);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform specificRoleBySpecificRoleIDQuery", e);
            }

            // Source 1: every user of the current or child companies. These users are returned
            // only when the logged-in user has a show-all role.
            QueryBuilder<User, Long> userSubQueryQueryBuilder = userHelper.queryBuilder();

            List<User> userSubQueryResults;
            try {
                Where<User, Long> userSubQueryWhere = userSubQueryQueryBuilder.where();
                userSubQueryWhere.in("CompanyID", parentOrCurrentCompanyIDQueryBuilder)
                        .and().exists(specificRoleBySpecificRoleIDQueryBuilder);

                userSubQueryResults = userSubQueryQueryBuilder.query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userSubQuery", e);
            }

            // The next three subqueries walk the user groups: the logged-in user's groups, the
            // auditees linked to those groups, and every user group linked to those auditees.
            // Example: the user is in group G1, G1 is linked to auditee A, and A is also linked to
            // G2, so members of both G1 and G2 qualify.
            QueryBuilder<UserUserGroup, Integer> userGroupIDByCurrentUserIDQueryBuilder = userUserGroupHelper.queryBuilder();
            userGroupIDByCurrentUserIDQueryBuilder.selectColumns("UserGroupID");

            try {
                Where<UserUserGroup, Integer> userGroupIDByCurrentUserIDWhere = userGroupIDByCurrentUserIDQueryBuilder.where();
                userGroupIDByCurrentUserIDWhere.eq("UserID", currentUserID);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userGroupIDByCurrentUserIDQuery", e);
            }

            QueryBuilder<AuditeeUserGroup, Long> auditeeUserGroupByCurrentUserGroupIDQueryBuilder = auditeeUserGroupHelper.queryBuilder();
            auditeeUserGroupByCurrentUserGroupIDQueryBuilder.selectColumns("AuditeeID");

            try {
                Where<AuditeeUserGroup, Long> auditeeUserGroupByCurrentUserGroupIDWhere = auditeeUserGroupByCurrentUserGroupIDQueryBuilder.where();
                auditeeUserGroupByCurrentUserGroupIDWhere.in("UserGroupID", userGroupIDByCurrentUserIDQueryBuilder);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform auditeeUserGroupByCurrentUserGroupIDQuery", e);
            }

            QueryBuilder<AuditeeUserGroup, Long> userGroupIDByAuditeeIDQueryBuilder = auditeeUserGroupHelper.queryBuilder();
            userGroupIDByAuditeeIDQueryBuilder.selectColumns("UserGroupID");

            try {
                Where<AuditeeUserGroup, Long> userGroupIDByAuditeeIDWhere = userGroupIDByAuditeeIDQueryBuilder.where();
                userGroupIDByAuditeeIDWhere.in("AuditeeID", auditeeUserGroupByCurrentUserGroupIDQueryBuilder);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userGroupIDByAuditeeIDQuery", e);
            }

            QueryBuilder<UserUserGroup, Integer> userIDByUserGroupIDQueryBuilder = userUserGroupHelper.queryBuilder();
            userIDByUserGroupIDQueryBuilder.selectColumns("UserID");

            try {
                Where<UserUserGroup, Integer> userIDByUserGroupIDWhere = userIDByUserGroupIDQueryBuilder.where();

                userIDByUserGroupIDWhere.in("UserGroupID", userGroupIDByAuditeeIDQueryBuilder);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userIDByUserGroupIDQuery", e);
            }

            // Source 2: members of those user groups, returned only when the logged-in user has no
            // show-all role, so sources 1 and 2 never both contribute.
            QueryBuilder<User, Long> userIDByUserIDAndSpecificRoleQueryBuilder = userHelper.queryBuilder();
            List<User> userIDByUserIDAndSpecificRoleQueryResults;

            try {
                Where<User, Long> userIDByUserIDAndSpecificRoleWhere = userIDByUserIDAndSpecificRoleQueryBuilder.where();
                userIDByUserIDAndSpecificRoleWhere.in("UserID", userIDByUserGroupIDQueryBuilder)
                        .and().not().exists(specificRoleBySpecificRoleIDQueryBuilder);

                userIDByUserIDAndSpecificRoleQueryResults = userIDByUserIDAndSpecificRoleQueryBuilder.query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform userIDByUserIDAndSpecificRoleQuery", e);
            }

            // Source 3: users whose CreatedByUserID is the logged-in user, added whatever the
            // user's roles.
            QueryBuilder<User, Long> createdUsersByCurrentUserQueryBuilder = userHelper.queryBuilder();
            List<User> createdUsersByCurrentUserQueryResults;

            try {
                Where<User, Long> createdUsersByCurrentUserWhere = createdUsersByCurrentUserQueryBuilder.where();
                createdUsersByCurrentUserWhere.eq("CreatedByUserID", currentUserID);

                createdUsersByCurrentUserQueryResults = createdUsersByCurrentUserQueryBuilder.query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform createdUsersByCurrentUser", e);
            }

            // Keyed by userId, so a user found by more than one source appears once; a later put
            // overwrites the earlier entry for the same id.
            Map<Long, User> userMap = new HashMap<>();

            for (User user : userIDByUserIDAndSpecificRoleQueryResults) {
                userMap.put(user.userId, user);
            }

            for (User user : createdUsersByCurrentUserQueryResults) {
                userMap.put(user.userId, user);
            }

            for (User user : userSubQueryResults) {
                userMap.put(user.userId, user);
            }


            // Also uncorrelated: this is true when any of the logged-in user's roles has
            // AllowToBeActionResponsible.
            QueryBuilder<SpecificRole, Long> specificRoleBySpecificRoleIDAndAllowToBeActionResponsibleQueryBuilder
                    = specificRoleHelper.queryBuilder();

            try {
                Where<SpecificRole, Long> specificRoleBySpecificRoleIDAndAllowToBeActionResponsibleWhere =
                        specificRoleBySpecificRoleIDAndAllowToBeActionResponsibleQueryBuilder.where();
                specificRoleBySpecificRoleIDAndAllowToBeActionResponsibleWhere
                        .in("SpecificRoleID", currentUserRolesQueryBuilder)
                        .and().eq("AllowToBeActionResponsible", true);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform specificRoleBySpecificRoleIDAndAllowToBeActionResponsibleQuery", e);
            }

            // Final filter: candidate ids that belong to the current company itself (not to child
            // companies) and are not self-assessment users, and only while the logged-in user's
            // role check above holds. If that check fails, the result is empty.
            QueryBuilder<User, Long> usersQueryBuilder = userHelper.queryBuilder();

            try {
                Where<User, Long> usersWhere = usersQueryBuilder.where();
                usersWhere.in("UserID", userMap.keySet())
                        .and().eq("CompanyID", currentCompanyID)
                        .and().exists(specificRoleBySpecificRoleIDAndAllowToBeActionResponsibleQueryBuilder)
                        .and().eq("IsSelfAssessment", false);

                responsibleUsers = usersQueryBuilder.query();
            } catch (SQLException e) {
                throw new IllegalStateException("Can't perform usersQuery", e);
            }
        } else {
            // A group or an auditee is given: users are taken from the user groups whose
            // AuditeeUserGroup rows match the conditions built below.
            QueryBuilder<UserUserGroup, Integer> userUserGroupUserQueryBuilder = userUserGroupHelper.queryBuilder();
            userUserGroupUserQueryBuilder.selectColumns("UserID");

            QueryBuilder<AuditeeUserGroup, Long> userGroupQueryBuilder = auditeeUserGroupHelper.queryBuilder();
            userGroupQueryBuilder.selectColumns("UserGroupID");

            Where<AuditeeUserGroup, Long> auditeeUserGroupWhere =
                    userGroupQueryBuilder.where();

            // All groups are loaded once so the subtree can be walked in memory.
            List<Group> allGroups = GroupHelper.getInstance().queryForAll();
            List<Long> groupList = new ArrayList<>();

            // The group condition covers the chosen group and all of its descendants.
            if(currentGroup!=null){
                List<Long> tempList = new ArrayList<>();
                tempList.add(currentGroup.groupId);
                List<Long> results = getAllChildren(tempList, allGroups, groupList);
                try {
                    auditeeUserGroupWhere.in("GroupID", results);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            if (auditee != null) {
                // and() is needed only when the group condition came first. With an auditee alone,
                // the WHERE clause starts here.
                if (currentGroup != null) {
                    auditeeUserGroupWhere.and();
                }
                try {
                    auditeeUserGroupWhere.eq("AuditeeID", auditee.auditeeId);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            QueryBuilder<SpecificRole, Long> specificRoleIDQueryBuilder =
                    specificRoleHelper.queryBuilder();

            specificRoleIDQueryBuilder.selectColumns("SpecificRoleID");
            try {
                specificRoleIDQueryBuilder.where().eq("AllowToBeActionResponsible", true);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }

            // A role from the bundle restricts the match to that role code; without one, any role
            // that allows action responsibility qualifies. At least one condition always comes
            // before this one in this branch, so the leading and() is valid.
            try {
                if (specificRole != null) {
                    auditeeUserGroupWhere.and().eq("SpecificRoleCode",
                            specificRole.specificRoleId);
                } else {
                    auditeeUserGroupWhere.and().in("SpecificRoleCode", specificRoleIDQueryBuilder);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }

            try {
                userUserGroupUserQueryBuilder.where().in("UserGroupID", userGroupQueryBuilder);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }

            QueryBuilder<User, Long> userQueryBuilder = userHelper.queryBuilder();
            try {
                userQueryBuilder.where().in("UserID", userUserGroupUserQueryBuilder)
                        .and().eq("IsSelfAssessment", false);
                responsibleUsers = userQueryBuilder.query();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }


        // Marks each returned user with fromDatabase = true; an empty or null result is returned
        // unchanged.
        if (responsibleUsers != null && !responsibleUsers.isEmpty()) {
            for (User user : responsibleUsers) {
                user.fromDatabase = true;
            }
        }

        return responsibleUsers;
    }

    /**
     * Collects a group subtree breadth-first, one level at a time. Each call appends the current
     * level to resultList and recurses with the children it finds by scanning all groups for a
     * matching parentGroupId. It stops when a level is empty and returns resultList, which is the
     * same list the caller passed in. Example: groups 1, 2 (parent 1) and 3 (parent 2) with start
     * [1] give [1], then [1,2], then [1,2,3], then no children, so the result is [1,2,3].
     */
    private static List<Long> getAllChildren(List<Long> nodeList, List<Group> allGroups, List<Long> resultList) {

        if (nodeList == null || nodeList.size() == 0) {
            return resultList;
        }

        resultList.addAll(nodeList);

        List<Long> foundChildren = new ArrayList<>();
        for (Long parentID : nodeList) {
            for (Group group : allGroups) {
                // Calling equals on parentID means a group with a null parentGroupId is never
                // collected as a child.
                if (parentID.equals(group.parentGroupId)) {
                    foundChildren.add(group.groupId);
                }
            }
        }
        return getAllChildren(foundChildren, allGroups, resultList);
    }

    /**
     * True when any of the three responsible-by-category tables (by user, by role, by job title)
     * has at least one row.
     */
    private static boolean isDisplayResponsibleBasedOnActionCategory() {
        ResponsibleActionCategoryHelper responsibleActionCategoryHelper =
                ResponsibleActionCategoryHelper.getInstance();
        ResponsibleActionCategoryByRoleHelper responsibleActionCategoryByRoleHelper =
                ResponsibleActionCategoryByRoleHelper.getInstance();
        ResponsibleActionCategoryByJobTitleHelper responsibleActionCategoryByJobTitleHelper =
                ResponsibleActionCategoryByJobTitleHelper.getInstance();

        long count = responsibleActionCategoryHelper.count() +
                responsibleActionCategoryByRoleHelper.count() +
                responsibleActionCategoryByJobTitleHelper.count();

        return count > 0;
    }

    /**
     * The same test limited to one action category: true if any of the three tables has a row for
     * that category id.
     */
    private static boolean isDisplayResponsibleBasedOnActionCategoryID(long actionCategoryID) {
        ResponsibleActionCategoryHelper responsibleActionCategoryHelper =
                ResponsibleActionCategoryHelper.getInstance();
        ResponsibleActionCategoryByRoleHelper responsibleActionCategoryByRoleHelper =
                ResponsibleActionCategoryByRoleHelper.getInstance();
        ResponsibleActionCategoryByJobTitleHelper responsibleActionCategoryByJobTitleHelper =
                ResponsibleActionCategoryByJobTitleHelper.getInstance();

        long count = responsibleActionCategoryHelper.getCountByActionCategoryID(actionCategoryID) +
                responsibleActionCategoryByRoleHelper.getCountByActionCategoryID(actionCategoryID) +
                responsibleActionCategoryByJobTitleHelper.getCountByActionCategoryID(actionCategoryID);

        return count > 0;
    }

    /**
     * Turns the responsible users for the bundle's auditee, group and category into wrappers. In
     * company-responsible mode, the users' ids are looked up as companies and those companies are
     * wrapped instead. Otherwise the users are wrapped as they are.
     */
    public static List<ResponsibleWrapper> getResponsibilities(DataBundle bundle) {
        List<ResponsibleWrapper> responsibles;

        Company company = CmoApplication.getInstance().getCompany();
        List<User> users = getAllWithAuditeeIDGroupIDAndCategory(bundle);
        // The map drops duplicate user ids before the company lookup.
        Map<Long, User> userMap = new HashMap<>();

        if (users != null) {
            for (User user : users) {
                userMap.put(user.userId, user);
            }
        }

        if (company.isCompanyResponsible()) {
            responsibles = ResponsibleWrapper.fromCompaniesList(
                    CompanyHelper.getInstance().selectByUsersID(new ArrayList<>(userMap.keySet()))
            );
        } else {
            responsibles = ResponsibleWrapper.fromUsersList(users);

        }

        return responsibles;
    }

    /**
     * Builds and runs a raw SQL query for users in user groups that AuditeeUserGroup links to the
     * bundle's auditee and group with a role allowing action responsibility. The query can be
     * narrowed further by the action category's responsible rules. If the auditee, group or
     * category wrapper is missing, it returns an empty list without querying.
     */
    private static List<User> getAllWithAuditeeIDGroupIDAndCategory(DataBundle bundle) {
            String auditeeID = "";

            List<User> listUser = new ArrayList<>();
            List<String> queryArgs = new ArrayList<>();

            Auditee auditee = AuditeeHelper.getObjectFromBundle(bundle);
            Group group = GroupHelper.getObjectFromBundle(bundle);
            ActionCategoryWrapper actionCategoryWrapper = ActionCategoryWrapper.getObjectFromBundle(bundle);

            if (auditee == null || actionCategoryWrapper == null || group == null) return listUser;

            auditeeID = auditee.auditeeId;

            // Example with group 5, an ordinary auditee and category 7 of type 0 that has rules:
            // "... WHERE AUG.GroupID = 5 AND AUG.AuditeeID = ? AND AUG.SpecificRoleCode IN (...))
            // AND U.UserID IN ( SELECT ResponsibleUserID FROM ResponsibleActionCategory WHERE
            // ActionCategoryID = 7 ) GROUP BY U.LoginName ORDER BY U.FirstName , U.LastName".
            StringBuilder newQuery = new StringBuilder();

            newQuery.append("SELECT U.* FROM Users As U ");
            newQuery.append("INNER JOIN UserUserGroup UR ON UR.UserID = U.UserID ");
            newQuery.append("WHERE UR.UserGroupID IN ( ");
            newQuery.append("SELECT AUG.UserGroupID FROM AuditeeUserGroup AS AUG ");
            newQuery.append("WHERE ");

            // A group id of -2 leaves out the group condition, so any group matches.
            if (group != null && group.groupId != -2L) {
                newQuery.append("AUG.GroupID = " + group.groupId + " AND ");
            }

            // this special auditee id skips the auditee filter
            if (!auditeeID.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
                // The auditee id is bound as a parameter: queryArgs holds it in the same position
                // as its placeholder.
                newQuery.append("AUG.AuditeeID = ? AND ");
                queryArgs.add(auditeeID);
            }

            // Every earlier condition ends with AND, so this role condition completes the inner
            // WHERE in all cases and closes both subqueries.
            newQuery.append("AUG.SpecificRoleCode IN ( ");
            newQuery.append("SELECT SR.SpecificRoleID FROM SpecificRole AS SR ");
            newQuery.append("WHERE SR.AllowToBeActionResponsible = 1 )) ");

            // A category id of -2 skips category filtering. Otherwise the category's responsible
            // type picks one rule table, and the filter is added only when that table has rows for
            // the category. With no rules, every user from the group query remains.
            if (actionCategoryWrapper.getCategoryId() != -2L) {
                int responsibleDisplayType = actionCategoryWrapper.getResponsibleType();

                // Responsible types other than 0, 1 and 2 add no condition.
                switch (responsibleDisplayType) {
                    case 0: // by user
                        if (ResponsibleActionCategoryHelper.getInstance()
                                .getCountByActionCategoryID(actionCategoryWrapper.getCategoryId()) > 0) {
                            newQuery.append("AND U.UserID IN ( ");
                            newQuery.append("SELECT ResponsibleUserID FROM ResponsibleActionCategory ");
                            newQuery.append("WHERE ActionCategoryID = " + actionCategoryWrapper.getCategoryId() + " ) ");
                        }
                        break;

                    case 1: // by job title
                        if (ResponsibleActionCategoryByJobTitleHelper.getInstance()
                                .getCountByActionCategoryID(actionCategoryWrapper.getCategoryId()) > 0) {
                            newQuery.append("AND U.UserID IN ( ");
                            newQuery.append("SELECT UserID FROM UserJobTitle ");
                            newQuery.append("WHERE JobTitleID IN ( ");
                            newQuery.append("SELECT JobTitleID FROM ResponsibleActionCategoryByJobTitle ");
                            newQuery.append("WHERE ActionCategoryID = " + actionCategoryWrapper.getCategoryId() + " )) ");
                        }
                        break;

                    case 2: // by role
                        if (ResponsibleActionCategoryByRoleHelper.getInstance()
                                .getCountByActionCategoryID(actionCategoryWrapper.getCategoryId()) > 0) {
                            newQuery.append("AND U.UserID IN ( ");
                            newQuery.append("SELECT UserID FROM UserRole ");
                            newQuery.append("WHERE SpecificRoleID IN ( ");
                            newQuery.append("SELECT SpecificRoleID FROM ResponsibleActionCategoryByRole ");
                            newQuery.append("WHERE ActionCategoryID = " + actionCategoryWrapper.getCategoryId() + " )) ");
                        }
                        break;


                }
            }

            // GROUP BY LoginName collapses the duplicate rows the join produces when a user is in
            // several matching user groups.
            newQuery.append("GROUP BY U.LoginName ");
            newQuery.append("ORDER BY U.FirstName , U.LastName");

            UserHelper userHelper = UserHelper.getInstance();

            // Rows are mapped to User with the helper's raw row mapper, and any failure is
            // rethrown with the full SQL text in the message.
            try {
                return userHelper.queryRaw(newQuery.toString(), userHelper.getRawRowMapper(),
                        queryArgs.toArray(new String[0])).getResults();
            } catch (Exception e) {
               throw new IllegalStateException("cannot get responsible users: \n"+newQuery.toString(), e);
            }

    }

    /**
     * Opens the actions of an audit question. If the question has no non-deleted actions and the
     * audit is not completed, the editor opens directly on a new action. Otherwise a picker dialog
     * lists the existing actions, with a New button only while the audit is editable. For a
     * completed audit with no actions, the dialog shows an empty list with only Cancel.
     */
    public static void showActions(AuditQuestion question, AuditBundle bundle, Context context) {
        boolean isEditable = !bundle.getAudit().isCompleted();
        List<Action> actions = ActionHelper.getInstance().selectActionHavingIsDeletedFalse(question);

        EditActionActivity.Builder builder = new EditActionActivity.Builder();
        builder
                .setAuditQuestion(question)
                .setFromAudit(true)
                .setAuditId(bundle.getAudit().auditId)
                .setGroupId(bundle.getAudit().groupId)
                .setAuditeeId(bundle.getAudit().auditeeId)
                .setAuditQuestion(question)
                .setAuditClassCategories(bundle.getAuditClassCategories());
        // The audit's template is loaded to pass on its unique template id, so the audit's
        // qTemplateId must exist locally.
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(bundle.getAudit().qTemplateId);
        builder.setAuditUniqueQTemplateId(qTemplate.uniqueTemplateId);

        if (actions.isEmpty() && isEditable) {
            onNewActionClicked(context, builder);
        } else {
            showActionsDialog(builder, context, isEditable, actions);
        }
    }

    /**
     * Opens the actions linked to a finding. Adding is always allowed here, so an empty list goes
     * straight to the new-action editor and the dialog always has a New button. The finding's risk
     * consequence and likelihood codes are passed to the editor.
     */
    public static void showActions(boolean fromAudit, Finding finding, Context context) {
        EditActionActivity.Builder intentBuilder = new EditActionActivity.Builder();

        if (fromAudit) {
            intentBuilder.setFromAudit(true);
        }

        intentBuilder.setAuditeeId(finding.auditeeId)
                .setGroupId(finding.groupId)
                .setFindingId(finding.findingId)
                .setQuestionId(finding.questionId)
                .setAuditQuestionId(finding.auditQuestionId)
                .setFindingRRConsequenceCode(finding.getRRConsequenceCode())
                .setFindingRRLikelihoodCode(finding.getRRLikelihoodCode());

        final List<Action> actions = ActionHelper.getInstance().getByRelatedFinding(finding);

        if (actions.isEmpty()) {
            onNewActionClicked(context, intentBuilder);
        } else {
            showActionsDialog(intentBuilder, context, true, actions);
        }
    }

    /**
     * Shows a dialog, titled with the custom name for actions, that lists the given actions
     * through ActionsListAdapter. Tapping a row sets that action's id on the builder and opens the
     * editor for it. Cancel just closes the dialog. New, when allowed, opens the editor for a new
     * action with the same prefilled values.
     */
    private static void showActionsDialog(EditActionActivity.Builder builder, final Context context, boolean canAddNew, final List<Action> actions) {
        CustomNameFormatter nameFormatter = new CustomNameFormatter(context.getResources());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(nameFormatter.format(R.string.performAuditScreenPickAction, CustomNames.ACTION))
                .setAdapter(new ActionsListAdapter(context, actions), (dialog, which) -> {
                    // which is the tapped row's position, used as an index into the same list the
                    // adapter shows.
                    EditActionActivity.Builder editBuilder = builder.setActionId(actions.get(which).actionId);
                    context.startActivity(editBuilder.buildIntent(context));
                })
                .setNegativeButton(android.R.string.cancel, null);

        if (canAddNew) {
            dialogBuilder.setPositiveButton(R.string.commonNew, (dialog, which) -> onNewActionClicked(context, builder));
        }

        dialogBuilder.show();
    }

    /**
     * Marks the builder as new and starts the editor with the resulting intent.
     */
    private static void onNewActionClicked(Context context, EditActionActivity.Builder intentBuilder) {
        context.startActivity(intentBuilder.setNew(true).buildIntent(context));
    }

    /**
     * Returns the action categories the logged-in user may use. It loads the categories named by
     * getAllowedActionCategories, then keeps each one only if the check for its own restriction
     * type passes. All three checks return false for any other type, so a category whose type
     * matches none of them is dropped. With no allowed restrictions, the result is an empty list.
     */
    public static List<ActionCategory> getAvailableActionCategories() {
        List<ActionCategoryRoleRestriction> restrictions = ActionCategoryRoleRestrictionHelper
                .getInstance().getAllowedActionCategories();

        if (restrictions == null || restrictions.isEmpty()) {
            return new ArrayList<>();
        }

        List<Long> ids = new ArrayList<>();

        for (ActionCategoryRoleRestriction restriction : restrictions) {
            ids.add(restriction.actionCategoryID);
        }

        List<ActionCategory> categories = ActionCategoryHelper.getInstance().getByIdList(ids);
        List<ActionCategory> filteredList = new ArrayList<>();

        for (ActionCategory category : categories) {
            if (isActionCategoryAllowedByRole(category) ||
                    isActionCategoryAllowedByUser(category) ||
                    isActionCategoryAllowedByJobTitle(category)) {
                filteredList.add(category);
            }
        }

        return filteredList;
    }

    /**
     * Applies only to ByRole categories. With no rules the category is open to everyone; otherwise
     * the user needs one of the listed specific roles, matched against the keys of the user's role
     * map.
     */
    private static boolean isActionCategoryAllowedByRole(ActionCategory category) {
        if (category.restrictActionCategoryType !=
                ActionCategory.RestrictTypes.ByRole.getId()) {
            return false;
        }

        List<RestrictActionCategoryByRole> rules = RestrictActionCategoryByRoleHelper.getInstance()
                .getByActionCategory(category.actionCategoryId);

        if (rules.isEmpty()) {
            return true;
        }

        Map<Long, SpecificRole> usersRoles = CmoApplication.getInstance()
                .getLoggedInUser().getUsersSpecificRoles();

        for (RestrictActionCategoryByRole rule : rules) {
            if (usersRoles.containsKey(rule.SpecificRoleId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies only to ByUser categories. The category is open when no rules exist; otherwise the
     * logged-in user's id must appear in a rule.
     */
    private static boolean isActionCategoryAllowedByUser(ActionCategory category) {
        if (category.restrictActionCategoryType !=
                ActionCategory.RestrictTypes.ByUser.getId()) {
            return false;
        }

        List<RestrictActionCategoryByUser> rules = RestrictActionCategoryByUserHelper.getInstance()
                .getByActionCategory(category.actionCategoryId);

        if (rules.isEmpty()) {
            return true;
        }

        long userId = CmoApplication.getInstance().getLoggedInUser().userId;

        for (RestrictActionCategoryByUser rule : rules) {
            if (rule.userID == userId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies only to ByJobTitle categories. The category is open when no rules exist; otherwise
     * the user needs at least one job title that a rule lists. Once rules exist, a user with no
     * job titles is refused.
     */
    private static boolean isActionCategoryAllowedByJobTitle(ActionCategory category) {
        if (category.restrictActionCategoryType !=
                ActionCategory.RestrictTypes.ByJobTitle.getId()) {
            return false;
        }

        List<RestrictActionCategoryByJobTitle> rules = RestrictActionCategoryByJobTitleHelper
                .getInstance().getByActionCategory(category.actionCategoryId);

        if (rules.isEmpty()) {
            return true;
        }

        long userId = CmoApplication.getInstance().getLoggedInUser().userId;

        List<UserJobTitle> userJobTitles = UserJobTitleHelper.getInstance().getByUser(userId);

        if (userJobTitles.isEmpty()) {
            return false;
        }

        // Job title ids are compared as strings with contains, so they must match exactly.
        List<String> userJobTitlesIds = new ArrayList<>();

        for (UserJobTitle userJobTitle : userJobTitles) {
            userJobTitlesIds.add(userJobTitle.jobTitleId);
        }

        for (RestrictActionCategoryByJobTitle rule : rules) {
            if (userJobTitlesIds.contains(rule.jobTitleID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the audit category ids for an action. A null array gives an empty list at once, and
     * a non-empty array is copied as is. An empty array falls back to the categories of the audit
     * that owns the action's audit question. That fallback gives an empty list when there is no
     * question id or the question is not found locally.
     */
    public static List<Long> getRelatedAuditCategories(Action action) {
        List<Long> categories = new ArrayList<>();
        if (action.auditCategories == null) return categories;

        if(action.auditCategories != null && action.auditCategories.length > 0){
            for(Long category: action.auditCategories){
                categories.add(category);
            }

            return categories;
        }

        if(Strings.isNullOrEmpty(action.auditQuestionId)) return categories;

        AuditQuestion relatedQuestion = AuditQuestionHelper.getInstance().queryForId(action.auditQuestionId);

        if(relatedQuestion == null) return categories;

        List<AuditClassCategory> classCategories = AuditClassCategoryHelper.getInstance().getByAudit(relatedQuestion.auditId);

        for (AuditClassCategory classCategory: classCategories) {
            categories.add(classCategory.qTemplateCategoryId);
        }

        return categories;
    }

    /**
     * Same rules as getRelatedAuditCategories, using auditClasses and each AuditClassCategory's
     * qTemplateClassId.
     */
    public static List<Long> getRelatedAuditClasses(Action action) {
        List<Long> classes = new ArrayList<>();
        if(action.auditClasses == null) {
            return classes;
        }

        if(action.auditClasses != null && action.auditClasses.length > 0){
            for(Long category: action.auditClasses){
                classes.add(category);
            }

            return classes;
        }

        if(Strings.isNullOrEmpty(action.auditQuestionId)) return classes;

        AuditQuestion relatedQuestion = AuditQuestionHelper.getInstance().queryForId(action.auditQuestionId);

        if(relatedQuestion == null) return classes;

        List<AuditClassCategory> classCategories = AuditClassCategoryHelper.getInstance().getByAudit(relatedQuestion.auditId);

        for (AuditClassCategory classCategory: classCategories) {
            classes.add(classCategory.qTemplateClassId);
        }

        return classes;
    }

    /**
     * Must run before newAction is saved, because the stored row is read as the old state. The
     * workflow check runs for an action not yet stored, or when its category or priority differs
     * from the stored values; other edits skip it.
     */
    public static void checkActionWorkflowChangesOnActionUpdate(Action newAction) {
        Action oldAction = ActionHelper.getInstance().queryForId(newAction.actionId);

        if(oldAction == null ||
                !Commons.objectEquals(oldAction.actionCategoryId, newAction.actionCategoryId) ||
                !Commons.objectEquals(oldAction.actionPriorityId, newAction.actionPriorityId)) {
            ActionManagementProcessService.checkActionWorkflowChanges(newAction);
        }
    }

    /**
     * Reconciles local actions with the server's short list, in which each element must be an
     * ActionShortModel. Ids missing locally, or whose local modified time differs from the
     * server's, have their local structure deleted and are returned as ActionItemRequests to
     * fetch. Local actions absent from the list are deleted. Example: local {A: t1, B: t2} and
     * server {A: t1, C: t3} give B deleted, C requested and A untouched. The result order follows
     * HashMap iteration, not the response order.
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] response) {
        Map<String, Date> updateItems = new HashMap<>();

        Map<String, Date> actions = ActionHelper.getInstance().getAllActionsModifiedDateTime();
        // existItems is the key view of the local map. Ids are removed from it as they are seen,
        // which leaves only the local actions the server no longer lists.
        Set<String> existItems = actions.keySet();

        for (BaseShortModel temp : response) {
            ActionShortModel shortModel = (ActionShortModel) temp;

            Date date = actions.get(shortModel.actionId);

            // For an id unknown locally, deleteActionStructure still runs and removes any child
            // rows stored under that id.
            if(date == null) {
                deleteActionStructure(shortModel.actionId);
                updateItems.put(shortModel.actionId, shortModel.modifiedDateTime);
            } else if (date.before(shortModel.modifiedDateTime) ||
                date.after(shortModel.modifiedDateTime)) {
                // The times differ in either direction; equal times keep the local copy and add no
                // request.
                deleteActionStructure(shortModel.actionId);
                updateItems.put(shortModel.actionId, shortModel.modifiedDateTime);
            }

            existItems.remove(shortModel.actionId);
        }

        for (String oldTemplate : existItems) {
            deleteActionStructure(oldTemplate);
        }

        // The array is sized to the map, and its keys are unique, so each slot is filled exactly
        // once.
        int i = 0;
        BaseItemRequest result[] = new BaseItemRequest[updateItems.size()];
        for (String id : updateItems.keySet()) {
            result[i++] = new ActionItemRequest(id);
        }

        return result;
    }

    /**
     * Deletes an action and its attachments, comments, custom fields and hyperlinks by id inside
     * one ORMLite batch task, children first and the action row last. An SQLException becomes an
     * IllegalStateException.
     */
    private static void deleteActionStructure(final String actionId) {
        try {
            ActionHelper.getInstance().callBatchTasks(() -> {
                ActionAttachmentHelper.getInstance().deleteByAction(actionId);
                ActionHistoryCommentsHelper.getInstance().deleteByAction(actionId);
                ActionCustomFieldHelper.getInstance().deleteByAction(actionId);
                ActionHyperlinkHelper.getInstance().deleteByAction(actionId);
                ActionHelper.getInstance().deleteById(actionId);

                return null;
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Reacts to an answer being chosen or cleared, when the answer has a linked default action.
     * Choosing it creates a new action from that default for the question and audit. Clearing it
     * deletes every action that ActionHelper matches by the default's action text. Answers without
     * a default action do nothing.
     */
    public static void setAnswerDefaultAction(boolean isSelected, AuditQuestion currentQuestion, long answerId, Audit audit) {
        ActionHelper actionHelper = ActionHelper.getInstance();
        AnswerDefaultAction answerDefaultAction = AnswerDefaultActionHelper.getInstance().getDefaultActionByAnswerId(answerId);
        if(answerDefaultAction != null) {
            DefaultAction defaultAction = DefaultActionHelper.getInstance().getDefaultActionById(answerDefaultAction);
            if (isSelected) {
                setDefaultAction(actionHelper, currentQuestion, defaultAction, audit);
            } else {
                removeDefaultActions(actionHelper, defaultAction);
            }
        }
    }

    /**
     * ActionMap builds the action from the question, the default action and the audit, and the
     * action is inserted as a new row.
     */
    private static void setDefaultAction(ActionHelper actionHelper, AuditQuestion containingQuestion, DefaultAction defaultAction, Audit audit) {
        Action action = ActionMap.map(containingQuestion, defaultAction, audit);
        actionHelper.create(action);
    }

    /**
     * Deletion goes through the public deleteAction, so actions not marked new are soft-deleted
     * and new ones are removed.
     */
    private static void removeDefaultActions(ActionHelper actionHelper, DefaultAction defaultAction) {
        List<Action> actions = actionHelper.getActionByActionText(defaultAction);
        for (Action action : actions) {
            deleteAction(action);
        }
    }

    /**
     * Base class for code that shows one action and needs its attachment count kept current. A
     * subclass passes in the action, forwards object change events to onObjectChanged, and
     * receives the new count in onAttachmentsCountChanged.
     */
    public static abstract class ActionManager {
        /**
         * The action whose attachmentsCount onObjectChanged changes in place.
         */
        private final Action action;

        protected ActionManager(Action action) {
            this.action = action;
        }

        /**
         * Handles a change event for audit or action attachments and hyperlinks. Events for other
         * classes, or for items of another action, are ignored. An insert adds one and a delete
         * subtracts one; any other change event leaves the count unchanged but still reports it.
         */
        public void onObjectChanged(ObjectChangedEvent objectChangedEvent) {
            Class<?> cls = objectChangedEvent.getCls();
            Object value = objectChangedEvent.getValue();
            AttachmentWrapper wrapper = null;

            if (cls == AuditAttachment.class) {
                wrapper = new AttachmentWrapper((AuditAttachment) value);
            } else if (cls == AuditHyperlink.class) {
                wrapper = new AttachmentWrapper((AuditHyperlink) value);
            } else if (cls == ActionAttachment.class) {
                wrapper = new AttachmentWrapper((ActionAttachment) value);
            } else if (cls == ActionHyperlink.class) {
                wrapper = new AttachmentWrapper((ActionHyperlink) value);
            }

            // Audit attachments and hyperlinks are counted too, whenever their wrapper reports
            // this action's id.
            if (wrapper == null || !action.actionId.equals(wrapper.getActionId())) return;

            if (objectChangedEvent instanceof ObjectInsertedEvent) {
                action.attachmentsCount++;
            } else if (objectChangedEvent instanceof ObjectDeletedEvent) {
                action.attachmentsCount--;
            }

            onAttachmentsCountChanged(action.attachmentsCount);
        }

        /**
         * Called after each counted event with the updated count.
         */
        public abstract void onAttachmentsCountChanged(int actionAttachmentsCount);

    }
}
