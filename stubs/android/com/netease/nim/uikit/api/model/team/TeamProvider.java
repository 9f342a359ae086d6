// Stand-in for the NetEase IM UI kit's team provider: teams kept in memory, filled at login from
// the IM cloud (ImCloud: one team per contract the account is in, id = contract code).
package com.netease.nim.uikit.api.model.team;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.LinkedHashMap;
import java.util.Map;

public class TeamProvider {

    private static final Map<String, Team> teams = new LinkedHashMap<>();

    /** extServer: JSON such as {"contractId":..,"serName":..,"userPhone":..}. */
    public static synchronized void addTeam(String id, String name, String icon, String extServer) {
        teams.put(id, new Team(id, name, icon, extServer, true));
    }

    public static synchronized void clearTeams() {
        teams.clear();
    }

    /** The team, or null when there is none with this id. */
    public synchronized Team getTeamById(String teamId) {
        return teamId == null ? null : teams.get(teamId);
    }
}
