/*
 * Exercises hero mechanics in one match started once for the class: levelling from xp, death and
 * respawn, and the active skills of several heroes. Most tests build a HeroAI next to the player
 * without adding it to the world. They drive it directly through playActiveSkill, the bow's fire
 * and update, and updateCooldowns, then inspect entities, stats and cooldowns. Each test body runs
 * inside run. enemyKing supplies the target, which is the first living king of a team outside the
 * player's alliance.
 */
package com.renvirex.starrows.entity;

import static com.renvirex.starrows.GameTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.GameTestSupport;
import com.renvirex.starrows.entity.dot.CircleBurst;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.projectile.ProjectileGodrik;
import com.renvirex.starrows.utils.BeansLists;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class HeroTest {

    @BeforeClass
    public static void startMatch() {
        GameTestSupport.startMatch();
    }

    /** A hero of the given kind next to the player, on the given team, not added to the world. */
    private static HeroAI hero(HeroBean.Hero id, Team team) {
        return new HeroAI(Game.player.getPosition().cpy().add(40, 0), team, BeansLists.getInstance().findById(id), 90);
    }

    private static King enemyKing() {
        for (Team t : Game.teams) {
            // Allied teams and dead kings are skipped; the test fails when no living enemy king is
            // left.
            if (!t.isOnTheSameAllianceAs(Game.player.team) && t.king.isAlive()) {
                return t.king;
            }
        }
        throw new AssertionError("no enemy king");
    }

    @Test
    public void levelsUpOncePerFiveXpAlsoWhenXpJumps() {
        run(() -> {
            Player p = Game.player;
            int level = p.getLevel(), hpMax = p.stats.hpMax, gain = p.getHeroBean().getHpGain();
            // From xp 0, adding 4 is expected to give one level; adding 9 more reaches xp 13 and
            // crosses two more multiples of five, giving level + 3 in all.
            p.xp = 0;
            // As HeroAI's automatic xp does: xp += 4 then levelUpXp().
            p.xp += 4;
            p.levelUpXp();
            assertEquals(level + 1, p.getLevel());
            // A jump across two multiples of 5 grants both levels.
            p.xp += 9;
            p.levelUpXp();
            assertEquals(level + 3, p.getLevel());
            // Each level adds getHpGain once, so three levels add 3 * gain to hpMax.
            assertEquals(hpMax + 3 * gain, p.stats.hpMax);
        });
    }

    @Test
    public void diesThenRespawnsAtItsKingAndTeleportsBack() {
        run(() -> {
            Player p = Game.player;
            // Gold is set high so that the gold lost on death shows as a drop below 1000.
            p.gold = 1000;
            p.die(null, false);
            assertFalse(p.isAlive());
            // A count of 1 holds only while this is the player's first death in the shared match.
            assertEquals(1, p.deathNumber);
            assertTrue(p.gold < 1000);
            // Skip most of the wait; the GUI's own update does the rest.
            p.respawnTime = p.getRespawnTime() - 0.1f;
        });
        // Polls for up to five seconds until the player is alive again, reading isAlive through
        // onRender.
        GameTestSupport.waitFor(() -> GameTestSupport.onRender(Game.player::isAlive), 5);
        run(() -> {
            Player p = Game.player;
            assertTrue(p.justRespawned());
            assertEquals(p.stats.hpMax, p.stats.hpCur);
            assertTrue(Game.entityHandler.entities.contains(p, true));
            // Respawn puts the player within 40 px of its team's king position.
            assertTrue(p.getPosition().dst(p.team.kingPosition) < 40);

            // Moving 300 px away gives teleportToKing somewhere to return from; the hitbox is
            // refreshed to follow the hand-set position.
            p.getPosition().add(300, 0);
            p.refreshHitbox();
            assertTrue(p.canTeleport());
            p.teleportToKing(false);
            assertTrue(p.getPosition().dst(p.team.kingPosition) < 40);
        });
    }

    @Test
    public void circleBurstWaitsForItsTargetThenBursts() {
        run(() -> {
            HeroAI kanja = hero(HeroBean.Hero.KANJA, Game.player.team);
            King target = enemyKing();
            // For this hero, activating the skill loads it into the bow and hides the bow instead
            // of using it at once.
            kanja.playActiveSkill();
            assertTrue(kanja.activeSkillLoaded);
            assertFalse(kanja.displayBow);
            // The bow's next "shot" uses the skill instead.
            kanja.getBow().fire(target);
            // Updating the bow for just over its attackTime lets the queued shot go, and that shot
            // spends the loaded skill.
            kanja.getBow().update(kanja.getBow().attackTime + 0.01f);
            assertFalse(kanja.isUsingActiveSkill());
            assertTrue(kanja.displayBow);
            // Spending the skill starts its full cooldown, checked within 0.01.
            assertEquals(kanja.getHeroBean().getActiveSkillCooldown(), kanja.getActiveSkillCurrentCooldown(), 0.01f);
            boolean burst = false;
            // Scans the world for the CircleBurst that the shot created.
            for (Entity e : Game.entityHandler.entities) {
                burst |= e instanceof CircleBurst;
            }
            assertTrue(burst);
        });
    }

    @Test
    public void steelIsSpentByTheNextShot() {
        run(() -> {
            HeroAI godrik = hero(HeroBean.Hero.GODRIK, Game.player.team);
            godrik.playActiveSkill();
            // Unlike the burst, this skill is in use at once and keeps the bow shown until a shot
            // spends it.
            assertTrue(godrik.isUsingActiveSkill());
            assertTrue(godrik.displayBow);
            godrik.getBow().fire(enemyKing());
            godrik.getBow().update(godrik.getBow().attackTime + 0.01f);
            assertFalse(godrik.isUsingActiveSkill());
            assertTrue(godrik.isActiveskillOnCooldown());
            boolean steelShot = false;
            for (Entity e : Game.entityHandler.entities) {
                // The steel shot is a ProjectileGodrik with isKing set.
                steelShot |= e instanceof ProjectileGodrik && ((ProjectileGodrik) e).isKing;
            }
            assertTrue(steelShot);
        });
    }

    @Test
    public void curseKeepsEnemiesAroundCursedUpToTheEvolutionLevel() {
        run(() -> {
            King king = enemyKing();
            // The dark mage is placed 40 px from the enemy king, whose curse hits are then
            // counted.
            HeroAI darkMage = new HeroAI(king.getPosition().cpy().add(40, 0), Game.player.team, BeansLists.getInstance().findById(HeroBean.Hero.DARKMAGE), 90);
            darkMage.playActiveSkill();
            // Three 0.1 s steps of the skill leave one curse hit on the king.
            for (int i = 0; i < 3; i++) darkMage.updateCooldowns(0.1f);
            assertEquals(1, king.stats.curseHitCount);
            // Two merchant level-ups raise the hero's level, and five more steps then bring the
            // king's count to 3.
            darkMage.levelUpMerchant();
            darkMage.levelUpMerchant();
            for (int i = 0; i < 5; i++) darkMage.updateCooldowns(0.1f);
            assertEquals(3, king.stats.curseHitCount);
            // The player is on the dark mage's team and must not be cursed.
            assertFalse(Game.player.stats.isCursed());
            // A 100 s step runs the skill out, and curseHitCount is reset so that later tests see
            // an uncursed king.
            darkMage.updateCooldowns(100); // the skill ends
            king.stats.curseHitCount = 0;
        });
    }

    @Test
    public void assassinationCritsUnlessTheAssassinIsCursed() throws Exception {
        // computeDamage is called reflectively with a null receiver, so it is static;
        // setAccessible allows the call whatever its access.
        Method damage = Projectile.class.getDeclaredMethod("computeDamage", Character.class, Entity.class, float.class, ProjectileFactory.TYPE.class);
        damage.setAccessible(true);
        run(() -> {
            HeroAI assassin = hero(HeroBean.Hero.ASSASSIN, Game.player.team);
            // A fixed attack of 10 makes the damage exact: 25 with the active skill's crit, and 9
            // once the assassin is cursed.
            assassin.getBow().attackMin = assassin.getBow().attackMax = 10;
            assassin.playActiveSkill();
            try {
                assertEquals(25, damage.invoke(null, assassin, enemyKing(), 0f, ProjectileFactory.TYPE.BASIC));
                assassin.stats.applyCurse(null);
                assertEquals(9, damage.invoke(null, assassin, enemyKing(), 0f, ProjectileFactory.TYPE.BASIC));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aSpiritStaysByItsHeroWhenTheHeroRevivesNearIt() {
        run(() -> {
            HeroAI arbalest = hero(HeroBean.Hero.ARBALEST, Game.player.team);
            Spirit spirit = null;
            for (Entity e : Game.entityHandler.entities) {
                // Finds the SpiritRed belonging to this hero; building the hero put it in the
                // world.
                if (e instanceof SpiritRed && ((Spirit) e).character == arbalest) spirit = (Spirit) e;
            }
            spirit.getPosition().add(100, 0);
            spirit.update(0.5f); // far from its hero, it sets off
            arbalest.die(null, false);
            spirit.update(0.1f); // it waits at the king, still moving
            // This is the offset from the hero's position to its center, so that respawn can be
            // given a position whose center lands 20 px off the spirit on each axis.
            Vector2 center = arbalest.centerPosition.cpy().sub(arbalest.getPosition());
            arbalest.respawn(spirit.getPosition().x + 20 - center.x, spirit.getPosition().y - 20 - center.y, false);
            spirit.update(0.1f);
            // After one more update the spirit must be within 50 px of the revived hero's center
            // rather than still heading for the king.
            assertTrue(spirit.getPosition().dst(arbalest.centerPosition) < 50);
        });
    }

    @Test
    public void aHeroKilledByAKingSpawnsNoAttackers() {
        run(() -> {
            HeroAI ally = hero(HeroBean.Hero.KANJA, Game.player.team);
            // Characters are counted before the death; a kill by a king must add none.
            int units = Game.entityHandler.characterList.size();
            ally.die(enemyKing(), false);
            assertEquals(units, Game.entityHandler.characterList.size());
        });
    }

    @Test
    public void blizzardLastsItsDurationThenCoolsDown() {
        run(() -> {
            // The hero is put on the enemy king's team so that the skill shows among the player's
            // enemies' skills.
            HeroAI frost = hero(HeroBean.Hero.FROST, enemyKing().team);
            frost.playActiveSkill();
            assertTrue(frost.isUsingActiveSkill());
            assertTrue(Hero.getAllActiveSkillsBeingUsed().contains(HeroBean.ActiveSkill.BLIZZARD, true));
            assertTrue(Hero.getAllEnemyActiveSkills(Game.player.team).contains(HeroBean.ActiveSkill.BLIZZARD, true));
            // A second activation while in use changes nothing.
            frost.playActiveSkill();
            // Updating one second past the duration ends the skill, removes BLIZZARD from both
            // in-use lists and starts the full cooldown.
            frost.updateCooldowns(frost.getHeroBean().getActiveSkillDuration() + 1f);
            assertFalse(frost.isUsingActiveSkill());
            assertFalse(Hero.getAllActiveSkillsBeingUsed().contains(HeroBean.ActiveSkill.BLIZZARD, true));
            assertEquals(frost.getHeroBean().getActiveSkillCooldown(), frost.getActiveSkillCurrentCooldown(), 0.01f);
        });
    }
}
