/*
 * Builds and spawns pooled projectiles. Each TYPE maps to one libGDX Pool of a concrete projectile
 * class, and projectile() takes an instance from that pool and runs its init(owner, target).
 * addProjectileToEntityHandler() then adds the result to Game.entityHandler, plays the owner's bow
 * sound and, on the host, sends the shot out through Client. The pools are package-private so each
 * projectile's free() can hand itself back to its own pool. Because obtain() may return a reused
 * object, every per-shot field must be reset in init.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.multiplayer.Client;

public class ProjectileFactory {
    /**
     * Shot kinds. The same constant picks the pool here, is returned by each class's getType(),
     * and is passed to sendProjectile for relaying.
     */
    public enum TYPE {
        BASIC,
        KING,
        MAGIC,
        MAGIC_BLUE,
        DARKNESS,
        GOLD,
        FROST,
        FROST2,
        FROST3,
        ARBA,
        SWORD_BOOK,
        SACRED,
        FIRE,
        GODRIK
    }

    /**
     * A pool calls newObject() only when it has no freed instance to hand out. Otherwise obtain()
     * returns an object released earlier by that class's free(), which still holds its old field
     * values until init runs.
     */
    static final Pool<ProjectileBase> basicPool = new Pool<ProjectileBase>() {
        @Override
        protected ProjectileBase newObject() {
            return new ProjectileBase();
        }
    };
    static final Pool<ProjectileKing> kingPool = new Pool<ProjectileKing>() {
        @Override
        protected ProjectileKing newObject() {
            return new ProjectileKing();
        }
    };
    static final Pool<ProjectileMagic> magicPool = new Pool<ProjectileMagic>() {
        @Override
        protected ProjectileMagic newObject() {
            return new ProjectileMagic();
        }
    };
    static final Pool<ProjectileMagicBlue> magicBluePool = new Pool<ProjectileMagicBlue>() {
        @Override
        protected ProjectileMagicBlue newObject() {
            return new ProjectileMagicBlue();
        }
    };

    /**
     * Backs the DARKNESS constant, even though the field name differs from the constant name.
     */
    static final Pool<ProjectileDark> magicDarkPool = new Pool<ProjectileDark>() {
        @Override
        protected ProjectileDark newObject() {
            return new ProjectileDark();
        }
    };
    static final Pool<ProjectileGold> goldPool = new Pool<ProjectileGold>() {
        @Override
        protected ProjectileGold newObject() {
            return new ProjectileGold();
        }
    };
    static final Pool<ProjectileSacred> sacredPool = new Pool<ProjectileSacred>() {
        @Override
        protected ProjectileSacred newObject() {
            return new ProjectileSacred();
        }
    };
    static final Pool<ProjectileFire> firePool = new Pool<ProjectileFire>() {
        @Override
        protected ProjectileFire newObject() {
            return new ProjectileFire();
        }
    };
    static final Pool<ProjectileFrost> frostPool = new Pool<ProjectileFrost>() {
        @Override
        protected ProjectileFrost newObject() {
            return new ProjectileFrost();
        }
    };
    static final Pool<ProjectileFrostAdvanced> frost2Pool = new Pool<ProjectileFrostAdvanced>() {
        @Override
        protected ProjectileFrostAdvanced newObject() {
            return new ProjectileFrostAdvanced();
        }
    };
    static final Pool<ProjectileFrostUltimate> frost3Pool = new Pool<ProjectileFrostUltimate>() {
        @Override
        protected ProjectileFrostUltimate newObject() {
            return new ProjectileFrostUltimate();
        }
    };
    static final Pool<ProjectileArba> arbaPool = new Pool<ProjectileArba>() {
        @Override
        protected ProjectileArba newObject() {
            return new ProjectileArba();
        }
    };

    static final Pool<ProjectileGodrik> godrikPool = new Pool<ProjectileGodrik>() {
        @Override
        protected ProjectileGodrik newObject() {
            return new ProjectileGodrik();
        }
    };

    static final Pool<ProjectileSword> swordPool = new Pool<ProjectileSword>() {
        @Override
        protected ProjectileSword newObject() {
            return new ProjectileSword();
        }
    };

    /**
     * Picks the pool by type and returns an initialized instance. Every current constant has a
     * case, so the trailing null is reached only by a constant added to TYPE without a case here.
     * A null type fails at the switch itself.
     */
    public static Projectile projectile(TYPE type, Character owner, Entity target) {
        switch (type) {
            case BASIC:
                return initProjectile(basicPool.obtain(), owner, target);
            case KING:
                return initProjectile(kingPool.obtain(), owner, target);
            case MAGIC:
                return initProjectile(magicPool.obtain(), owner, target);
            case MAGIC_BLUE:
                return initProjectile(magicBluePool.obtain(), owner, target);
            case DARKNESS:
                return initProjectile(magicDarkPool.obtain(), owner, target);
            case GOLD:
                return initProjectile(goldPool.obtain(), owner, target);
            case SACRED:
                return initProjectile(sacredPool.obtain(), owner, target);
            case FROST:
                return initProjectile(frostPool.obtain(), owner, target);
            case FROST2:
                return initProjectile(frost2Pool.obtain(), owner, target);
            case FROST3:
                return initProjectile(frost3Pool.obtain(), owner, target);
            case ARBA:
                return initProjectile(arbaPool.obtain(), owner, target);
            case SWORD_BOOK:
                return initProjectile(swordPool.obtain(), owner, target);
            case FIRE:
                return initProjectile(firePool.obtain(), owner, target);
            case GODRIK:
                return initProjectile(godrikPool.obtain(), owner, target);
        }
        return null;
    }

    /**
     * Overload for shots that start locally. Because reremote is false, an online non-host does
     * nothing here.
     */
    public static void addProjectileToEntityHandler(TYPE type, Character owner, Entity target) {
        addProjectileToEntityHandler(type, owner, target, false);
    }

    /**
     * reremote marks a shot that came in from the network. Passing true lets a non-host spawn it
     * locally, and since isHost() is false there, the shot is not sent again.
     */
    public static void addProjectileToEntityHandler(TYPE type, Character owner, Entity target, boolean reremote) {
        // Online clients only spawn projectiles relayed by the host
        if (Game.isOnline && !Game.isHost() && !reremote) return;

        // The projectile is obtained only after the online check passes, so a rejected call takes
        // nothing from a pool.
        Projectile projectile = projectile(type, owner, target);
        Game.entityHandler.add(projectile);
        // The four types MAGIC, MAGIC_BLUE, DARKNESS and FIRE skip the bow sound. Every other type
        // passes the new projectile to owner.bow.playSound.
        if (type != TYPE.MAGIC && type != TYPE.MAGIC_BLUE && type != TYPE.DARKNESS && type != TYPE.FIRE)
            owner.bow.playSound(projectile);

        // The host broadcasts only after adding its own copy. For example, a host firing GOLD adds
        // the projectile locally and then calls sendProjectile(owner, target, GOLD).
        if (Game.isHost()) Client.getInstance().sendProjectile(owner, target, type);
    }

    /**
     * Runs init on the obtained instance so pooled reuse starts from this shot's owner and target,
     * then returns it so each switch case stays one line.
     */
    private static Projectile initProjectile(Projectile projectile, Character owner, Entity target) {
        projectile.init(owner, target);
        return projectile;
    }
}
