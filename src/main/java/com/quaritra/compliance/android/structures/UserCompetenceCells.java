package com.quaritra.compliance.android.structures;

import com.quaritra.compliance.android.database.entities.Competence;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.quaritra.compliance.android.services.CompetenceService;

import java.util.Map;

/**
 * One cell of the competence table: a user and a competence.
 */
public class UserCompetenceCells {
    private Competence competence;
    private User user;

    public void setAll(Competence competence, User user) {
        this.competence = competence;
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public Competence getCompetence() {
        return competence;
    }

    /**
     * The user's record of this competence, or null when there is none.
     */
    public UserCompetence getUserCompetence() {
        Map<String, UserCompetence> userCompetences = CompetenceService.bigMap.get(user);
        return userCompetences == null ? null : userCompetences.get(competence.competenceId);
    }
}
