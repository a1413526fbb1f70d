/*
 * Runs a computer team's base building from a time-ordered queue of build orders taken from the
 * map. loadTransient builds the queue, keeping only this team's entries, skipping those already
 * bought and adding delays. update is then called each frame to place the queue head once its
 * scaled time has passed and, on a slower timer, to rebuild one destroyed structure. Every placed
 * structure goes into structuresBought, which both the rebuild loop and the skip count read.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.HealingFountain2;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.Structure;

import java.util.LinkedList;

public class AIBase {
    /**
     * Transient and rebuilt by loadTransient, which must run before update reads it.
     */
    private transient LinkedList<AIBean> structuresQueueList;
    private float totalTime, rebuildTime;

    private Array<Structure> structuresBought;

    private Team team;

    /**
     * Sets no fields, so team and structuresBought must be filled before loadTransient, which
     * dereferences both.
     */
    public AIBase() {}

    public AIBase(Team team) {
        this.totalTime = 0f;
        this.rebuildTime = 0f;
        this.structuresBought = new Array<Structure>();
        this.team = team;
        loadTransient();
    }

    public void loadTransient() {
        this.structuresQueueList = AIBean.loadBeans(Game.map.mapBean);

        Hero commander = this.team.getHeroCommander();

        // Only a GODRIK commander swaps one healing fountain for a HealingFountain2 queued first
        // with baseTime 0; the flag clears after the first swap.
        boolean makeMerchant = commander != null && this.team.getHeroCommander().getHeroBean().getId() == HeroBean.Hero.GODRIK;
        boolean merchantAlreadyDone = false;
        AIBean newBean = null;

        // Walks backwards so remove(i) never shifts an index still to be visited; with the list
        // sorted by baseTime, the swapped fountain is this team's latest one.
        for(int i = this.structuresQueueList.size()-1; i >= 0; --i) {
            AIBean bean = this.structuresQueueList.get(i);

            if(this.team.id-1 != bean.team) {
                structuresQueueList.remove(i);
            } else if(makeMerchant && bean.structure instanceof HealingFountain) {
                this.structuresQueueList.remove(i);
                newBean = new AIBean(new HealingFountain2(this.team), 0, bean.x, bean.y, (short) 1, bean.team);
                makeMerchant = false;
            }
        }
        if(newBean != null) {
            this.structuresQueueList.addFirst(newBean);
        }

        // Drops one queue head per structure already bought, so a restored base resumes where it
        // stopped, e.g. three bought drops the first three entries.
        for(int i = 0; i < this.structuresBought.size && !this.structuresQueueList.isEmpty(); ++i) {
            this.structuresQueueList.removeFirst();
        }

        // Every entry after the first Merchant gets 300 more seconds; the Merchant and earlier
        // entries keep their times.
        for(AIBean bean : this.structuresQueueList) {
            if(!merchantAlreadyDone) {
                if(bean.structure instanceof Merchant) {
                    merchantAlreadyDone = true;
                }
            } else {
                bean.baseTime += 300;
            }
        }

        for(Structure structure : this.structuresBought) {
            structure.loadTransient();
        }
    }

    public void update(float dt) {
        this.totalTime += dt;
        this.rebuildTime += dt;

        // With AILevel 3 a rebuild is tried every 100 seconds; at most one dead buyable structure
        // is rebuilt per tick, and the timer resets even when none was.
        if(rebuildTime >= 300/team.AILevel) {
            for(Structure structure : this.structuresBought) {
                if(!structure.isAlive() && structure.isBuyable()) {
                    if(Construction.canBuildHere(structure) || !Game.isOnline) {
                        structure.rebuildAI();
                        break;
                    }
                }
            }
            this.rebuildTime = 0f;
        }

        if(this.structuresQueueList.size() > 0) {
            AIBean bean = this.structuresQueueList.peek();

            // E.g. baseTime 600 with AILevel 2 releases at 300 seconds; the team is set first so
            // isBuyable checks this team.
            if(bean != null && bean.baseTime/team.AILevel <= totalTime) {
                bean.structure.setTeam(team);
                if(bean.structure.isBuyable()) {
                    addStructure(bean.structure, bean.x, bean.y);
                    structuresQueueList.removeFirst();
                } else {
                    // An unaffordable head moves behind the next entry and waits 301 more seconds;
                    // a lone entry simply stays first.
                    if(structuresQueueList.size() > 1) {
                        structuresQueueList.remove(bean);
                        structuresQueueList.add(1, bean);
                    }
                    bean.baseTime += 301;
                }
            }
        }
    }

    public void onHeroDies(HeroBean.PassiveSkill passiveSkill) {
        if(passiveSkill == HeroBean.PassiveSkill.STEAM_SALES) {
            // Pulls the build clock back, delaying the queue, e.g. GIANT at AILevel 5 costs 100
            // seconds; totalTime may drop below zero.
            totalTime -= 175/team.AILevel;
        } else if(passiveSkill == HeroBean.PassiveSkill.GIANT) {
            totalTime -= 500/team.AILevel;
        } else {
            totalTime -= 250/team.AILevel;
        }
    }

    private void addStructure(Structure structure, float x, float y) {
        structure.move(x, y, false);
        // The online host announces the structure by packet instead of calling onBuild; every
        // other case builds it locally.
        if(Game.isOnline && Game.isHost()) {
            Client.getInstance().sendStructureCreationPacket(structure, structure.getCenterPosition());
        } else {
            structure.onBuild(false);
        }
        this.structuresBought.add(structure);
    }
}
