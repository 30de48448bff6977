/*
 * Classifies a user's standing on one competence as a status string and maps status strings to
 * color resources. getUserCompetence finds the user's UserCompetence in CompetenceService.bigMap,
 * keyed first by user and then by competence id. When there is no record it asks getRequered
 * whether the user's job title demands the competence. Expiry windows are counted in whole days.
 */
package com.quaritra.compliance.android.database;

import android.content.Context;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Competence;
import com.quaritra.compliance.android.database.entities.JobTitleCompetence;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.quaritra.compliance.android.database.helpers.JobTitleCompetenceHelper;
import com.quaritra.compliance.android.services.CompetenceService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CompetenceStatus {
    private static final int DAYS_30 = 30;
    private static final int DAYS_60 = 60;
    private static final int DAYS_90 = 90;
    /**
     * Divisors applied together to turn a millisecond difference into whole days: 1000 ms, 60 s,
     * 60 min, 24 h.
     */
    private static final int MILLI_SECOND = 1000;
    private static final int MINUTE = 60;
    private static final int DAY = 24;
    /**
     * These strings are both returned by getUserCompetence and matched as case labels in
     * getColorResource.
     */
    public static final String Competence = "Competent";
    public static final String Not_competent = "Not Competent";
    public static final String Competent_in_the_future = "Competent in the future";
    public static final String Competent_but_expired = "Competent but Expired";
    public static final String Expring_in_30_days = "Expring in 30 Days";
    public static final String Expring_in_60_days = "Expring in 60 Days";
    public static final String Expring_in_90_days = "Expring in 90 Days";
    public static final String Overdue = "Overdue";
    public static final String In_training = "In Training";
    public static final String DefaultStatus = "All Statuses";
    public static List<String> allStatuses = new LinkedList<>();
    private Context context;

    public CompetenceStatus(Context context) {
        this.context = context;
    }

    /**
     * True only when the user's job title lists this competence id among its JobTitleCompetence
     * rows; a user with no job title or a null list gives false.
     */
    public static boolean getRequered(User u, Competence competence) {
        if (u.jobTitleId == null)
            return false;
        List<JobTitleCompetence> jc = JobTitleCompetenceHelper.getInstance().getByJobTitleId(u.jobTitleId);
        if (jc == null)
            return false;
        for (JobTitleCompetence j : jc) {
            if (j.competenceId.equals(competence.competenceId))
                return true;
        }
        return false;
    }

    public static String getUserCompetence(User u, Competence competence) {
        UserCompetence uc = CompetenceService.bigMap.get(u).get(competence.competenceId);
        // Without a record, a required competence reads as Not Competent and an optional one as an
        // empty string.
        if (uc == null) {

            if (getRequered(u, competence))
                return Not_competent;
            else return "";
        } else {
            long today = new Date().getTime();
            // Training status outranks every date check.
            if (uc.inTraining)
                return In_training;
            // With neither date set, the competence is open-ended and counts as competent.
            if (uc.fromDate == null && uc.toDate == null) {
                return Competence;
            }
            if (uc.toDate != null) {
                if (uc.toDate.getTime() > today) {
                    // A start date still in the future makes the user Not Competent even though
                    // the end date has not passed.
                    if (uc.fromDate != null && uc.fromDate.getTime() > today)
                        return Not_competent;
                    // Integer division truncates before widening to float, so 45 days 12 hours
                    // left gives 45, which fails the 30-day test and returns Expring in 60 Days.
                    float date = (uc.toDate.getTime() - today) / MINUTE / MINUTE / MILLI_SECOND / DAY;
                    if (date <= DAYS_30) {
                        return Expring_in_30_days;
                    } else if (date <= DAYS_60) {
                        return Expring_in_60_days;
                    } else if (date <= DAYS_90) {
                        return Expring_in_90_days;
                    }
                    return Competence;

                } else if (uc.toDate.getTime() < today) {
                    return Competent_but_expired;
                }
            } else {
                // fromDate cannot be null here, because both-null returned earlier; a start date
                // at or after now falls through to the empty string.
                if (uc.fromDate.getTime() < today) {
                    return Competence;
                }
            }
        }
        return "";
    }

    /**
     * A null condition throws NullPointerException in the string switch; any unmatched value,
     * including the empty string and DefaultStatus, gets the requiredByRole color.
     */
    public static int getColorResource(String condition) {
        int resId;
        switch (condition) {
            case Competence:
                resId = R.color.competent;
                break;
            case Competent_in_the_future:
                resId = R.color.competentInFuture;
                break;
            case Expring_in_30_days:
                resId = R.color.expringIn30Days;
                break;
            case Expring_in_60_days:
                resId = R.color.expringIn60Days;
                break;
            case Expring_in_90_days:
                resId = R.color.expringIn90Days;
                break;
            case Competent_but_expired:
                resId = R.color.competentButExpired;
                break;
            case Not_competent:
                resId = R.color.notCompetent;
                break;
            case In_training:
                resId = R.color.inTraining;
                break;
            case Overdue:
                resId = R.color.overdue;
                break;
            default:
                resId = R.color.requiredByRole;
                break;
        }
        return resId;
    }
}
