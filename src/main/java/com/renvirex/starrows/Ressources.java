/*
 * Holds the game's shared graphics and fonts in a single enum instance, whose fields stay null
 * until load() runs. load() must be called once before anything reads them. It opens the texture
 * atlas, generates the fonts, builds the UI skin from those fonts, then passes the atlas to each
 * weapon, character, projectile, structure and GUI class so each can look up its own regions.
 * resetScale later switches two of the fonts between unscaled and screen-scaled drawing.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renvirex.starrows.entity.Attacker;
import com.renvirex.starrows.entity.DefenderAdvanced;
import com.renvirex.starrows.entity.DefenderBasic;
import com.renvirex.starrows.entity.DivineSoldier;
import com.renvirex.starrows.entity.Einherjar;
import com.renvirex.starrows.entity.GoldSoldier;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.KingEmperor;
import com.renvirex.starrows.entity.Lanaya;
import com.renvirex.starrows.entity.LegendaryDivineSoldier;
import com.renvirex.starrows.entity.Mage;
import com.renvirex.starrows.entity.MageChaos;
import com.renvirex.starrows.entity.SoldierBasic;
import com.renvirex.starrows.entity.SoldierBasic2;
import com.renvirex.starrows.entity.SoldierBasic3;
import com.renvirex.starrows.entity.Spirit;
import com.renvirex.starrows.entity.bow.Arbalest;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.bow.BasicStaff;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.bow.DarkStaff;
import com.renvirex.starrows.entity.bow.DefenderBow;
import com.renvirex.starrows.entity.bow.FireBow;
import com.renvirex.starrows.entity.bow.GodrikBow;
import com.renvirex.starrows.entity.bow.GoldBow;
import com.renvirex.starrows.entity.bow.KingBow;
import com.renvirex.starrows.entity.bow.KingBowUltimate;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.bow.SwordBook;
import com.renvirex.starrows.entity.dot.CircleBurst;
import com.renvirex.starrows.gui.GameGUI;
import com.renvirex.starrows.projectile.ProjectileArba;
import com.renvirex.starrows.projectile.ProjectileBase;
import com.renvirex.starrows.projectile.ProjectileDark;
import com.renvirex.starrows.projectile.ProjectileFire;
import com.renvirex.starrows.projectile.ProjectileFrost;
import com.renvirex.starrows.projectile.ProjectileFrostAdvanced;
import com.renvirex.starrows.projectile.ProjectileFrostUltimate;
import com.renvirex.starrows.projectile.ProjectileGodrik;
import com.renvirex.starrows.projectile.ProjectileGold;
import com.renvirex.starrows.projectile.ProjectileKing;
import com.renvirex.starrows.projectile.ProjectileMagic;
import com.renvirex.starrows.projectile.ProjectileMagicBlue;
import com.renvirex.starrows.projectile.ProjectileSacred;
import com.renvirex.starrows.projectile.ProjectileSword;
import com.renvirex.starrows.structure.Archery;
import com.renvirex.starrows.structure.BasicArchery;
import com.renvirex.starrows.structure.GoldArchery;
import com.renvirex.starrows.structure.HallOfDefenders;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.HealingFountain2;
import com.renvirex.starrows.structure.MageTree;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.StrategicMap;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.structure.Warehouse;
import com.renvirex.starrows.utils.Utils;

/**
 * INSTANCE is the only value, so every caller shares the same loaded assets through
 * Ressources.INSTANCE.
 */
public enum Ressources {
    INSTANCE;
    // graphism
    public TextureAtlas atlas;
    public TextureRegion libgdx, logo2, whitePx, clockRegion, durationRegion, healthRegion, attackRegion, speedRegion,
            rangeRegion, goldRegion, zoomRegion, wifiRegion, asRegion;
    public Texture circleRange, clouds;
    /**
     * White at 80% opacity, which resetScale applies to normalFont and bigFontDamage.
     */
    public static final Color WHITE_TRANSPARENT = new Color(1f, 1f, 1f, 0.8f);
    // font
    public BitmapFont normalFont, normalFontBordered, normalFontMarkup, bigFontDamage, smallFont;

    public Skin skin;

    public void load() {

        // The atlas has to exist first, because every loadImage call and findRegion lookup below
        // reads it.
        atlas = new TextureAtlas(Gdx.files.internal("packed/pack.atlas"));

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
                Gdx.files.internal("ui/fonts/Signika-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Glyphs are rasterized at 18 times a Utils screen ratio and then drawn at 1 /
        // getTrueHeightRatio(); if both ratios return 2, the font holds 36-pixel glyphs drawn at
        // scale 0.5, so text keeps an 18-unit size but gains detail.
        parameter.size = Math.round(18f * Utils.getTrueHeightRatioAbove(0.75f));
        // Linear filtering smooths the glyphs when the scale below shrinks or enlarges them.
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;

        normalFont = generator.generateFont(parameter);
        normalFont.getData().setScale(1 / Utils.getTrueHeightRatio());

        // This is a separate font instance because the markup flag lives in its font data; turning
        // it on for normalFont would make that font parse color tags too.
        normalFontMarkup = generator.generateFont(parameter);
        normalFontMarkup.getData().markupEnabled = true;
        normalFontMarkup.getData().setScale(1 / Utils.getTrueHeightRatio());

        // The single parameter object is changed step by step, so each font takes whatever size
        // and border were set before its generateFont call.
        parameter.borderColor = Color.DARK_GRAY;
        parameter.borderWidth = 2;
        normalFontBordered = generator.generateFont(parameter);
        normalFontBordered.getData().setScale(1 / Utils.getTrueHeightRatio());
        // The border width goes back to 0 so that italicFont and every font generated after it has
        // no outline; the leftover DARK_GRAY border color has no effect at width 0.
        parameter.borderWidth = 0;

        // Same typeface file and 18 size as normalFont; it is reachable only through the skin as
        // "default-italic".
        BitmapFont italicFont = generator.generateFont(parameter);
        italicFont.getData().setScale(1 / Utils.getTrueHeightRatio());

        // Reassigning size here affects only the fonts generated after this line.
        parameter.size = Math.round(14f * Utils.getTrueHeightRatioAbove(0.75f));
        smallFont = generator.generateFont(parameter);
        smallFont.getData().setScale(1 / Utils.getTrueHeightRatio());

        parameter.size = Math.round(28f * Utils.getTrueHeightRatioAbove(0.75f));
        BitmapFont bigFont = generator.generateFont(parameter);
        bigFont.getData().setScale(1 / Utils.getTrueHeightRatio());

        parameter.size = Math.round(22f * Utils.getTrueHeightRatioAbove(0.75f));
        bigFontDamage = generator.generateFont(parameter);
        bigFontDamage.getData().setScale(1 / Utils.getTrueHeightRatio());
        // The generator is disposed only after every font that needs it has been generated.
        generator.dispose();

        FreeTypeFontGenerator heroGenerator = new FreeTypeFontGenerator(
                Gdx.files.internal("ui/fonts/BLKCHCRY.TTF"));
        // heroFont uses a different typeface but the same parameter object, now set to size 36
        // with no border.
        parameter.size = Math.round(36f * Utils.getTrueHeightRatioAbove(0.75f));
        BitmapFont heroFont = heroGenerator.generateFont(parameter);
        heroFont.getData().setScale(1 / Utils.getTrueHeightRatio());
        heroGenerator.dispose();

        // The fonts are registered before skin.load, so styles in uiskin.json can refer to them by
        // these names; loading the JSON first would leave those names unresolved.
        skin = new Skin();
        // Only the regions of this second atlas are added to the skin; the atlas object itself is
        // not kept in a field.
        skin.addRegions(new TextureAtlas(Gdx.files.internal("ui/uiskin.atlas")));
        skin.add("default-font", normalFont, BitmapFont.class);
        skin.add("default-font-markup", normalFontMarkup, BitmapFont.class);
        skin.add("default-italic", italicFont, BitmapFont.class);
        skin.add("font-small", smallFont, BitmapFont.class);
        skin.add("font-hero", heroFont, BitmapFont.class);
        skin.add("font-bordered", normalFontBordered, BitmapFont.class);
        skin.add("font-big", bigFont, BitmapFont.class);
        skin.load(Gdx.files.internal("ui/uiskin.json"));

        // Each class takes its own regions from the shared atlas, so these calls have to come
        // after the atlas is created.
        BasicBow.loadImage(atlas);
        GodrikBow.loadImage(atlas);
        BasicStaff.loadImage(atlas);
        DarkStaff.loadImage(atlas);
        BlueStaff.loadImage(atlas);
        GoldBow.loadImage(atlas);
        DefenderBow.loadImage(atlas);
        KingBow.loadImage(atlas);
        KingBowUltimate.loadImage(atlas);
        Arbalest.loadImage(atlas);
        SacredBow.loadImage(atlas);
        FireBow.loadImage(atlas);
        SwordBook.loadImage(atlas);

        // The name is fully qualified because a bare Character would resolve to
        // java.lang.Character.
        com.renvirex.starrows.entity.Character.loadImage(atlas);
        Lanaya.loadImage(atlas);
        SoldierBasic.loadImage(atlas);
        SoldierBasic2.loadImage(atlas);
        SoldierBasic3.loadImage(atlas);
        Attacker.loadImage(atlas);
        Mage.loadImage(atlas);
        MageChaos.loadImage(atlas);
        LegendaryDivineSoldier.loadImage(atlas);
        King.loadImage(atlas);
        KingEmperor.loadImage(atlas);
        Einherjar.loadImage(atlas);
        GoldSoldier.loadImage(atlas);
        DivineSoldier.loadImage(atlas);
        DefenderAdvanced.loadImage(atlas);
        DefenderBasic.loadImage(atlas);
        Hero.loadImage(atlas);
        Spirit.loadImage(atlas);

        CircleBurst.loadImage(atlas);

        ProjectileBase.loadImage(atlas);
        ProjectileKing.loadImage(atlas);
        ProjectileMagic.loadImage(atlas);
        ProjectileMagicBlue.loadImage(atlas);
        ProjectileGold.loadImage(atlas);
        ProjectileFrost.loadImage(atlas);
        ProjectileFrostAdvanced.loadImage(atlas);
        ProjectileFrostUltimate.loadImage(atlas);
        ProjectileArba.loadImage(atlas);
        ProjectileGodrik.loadImage(atlas);
        ProjectileSword.loadImage(atlas);
        ProjectileSacred.loadImage(atlas);
        ProjectileFire.loadImage(atlas);
        ProjectileDark.loadImage(atlas);

        Archery.loadImage(atlas);
        BasicArchery.loadImage(atlas);
        MageTree.loadImage(atlas);
        HealingFountain.loadImage(atlas);
        HealingFountain2.loadImage(atlas);
        Merchant.loadImage(atlas);
        HallOfDefenders.loadImage(atlas);
        GoldArchery.loadImage(atlas);
        StrategicMap.loadImage(atlas);
        Structure.loadImage(atlas);
        Warehouse.loadImage(atlas);

        GameGUI.loadImage(atlas);

        // libGDX's findRegion returns null for a name that is not in the atlas, so a missing image
        // shows up as a null field.
        zoomRegion = atlas.findRegion("ui/zoom");
        wifiRegion = atlas.findRegion("ui/wifi");
        goldRegion = atlas.findRegion("ui/gold");
        clockRegion = atlas.findRegion("ui/clock");
        durationRegion = atlas.findRegion("ui/duration");
        healthRegion = atlas.findRegion("ui/health");
        attackRegion = atlas.findRegion("ui/sword");
        speedRegion = atlas.findRegion("ui/speed");
        rangeRegion = atlas.findRegion("ui/range");
        asRegion = atlas.findRegion("ui/as");

        logo2 = atlas.findRegion("logo2");
        libgdx = atlas.findRegion("libgdx");
        whitePx = atlas.findRegion("white");

        // These two textures are loaded from their own files rather than from the atlas, so they
        // can have their own filter and wrap settings.
        circleRange = new Texture(Gdx.files.internal("graphics/circle-range.png"));
        circleRange.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        clouds = new Texture(Gdx.files.internal("graphics/clouds.png"));
        // Mirrored repeat lets the clouds be drawn with texture coordinates beyond 0 to 1 and tile
        // with no hard seam.
        clouds.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat);
    }

    /**
     * When unscaled is true, both fonts draw at scale 1 with fractional positions. Otherwise they
     * draw at 1 / getTrueHeightRatioAbove(1f), for example about 0.667 when it returns 1.5, with
     * positions snapped to whole pixels. Only normalFont and bigFontDamage change. Both are also
     * tinted WHITE_TRANSPARENT, which overwrites any color set on them earlier.
     */
    public void resetScale(boolean unscaled) {
        if (unscaled) {
            normalFont.getData().setScale(1);
            bigFontDamage.getData().setScale(1);
        } else {
            normalFont.getData().setScale(1 / Utils.getTrueHeightRatioAbove(1f));
            bigFontDamage.getData().setScale(1 / Utils.getTrueHeightRatioAbove(1f));
        }
        normalFont.setUseIntegerPositions(!unscaled);
        bigFontDamage.setUseIntegerPositions(!unscaled);
        normalFont.setColor(WHITE_TRANSPARENT);
        bigFontDamage.setColor(WHITE_TRANSPARENT);
    }
}
