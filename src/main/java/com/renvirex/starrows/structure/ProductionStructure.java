/*
 * Base class for structures that produce units on a timer. The constructor derives `spawnDelay`
 * from the subclass's base delay, scaled by faction, commander passive and weak-AI power. Each
 * `update` adds scaled frame time to `spawner`. When `spawner` reaches `spawnDelay`, an offline
 * game resets the timer and spawns directly. An online game holds the timer full, and the host
 * sends one `CREATE_UNIT` packet until `resetSpawnTimer` clears the wait. `drawGUI` shows the
 * progress as a bar under the hitbox.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;

public abstract class ProductionStructure extends Structure
{
    protected ProductionStructure()
    {
        super();
    }

    /**
     * Gates the progress bar in `drawGUI`.
     */
    protected boolean isBuilding = true;
    /**
     * Set when the host sends a `CREATE_UNIT` packet and cleared by `resetSpawnTimer`, so only one
     * packet goes out per filled timer.
     */
    protected boolean waitingForServerReply = false;

    /**
     * Accumulated scaled time toward the next spawn, compared against `spawnDelay`.
     */
    protected float spawner;
    protected float spawnDelay;

    protected boolean isFrozen;

    public ProductionStructure(Sprite image, Team team, int dcost)
    {
        super(image, team, dcost);
        spawnDelay = getBaseSpawnDelay();
        // The multipliers compound. A GREEN team with a GIANT commander gets 1.1 × 1.15 = 1.265
        // times the base delay.
        if(team.faction == Faction.GREEN)
        {
            spawnDelay*=1.1f;
        }
        if(team.getHeroCommander()!=null && team.getHeroCommander().getHeroBean().getPassiveSkill()== HeroBean.PassiveSkill.GIANT)
        {
            spawnDelay*=1.15f;
        }
        if(team.isAi()&&team.getPower()<3)
        {
            // A longer delay for weak AI teams: power 0 gives ×1.4, power 1 gives ×1.3 and power 2
            // gives ×1.2.
            spawnDelay *= 1.4f-team.getPower()/10f;
        }
    }

    @Override
    public void drawGUI(SpriteBatch batch, BitmapFont font, ShapeRenderer renderer)
    {
        super.drawGUI(batch, font, renderer);

        if (!team.isDefeated&&isBuilding)
        {
            renderer.begin(ShapeRenderer.ShapeType.Filled); // Filled we want to fill it with colors
            renderer.setColor(Color.BLACK);
            renderer.rect(hitbox.x, hitbox.y-5, hitbox.width, 1);
            // Bar width is the fraction `spawner`/`spawnDelay` of the hitbox. Online it stays full
            // while waiting for the server. Frozen structures draw it cyan instead of yellow.
            if(!isFrozen)
                renderer.rect(hitbox.x, hitbox.y-5, hitbox.width*spawner/spawnDelay, 1, Color.YELLOW, Color.WHITE, Color.WHITE, Color.YELLOW); // Starting x,y position, width, height
            else
                renderer.rect(hitbox.x, hitbox.y-5, hitbox.width*spawner/spawnDelay, 1, Color.CYAN, Color.WHITE, Color.WHITE, Color.CYAN); // Starting x,y position, width, height
            renderer.setColor(Color.WHITE);
            renderer.end();
        }
    }

    @Override
    public void update(final float delta)
    {
        super.update(delta);
        if(!isFrozen && !team.isDefeated)
        {
            float deltaSpawn=delta;
            if(team.warehouses>0)
            {
                // Each warehouse speeds production by 30%, compounding; two warehouses give 1.3² =
                // 1.69 times.
                deltaSpawn*=Math.pow(1.3d, team.warehouses);
            }
            if(team.AILevel>=11)
            {
                deltaSpawn*=1.4f;
            }
            spawner+=deltaSpawn;

            // AI level exactly 11 gets an extra boost on top of the ×1.4. Before timer 45 the tick
            // counts twice, and before 500 it counts 1.5 times. For example, a delta of 0.1
            // becomes 0.14, then adds 0.28 early on.
            if(team.AILevel==11)
            {
                if(Game.timer<45)
                {
                    spawner+=deltaSpawn;
                }
                else if(Game.timer<500)
                {
                    spawner+=deltaSpawn/2;
                }
            }

            if(spawner>=spawnDelay)
            {
                if(!Game.isOnline)
                {
                    resetSpawnTimer();
                    spawn();
                }
                else
                {
                    // Clamping keeps the bar full and stops further growth while the unit request
                    // is pending.
                    spawner=spawnDelay;//Do not update the spawn timer until the server reply with an answer
                    // Only the host sends the request, and the flag stops a new packet every
                    // frame.
                    if(Game.isHost()&&!waitingForServerReply) {
                        waitingForServerReply=true;
                        Server.getInstance().sendStructurePacket(this, StructurePacket.Action.CREATE_UNIT);
                    }
                }
            }
        }
    }

    public void addSpawnerDelay(int delay)
    {
        // Pushes the next spawn later; `spawner` may go negative, which simply lengthens the wait.
        spawner -= delay;
    }

    protected abstract float getBaseSpawnDelay();

    public abstract void spawn();

    public void resetSpawnTimer()
    {
        // Clearing the flag lets the host send the next request once the timer fills again.
        waitingForServerReply=false;
        spawner = 0;
    }

    public void rebuildAI()
    {
        super.rebuildAI();
        resetSpawnTimer();
    }

    public boolean isBuilding()
    {
        return isBuilding;
    }

    public void setFrozen(boolean isFrozen) {
        super.setFrozen(isFrozen);
        // A frozen structure stops accumulating time in `update` and draws its bar in cyan.
        this.isFrozen = isFrozen;
    }
}
