/*
 * Holds one hero's display text, base stats, per-level gains and skill identifiers, and turns them
 * into runtime game objects. A bean is filled by the full constructor, which resolves the hero
 * enum from a string id and reads extra info entries from JSON, or by copying another bean. The
 * no-arg constructor leaves every field at its default. The sprite getters derive atlas region
 * names from the hero id. Stats and the weapon are built from the base values, with the weapon
 * class chosen by passive skill.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonValue;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Stats;
import com.renvirex.starrows.entity.bow.Arbalest;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.bow.BasicStaff;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.DarkStaff;
import com.renvirex.starrows.entity.bow.FireBow;
import com.renvirex.starrows.entity.bow.GodrikBow;
import com.renvirex.starrows.entity.bow.SwordBook;
import com.renvirex.starrows.projectile.ProjectileFactory;

import java.util.HashMap;
import java.util.Locale;

public final class HeroBean {
    /**
     * Maps an extra info name to a two-element array {subtitle, description}, where the subtitle
     * may be null. It is transient, like the skill name and description strings, so serializers
     * that honor the modifier skip it.
     */
    private transient HashMap<String, String[]> extraInfos = new HashMap<>();
    private String name, role;
    private Hero id;
    private ActiveSkill activeSkill;
    private transient String activeSkillName, activeSkillDescription;
    private int activeSkillDuration;
    private float activeSkillDurationGain;
    private int activeSkillCooldown;
    private PassiveSkill passiveSkill;
    private transient String passiveSkillName, passiveSkillSubtitle, passiveSkillDescription;
    private int hp, hpGain;
    /**
     * Each array holds {min, max} when set by the full constructor; createBowFromBean reads index
     * 0 and, for most weapons, index 1.
     */
    private int[] attack, attackGain;
    private float speed, speedGain;
    private int radius;
    private float attackSpeed;
    private boolean hasEvolutionSprite;

    /**
     * When non-null, this replaces the id-derived name in getSpriteSheet, but
     * getEvolvedSpriteSheet still uses the id.
     */
    public String specialAppearance;

    /**
     * Every field stays at its default except extraInfos, which starts as an empty map.
     */
    public HeroBean() {}

    // Copy constructor
    public HeroBean(HeroBean heroBean) {
        // Shallow copy: the extraInfos map and the attack arrays are shared with the source, so
        // writing through one bean's getters also changes the other.
        this.name = heroBean.name;
        this.role = heroBean.role;
        this.id = heroBean.id;
        this.activeSkill = heroBean.activeSkill;
        this.activeSkillName = heroBean.activeSkillName;
        this.activeSkillDescription = heroBean.activeSkillDescription;
        this.activeSkillDuration = heroBean.activeSkillDuration;
        this.activeSkillDurationGain = heroBean.activeSkillDurationGain;
        this.activeSkillCooldown = heroBean.activeSkillCooldown;
        this.passiveSkill = heroBean.passiveSkill;
        this.passiveSkillName = heroBean.passiveSkillName;
        this.passiveSkillSubtitle = heroBean.passiveSkillSubtitle;
        this.passiveSkillDescription = heroBean.passiveSkillDescription;
        this.extraInfos = heroBean.extraInfos;
        this.hp = heroBean.hp;
        this.hpGain = heroBean.hpGain;
        this.attack = heroBean.attack;
        this.attackGain = heroBean.attackGain;
        this.speed = heroBean.speed;
        this.speedGain = heroBean.speedGain;
        this.radius = heroBean.radius;
        this.attackSpeed = heroBean.attackSpeed;
        this.hasEvolutionSprite = heroBean.hasEvolutionSprite;
        this.specialAppearance = heroBean.specialAppearance;
    }

    public HeroBean(String name, String role, String id, ActiveSkill activeSkill, String activeSkillName, String activeSkillDescription,
                    int activeSkillDuration, float activeSkillDurationGain, int activeSkillCooldown, PassiveSkill passiveSkill,
                    String passiveSkillName, String passiveSkillSubtitle, String passiveSkillDescription, int hp, int hpGain,
                    int attackMin, int attackMax, int attackGainMin, int attackGainMax, float speed, float speedGain, int radius,
                    float attackSpeed, boolean hasEvolutionSprite, JsonValue json) {
        this.name = name;
        this.role = role;
        // The id must match a Hero constant name after upper-casing, e.g. "darkmage" becomes
        // DARKMAGE. An unknown id makes valueOf throw IllegalArgumentException, and a null id
        // throws NullPointerException.
        this.id = Hero.valueOf(id.toUpperCase(Locale.ENGLISH));

        this.activeSkill = activeSkill;
        this.activeSkillName = activeSkillName;
        this.activeSkillDescription = activeSkillDescription;
        this.activeSkillDuration = activeSkillDuration;
        this.activeSkillDurationGain = activeSkillDurationGain;
        this.activeSkillCooldown = activeSkillCooldown;

        this.passiveSkill = passiveSkill;
        this.passiveSkillName = passiveSkillName;
        this.passiveSkillSubtitle = passiveSkillSubtitle;
        this.passiveSkillDescription = passiveSkillDescription;

        this.hp = hp;
        this.hpGain = hpGain;

        // Index 0 is the minimum and index 1 the maximum, which is the order createBowFromBean
        // relies on.
        this.attack = new int[] {attackMin, attackMax};
        this.attackGain = new int[] {attackGainMin, attackGainMax};

        this.speed = speed;
        this.speedGain = speedGain;
        this.radius = radius;
        this.attackSpeed = attackSpeed;
        this.hasEvolutionSprite = hasEvolutionSprite;

        // Each child of json supplies "Name", an optional "subtitle" and "description". A later
        // child with the same Name replaces an earlier one. A child missing Name or description
        // makes getString throw. A null json leaves the map empty.
        if (json != null) {
            for (JsonValue value = json.child(); value != null; value = value.next())
                extraInfos.put(value.getString("Name"), new String[] {value.getString("subtitle", null), value.getString("description")});
        }
    }

    public String getName() {
        return name;
    }

    public ActiveSkill getActiveSkill() {
        return activeSkill;
    }

    public PassiveSkill getPassiveSkill() { return passiveSkill; }

    public int getHp() {
        return hp;
    }

    public int getHpGain() {
        return hpGain;
    }

    /**
     * Returns the internal array itself, so callers writing into it change this bean and any
     * copies that share it.
     */
    public int[] getAttack() {
        return attack;
    }

    public int[] getAttackGain() { return attackGain; }

    public float getSpeed() {
        return speed;
    }

    public float getSpeedGain() {
        return speedGain;
    }

    public String getActiveSkillName() {
        return activeSkillName;
    }

    public String getActiveSkillDescription() {
        return activeSkillDescription;
    }

    public String getPassiveSkillName() {
        return passiveSkillName;
    }

    public String getPassiveSkillDescription() {
        return passiveSkillDescription;
    }

    public int getRadius() {
        return radius;
    }

    public TextureAtlas.AtlasRegion getSpriteSheet() {
        // Special case for special appearance
        String spriteName = id.toString().toLowerCase(Locale.ENGLISH);
        // For example, GODRIK looks up "graphics/spritesheets/godrik" unless specialAppearance is
        // set. findRegion returns null when no region matches.
        spriteName = specialAppearance != null ? specialAppearance : spriteName;
        return Ressources.INSTANCE.atlas.findRegion("graphics/spritesheets/" + spriteName);
    }

    public TextureAtlas.AtlasRegion getEvolvedSpriteSheet(short level) {
        // The level is appended after a hyphen, so KANJA at level 2 looks up
        // "graphics/spritesheets/kanja-2".
        return Ressources.INSTANCE.atlas.findRegion("graphics/spritesheets/" + id.toString().toLowerCase(Locale.ENGLISH) + "-" + level);
    }

    public boolean hasEvolutionSprite() {
        return hasEvolutionSprite;
    }

    /**
     * Nothing in this class sets the flag back to true once it has been cleared.
     */
    public void disableEvolutionSprite() { hasEvolutionSprite = false; }

    public Stats createStatsFromBean() {
        // Only the base hp, speed and radius go into Stats; hpGain and speedGain are not used
        // here.
        return new Stats(hp, speed, radius);
    }

    public Bow createBowFromBean() {
        // The weapon class is picked by passive skill, and Arbalest receives only the minimum
        // attack. Any passive not listed, including a null one, falls through to a BasicBow.
        if (passiveSkill == PassiveSkill.DISPERSION)
            return new BasicStaff(attack[0], attack[1], attackSpeed);
        else if (passiveSkill == PassiveSkill.GIANT)
            return new GodrikBow(attack[0], attack[1], attackSpeed);
        else if (passiveSkill == PassiveSkill.SPIRITS)
            return new Arbalest(attack[0], attackSpeed);
        else if (passiveSkill == PassiveSkill.SKILL_COPY)
            return new SwordBook(attack[0], attack[1], attackSpeed);
        else if (passiveSkill == PassiveSkill.NOSFERATU)
            return new DarkStaff(attack[0], attack[1], attackSpeed);
        else if (passiveSkill == PassiveSkill.KANJA_PASSIVE)
            return new BlueStaff(attack[0], attack[1], attackSpeed);
        else if (passiveSkill == PassiveSkill.FIRE_ARROWS)
            return new FireBow(attack[0], attack[1], attackSpeed);
        else {
            BasicBow bow = new BasicBow(attack[0], attack[1], attackSpeed);
            // A BasicBow switches to FROST2 projectiles either for the FROST_ARROWS passive or for
            // the DARKMESMER hero, whatever that hero's passive is.
            if (passiveSkill == PassiveSkill.FROST_ARROWS || id == Hero.DARKMESMER)
                bow.setType(ProjectileFactory.TYPE.FROST2);
            return bow;
        }
    }

    public int getActiveSkillDuration() {
        return activeSkillDuration;
    }

    public float getActiveSkillDurationGain() {
        return activeSkillDurationGain;
    }

    public int getActiveSkillCooldown() {
        return activeSkillCooldown;
    }

    public Hero getId() {
        return id;
    }

    /**
     * Returns the role rather than the name, so anything that renders a bean through toString
     * shows its role, and that display follows setRole.
     */
    public String toString() {
        return role;
    }

    public String getRole() {
        return role;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers are visible to this bean
     * and its copies.
     */
    public HashMap<String, String[]> getExtraInfos() {
        return extraInfos;
    }

    public float getAttackSpeed() {
        return attackSpeed;
    }

    public String getPassiveSkillSubtitle() {
        return passiveSkillSubtitle;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Only DISPERSION, GIANT, SPIRITS, SKILL_COPY, NOSFERATU, KANJA_PASSIVE, FIRE_ARROWS and
     * FROST_ARROWS affect createBowFromBean; the other constants get a plain BasicBow.
     */
    public enum PassiveSkill {
        GIANT, DISPERSION, STEAM_SALES, STEALTH, FROST_ARROWS, FIRE_ARROWS, SPIRITS, NOSFERATU, SKILL_COPY, TRUE_SIGHT, KANJA_PASSIVE
    }

    public enum ActiveSkill {
        CHAOS, TIME_STOP, CHARM, ASSASSINATION, BERSERK, BLIZZARD, STEEL, EXPLOSIVE, REPLICA, EINHERJAR, CURSE, CIRCLE_BURST
    }

    /**
     * The lower-cased constant names form the sprite region names, and the constructor's id string
     * must match one of them ignoring case.
     */
    public enum Hero {
        GODRIK, INSIPID, LANAYA1, ASSASSIN, FROST, CRIMSON, ARBALEST, REPLICANT, VALKYRIE, DARKMAGE, DARKMESMER, KANJA, HELPEREINHERJAR
    }
}
