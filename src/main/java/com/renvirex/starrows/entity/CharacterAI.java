package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;

public abstract class CharacterAI extends Character {
    public boolean goStraighToKing;
    protected Character followedCharacter;
    protected Entity closestEntity;
    public boolean isPromoted;
    protected boolean isTryingAnotherDestinationX, isTryingAnotherDestinationY;

    protected CharacterAI() {
    }

    public CharacterAI(Vector2 position, Stats stats, Bow bow, Team team) {
        super(position, stats, bow, team);
    }

    public void setDestination(Vector2 destination) {
        this.destination.set(destination);
    }

    public void goToKing() {
        goStraighToKing = true;
    }

    public void nullifyWaypoint() {
    }

    public void promote() {
        isPromoted = true;
    }

    protected void findFollowedCharacter() {
    }

    protected void followNormalPath() {
    }

    protected void goBackToNormalPath() {
    }

    public void getBackToPath() {
        setChased(null);
        goBackToNormalPath();
    }

    public int getChaseRange() {
        return 300;
    }

    protected void doExtraStuffOnPerf() {
    }
}
