package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.dot.CircleBurst;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

/**
 * Every hero: the local Player, the AI heroes and, online, the other players. It holds the
 * experience, gold, evolution level, respawn and active skill state.
 */
public class Hero extends Character {

    /**
     * Each 5 xp give one level.
     */
    private static final int XP_PER_LEVEL = 5;
    private static final int RESPAWN_TIME = 10;
    private static final float JUST_RESPAWNED_TIME = 2f;
    private static final short MAX_EVOLUTION_LEVEL = 3;
    /**
     * The initial spawn is 30 px from the king toward the map centre (Game), respawn and teleport use
     * the same point.
     */
    private static final float DISTANCE_TO_KING = 30f;
    private static final float SUMMON_OFFSET = 20f;

    protected HeroBean heroBean;
    public int heroId;
    public String playerName;
    public int xp, gold, deathNumber;
    /**
     * Seconds since the death. The hero respawns once it reaches getRespawnTime().
     */
    public float respawnTime;
    /**
     * True while a skill waits for its target (CHARM, CIRCLE_BURST) or for the next shot (STEEL,
     * EXPLOSIVE).
     */
    public boolean activeSkillLoaded;
    protected float activeSkillDurationRemaining;
    private int level;
    /**
     * The levels already granted from xp, so a jump of several xp grants every level crossed.
     */
    private int xpLevels;
    private short evolutionLevel = 1;
    private float activeSkillCurrentCooldown;
    private float justRespawnedTime;
    private transient boolean teleportShown;

    protected Hero() {
    }

    public Hero(Vector2 position, Team team, HeroBean heroBean, int heroId) {
        this(position, team, heroBean, heroId, null);
    }

    public Hero(Vector2 position, Team team, HeroBean heroBean, int uid, String username) {
        super(position, heroBean.createStatsFromBean(), createBow(heroBean), team);
        this.heroBean = heroBean;
        this.heroId = uid;
        this.playerName = username;
        gold = Utils.getStartingGold(Game.difficulty);
        Game.entityHandler.heroList.add(this);
        loadAtlasIntoSprite();

        if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.SPIRITS) {
            Game.entityHandler.entities.add(new SpiritRed(this, centerPosition.cpy(), team, -SUMMON_OFFSET, SUMMON_OFFSET));
            Game.entityHandler.entities.add(new SpiritGreen(this, centerPosition.cpy(), team));
        }
    }

    /**
     * TRUE_SIGHT heroes carry the sacred bow, as the hero selection shows them.
     */
    private static Bow createBow(HeroBean heroBean) {
        if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.TRUE_SIGHT) {
            return new SacredBow(heroBean.getAttack()[0], heroBean.getAttack()[1], heroBean.getAttackSpeed());
        }
        return heroBean.createBowFromBean();
    }

    /**
     * Each hero reads its own sheet from its bean, so there is nothing shared to load.
     */
    public static void loadImage(TextureAtlas atlas) {
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        // Called once by the Character constructor before heroBean is set.
        if (heroBean == null) {
            return null;
        }
        TextureAtlas.AtlasRegion region = getTextureLoaded(Ressources.INSTANCE.atlas);
        return region != null ? new SpriteAnimation(region) : null;
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        if (evolutionLevel > 1 && heroBean.hasEvolutionSprite()) {
            TextureAtlas.AtlasRegion evolved = heroBean.getEvolvedSpriteSheet(evolutionLevel);
            if (evolved != null) {
                return evolved;
            }
        }
        return heroBean.getSpriteSheet();
    }

    public HeroBean getHeroBean() {
        return heroBean;
    }

    public short getEvolutionLevel() {
        return evolutionLevel;
    }

    /**
     * Counted from 0; the HUD shows getLevel() + 1.
     */
    public int getLevel() {
        return level;
    }

    // -------------------------- LEVELS --------------------------

    public void levelUpXp() {
        xp++;
        checkLevelUp();
    }

    protected void checkLevelUp() {
        boolean leveledUp = false;
        while (xp / XP_PER_LEVEL > xpLevels) {
            xpLevels++;
            giveLvlStatBonus(false);
            leveledUp = true;
        }
        if (leveledUp && Save.getInstance().graphics != Save.Graphics.LOW) {
            Game.particleManager.playLevelUp(this);
            Game.getSoundManager().playLevelUp(getCenterPosition());
        }
    }

    public void giveLvlStatBonus() {
        level++;
        bow.addAttackMinMax(heroBean.getAttackGain()[0], heroBean.getAttackGain()[1]);
        stats.hpMax += heroBean.getHpGain();
        stats.hpCur += heroBean.getHpGain();
        if (getLevel() < 99) {
            stats.speed += heroBean.getSpeedGain();
        }
        // The reload replays one darkness per level above 1.
        if (heroBean.getId() == HeroBean.Hero.DARKMAGE && level > 1) {
            Game.particleManager.playDarkness(this);
        }
    }

    /**
     * Online, only the host gives the bonus; it sends it to the other peers.
     */
    public void giveLvlStatBonus(boolean fromServer) {
        if (!Game.isOnline || fromServer) {
            giveLvlStatBonus();
        } else if (Game.isHost()) {
            Client.getInstance().sendLevelUpPacked(this);
        }
    }

    /**
     * One evolution level per merchant, from 1 to 3.
     */
    public void levelUpMerchant() {
        if (evolutionLevel >= MAX_EVOLUTION_LEVEL) {
            return;
        }
        evolutionLevel++;
        if (heroBean.hasEvolutionSprite()) {
            loadAtlasIntoSprite();
        }
        if (heroBean.getId() == HeroBean.Hero.VALKYRIE) {
            Game.particleManager.playValkyriePassive(this);
        }
    }

    /**
     * The scripted heroes of the final fight get the levels Godrik gets there (150 xp).
     */
    public void levelUpFinalFight() {
        for (int i = 0; i < 150; i++) {
            levelUpXp();
        }
    }

    public void turnIntoGreatMesmer() {
        levelUpFinalFight();
    }

    public void sayRegimentSentence(Team t) {
        if (t == team) {
            addText("Soldiers, follow me!");
        }
    }

    // -------------------------- ACTIVE SKILL --------------------------

    /**
     * Applies the skill locally; online it runs on every peer.
     */
    public void playActiveSkill() {
        if (isActiveskillOnCooldown()) {
            return;
        }
        HeroBean.ActiveSkill skill = heroBean.getActiveSkill();
        switch (skill) {
            case CHARM:
            case CIRCLE_BURST:
                // The bow uses the skill on the next target instead of shooting.
                displayBow = false;
                canTargetAllies = true;
                activeSkillLoaded = true;
                return;
            case STEEL:
            case EXPLOSIVE:
                // The next projectile consumes it.
                activeSkillLoaded = true;
                return;
            case REPLICA:
                createIllusions();
                break;
            case EINHERJAR:
                createEinherjars();
                break;
            case BLIZZARD:
                setEnemyStructuresFrozen(true);
                Game.particleManager.playBlizzard();
                Game.getSoundManager().playBlizzard();
                break;
        }

        if (heroBean.getActiveSkillDuration() > 0) {
            activeSkillDurationRemaining = heroBean.getActiveSkillDuration() + heroBean.getActiveSkillDurationGain() * getLevel();
            getAllActiveSkillsBeingUsed().add(skill);
            Game.particleManager.playRevealUsingSkill(this);
        } else {
            endActiveSkill();
        }
    }

    public void unloadActiveSkill() {
        displayBow = true;
        canTargetAllies = false;
        if (activeSkillLoaded) {
            activeSkillLoaded = false;
            endActiveSkill();
        }
    }

    public boolean isUsingActiveSkill() {
        return activeSkillLoaded || activeSkillDurationRemaining > 0;
    }

    public boolean isActiveskillOnCooldown() {
        return activeSkillCurrentCooldown > 0 || isUsingActiveSkill();
    }

    public float getActiveSkillCurrentCooldown() {
        return activeSkillCurrentCooldown;
    }

    public void setActiveSkillCurrentCooldown(float cooldown) {
        activeSkillCurrentCooldown = cooldown;
    }

    protected void onActiveSkillReady() {
    }

    protected void onActiveSkillFinished() {
    }

    /**
     * The skill is over: its cooldown starts.
     */
    private void endActiveSkill() {
        activeSkillCurrentCooldown = heroBean.getActiveSkillCooldown();
        onActiveSkillFinished();
    }

    /**
     * Runs every frame for every hero, dead ones included, at real speed.
     */
    public void updateCooldowns(float delta) {
        if (justRespawnedTime > 0) {
            justRespawnedTime -= delta;
        }

        if (activeSkillDurationRemaining > 0) {
            activeSkillDurationRemaining -= delta;
            if (heroBean.getActiveSkill() == HeroBean.ActiveSkill.CURSE && isAlive()) {
                curseEnemiesAround();
            }
            if (activeSkillDurationRemaining <= 0) {
                activeSkillDurationRemaining = 0;
                HeroBean.ActiveSkill skill = heroBean.getActiveSkill();
                getAllActiveSkillsBeingUsed().removeValue(skill, true);
                if (skill == HeroBean.ActiveSkill.BLIZZARD) {
                    setEnemyStructuresFrozen(false);
                    Game.particleManager.stopBlizzard();
                    Game.getSoundManager().stopBlizzard();
                }
                endActiveSkill();
            }
        } else if (activeSkillCurrentCooldown > 0) {
            activeSkillCurrentCooldown -= delta;
            if (activeSkillCurrentCooldown <= 0) {
                activeSkillCurrentCooldown = 0;
                onActiveSkillReady();
            }
        }

        if (this == Game.player && Game.getGameGUI() != null) {
            int cooldown = heroBean.getActiveSkillCooldown();
            Game.getGameGUI().setActiveSkillRadialSpritePercent(cooldown > 0 ? activeSkillCurrentCooldown / cooldown : 0);
            // The teleport button follows its availability, outside pause and construction.
            boolean canTeleport = canTeleport();
            if (canTeleport != teleportShown && !Game.isPauseMode() && !Game.isConstructionMode()) {
                teleportShown = canTeleport;
                Game.getGameGUI().showTeleport(canTeleport);
            }
        }
    }

    private void setEnemyStructuresFrozen(boolean frozen) {
        for (Structure structure : Game.entityHandler.structureList) {
            if (!structure.team.isOnTheSameAllianceAs(team)) {
                structure.setFrozen(frozen);
            }
        }
    }

    /**
     * While CURSE lasts, the enemies within the hero's range stay cursed, with as many stacks as
     * its evolution level (Stats.applyCurse).
     */
    private void curseEnemiesAround() {
        for (Character character : findCloseCharacters()) {
            if (character.isAlive() && !character.team.isOnTheSameAllianceAs(team)) {
                character.stats.applyCurse(this);
            }
        }
    }

    /**
     * One illusion per evolution level, at the caster's level.
     */
    private void createIllusions() {
        for (int i = 0; i < evolutionLevel; i++) {
            HeroAI illusion = new HeroAI(summonPosition(i), team, BeansLists.getInstance().heroBeanEfraimClone, -1);
            illusion.isIllusion = true;
            for (int j = 0; j < level; j++) {
                illusion.giveLvlStatBonus();
            }
            Game.entityHandler.add(illusion);
            illusion.playSpecialAppearAnimation();
        }
    }

    /**
     * One Einherjar per evolution level. Its bow is the one the network replica builds: the hero
     * type of the first enemy commander whose king lives, with that commander's attack time.
     */
    private void createEinherjars() {
        Hero enemy = null;
        for (Team t : Game.teams) {
            if (!t.isOnTheSameAllianceAs(team) && t.getHeroCommander() != null && t.king != null && t.king.isAlive()) {
                enemy = t.getHeroCommander();
                break;
            }
        }
        if (enemy == null) {
            enemy = this;
        }
        for (int i = 0; i < evolutionLevel; i++) {
            Bow einherjarBow = SoldierFactory.createBowFromHeroType(enemy.getHeroBean().getId());
            einherjarBow.attackTime = enemy.bow.attackTime;
            Einherjar einherjar = new Einherjar(summonPosition(i), team, heroBean.createStatsFromBean(), einherjarBow);
            Game.entityHandler.add(einherjar);
            einherjar.playSpecialAppearAnimation();
        }
    }

    private Vector2 summonPosition(int index) {
        return position.cpy().add(index % 2 == 0 ? SUMMON_OFFSET : -SUMMON_OFFSET, (index - 1) * SUMMON_OFFSET);
    }

    public void createCircleBurst(Vector2 position, boolean fromServer) {
        if (!Game.isOnline || fromServer) {
            Game.entityHandler.entities.add(new CircleBurst(position, this));
        } else {
            Client.getInstance().sendCircleBurst(this, position);
        }
    }

    // -------------------------- DEATH, RESPAWN, TELEPORT --------------------------

    @Override
    public void die() {
        boolean wasAlive = alive;
        super.die();
        if (wasAlive) {
            deathNumber++;
            respawnTime = 0;
            if (!isIllusion && team.isAi() && team.ai != null) {
                team.ai.onHeroDies(heroBean.getPassiveSkill());
            }
        }
    }

    public int getRespawnTime() {
        return RESPAWN_TIME;
    }

    /**
     * Called for dead heroes only. Online, only the host respawns them, for every peer.
     */
    public void updateRespawn(float delta) {
        if (isAlive() || isIllusion || team.isDefeated) {
            return;
        }
        respawnTime += delta;
        if (respawnTime >= getRespawnTime()) {
            Vector2 point = getPositionNearKing();
            if (!Game.isOnline) {
                respawn(point.x, point.y, false);
            } else if (Game.isHost()) {
                Client.getInstance().sendRespawnPacket(this, point.x, point.y);
            }
        }
    }

    public void respawn(float x, float y, boolean fromServer) {
        if ((Game.isOnline && !fromServer) || isAlive()) {
            return;
        }
        position.set(x, y);
        refreshHitbox();
        velocity.set(0, 0);
        alive = true;
        stats.locallyDead = false;
        stats.hpCur = stats.hpMax;
        stats.cureFrost();
        stats.cureBurn();
        stats.cureWeaken();
        setChased(null, true);
        stopAutoMoving(true);
        pathFinder.setMapPath(null);
        respawnTime = 0;
        justRespawnedTime = JUST_RESPAWNED_TIME;
        // During a cutscene a dead hero is still in the lists.
        if (!Game.entityHandler.entities.contains(this, true)) {
            Game.entityHandler.add(this);
        }
        if (this == Game.player) {
            Game.toggleBlinkCamera();
        }
    }

    public boolean justRespawned() {
        return justRespawnedTime > 0;
    }

    public void teleportToKing(boolean fromServer) {
        if (!canTeleport()) {
            return;
        }
        if (Game.isOnline && !fromServer) {
            Client.getInstance().sendTeleportPacket(this);
            return;
        }
        Vector2 point = getPositionNearKing();
        position.set(point);
        refreshHitbox();
        stopAutoMoving(fromServer);
        setChased(null, true);
        pathFinder.setMapPath(null);
        if (this == Game.player) {
            Game.toggleBlinkCamera();
            Game.getSoundManager().playTeleport();
        }
    }

    public boolean canTeleport() {
        return isAlive() && team.king != null && team.king.isAlive();
    }

    private Vector2 getPositionNearKing() {
        Vector2 kingPosition = team.kingPosition;
        return new Vector2(Game.map.width / 2f, Game.map.height / 2f).sub(kingPosition).nor().scl(DISTANCE_TO_KING).add(kingPosition);
    }

    // -------------------------- OTHERS --------------------------

    public boolean isInDefensiveMode() {
        return false;
    }

    /**
     * While ASSASSINATION lasts, every shot is a critical strike (Projectile.computeDamage).
     */
    public float getCritChance() {
        return heroBean.getActiveSkill() == HeroBean.ActiveSkill.ASSASSINATION && isUsingActiveSkill() ? 100 : 0;
    }

    public void refreshHitbox() {
        hitbox.setPosition(position.x + 13 - 3, position.y);
        refreshHitboxFromPosition();
    }

    public static Array<HeroBean.ActiveSkill> getAllActiveSkillsBeingUsed() {
        return Game.entityHandler.activeSkills;
    }

    /**
     * The timed skills in use by heroes of other alliances.
     */
    public static Array<HeroBean.ActiveSkill> getAllEnemyActiveSkills(Team team) {
        Array<HeroBean.ActiveSkill> skills = new Array<>();
        for (Hero hero : Game.entityHandler.heroList) {
            if (!hero.team.isOnTheSameAllianceAs(team) && hero.activeSkillDurationRemaining > 0) {
                skills.add(hero.heroBean.getActiveSkill());
            }
        }
        return skills;
    }
}
