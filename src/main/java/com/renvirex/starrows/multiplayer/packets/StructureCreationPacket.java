/*
 * Records a structure as its short class name, a position and its team id. getStructure later
 * builds a new instance from these by reflection. Only the short name is stored, so the
 * constructor and getStructure must agree on the package that getStructure puts back in front of
 * it.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.structure.Structure;

public class StructureCreationPacket {
    private String className;
    public Vector2 position;
    private int teamId;

    public StructureCreationPacket() {

    }


    public StructureCreationPacket(Structure structure, Vector2 position) {
        // getName returns the fully qualified name. split takes a regex, so the dot is escaped.
        // Taking the last piece keeps the short name: a.b.C gives C.
        String[] split = structure.getClass().getName().split("\\.");
        className = split[split.length - 1];
        this.position = position;
        teamId = structure.team.id;
    }

    public Structure getStructure() {
        try {
            // Works only for classes directly in com.renvirex.starrows.structure that have a
            // constructor taking a single Team.
            return (Structure) ClassReflection.forName("com.renvirex.starrows.structure." + className).getConstructor(Team.class).newInstance(Game.teams.getById(teamId));
        } catch (Exception e) {
            // Any failure to look up or construct the class is printed and turned into a null
            // return, so callers must check for null.
            e.printStackTrace();
            return null;
        }

    }

}
