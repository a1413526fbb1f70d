/*
 * Describes a unit by its type, position, team, id, attack bounds and stats. generateCharacter
 * turns that description back into a Character. The constructor fills only type, position, teamId,
 * id and the attack bounds. hpMax, speed, radius, heroBeanId and attackTime must be assigned
 * directly for the types that read them.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Attacker;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.DivineSoldier;
import com.renvirex.starrows.entity.Einherjar;
import com.renvirex.starrows.entity.GoldSoldier;
import com.renvirex.starrows.entity.Mage;
import com.renvirex.starrows.entity.MageChaos;
import com.renvirex.starrows.entity.SoldierBasic;
import com.renvirex.starrows.entity.SoldierBasic2;
import com.renvirex.starrows.entity.SoldierBasic3;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.Stats;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;

public class UnitCreationPacket {
    public enum CharacterType {
        Attacker, DivineSoldier, GoldSoldier, Mage, SoldierBasic1, SoldierBasic2, SoldierBasic3, MageChaos, Einherjar
    }

    /**
     * Selects the branch in generateCharacter. A null type makes the switch throw
     * NullPointerException.
     */
    public CharacterType type;
    public Vector2 position;
    public int id, attackMin, attackMax;
    public int radius, hpMax;
    public float speed;
    public HeroBean.Hero heroBeanId;
    public float attackTime;
    /**
     * Private with no setter, so only the six-argument constructor gives it a value.
     */
    private int teamId;

    public UnitCreationPacket() {

    }


    public UnitCreationPacket(CharacterType unitType, Vector2 position, int teamId, int id, int attackMin, int attackMax) {
        this.type = unitType;
        this.position = position;
        this.teamId = teamId;
        this.id = id;
        this.attackMin = attackMin;
        this.attackMax = attackMax;
    }

    public Character generateCharacter() {
        Character character;
        // The team is looked up once by id and passed to whichever constructor the switch picks.
        Team team = Game.teams.getById(teamId);
        switch (type) {
            case Attacker:
                // Attacker and Einherjar are the only branches built from hpMax, speed and radius,
                // so for them those fields must be filled before this call.
                character = new Attacker(position, team, new Stats(hpMax, speed, radius));
                character.playSpecialAppearAnimation();
                break;
            case DivineSoldier:
                character = new DivineSoldier(position, team);
                character.playSpecialAppearAnimation();
                break;
            case GoldSoldier:
                character = new GoldSoldier(position, team);
                break;
            case Mage:
                // Mage and MageChaos take the attack bounds directly. For example, attackMin 5 and
                // attackMax 9 become new Mage(position, team, 5, 9).
                character = new Mage(position, team, attackMin, attackMax);
                break;
            case MageChaos:
                character = new MageChaos(position, team, attackMin, attackMax);
                break;
            case SoldierBasic1:
                character = new SoldierBasic(position, team);
                break;
            case SoldierBasic2:
                character = new SoldierBasic2(position, team);
                break;
            case Einherjar:
                // The bow comes from the hero type. Its attack values are then overwritten with
                // the packet's, so the packet's numbers replace whatever the factory set.
                Bow bow = SoldierFactory.createBowFromHeroType(heroBeanId);
                bow.attackMin = attackMin;
                bow.attackMax = attackMax;
                bow.attackTime = attackTime;
                bow.cancel();
                character = new Einherjar(position, team, new Stats(hpMax, speed, radius), bow);
                character.playSpecialAppearAnimation();
                // radius is used twice: once inside Stats and again as the range radius.
                character.getRange().setRadius(radius);
                break;
            // SoldierBasic3 is the only constant without its own case, so it is the one that
            // reaches here.
            default:
                character = new SoldierBasic3(position, team);
                break;
        }
        // The id is assigned after construction so the created character carries the id from the
        // packet.
        character.id = id;
        return character;
    }

}
