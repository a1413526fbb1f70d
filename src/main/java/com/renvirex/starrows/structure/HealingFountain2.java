/*
 * A longer-range fountain that reuses the parent's once-per-second update loop but overrides the
 * hooks. It heals 2.5% of max hp capped at 150, halved for other teams, and cures no statuses. Its
 * canHeal drops the parent's currentBase and curse checks. The constructor replaces the parent's
 * circle with radius 500, or 675 for GREEN. It is built at zero cost, and isBuyable allows only
 * one for the player's team.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;

public class HealingFountain2 extends HealingFountain {

	private static final String DESCRIPTION = "Heals 2.5% of maximum hp per seconds for every units within range (max 150 hp). "
			+ "Can stack with other fountains. Healing on other ally teams is halved.\nDoesn't cure from status such as Burn or Weaken effects.";
	private static final String SHORT_DESCRIPTION = "Heals 5% of maximum hp per seconds.";
	private static final int MAX_LIFE = 350;
	private static final transient int RANGE = 500;

	private static Sprite spriteLoaded;

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite(getCorrectPath() + "healingFountain2");
	}

	protected HealingFountain2() {
		super();
	}

	public HealingFountain2(Team team) {
		// The parent constructor first builds a 90-radius circle, which this constructor then
		// replaces.
		super(spriteLoaded, team, 0);
		int range = RANGE;
		if (team.faction == Faction.GREEN){
			range = (int) (range * 1.35f);
		}
		circle = new Circle(0, 0, range);
	}

	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	@Override
	protected int getHeal(Character ch) {
		// The int cast truncates. hpMax 1000 gives 25, and hpMax 8000 gives 200, which is capped
		// to 150 (75 for another team). Any hpMax below 40 gives 0.
		int heal = (int) (ch.stats.hpMax * 0.025f);
		if (heal > 150)
			heal = 150;
		return ch.team != team ? heal / 2 : heal;
	}

	@Override
	protected void heal(Character ch) {
		int healAmount = getHeal(ch);
		ch.stats.heal(healAmount);
	}

	@Override
	protected boolean canHeal(Character ch) {
		// Besides the alliance, circle and hp checks, only the difficulty-11 exclusion of the
		// player's king remains.
		return (ch.team.isOnTheSameAllianceAs(team))
				&& circle.contains(ch.getCenterPosition()) && (ch.stats.hpMax > ch.stats.hpCur)
				&& !(Game.difficulty == 11 && ch == Game.player.team.king);
	}

	@Override
	public Structure copy() {
		Structure cp = new HealingFountain2(team);
		cp.move(sprite.getX(), sprite.getY());
		return cp;
	}

	@Override
	public boolean isBuyable() {
		// Scans every structure and refuses if the player's team already owns one. super.isBuyable
		// is not consulted.
		for (Structure s : Game.entityHandler.structureList) {
			if (s.getTeam() == Game.player.getTeam() && s instanceof HealingFountain2)
				return false;
		}
		return true;
	}

	@Override
	protected String setName() {
		return "Healing Fountain II";
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}

	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}

}
