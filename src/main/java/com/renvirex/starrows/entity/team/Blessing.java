/*
 * Pairs a faction with display texts. The texts are transient, so serializers that honor that
 * modifier keep only the faction, and toString may then return null.
 */
package com.renvirex.starrows.entity.team;

public class Blessing {

    public Faction faction;
    public transient String title, subtitle, description;

    public Blessing() {
    }

    public Blessing(Faction faction, String title, String subtitle, String description) {
        this.faction = faction;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    @Override
    public String toString() {
        return title;
    }
}
