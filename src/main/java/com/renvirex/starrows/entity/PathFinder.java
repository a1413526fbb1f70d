/*
 * Walks one character along a list of waypoints given through setMapPath, on each call to
 * followCurrentPath. The first waypoint becomes the character's destination, and in online games
 * the host sends it to peers. A waypoint is dropped once it is reached or lies inside a structure.
 * When the last one is dropped, the path is cleared and the callable from setCallable runs once
 * and is discarded.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.multiplayer.Client;

import java.util.concurrent.Callable;

public class PathFinder {

  /**
   * Runs when the final waypoint is reached and is then cleared, so each setCallable covers one
   * path.
   */
  private transient Callable callable;
  private transient Array<Vector2> path;
  private transient boolean pathStructureCheck = false;
  public transient boolean computing = false;
  private Character character;

  @SuppressWarnings("unused")
  private PathFinder() {
  }

  public PathFinder(Character character) {
    this.character = character;
  }

  public void followCurrentPath() {
    // Online clients do nothing here; only the host or an offline game moves AI characters.
    if (Game.isOnline && ! Game.isHost()) return;

    // A path must be present: callers check hasPath first, because a null or empty path fails
    // here.
    Vector2 target = path.first();
    if (character.destination.x != target.x || character.destination.y != target.y) {
      character.destination.x = target.x;
      character.destination.y = target.y;

      // The destination is only sent when it changes, so peers are not sent the same waypoint on
      // every call.
      if (Game.isOnline && Game.isHost()) Client.getInstance().sendDestinationAI( character,
              character.position, character.destination );
    }

    // A waypoint counts as reached when the squared distance drops below speed times 7, so faster
    // units reach it from further away. For example, at speed 30 the limit is 210, about 14.5
    // units. A destination inside a structure is skipped at once.
    if (Game.entityHandler.structureContains( character.destination ) ||
            character.centerPosition.dst2( character.destination ) < character.stats.speed * 7) {
      path.removeIndex( 0 );
      if (path.size == 0) {
        path = null;

        if (callable != null)
          try {
            // Exceptions from the callback are printed and swallowed so movement goes on. The
            // callback is cleared even if it failed.
            callable.call();
          } catch (Exception e) {
            e.printStackTrace();
          }
        callable = null;

        // After finishing a path, a HeroAI's optiTimer is set to 2.
        if (character instanceof HeroAI) HeroAI.class.cast(character).optiTimer = 2;
      }
    }
  }

  public boolean hasPath() {
    return path != null && path.size > 0;
  }

  /**
   * Keeps the given array itself, so removing waypoints also changes the caller's array.
   */
  public void setMapPath(Array<Vector2> path) {
    this.path = path;
  }

  public void removeFirstPath() {
    if (hasPath()) path.removeIndex( 0 );
  }

  public void drawDebug( ShapeRenderer shapeRenderer ) {
    if (hasPath()) {
      shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );
      // Draws a line between each pair of consecutive waypoints and an X at the start of each
      // segment.
      for (int i = 0; i < path.size - 1; i++) {
        Vector2 first = path.get( i );
        shapeRenderer.rectLine( first, path.get( i + 1 ), 2 );
        shapeRenderer.x( first, 5 );
      }
      shapeRenderer.end();
    }
  }

  public void setCallable( Callable callable ) {
    this.callable = callable;
  }
}
