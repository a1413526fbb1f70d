/*
 * Loads the game's map and hero definitions from JSON assets and builds a fixed set of faction
 * blessings, all once, when the singleton is first requested. The results sit in public arrays
 * that menus and game code read directly. The menu lists are copies of the hero and blessing lists
 * with a "Random" placeholder inserted at index 0, so their indices run one ahead of the plain
 * lists. Helpers look up a map name by index and a hero bean by its enum id, and build random bot
 * names.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.renvirex.starrows.entity.team.Blessing;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.gui.menu.PlayerMap;

import java.util.Locale;

public class BeansLists {

    public Array<MapBean> mapBeanList;
    public Array<HeroBean> heroBeanList;
    public HeroBean heroBeanEfraimClone;
    public HeroBean randomHeroBean;
    public Array<HeroBean> heroBeanMenuList;
    public Array<Blessing> blessingList;
    public Blessing randomBlessing;
    public Array<Blessing> blessingMenuList;

    // Singleton
    private BeansLists() {
        // Each top-level child of maps.json becomes one MapBean, kept in file order so that its
        // position is the map id used by getMapName. Keys read without a default must be present,
        // or libGDX's JsonValue getters throw. The weather, isHorizontal and extra_layer keys fall
        // back to "normal", false and false.
        mapBeanList = new Array<>();
        for (JsonValue mapValue = new JsonReader().parse(Gdx.files.internal("maps/maps.json")).child(); mapValue != null;
             mapValue = mapValue.next()) {
            Array<PlayerMap> arrayPlayerMap = new Array<>();
            // getChild yields the first element of "players", or null when the key is absent, so a
            // map without players gets an empty PlayerMap array.
            JsonValue playerMapValue = mapValue.getChild("players");
            while (playerMapValue != null) {
                arrayPlayerMap.add(new PlayerMap(playerMapValue.getFloat("x"), playerMapValue.getFloat("y"),
                        playerMapValue.getInt("id")));
                playerMapValue = playerMapValue.next();
            }
            mapBeanList.add(new MapBean(mapValue.getString("name"), mapValue.getString("path"), mapValue.getString("description"),
                    mapValue.getString("weather", "normal"), arrayPlayerMap.toArray(PlayerMap.class), mapValue.getBoolean("isHorizontal", false),
                    mapValue.getBoolean("extra_layer", false)));
        }

        heroBeanList = new Array<>();
        for (JsonValue heroValue = new JsonReader().parse(Gdx.files.internal("heroes/heroes.json")).child(); heroValue != null;
             heroValue = heroValue.next()) {
            // Both skill objects are required. Their "id" strings are upper-cased and resolved
            // with valueOf, so "stealth" maps to STEALTH and an unknown id throws
            // IllegalArgumentException. The fixed locale keeps the case conversion independent of
            // the device's default locale.
            JsonValue activeSkillValue = heroValue.get("active_skill");
            JsonValue passiveSkillValue = heroValue.get("passive_skill");

            // attack and attack_gain are JSON arrays read at indices 0 and 1. The passive subtitle
            // is optional and defaults to null. info_extra is handed over as a raw JsonValue.
            HeroBean heroBean = new HeroBean(heroValue.getString("name"), heroValue.getString("class"), heroValue.getString("id"),

                    HeroBean.ActiveSkill.valueOf(activeSkillValue.getString("id").toUpperCase(Locale.FRANCE)),
                    activeSkillValue.getString("name"),
                    activeSkillValue.getString("description"),
                    activeSkillValue.getInt("duration"), activeSkillValue.getFloat("duration_gain"), activeSkillValue.getInt("cooldown"),

                    HeroBean.PassiveSkill.valueOf(passiveSkillValue.getString("id").toUpperCase(Locale.FRANCE)),
                    passiveSkillValue.getString("name"),
                    passiveSkillValue.getString("subtitle", null),
                    passiveSkillValue.getString("description"),

                    heroValue.getInt("hp"), heroValue.getInt("hp_gain"),
                    heroValue.get("attack").getInt(0), heroValue.get("attack").getInt(1),
                    heroValue.get("attack_gain").getInt(0), heroValue.get("attack_gain").getInt(1),

                    heroValue.getInt("speed"), heroValue.getFloat("speed_gain"),
                    heroValue.getInt("radius"), heroValue.getFloat("attack_speed"),
                    heroValue.getBoolean("has_evolution_sprite"), heroValue.get("info_extra"));
            heroBeanList.add(heroBean);

            // The REPLICANT bean gets a copy that differs only by its special appearance. If
            // heroes.json has no REPLICANT entry, heroBeanEfraimClone stays null.
            if (heroBean.getId() == HeroBean.Hero.REPLICANT) {
                heroBeanEfraimClone = new HeroBean(heroBean);
                heroBeanEfraimClone.specialAppearance = "replicant-clone";
            }
        }

        // The placeholder carries only the role "Random".
        randomHeroBean = new HeroBean();
        randomHeroBean.setRole("Random");

        // The copy keeps heroBeanList untouched. For example, [A, B] becomes [Random, A, B], so
        // menu index 2 is heroBeanList index 1.
        heroBeanMenuList = new Array<>(heroBeanList);
        heroBeanMenuList.insert(0, randomHeroBean);

        // There is one blessing per faction. The descriptions use libGDX color markup, where
        // [GREEN] or [PINK] starts a color and [] ends it.
        blessingList = new Array<>();
        blessingList.add(new Blessing(Faction.BLUE, "Turtle", "Increases defense",
                "Grants [GREEN]+15%[] base range \nGrants [GREEN]+20%[] base HP to every units" +
                "\nGrants [GREEN]+30%[] base HP to every structures\nBase units speed [PINK]-10%[]\nStructures cost [PINK]+10%[]"));
        blessingList.add(new Blessing(Faction.RED, "Moon", "Increases offense", "Grants [GREEN]5%[] lifesteal per hits (does not work against structures)" +
                "\nGrants [GREEN]10%[] extra base damage\nBase HP [PINK]-15%[] for both units and structures"));
        blessingList.add(new Blessing(Faction.GREEN, "Wind", "Increases speed", "Grants [GREEN]+15%[] base attackspeed " +
                "\nGrants [GREEN]+15%[] base movespeed" +
                "\nGrants [GREEN]+30%[] base range to healing fountains\nUnits creation time [PINK]slowed by 10%[]"));
        blessingList.add(new Blessing(Faction.WHITE, "Sun", "Grants experience",
                "Grants [GREEN]+20%[] experience " +
                        "\n[PINK]-25%[] gold gained " +
                        "\n[PINK]Forbidden[] to sell and repair structures " +
                        "\n[PINK]Forbidden[] to use active skills"));

        blessingList.add(new Blessing(Faction.LOTUS, "Lotus", "Grants wealth",
                "Grants [GREEN]+25%[] gold " +
                        "\nGrants [GREEN]+10%[] HP gain for heroes " +
                        "\n[PINK]-20%[] base damage " +
                        "\n[PINK]-20%[] base speed " +
                        "\n"));

        // This is the blessing counterpart of randomHeroBean. blessingMenuList below applies the
        // same one-slot shift.
        randomBlessing = new Blessing();
        randomBlessing.title = "Random";

        blessingMenuList = new Array<>(blessingList);
        blessingMenuList.insert(0, randomBlessing);
    }

    /**
     * The first call does all the file loading, so it must happen after libGDX has set up
     * Gdx.files. Later calls return the same object.
     */
    public static BeansLists getInstance() {
        if (instance == null) {
            instance = new BeansLists();
        }
        return instance;
    }

    private static BeansLists instance;

    /**
     * The 48 entries include repeats ("Happy", "Sad", "Smart"), which makes those names twice as
     * likely. MathUtils.random(n) is inclusive of n, so length - 1 reaches every index. Index 0
     * yields "ArkBot".
     */
    public String getRandomBotName() {
        String[] list = new String[]{"Ark", "Basco", "Null", "Xun", "Fauna", "Dakilla", "Lazy", "Ham", "Flash", "Plug",
                "Anto", "Anna", "Choco", "Ivan", "Yuri", "Noel", "Sad", "Tough", "Tiny", "Big", "Mantis", "Black",
                "Green", "Yellow", "Red", "Blue", "Cyan", "Grand", "Happy", "Smart", "Strong", "Fast", "Gideon", "IAQ",
                "Sky", "Dogma", "Hari", "Panda", "Leigh", "Antho", "Happy", "Sad", "Iama", "Sentient", "Old", "Young",
                "Smart", "Detroit"};
        return list[MathUtils.random(list.length - 1)] + "Bot";
    }

    /**
     * The bounds check turns a bad id into a text message instead of an exception. With 5 maps,
     * ids 0 to 4 are valid, and 5 or -1 give the error string.
     */
    public String getMapName(short mapId) {
        if (mapId >= mapBeanList.size || mapId <= -1) {
            return "[ERROR!] Unknown map";
        }
        return mapBeanList.get(mapId).getName();
    }

    /**
     * This is a linear scan comparing enum identity. It returns the shared bean from heroBeanList,
     * or null when no hero has that id.
     */
    public HeroBean findById(HeroBean.Hero id) {
        for (HeroBean bean : heroBeanList) {
            if (bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }
}
