/*
 * Keeps the users, competences and user competences for a competence grid in static fields shared
 * by every caller, together with scroll and layout values for that grid. setAllUsers and
 * setAllCompetences load and sort the lists, each keeping a second copy for filtering.
 * createCompetenceStructure reads userList, so it needs setAllUsers first. Paging reads
 * competenceList and legendWidth, so setAllCompetences must have run and legendWidth must be set
 * before the column and page counts mean anything.
 */
package com.quaritra.compliance.android.services;

import android.content.Context;
import android.widget.ListView;

import com.quaritra.compliance.android.database.entities.Competence;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.quaritra.compliance.android.database.helpers.CompetenceHelper;
import com.quaritra.compliance.android.database.helpers.UserCompetenceHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.gui.adapters.UserColumnAdapter;
import com.quaritra.compliance.android.utils.CompetenceComparator;
import com.quaritra.compliance.android.utils.UserComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CompetenceService {

    public static final String COMPETENCE_STATUS_KEY = "competenceStatus";

    // List of users
    public static List<User> userList = new ArrayList<User>();
    // list of user for filter
    public static List<User> filteringUserList = new ArrayList<User>();

    public static List<Competence> competenceList = new ArrayList<Competence>();
    public static List<Competence> filteringCompetenceList = new ArrayList<Competence>();
    public static List<UserCompetence> userCompetenceList = new ArrayList<UserCompetence>();

    // user competences by competence id for each user
    public static Map<User, Map<String, UserCompetence>> bigMap = new HashMap<User, Map<String, UserCompetence>>();

    public static int scrollY = 0;
    public static int firstVisiblePosition;
    public static int legendWidth;
    public static int legendHight;
    /**
     * Width in pixels of one competence column, used to work out how many columns fit on screen.
     */
    public static final int columnWidth = 70;


    /**
     * Each name is first name, a space, then last name, in the list's order; a null part shows up
     * as the text "null" through string concatenation.
     */
    public static LinkedList<String> getUserNames(List<User> userList) {
        LinkedList<String> userNames = new LinkedList<String>();
        for (User user : userList) {
            userNames.add(user.firstName + " " + user.lastName);
        }
        return userNames;
    }

    /**
     * Get user object by userId
     *
     */
    public static User getUserByUserId(long userId) {
        // Searches only the in-memory userList, so it returns null until setAllUsers has loaded it
        // or when no user has the id.
        for (User user : userList) {
            if (user.getId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Get competence object by competenceId
     *
     */
    public static Competence getCompetenceByCompetenceId(String competenceId) {
        // Searches only competenceList, so it returns null before setAllCompetences has run or
        // when the id is absent.
        for (Competence competence : competenceList) {
            if (competence.competenceId.equals(competenceId)) {
                return competence;
            }
        }
        return null;
    }

    /**
     * Reinitialize  the list of users
     *
     */
    public static void setAllUsers(Context context, ListView competenceListView) {
        userList = UserHelper.getInstance().queryForAll();
        // sort the list
        LinkedList sortedList = new LinkedList(userList);
        // userList is replaced by the sorted copy, and filteringUserList is a separate copy so
        // filtering can shrink it without losing the full list.
        Collections.sort(sortedList, new UserComparator());
        userList = sortedList;
        // copy of the list for filtering operations
        filteringUserList = new ArrayList<>(sortedList);
        // create list of user for setting on user column
        LinkedList<String> userNames = getUserNames(userList);
        // The adapter receives names in sorted order, so row positions in the list view line up
        // with indices in userList.
        competenceListView.setAdapter(new UserColumnAdapter(context, userNames));
    }

    /**
     * Reinitialize  the list of competence
     *
     */
    public static void setAllCompetences() {
        competenceList = CompetenceHelper.getInstance().queryForAll();
        // sort the list
        LinkedList sortedList = new LinkedList(competenceList);
        // Same pattern as users: competenceList becomes the sorted copy and
        // filteringCompetenceList an independent copy for filtering.
        Collections.sort(sortedList, new CompetenceComparator());
        competenceList = sortedList;
        // copy of the list for filtering operations
        filteringCompetenceList = new ArrayList<>(sortedList);
    }

    /**
     * Reinitialize  the list of userCompetence
     *
     */
    public static void setAllUserCompetences() {
        userCompetenceList = UserCompetenceHelper.getInstance().queryForAll();
    }


    /**
     * Return the number of pages depending on competence size and screen width
     *
     */
    public static int getPageColumn(Context context) {
        // The cast to double keeps the partial last page: 25 competences with 6 columns gives
        // 4.17, rounded up to 5 pages.
        double pageC = (double) getCompetenceCount() / getColumnCount(context);
        return (int) Math.ceil(pageC);
    }

    /**
     * Get column number depending on screen width
     */
    public static int getColumnCount(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Integer division drops a partial column, e.g. 1080 px wide with legendWidth 240 gives
        // 840 / 70 = 12 columns.
        return (screenWidth - legendWidth) / columnWidth;
    }

    private static int getCompetenceCount() {
        return competenceList.size();
    }

    /**
     * create structure for data search
     */
    public static void createCompetenceStructure() {
        // Runs one database query per user and adds or replaces that user's entry in bigMap.
        for (User user :userList) {
            List<UserCompetence> userCompetenceList = UserCompetenceHelper.getInstance().getByUserId(user.userId);
            Map<String, UserCompetence> compMap = new HashMap<String, UserCompetence>();
            for (UserCompetence userCompetence: userCompetenceList) {
                // If a user has two rows with the same competenceId, the later one replaces the
                // earlier in the map.
                compMap.put(userCompetence.competenceId, userCompetence);
            }
            bigMap.put(user, compMap);
        }
    }

}
