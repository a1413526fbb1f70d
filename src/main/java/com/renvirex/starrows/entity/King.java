/*
 * Models a team's king, an AI archer whose death marks its team as defeated and may end the match.
 * The sprite region and animation are static, so every King draws from the same pair, and
 * loadImage must fill them first. The constructors set stats and bow and turn the king toward the
 * map centre or toward its team's entrances. After that, levelUp applies the team's upgrade tiers
 * in turn, doEachSeconds runs a one-time scripted boost for the player's king at difficulty 10 or
 * above, and die chooses between victory, defeat and a death cutscene.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.KingBow;
import com.renvirex.starrows.entity.bow.KingBowUltimate;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.HistoricMatch;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public class King extends CharacterAI {

    private static SpriteAnimation spriteAnimation;

    private static TextureAtlas.AtlasRegion spritesheet;
    /**
     * Upgrade tiers already applied, from 0 to 2. levelUp reads it so that the same tier is never
     * added twice.
     */
    private int upgradeLevel;
    /**
     * Set once doEachSeconds has played the difficulty dialogue, so that dialogue and the HP boost
     * fire only once per king.
     */
    public boolean hasSaidKing;

    /**
     * Leaves position, stats and facing to the caller; KingEmperor's no-argument constructor
     * reaches this one.
     */
    protected King() {
        this.upgradeLevel = 0;
        this.hasSaidKing = false;
    }

    public King(Vector2 center, Stats stats, Bow bow, Team team) {
        super(center, stats, bow, team);
        this.upgradeLevel = 0;
        this.hasSaidKing = false;
        // Faces the point at half the map's width and height.
        this.lookAt(new Vector2(Game.map.getWidth() / 2, Game.map.getHeight() / 2));
    }

    /**
     * Gets a default KingBow(70, 100). At difficulty 10 or 11 the player's king has its passed-in
     * Stats overwritten to 5000 or 3333 max HP and starts full, except on "volcano8", where it
     * starts at 25 HP.
     */
    public King(Vector2 center, Stats stats, Team team) {
        super(center, stats, new KingBow(70, 100), team);
        this.upgradeLevel = 0;
        this.hasSaidKing = false;
        if (Game.difficulty >= 10 && team == Game.player.team) {
            if (Game.difficulty == 10) {
                stats.hpMax = 5000;
            } else if (Game.difficulty == 11) {
                stats.hpMax = 3333;
            }
            if (!Game.map.mapBean.getPath().equals("volcano8")) {
                stats.hpCur = stats.hpMax;
            } else {
                stats.hpCur = 25;
            }
        }
        // Averages the entrance centres so the king faces their mean point; entrances at (100,
        // 200) and (300, 200) give (200, 200).
        Vector2 waypointsCenter = new Vector2();
        for (Waypoint waypoint : team.entrances) {
            waypointsCenter.add(waypoint.getCenterX(), waypoint.getCenterY());
        }
        waypointsCenter.scl(1f / team.entrances.size);
        this.lookAt(waypointsCenter);
    }

    public King(Vector2 position, Team team) {
        // Defaults to Stats(5000, 0, 170) before the difficulty overrides of the delegated
        // constructor apply.
        this(position, new Stats(5000, 0, 170), team);
    }

    /**
     * Must run before any King is drawn; until then both static fields are null, and so are
     * getTextureLoaded and generateSpriteAnimation.
     */
    public static void loadImage(TextureAtlas textureAtlas) {
        spritesheet = textureAtlas.findRegion("graphics/spritesheets/king");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    /**
     * Moves at most one tier per call. Tier 1 needs the king at 0 and the team at 1; tier 2 needs
     * the king at 1 and the team at 2. Current HP rises with max HP, so missing HP is kept:
     * 5000/5000 becomes 6501/6501, then 10001/10001.
     */
    public void levelUp() {
        if (this.upgradeLevel == 0 && this.team.upgradeLevel == 1) {
            this.stats.hpMax += 1501;
            this.stats.hpCur += 1501;
            this.upgradeLevel++;
            this.bow.addAttackMinMax(10, 20);
            this.bow.setAttackTime(0.6F);
        } else if (this.upgradeLevel == 1 && this.team.upgradeLevel == 2) {
            this.stats.hpMax += 3500;
            this.stats.hpCur += 3500;
            this.upgradeLevel++;
            this.bow.addAttackMinMax(20, 30);
            this.bow.setAttackTime(0.4F);
        }
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas textureAtlas) {
        return spritesheet;
    }

    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    public void die(Character killer, boolean forced) {
        // The team is flagged as defeated before remaining alliances are counted, so this king's
        // alliance counts only if another team in it survives.
        super.die(killer, forced);
        Game.lastDeadKing = this;
        this.team.isDefeated = true;
        IntArray remaningAlliances = Game.teams.getRemaningAlliances();
        boolean isNobodyOfAllianceAlive = !Game.isOnline && !remaningAlliances.contains(Game.player.team.alliance);
        // The match ends when at most one alliance remains, or, offline, when the player's
        // alliance has none left.
        boolean isDraw = remaningAlliances.size <= 1 || isNobodyOfAllianceAlive;

        // Online, only forced deaths reach the outcome logic; other online deaths stop after
        // flagging the team and setting lastDeadKing.
        if (!Game.isOnline || (forced)) {
            this.stats.hpCur = 0;
            if (isDraw) {
                MainState.getSoundManager().stopMainMusic();
                // The player loses if the dead king is an ally or the player's team is already
                // defeated; otherwise the player wins.
                if (Game.player.team.isOnTheSameAllianceAs(this.team) || Game.player.team.isDefeated) {
                    Game.defeat = true;
                    Game.getSoundManager().playDefeat();
                    Utils.addHistoricGame(HistoricMatch.Result.DEFEAT);
                } else {
                    Game.victory = true;
                    MainState.getSoundManager().playVictory();
                    Utils.addHistoricGame(HistoricMatch.Result.VICTORY);
                }

                if (Save.getInstance().enableVibration) {
                    Gdx.input.vibrate(1000);
                }
                // Once the match is over, building buttons and the pause and construction buttons
                // are hidden.
                for (Structure structure : Game.entityHandler.structureList) {
                    structure.showButtons(false);
                }
                Game.getGameGUI().getPauseButton().setVisible(false);
                Game.getGameGUI().getConstructionButton().setVisible(false);
            } else {
                // The match goes on: a cutscene centres on the dead king, and an allied king's
                // death plays a sound.
                Game.setCutscene(this.centerPosition.cpy(), 2);
                if (team.isOnTheSameAllianceAs(Game.player.team)) {
                    Game.getSoundManager().playAllyKingDeath();
                }
            }
        }
    }

    @Override
    protected void doEachSeconds() {
        super.doEachSeconds();

        if (this == Game.player.team.king) {
            // Fires on the first call after the timer passes 11, for the player's own king only.
            if (Game.difficulty >= 10 && !this.hasSaidKing && Game.timer > 11) {
                this.hasSaidKing = true;
                if (Game.difficulty == 10) {
                    this.addText("These are no ordinary troops...\nOur enemy is the Emperor!");
                    this.addText("You're our only hope, " + Game.player.heroBean.getName() + "!");
                } else if (Game.difficulty == 11) {
                    Game.particleManager.playLevelUp(this);
                    Game.particleManager.playLevelUp(this);
                    Game.particleManager.playKingUltra(this);
                    Game.setCutscene(this.centerPosition.cpy(), 5);
                    this.addText("We shall not be defeated without putting up a fight!", -0.5f);
                    // The heal number shown is the gap to 9999; at 3333 HP it displays 6666 before
                    // HP is set to 9999.
                    Game.getGameGUI().getDamageList().add(9999 - this.stats.hpCur, this.position.x, this.position.y, NumberList.TYPE.HEAL);
                    this.stats.setHpCur(9999);
                    // The new bow deals a third of the old damage, so 70–100 becomes about 23–33.
                    // setOwner ties it to this king.
                    this.bow = new KingBowUltimate(this.bow.attackMin / 3, this.bow.attackMax / 3);
                    this.bow.setOwner(this);
                }
            }
        }

        // Every king other than the player's is handed to Game.lanaya on each call while she is
        // alive.
        if (Game.lanaya != null && Game.lanaya.isAlive() && this != Game.player.team.king) {
            Game.lanaya.sayKingAboutToDie(this);
        }
    }

    @Override
    public void drawHealthBar(ShapeRenderer sr) {
        super.drawHealthBar(sr);

        sr.setColor(Color.BLACK);
        // A black strip one unit high, 3 units below the hitbox, is the background for the gauge
        // drawn over it.
        sr.rect(this.hitboxTarget.x, this.hitboxTarget.y - 3, this.hitboxTarget.width, 1);

        // Attack gauge progress
        float comp = (this.team.attackGauge % 20) / 20f;
        // The gauge fill wraps every 20 points; a gauge of 47 fills 7/20 = 0.35 of the hitbox
        // width.
        sr.setColor(Color.CYAN);
        sr.rect(this.hitboxTarget.x, this.hitboxTarget.y - 3, this.hitboxTarget.width * comp, 1);
    }

    @Override
    public void setChased(Entity chasedEntityPreferred, boolean forced) {
        if (chasedEntityPreferred == null) {
            super.setChased(null, forced);
        } else if (!Game.isOnline || forced || Game.isHost()) {
            Entity chasedEntity = this.closestEntity;
            if (chasedEntity != null && this.canAttackThisTarget(chasedEntity) && chasedEntity.isAlive()) {
                super.setChased(chasedEntity, forced);
            }
        }
    }

    @Override
    public int getChaseRange() {
        return 400;
    }

    @Override
    protected void goBackToNormalPath() {
        // Nothing
    }

}
