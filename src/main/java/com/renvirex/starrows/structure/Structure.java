/*
 * Base class for buildings a team places on the map. The constructor sizes a grid-aligned hitbox
 * and a wider placement hitbox from the sprite, applies faction stat corrections, and sets a build
 * duration from the sprite height. onBuild starts a new build or restores a loaded one, and draw
 * then reveals the sprite from the ground up while a particle emitter follows the revealed edge.
 * receiveDamage lowers life, starts burn effects at thresholds and, on death, calls die and pays
 * gold; die removes the sell and repair buttons that addButton created. Both buttons run countdown
 * actions that stop ticking in construction or pause mode, and move and setPosition keep the
 * sprite, both hitboxes and the centre in step.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Defender;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public abstract class Structure extends Entity {
    /**
     * Margin in pixels by which the placement hitbox reaches past the sprite on the left, right
     * and bottom: its x and y are shifted by it, its width grows by twice it and its height by it
     * once.
     */
    public static final int offset = 12;
    protected static final int BUTTON_SIZE = 32;
    /**
     * Shared by every structure; loadImage sets it and drawShadow draws it.
     */
    public static transient TextureAtlas.AtlasRegion shadow;
    /**
     * Semi-transparent red tint that marks the repair button as unavailable.
     */
    private static final Color BUTTON_DISABLED = new Color(1, 0, 0, 0.5f);
    /**
     * Sprite centre, recomputed by setPosition and onBuild. getCenterPosition and
     * getPathfindingPosition return this same vector, so callers see later moves.
     */
    protected Vector2 centerPosition = new Vector2();
    protected Rectangle hitbox;
    protected Rectangle placementHitbox;
    public Sprite sprite;
    public Team team;
    /**
     * Can drop below 1 in receiveDamage, which is the death condition there.
     */
    protected int life;
    protected transient Button sellButton;
    protected transient Button repairButton;
    public int cost;
    protected int maxLife;
    protected boolean isRepairing;
    protected String name;
    /**
     * Build animation length in seconds, the sprite height divided by 30: a sprite 120 high takes
     * 4 seconds.
     */
    protected float baseInitialisationTime;
    /**
     * Time elapsed since the building animation started.
     */
    private float initializationTime;
    /**
     * Building particle effect started by onBuild; it is released when the build finishes or the
     * structure dies.
     */
    private transient ParticleEmitter emitter;
    /**
     * Because the sprite is cut in two during the building animation.
     */
    private int originalRegionHeight;
    /**
     * Region y of the uncut sprite; draw offsets from it to show only the lower part of the image
     * while building.
     */
    private int originalRegionY;

    protected Structure() { }

    /**
     * setName and getMaxLife are called from this constructor, before subclass field initialisers
     * run, so overrides must not depend on subclass instance fields.
     */
    public Structure(Sprite sprite, Team team, int cost) {
        hitbox = new Rectangle(0, 0, Utils.alignToGrid(sprite.getWidth()), Utils.alignToGrid(sprite.getHeight() / 1.5f));
        placementHitbox = new Rectangle(-Structure.offset, -Structure.offset, Utils.alignToGrid(sprite.getWidth() + Structure.offset * 2), Utils.alignToGrid(sprite.getHeight() / 1.3f) + Structure.offset);
        name = setName();
        this.sprite = new Sprite(sprite);
        this.team = team;
        // life and maxLife both start from getMaxLife and are then scaled together by the faction
        // correction.
        life = getMaxLife();
        this.cost = cost;
        maxLife = getMaxLife();
        originalRegionHeight = sprite.getRegionHeight();
        originalRegionY = sprite.getRegionY();

        // Stats correction
        if (team.faction != null && !Game.isOnline) {
            // Applied only offline. With a base life of 500 and cost 10000, BLUE gives 650 life
            // and costs 11000, RED gives 425 life at the same cost, and other factions are
            // unchanged. this.cost is required because the parameter shadows the field.
            switch (team.faction) {
                case BLUE:
                    life = (int) (life * 1.3f);
                    maxLife = (int) (maxLife * 1.3f);
                    this.cost = (int) (this.cost * 1.1f);
                    break;
                case RED:
                    life = (int) (life * 0.85f);
                    maxLife = (int) (maxLife * 0.85f);
                    break;
            }
        }

        // Starting at the full duration means a structure that never goes through onBuild(false)
        // is drawn complete.
        initializationTime = baseInitialisationTime = sprite.getHeight() / 30;
    }

    public void showButtons(boolean show) {
        // SellButton
        if (team == Game.player.team) {
            // Both buttons are created together in addButton, so checking sellButton covers
            // repairButton as well.
            if (sellButton != null) {
                sellButton.setVisible(show);
                repairButton.setVisible(show && life < maxLife);
            }
        }
    }

    public void addButton() {
        // WHITE-faction structures get no buttons, so the null checks elsewhere skip them.
        if (team.faction != Faction.WHITE) {
            sellButton = new Button(Game.getGameGUI().getSkin());
            sellButton.add(new Image(Game.getGameGUI().getSellIcon()));
            sellButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
            sellButton.addListener(Game.getGameGUI().new IngameClickListener());
            sellButton.addListener(
                    new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            // sellButton pressed (pending confirmation)
                            if (sellButton.getActions().size == 0) {
                                sellButton.clearChildren();
                                sellButton.add("5");
                                // forever(delay(1, ...)) runs delegate about once a second.
                                // countdown is a field of this action object, so it survives each
                                // restart of the loop. Seconds spent in construction or pause mode
                                // do not count down, so a sale takes at least five counting
                                // seconds.
                                sellButton.addAction(Actions.forever(Actions.delay(1, new DelayAction() {
                                    int countdown = 5;

                                    @Override
                                    protected boolean delegate(float delta) {
                                        if (!Game.isConstructionMode() && !Game.isPauseMode()) {
                                            countdown--;
                                            if (countdown == 0) {
                                                // Offline the structure dies at once. Online a sold
                                                // packet is sent instead of dying locally.
                                                if (!Game.isOnline)
                                                    Structure.this.die();
                                                else
                                                    Client.getInstance().sendStructurePacket(Structure.this,
                                                            StructurePacket.Action.DESTROYED_SOLD);

                                                Game.getSoundManager().playLastHit();

                                                // goldWon
                                                int goldWon = getCostForPlayer() / 2 * life / maxLife;
                                                Game.getGameGUI().getDamageList().add(
                                                        goldWon,
                                                        sprite.getX() + sprite.getWidth() / 2 - 25,
                                                        sprite.getY() + sprite.getHeight() / 2,
                                                        NumberList.TYPE.GOLD
                                                );
                                                Game.player.gold += goldWon;
                                            }

                                            // Update text
                                            sellButton.clearChildren();
                                            sellButton.add(Integer.toString(countdown));
                                        }
                                        return super.delegate(delta);
                                    }
                                })));
                            } else {
                                // sellButton cancelled
                                sellButton.clearChildren();
                                // Cancelling stops the countdown and puts the icon back, so the
                                // next press starts a fresh five-second count.
                                sellButton.clearActions();
                                sellButton.add(new Image(Game.getGameGUI().getSellIcon()));
                            }
                        }
                    }
            );
            repairButton = new Button(Game.getGameGUI().getSkin());
            repairButton.addListener(Game.getGameGUI().new IngameClickListener());
            repairButton.add(new Image(Game.getGameGUI().getRepairIcon()));
            repairButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
            // Starts disabled and hidden. receiveDamage enables it once the structure survives a
            // hit.
            repairButton.setDisabled(true);
            repairButton.setVisible(false);
            repairButton.setColor(BUTTON_DISABLED);
            repairButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Offline the repair happens here. Online a repair request packet is sent
                    // instead.
                    if (!Game.isOnline)
                        repairByPlayer();
                    else
                        Client.getInstance().sendStructurePacket(Structure.this, StructurePacket.Action.REPAIRED);
                }
            });

            Game.getGameGUI().addIngameActor(sellButton);
            Game.getGameGUI().addIngameActor(repairButton);
        }
    }

    public int getCost() {
        return cost;
    }

    public void move(float x, float y, boolean aligned) {
        // With aligned set, the given point becomes the sprite centre: half the width and height,
        // snapped to the grid, are subtracted first.
        if (aligned) {
            x -= Utils.alignToGrid(sprite.getWidth() / 2);
            y -= Utils.alignToGrid(sprite.getHeight() / 2);
        }
        setPosition(x, y);
    }

    /**
     * Keeps the sprite, hitbox, placement hitbox (offset by the margin) and centre in step; moving
     * the sprite alone would leave collisions and the centre behind.
     */
    public void setPosition(float x, float y) {
        sprite.setPosition(x, y);
        hitbox.x = x;
        hitbox.y = y;
        placementHitbox.x = x - Structure.offset;
        placementHitbox.y = y - Structure.offset;
        centerPosition.set(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
    }

    public void drawShadow(SpriteBatch batch) {
        // Shadow alpha follows build progress, from 0 to 1. The height uses originalRegionHeight
        // because the sprite height shrinks during the build.
        batch.setColor(1, 1, 1, initializationTime / baseInitialisationTime);
        batch.draw(shadow, sprite.getX() - 25, sprite.getY() - 25, sprite.getWidth() + 50, originalRegionHeight);
    }

    public void move(float x, float y) {
        move(x, y, true);
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    @Override
    public void draw(SpriteBatch batch, boolean hidden) {
        // The build animation advances only while not paused; paused, it keeps drawing its slice.
        if (initializationTime < baseInitialisationTime) {
            if (!Game.isPauseMode())
                initializationTime += Gdx.graphics.getDeltaTime();
            // Clamping keeps the progress multiplier at most 1. Releasing the emitter lets its
            // particles finish.
            if (initializationTime >= baseInitialisationTime) {
                initializationTime = baseInitialisationTime;
                if (emitter != null) emitter.allowCompletion();
                emitter = null;
            }
            // Progress ratio, for example 1.5 s into a 3 s build gives 0.5.
            final float multiplier = initializationTime / baseInitialisationTime;

            // Drawing the sprite
            if (emitter != null)
                emitter.setPosition(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + originalRegionHeight * multiplier + 163);
            // The sprite is cut to the revealed height each frame. On the last building frame the
            // multiplier is 1, which restores full bounds and region height before the else branch
            // uses sprite.draw.
            sprite.setBounds(sprite.getX(), sprite.getY(), sprite.getWidth(), originalRegionHeight * multiplier);
            sprite.setRegionHeight((int) (originalRegionHeight * multiplier));

            // The region starts originalRegionHeight * (1 - multiplier) below the original top, so
            // at 0.5 only the lower half of the image is drawn, standing on the sprite's base.
            batch.draw(
                    sprite.getTexture(),
                    sprite.getX(),
                    sprite.getY(),
                    sprite.getOriginX(),
                    sprite.getOriginY(),
                    sprite.getWidth(),
                    sprite.getHeight(),
                    sprite.getScaleX(),
                    sprite.getScaleY(),
                    sprite.getRotation(),
                    sprite.getRegionX(),
                    originalRegionY + (int) (originalRegionHeight * (1 - multiplier)),
                    sprite.getRegionWidth(),
                    sprite.getRegionHeight(),
                    sprite.isFlipX(),
                    sprite.isFlipY()
            );
        } else {
            sprite.draw(batch);
        }
    }

    /**
     * Begins and ends both renderers itself, so the caller must not have either one begun.
     * Defeated teams show nothing.
     */
    public void drawGUI(SpriteBatch spriteBatch, BitmapFont font, ShapeRenderer shapeRenderer) {
        if (team.isDefeated)
            return;

        spriteBatch.begin();
        // Name
        String nameToDisplay = name;
        // The TRUE_SIGHT passive adds the current life under the name.
        if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.TRUE_SIGHT)
            nameToDisplay += "\n" + Integer.toString(life);
        // Text is centred over the placement hitbox and wraps at its width converted to screen
        // units through the zoom level.
        font.draw(spriteBatch, nameToDisplay, Utils.absoluteToScreenX(placementHitbox.getX()), Utils.absoluteToScreenY(placementHitbox.getY()), placementHitbox.width / Game.zoomLevel, Align.center, true);
        if (Global.debugStructures) {
            font.draw(spriteBatch, "cx:" + centerPosition.x, Utils.absoluteToScreenX(placementHitbox.getX()), Utils.absoluteToScreenY(placementHitbox.getY()) - 20, placementHitbox.width / Game.zoomLevel, Align.center, true);
            font.draw(spriteBatch, "cy:" + centerPosition.y, Utils.absoluteToScreenX(placementHitbox.getX()), Utils.absoluteToScreenY(placementHitbox.getY()) - 40, placementHitbox.width / Game.zoomLevel, Align.center, true);
        }
        spriteBatch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.BLACK);
        shapeRenderer.rect(hitbox.x, hitbox.y - 4, hitbox.width, 1);
        shapeRenderer.setColor(Color.GREEN);
        // Green health bar over a black track 4 px under the hitbox: 250/500 life fills half the
        // width.
        shapeRenderer.rect(hitbox.x, hitbox.y - 4, hitbox.width * ((float) life / maxLife), 1);
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.end();
    }

    @Override
    public void drawDebug(ShapeRenderer shapeRenderer) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.rect(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
        shapeRenderer.rect(hitbox.getX(), hitbox.getY(), hitbox.getWidth(), hitbox.getHeight());
        shapeRenderer.setColor(Color.BLUE);
        shapeRenderer.rect(placementHitbox.getX(), placementHitbox.getY(), placementHitbox.getWidth(), placementHitbox.getHeight());
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.end();
    }

    @Override
    public Vector2 getPosition() {
        return Utils.tmp().set(sprite.getX(), sprite.getY());
    }

    @Override
    public void update(float deltaTime) {
        // Only keeps the buttons glued to the structure on screen; subclasses add their own
        // behaviour.
        updateButtonPosition();
    }

    public void updateButtonPosition() {
        if (sellButton != null) {
            sellButton.setPosition(Utils.getAbsoluteXStage(sprite.getX() + 2), Utils.getAbsoluteYStage(sprite.getY()));
            // The repair button sits directly above the sell button.
            repairButton.setPosition(sellButton.getX(), sellButton.getY() + sellButton.getHeight());
        }
    }

    public String getName() {
        return name;
    }

    public Rectangle getHitbox() {
        return hitbox;
    }

    public Rectangle getPlacementHitbox() {
        return placementHitbox;
    }

    @Override
    public Team getTeam() {
        return team;
    }

    @Override
    public void die() {
        super.die();

        if (sellButton != null) {
            // The buttons are dropped both from the GUI's button list and from the stage, so none
            // stays clickable after death.
            Game.getGameGUI().structureButtonsIngame.removeValue(sellButton, true);
            Game.getGameGUI().structureButtonsIngame.removeValue(repairButton, true);
            sellButton.remove();
            repairButton.remove();
        }

        // Concern Defenders
        if (team == Game.player.team) {
            // Every Defender is told this structure is gone so it can refresh its original
            // destination, but only for the player's own team.
            for (Character character : Game.entityHandler.characterList)
                if (character instanceof Defender) {
                    Defender defender = (Defender) character;
                    defender.refreshOriginalDestination(this);
                }
        }

        if (emitter != null && !emitter.isComplete()) {
            emitter.allowCompletion();
            emitter = null;
        }

        // On LOW graphics the explosion particles and sound are both skipped.
        if (Save.getInstance().graphics != Save.Graphics.LOW) {
            Game.particleManager.playStructureExplosion(this);
            Game.getSoundManager().playStructureExplosion(centerPosition);
        }
    }

    public abstract Structure copy();

    public abstract String getDescription();

    protected abstract String setName();

    protected abstract int getMaxLife();

    public String getShortDescription() {
        // Short description is the first line of the description
        String description = getDescription();
        int newLineIndex = description.indexOf("\n");
        // Cut only when the newline is after the first character: "Fast\nSlow" gives "Fast", while
        // text without a newline or starting with one is returned whole.
        if (newLineIndex > 0) {
            description = description.substring(0, newLineIndex);
        }
        return description;
    }

    public boolean isBuyable() {
        return true;
    }

    @Override
    public Vector2 getCenterPosition() {
        return centerPosition;
    }

    @Override
    public Vector2 getPathfindingPosition() {
        return centerPosition;
    }

    @Override
    public Rectangle getHitboxTarget() {
        return hitbox;
    }

    @Override
    public void drawWaterReflection(SpriteBatch batch) { }

    public abstract void loadTransient();

    @Override
    public void receiveDamage(Character attacker, int damage, float angle, ProjectileFactory.TYPE attackerWeapon) {
        // The percentage before the hit decides which burn thresholds can still be crossed.
        float healthPercentBeforeAttack = getHealthPercent();

        life -= damage;

        // Under 25% burn !!
        if (healthPercentBeforeAttack > 0.25f) {
            final float newHealthPercent = getHealthPercent();
            applyBurnFromValue(newHealthPercent, 0.25f);

            // Under 50% burn !
            if (healthPercentBeforeAttack > 0.5f) {
                applyBurnFromValue(newHealthPercent, 0.5f);
            }
        }

        Game.getGameGUI().getDamageList().add(damage, getCenterPosition().x, getCenterPosition().y, NumberList.TYPE.NORMAL);

        // Killed
        if (life < 1) {
            // Online & host or solo
            if (Game.isOnline && Game.isHost()) {
                Client.getInstance().sendStructurePacket(this, StructurePacket.Action.DESTROYED_SOLD);
                die();
            } else if (!Game.isOnline) {
                die();
            }

            // Bounty goes to the player whenever the attacker is on the player's team, even if the
            // structure was not destroyed locally.
            if (attacker.getTeam() == Game.player.team) {
                //  goldWon
                int goldWon = getCost() / 2 / team.getPower();

                if (attacker == Game.player) {
                    // Sound
                    Game.getSoundManager().playLastHit();

                    // Bonuses for hitting
                    goldWon *= 3;

                    // Vibration
                    if (Save.getInstance().enableVibration) {
                        Gdx.input.vibrate(50);
                    }

                    // Display of killed
                    Game.getGameGUI().getDamageList().add(goldWon, attacker.getCenterPosition().x, attacker.getCenterPosition().y, NumberList.TYPE.GOLD);
                } else {
                    // Display of killed
                    Game.getGameGUI().getDamageList().add(goldWon, getCenterPosition().x, getCenterPosition().y, NumberList.TYPE.GOLD);
                }

                // Giving gold
                Game.player.gold += goldWon;
            }
        } else {
            // Surviving a hit makes repair available, unless its cooldown action is still running.
            if (repairButton != null && repairButton.getActions().size == 0) {
                repairButton.setDisabled(false);
                repairButton.setVisible(true);
                repairButton.setColor(Color.WHITE);
            }
        }
    }

    private void applyBurnFromValue(float newHealthPercent, float healthPercentageLimit) {
        // Plays a burn only above LOW graphics and only once health is at or below the given
        // limit.
        if (Save.getInstance().graphics != Save.Graphics.LOW && newHealthPercent <= healthPercentageLimit)
            Game.particleManager.playBurning(this);
    }

    public void onBuild(boolean loaded) {
        // A new structure runs the full build. A structure loaded from a save only restores its
        // state.
        if (!loaded) {   // New structure
            // Initialization
            if (Save.getInstance().graphics == Save.Graphics.LOW)
                initializationTime = baseInitialisationTime;
            else {
                initializationTime = 0;
                emitter = Game.particleManager.playBuilding(this);
            }
            // The centre is recomputed here because the sprite may have been positioned directly.
            centerPosition.set(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
            Game.entityHandler.add(this);

            // Unblock units
            for (Character character : Game.entityHandler.characterList) {
                // Units of this structure's base that overlap it are pushed to 7 px below its
                // hitbox, and their hitboxes are refreshed from the new position.
                if (character.currentBase == team) {
                    if (character.getHitbox().overlaps(getHitbox())) {
                        character.getPosition().y = getHitbox().y - 6 - 1;
                        character.refreshHitboxFromPosition();

                        if (character instanceof Defender) {
                            Defender defender = (Defender) character;
                            // A Defender records which structure blocked it.
                            defender.hasBeenObstructed = this;
                        }
                    }
                }
            }

            // Skills
            if (Hero.getAllEnemyActiveSkills(team).contains(HeroBean.ActiveSkill.BLIZZARD, true))
                setFrozen(true);
        } else {
            initializationTime = baseInitialisationTime;

            // A loaded structure that is already damaged restores the burn effects receiveDamage
            // would have started: one at 50% or below, a second at 25% or below.
            if (getHealthPercent() <= 0.5f) {
                Game.particleManager.playBurning(this);
                applyBurnFromValue(getHealthPercent(), 0.25f);
            }
        }
    }

    public static void loadImage(TextureAtlas atlas) {
        shadow = atlas.findRegion("graphics/structures/shadow");
    }

    protected static String getCorrectPath() {
        // Snowy maps use the snow texture folder. With no map loaded, the normal folder is used.
        return (Game.map != null && Game.map.getWeather() == MapBean.Weather.SNOWY) ? "graphics/structures-snow/" : "graphics/structures/";
    }

    public int getCostForPlayer() {
        // STEAM_SALES gives 25% off, integer-truncated: 10000 becomes 7500.
        if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEAM_SALES)
            return (int) (getCost() * 0.75f);
        else
            return getCost();
    }

    /**
     * When a structure is destroyed, re-enable the possibility to rebuild for the AI.
     */
    public void rebuildAI() {
        // Revives the structure at full life. The host announces it with a creation packet, solo
        // play reruns onBuild(false), which adds it to the entity handler again and restarts the
        // build, and a non-host client does nothing more.
        alive = true;
        life = maxLife;

        if (Game.isOnline && Game.isHost())
            Client.getInstance().sendStructureCreationPacket(this, getCenterPosition());
        else if (!Game.isOnline)
            onBuild(false);
    }

    @Override
    public String toString() {
        return name + " " + life + "/" + maxLife + " " + centerPosition;
    }

    public void repair(boolean regainAllLife) {
        // Online, a partial repair only sends a request and leaves life unchanged locally; every
        // other case restores full life at once.
        if (Game.isOnline && !regainAllLife)
            Client.getInstance().sendRepair(this);
        else
            life = maxLife;
    }

    public void repairByPlayer() {
        // The disabled flag blocks a second repair during the cooldown.
        if (repairButton != null && !repairButton.isDisabled()) {
            repair(false);
            repairButton.setDisabled(true);
            repairButton.setColor(BUTTON_DISABLED);
            // 60-second cooldown that ticks about once a second, paused in construction or pause
            // mode, and shows the seconds left on the button.
            repairButton.addAction(Actions.forever(Actions.delay(1, new DelayAction() {
                int countdown = 60;

                @Override
                public boolean delegate(float delta) {
                    if (!Game.isConstructionMode() && !Game.isPauseMode()) {
                        countdown--;
                        repairButton.clearChildren();
                        repairButton.add(Integer.toString(countdown));

                        if (countdown == 0) {
                            repairButton.clearActions();
                            repairButton.clearChildren();
                            repairButton.setColor(Color.WHITE);
                            repairButton.add(new Image(Game.getGameGUI().getRepairIcon()));
                            repairButton.setDisabled(false);
                            // When the cooldown ends, the button shows again only if the structure
                            // is still damaged.
                            repairButton.setVisible(life < maxLife);
                        }
                    }
                    return super.delegate(delta);
                }
            })));
        }
    }

    public void setFrozen(boolean frozen) {
        // Cyan tint marks a frozen structure; unfreezing restores white.
        if (frozen)
            sprite.setColor(Color.CYAN);
        else
            sprite.setColor(Color.WHITE);
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public float getHealthPercent() {
        // Float division: 250/500 gives 0.5, not 0.
        return (float)life/maxLife;
    }

    public void setLife(int life) {
        this.life = life;
    }
}
