/*
 * Keeps characters in a libGDX IntMap keyed by id, with a running counter that hands each
 * auto-added character the next id. Iteration walks the map's values in IntMap's own order, not by
 * id.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.utils.IntMap;

import java.util.Iterator;

public class CharacterArray implements Iterable<com.renvirex.starrows.entity.Character> {

    private IntMap<com.renvirex.starrows.entity.Character> characterMap = new IntMap<>(512);
    private int id = 0;

    void put(com.renvirex.starrows.entity.Character character) {
        character.id = ++id;
        characterMap.put(id, character);
    }

    /**
     * The character's id field is not written here. The counter moves to index + 1, so index 7
     * makes the next plain put assign 9.
     */
    void put(com.renvirex.starrows.entity.Character character, int index) {
        id = index + 1;
        characterMap.put(index, character);
    }

    @Override
    public Iterator<com.renvirex.starrows.entity.Character> iterator() {
        return characterMap.values().iterator();
    }

    public com.renvirex.starrows.entity.Character get(int index) {
        return characterMap.get(index);
    }

    public void remove(com.renvirex.starrows.entity.Character entity) {
        characterMap.remove(entity.id);
    }

    public int size() {
        return characterMap.size;
    }

    /**
     * Reserves an id from the same sequence as put without storing anything.
     */
    public int getAndIncrementId() {
        id++;
        return id;
    }
}
