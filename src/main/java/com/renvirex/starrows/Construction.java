/*
 * Runs the player's structure placement preview. setSelectedStructure centres the chosen structure
 * on the camera and swaps the structure buttons for its description, moveSelectedStructureBy drags
 * it, update tints it with a pulsing green or red from canBuildHere, and build commits it and
 * clears the selection. canBuildHere is static, so AIBase applies the same placement rules when
 * rebuilding.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.Structure;

public class Construction implements Renderable {
    /**
     * Static, so the pulse direction is shared by all instances; its sign decides whether the tint
     * rises or falls.
     */
    private static float COLOR_RATE = 1.0f;

    public Structure selectedStructure;
    private Color green = new Color(0, 1, 0, 1), red = new Color(1, 0, 0, 1);

    public Construction(Map map) {}

    public void setSelectedStructure(Structure selectedStructure) {
        this.selectedStructure = selectedStructure;
        if(selectedStructure != null) {
            this.selectedStructure.move(Game.camera.position.x, Game.camera.position.y);
            Game.getGameGUI().setDescription(selectedStructure.getDescription());
            Game.getGameGUI().setStructureButtonsVisible(false);
        }
    }

    public boolean hasSelectedStructure() {
        return selectedStructure != null;
    }

    public void moveSelectedStructureBy(float x, float y) {
        if(hasSelectedStructure()) {
            this.selectedStructure.setPosition(this.selectedStructure.getPosition().x + x, this.selectedStructure.getPosition().y + y);
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        if(selectedStructure != null) {
            selectedStructure.draw(batch);
        }
    }

    public void update(float dt) {
        if(selectedStructure != null) {
            // At rate 1 the tint rises from 0 to 0.25 in a quarter second, then clamps and
            // reverses, so green swings toward (0.25, 1, 0.25) and red toward (1, 0.25, 0.25).
            green.r += COLOR_RATE * dt;
            green.b += COLOR_RATE * dt;
            red.g += COLOR_RATE * dt;
            red.b += COLOR_RATE * dt;

            if(COLOR_RATE < 0) {
                if(green.r <= 0) {
                    green.r = 0;
                    green.b = 0;
                    red.g = 0;
                    red.b = 0;
                    COLOR_RATE *= -1;
                }
            } else {
                if(green.r >= 0.25f) {
                    green.r = 0.25f;
                    green.b = 0.25f;
                    red.g = 0.25f;
                    red.b = 0.25f;
                    COLOR_RATE *= -1;
                }
            }
            if(canBuildHere(selectedStructure)) {
                selectedStructure.sprite.setColor(green);
            } else {
                selectedStructure.sprite.setColor(red);
            }
        }
    }

    public void build() {
        // Placement is rechecked here, so a blocked spot or an empty selection does nothing and
        // keeps the selection.
        if(canBuildHere(selectedStructure)) {
            selectedStructure.sprite.setColor(Color.WHITE);
            selectedStructure.addButton();
            // Offline the structure is built at once; online only a creation packet is sent.
            if(!Game.isOnline) {
                selectedStructure.onBuild(false);
            } else {
                Client.getInstance().sendStructureCreationPacket(selectedStructure, selectedStructure.getCenterPosition());
            }
            Game.getSoundManager().playBuild();
            // getCostForPlayer both lowers gold and adds to goldSpent, after the build call.
            Game.player.gold -= selectedStructure.getCostForPlayer();
            Game.player.goldSpent += selectedStructure.getCostForPlayer();
            this.selectedStructure = null;
        }
    }

    @Override
    public void drawDebug(ShapeRenderer shapeRenderer) {
        if(selectedStructure != null) {
            selectedStructure.drawDebug(shapeRenderer);
        }
    }

    /**
     * Expects an active ShapeRenderer pass: it draws the box at 0.3 alpha, ends that pass and
     * begins a Line pass for an opaque outline, which the caller must end.
     */
    public void drawEdge(ShapeRenderer shapeRenderer) {
        if(this.selectedStructure != null) {
            Color color = selectedStructure.sprite.getColor();
            shapeRenderer.setColor(color.r, color.g, color.b, 0.3f);
            Rectangle rect = this.selectedStructure.getPlacementHitbox();
            shapeRenderer.rect(rect.x, rect.y, rect.width, rect.height);
            shapeRenderer.end();
            shapeRenderer.setColor(color.r, color.g, color.b, 1.0f);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.rect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    public static boolean canBuildHere(Structure structure) {
        if(structure == null) return false;
        Rectangle placementHitbox = structure.getPlacementHitbox();
        // Buildable only when the placement box lies wholly inside the team's base and overlaps no
        // no-collision zone, no structure hitbox and no map collision.
        if(structure.team.base.contains(placementHitbox)) {
            for(Rectangle noCollision : Game.map.noCollisions) {
                if(structure.getPlacementHitbox().overlaps(noCollision)) {
                    return false;
                }
            }

            for(Structure other : Game.entityHandler.structureList) {
                if(other.getHitbox().overlaps(structure.getPlacementHitbox())) {
                    return false;
                }
            }

            for(Rectangle collision : Game.map.collisionList) {
                if(structure.getPlacementHitbox().overlaps(collision)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
