package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;

public class Hero extends Character {
    protected HeroBean heroBean;
    public int heroId;
    public String playerName;
    public int xp, gold, deathNumber;
    public float respawnTime;
    public boolean activeSkillLoaded;
    protected float activeSkillDurationRemaining;
    private int level;
    private short evolutionLevel = 1;
    private float activeSkillCurrentCooldown;

    protected Hero() {
    }

    public Hero(Vector2 position, Team team, HeroBean heroBean, int heroId) {
        this(position, team, heroBean, heroId, null);
    }

    public Hero(Vector2 position, Team team, HeroBean heroBean, int uid, String username) {
        super(position, heroBean.createStatsFromBean(), heroBean.createBowFromBean(), team);
        this.heroBean = heroBean;
        this.heroId = uid;
        this.playerName = username;
        Game.entityHandler.heroList.add(this);
        loadAtlasIntoSprite();
    }

    public static void loadImage(TextureAtlas atlas) {
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return null;
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        return null;
    }

    public HeroBean getHeroBean() {
        return heroBean;
    }

    public short getEvolutionLevel() {
        return evolutionLevel;
    }

    public int getLevel() {
        return level;
    }

    public void levelUpXp() {
        xp++;
        checkLevelUp();
    }

    protected void checkLevelUp() {
    }

    public void giveLvlStatBonus() {
    }

    public void giveLvlStatBonus(boolean fromServer) {
    }

    public void levelUpMerchant() {
    }

    public void levelUpFinalFight() {
    }

    public void turnIntoGreatMesmer() {
    }

    public void sayRegimentSentence(Team t) {
    }

    public void playActiveSkill() {
    }

    public void unloadActiveSkill() {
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

    public void updateCooldowns(float delta) {
    }

    public int getRespawnTime() {
        return 10;
    }

    public void updateRespawn(float delta) {
    }

    public void respawn(float x, float y, boolean fromServer) {
    }

    public boolean justRespawned() {
        return false;
    }

    public void teleportToKing(boolean fromServer) {
    }

    public boolean canTeleport() {
        return false;
    }

    public void createCircleBurst(Vector2 position, boolean fromServer) {
    }

    public boolean isInDefensiveMode() {
        return false;
    }

    public float getCritChance() {
        return 0;
    }

    public void refreshHitbox() {
        hitbox.setPosition(position.x + 13 - 3, position.y);
        refreshHitboxFromPosition();
    }

    public static Array<HeroBean.ActiveSkill> getAllActiveSkillsBeingUsed() {
        return Game.entityHandler.activeSkills;
    }

    public static Array<HeroBean.ActiveSkill> getAllEnemyActiveSkills(Team team) {
        return new Array<>();
    }
}
