/*
 * Holds one match's record: result, per-hero snapshot, date, length and difficulty. The Result
 * constructor reads live game state (the entity handler's hero list, Game.timer and
 * Game.difficulty), so it must run while that state still describes the match. The no-argument
 * constructors leave every field at its default.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;

public class HistoricMatch {

    public Result result;
    public HeroIDTeamBean[] heroList;
    public String date;
    public float matchLength;
    public short difficulty;

    public HistoricMatch() {

    }

    public HistoricMatch(Result result) {
        this.result = result;
        Array<HeroIDTeamBean> list = new Array<>();
        for (Hero hero : Game.entityHandler.heroList) {
            // Each hero is stored by its enum id's name, its team, xp (placed in the heroKills
            // slot), level, death count and player name.
            list.add(new HeroIDTeamBean(hero.getHeroBean().getId().toString(), hero.getTeam(), hero.xp, hero.getLevel(), hero.deathNumber, hero.playerName));
        }
        heroList = list.toArray(HeroIDTeamBean.class);

        date = Utils.getDate();
        matchLength = Game.timer;
        difficulty = Game.difficulty;
    }

    /**
     * Declared as an inner, non-static class, so each instance holds a reference to an enclosing
     * HistoricMatch.
     */
    public class HeroIDTeamBean {
        String heroID;
        Team team;
        public int heroKills, heroLvl, heroDeaths;
        public String heroName;


        public HeroIDTeamBean() {
        }

        public HeroIDTeamBean(String heroID, Team team, int heroKills, int heroLvl, int heroDeaths, String heroName) {
            this.heroID = heroID;
            this.team = team;
            this.heroKills = heroKills;
            this.heroLvl = heroLvl;
            this.heroDeaths = heroDeaths;
            this.heroName = heroName;
        }
    }

    public enum Result {
        VICTORY, DEFEAT, ABANDON
    }
}
