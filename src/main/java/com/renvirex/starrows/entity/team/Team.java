/*
 * Holds one team's identity, alliance, control type and match state, and handles buying hero
 * levels. The commander hero is looked up lazily in the entity handler's hero list and cached.
 * levelUpMerchant charges getLvlUpPrice, counts the purchase and refreshes merchant prices,
 * because the price depends on how many levels have been bought.
 */
package com.renvirex.starrows.entity.team;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.AIBase;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Save;

public class Team {

    public int id, alliance;
    public Faction faction;
    public AIBase ai;
    public short AILevel;
    /**
     * Defaults to OPEN unless setType changes it. Only AI makes isAi true and makes getPower
     * return AILevel.
     */
    private TYPE type = TYPE.OPEN;
    public HeroBean commanderBean;

    public boolean isDefeated = false;
    public Array<Waypoint> entrances = new Array<Waypoint>();
    public King king;
    public Vector2 kingPosition;
    public int lvlsBought = 0;

    // ATTACK STUFF
    public Rectangle base;
    public int alliesDeadInEnemyBase = 0;
    /**
     * Read by CircleBurst: level 1 or 2 lengthens the burst and raises its damage and healing.
     */
    public short upgradeLevel = 0;
    public short warehouses = 0;
    public boolean hasMap = false;
    public boolean hasDefenders = false;
    public boolean[] defenders = new boolean[10];
    public Color color = new Color(1, 1, 1, 1);

    public boolean hasSpawnedAttackers = false;

    public int attackGauge = 0;

    /**
     * A transient cache, so getHeroCommander finds the hero again after the team is restored.
     */
    private transient Hero heroCommander = null;

    private Team() {
    }

    public Team(int id) {
        this.id = id;
    }

    public boolean isOnTheSameAllianceAs(Team team) {
        // Teams are matched by alliance number alone, so a team is always allied with itself.
        return alliance == team.alliance;
    }

    public boolean isAi() {
        return type == TYPE.AI;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public Hero getHeroCommander() {
        // A null result is not cached, so the hero list is scanned again on every call until a
        // hero of this team appears.
        if(heroCommander == null) {
            for (Hero h : Game.entityHandler.heroList) {
                if (h.getTeam() == this) {
                    heroCommander = h;
                    return heroCommander;
                }
            }
        }
        return heroCommander;
    }

    public int getPower() {
        if(isAi()) {
            return AILevel;
        } else {
            return 5;
        }
    }


    @Override
    public String toString() {
        return "Team{" +
                "id=" + id +
                ", alliance=" + alliance +
                ", type=" + type +
                ", isDefeated=" + isDefeated +
                ", faction=" + faction +
                ", commanderBean=" + commanderBean +
                ", AILevel=" + AILevel +
                "}\n";
    }

    public void levelUpMerchant() {
        Hero hero = getHeroCommander();
        if(hero != null){
            // Increase the hero level
            int price = getLvlUpPrice();
            // Only the local player is refused when short of gold. Any other commander pays
            // regardless, so its gold can drop below zero.
            if (hero.gold < price && hero == Game.player)
                return;

            // The price is read before the count is incremented, so the new count selects the next
            // level's price.
            lvlsBought++;
            hero.gold -= price;
            hero.giveLvlStatBonus();

            if (Save.getInstance().graphics != Save.Graphics.LOW) {
                Game.particleManager.playLevelUp(hero);
                Game.getSoundManager().playLevelUp(hero.getCenterPosition());
            }

            // Merchants of this team display getLvlUpPrice, which has just changed.
            for (Structure s : Game.entityHandler.structuresByTeam.get(this)) {
                if (s.team == this && s instanceof Merchant)
                    ((Merchant) s).updatePrice();
            }
        }
    }

    public int getLvlUpPrice() {
        int price;
        switch(lvlsBought){
            // Each purchase doubles the price up to 12000, after which it stays at 15000.
            case 0: price = 750; break;
            case 1: price = 1500; break;
            case 2: price = 3000; break;
            case 3: price = 6000; break;
            case 4: price = 12000; break;
            default: price = 15000;
        }
        // Requires a commander hero to exist. STEAM_SALES takes off 30%, and the compound
        // assignment truncates to int, so 750 becomes 525.
        if (getHeroCommander().getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEAM_SALES) {
            price *= .7f;
        }
        return price;
    }

    public enum TYPE {
        AI, OPEN, CLOSED;
    }
}
