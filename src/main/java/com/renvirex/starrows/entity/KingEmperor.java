/*
 * A King variant with its own sprite. When offline, once its team's power is 11 and a hit leaves
 * it at 70% of max HP or less, it summons one LegendaryDivineSoldier. That summon brings
 * cutscenes, dialogue and two queued events, and it weakens every non-hero attacker.
 * finalReinforcement keeps all of this to a single time. Its static sprite fields are separate
 * from King's, so its own loadImage must also run.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class KingEmperor extends King {

    private static SpriteAnimation spriteAnimation;
    private static TextureAtlas.AtlasRegion spritesheet;
    /**
     * Flips to true at the end of the summon so that later hits never repeat it.
     */
    private boolean finalReinforcement = false;

    /**
     * Public, so callers can use King's protected no-argument constructor through this class.
     */
    public KingEmperor() {
        super();
    }

    public KingEmperor(Vector2 center, Stats stats, Bow bow, Team team) {
        super(center, stats, bow, team);
    }

    public static void loadImage(TextureAtlas textureAtlas) {
        spritesheet = textureAtlas.findRegion("graphics/spritesheets/emperor");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    public void receiveDamage(Character attacker, int damage, float angle, ProjectileFactory.TYPE projectileType) {
        // Damage is applied first, so the threshold check sees HP after the hit.
        super.receiveDamage(attacker, damage, angle, projectileType);

        if (!Game.isOnline) {
            // With 10000 max HP, the first hit that leaves 7000 HP or less triggers the summon.
            if (this.team.getPower() == 11 && !this.finalReinforcement &&
                    this.stats.hpCur <= this.stats.hpMax * 0.7f) {
                // Spawns the soldier at a random offset of up to 20 units on each axis from the
                // centre of getKing().
                DivineSoldier ds = new LegendaryDivineSoldier(this.getKing().centerPosition.cpy().add(MathUtils.random(-20f, 20f), MathUtils.random(-20f, 20f)), this.getKing().team);
                Game.setCutscene(this.getKing().centerPosition.cpy(), 3);
                Game.entityHandler.add(ds);
                Game.getSoundManager().playLegendaryDivineArcherTheme();
                Game.setCutscene(this.centerPosition.cpy(), 4);
                this.addText("Not so fast! Come to me, Hawk The Phoenix! Battle awaits us!");
                // Both queued events check that the soldier is still alive, because it may die
                // before they run.
                Game.events.add(new Event(4) {
                    public void action() {
                        if (ds.isAlive()) {
                            ds.addText("Time has come to put an end to this miserable war.");
                            Game.setCutscene(ds.centerPosition.cpy(), 3);
                        }
                    }
                });

                // Non-hero attackers of this king have their bow damage fixed at 0–5 from then on.
                for (Character character : this.getAttackers()) {
                    if (!(character instanceof Hero)) {
                        character.bow.attackMin = 0;
                        character.bow.attackMax = 5;
                    }
                }
                // The player's reply depends on whether the Dark Mesmer level 11 scenario is on
                // and which hero is in use.
                if (Game.player.isAlive()) {
                    if (Game.isLevel11DarkMesmer()) {
                        Game.player.addText("Hawk can turn the tide of battle! This is not over!");
                    } else if (Game.player.heroBean.getId() == HeroBean.Hero.VALKYRIE) {
                        Game.player.addText("What? A former Hero of Valhalla has been summoned against us?", 4);
                    } else {
                        Game.player.addText("They summoned a Legendary Divine Archer!", 4);
                    }
                }

                Game.events.add(new Event(10) {
                    public void action() {
                        if (ds.isAlive()) {
                            Game.setCutscene(ds.centerPosition.cpy(), 4);
                            ds.addText("By my Holy Arrows, you shall be obliterated!");
                            if (Game.player.isAlive()) {
                                if (Game.player.heroBean.getId() == HeroBean.Hero.VALKYRIE) {
                                    // A Valkyrie player gets 25 calls to levelUpXp, and each call
                                    // also resets the active skill cooldown to 0.
                                    for (int i = 0; i < 25; i++) {
                                        Game.player.levelUpXp();
                                        Game.player.setActiveSkillCurrentCooldown(0);
                                    }
                                    Game.player.addText("Defiler of souls, my Einherjars and I shall annihilate you!", 4);
                                } else if (Game.player.heroBean.getId() == HeroBean.Hero.REPLICANT) {
                                    Game.player.addText("My swords can weaken him!", 4);
                                } else {
                                    Game.player.addText("He is a formidable opponent... But the fate of this battle has already been decided.", 4);
                                }
                            }
                        }
                    }
                });
                this.finalReinforcement = true;
            }
        }
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas textureAtlas) {
        return spritesheet;
    }

    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

}
