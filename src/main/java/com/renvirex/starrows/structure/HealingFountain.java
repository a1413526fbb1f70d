/*
 * A structure that, about once per second, heals each character in the entity handler that passes
 * canHeal, and also cures burn, weaken and frost. The heal area is a circle of radius 90, or 121
 * for the GREEN faction. setPosition keeps this circle centred on the sprite. onBuild attaches a
 * heal particle emitter sized to the circle, and die lets that emitter finish. canHeal, getHeal
 * and heal are protected hooks that subclasses override to change who is healed, by how much and
 * what is cured.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;

public class HealingFountain extends Structure {

	private static final int COST = 850;
	private static final String DESCRIPTION = "Heals 25 hp per seconds for every units within range."
			+ "\nCan stack with other fountains.\nHealing on other ally teams is halved. Cures Frost, Burn and Weaken effects. Grants 25% damage reduction. (the damage reduction cannot be stacked)";
	private static final String SHORT_DESCRIPTION = "Heals 25 hp per seconds.";
	private static final int MAX_LIFE = 200;
	private static final int HEAL = 25;
	private static final transient int RANGE = 90;

	private static Sprite spriteLoaded;

	/**
	 * Protected so that subclasses can replace it in their constructors. Its centre is only
	 * updated through setPosition.
	 */
	protected Circle circle;

	private transient ParticleEmitter pe;

	/**
	 * Seconds accumulated since the last heal pass.
	 */
	private float updateTime;

	protected HealingFountain() {
		super();
	}

	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	public HealingFountain(Sprite sprite, Team team, int cost) {
		super(sprite, team, cost);
		int range = RANGE;
		if (team.faction == Faction.GREEN) {
			// 90 × 1.35 = 121.5, which truncates to 121.
			range = (int) (range * 1.35f);
		}
		circle = new Circle(0, 0, range);
	}

	public HealingFountain(Team team) {
		this(spriteLoaded, team, COST);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Keeps the circle centred on the sprite, so it depends on the sprite's width and height.
		circle.x = x + sprite.getWidth() / 2;
		circle.y = y + sprite.getHeight() / 2;
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite(getCorrectPath() + "healingFountain");
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		updateTime += delta;

		// The check is strictly greater than one second. Resetting to 0 instead of subtracting 1
		// drops any overshoot; for example, 1.2 becomes 0.
		if (updateTime > 1) // update every sec.
		{
			for (Character ch : Game.entityHandler.characterList) {
				if (canHeal(ch))
					heal(ch);
			}

			updateTime = 0;
		}
	}

	protected void heal(Character ch) {
		int healAmount = getHeal(ch);
		ch.stats.heal(healAmount);
		ch.stats.cureBurn();
		ch.stats.cureWeaken();
		ch.stats.cureFrost();
	}

	protected boolean canHeal(Character ch) {
		// A character qualifies only if its currentBase is this team, it is not cursed, it is in
		// the same alliance, its centre is inside the circle and it is below max hp. The player's
		// king is excluded when difficulty is 11.
		return (ch.currentBase == team && !ch.stats.isCursed() && ch.team
				.isOnTheSameAllianceAs(team)) && circle.contains(ch.getCenterPosition())
				&& (ch.stats.hpMax > ch.stats.hpCur)
				&& !(Game.difficulty == 11 && ch == Game.player.team.king);
	}

	@Override
	public void drawDebug(ShapeRenderer shapeRenderer) {
		super.drawDebug(shapeRenderer);
		shapeRenderer.setColor(Color.GREEN);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.circle(circle.x, circle.y, circle.radius);
		shapeRenderer.end();
		shapeRenderer.setColor(Color.WHITE);
	}

	@Override
	public void die() {
		// pe stays null when no particle manager existed at build time.
		if (pe != null)
			pe.allowCompletion();
		super.die();
	}

	@Override
	public Structure copy() {
		Structure cp = new HealingFountain(team);
		cp.move(sprite.getX(), sprite.getY());
		return cp;
	}

	public Circle getCircle() {
		return circle;
	}

	@Override
	protected String setName() {
		return "Healing Fountain";
	}

	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);

		if (Game.particleManager != null) {
			pe = Game.particleManager.playHeal();
			// The emitter's spawn area spans the circle's diameter and is placed at the circle
			// centre as it stands when the structure is built.
			pe.getSpawnHeight().setHigh(circle.radius * 2);
			pe.getSpawnWidth().setHigh(circle.radius * 2);
			pe.setPosition(circle.x, circle.y);
		}
	}

	@Override
	public void drawShadow(SpriteBatch batch) {
		// The shadow is 40 units wider than the sprite and shifted 20 left, so it extends evenly
		// on both sides.
		batch.draw(shadow, sprite.getX() - 20, sprite.getY() - 17, 40 + sprite.getWidth(), sprite
				.getHeight());
	}

	protected int getHeal(Character ch) {
		// Other teams in the alliance get 25 / 2 = 12. A Hero with the NOSFERATU passive skill has
		// that amount halved again, so 12 becomes 6 and 25 becomes 12.
		int heal = ch.team != team ? HEAL / 2 : HEAL;
		return (ch instanceof Hero && ((Hero) ch).getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.NOSFERATU) ? heal / 2
				: heal;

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
