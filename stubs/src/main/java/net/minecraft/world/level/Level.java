// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One world: its entities, blocks (air unless set; water fills its cube and stops nothing; every other block is a
 * full cube), time, weather and registries. Server and client levels extend it and keep their own player lists.
 */
public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager = new RecipeManager();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;

    protected Level(boolean isClientSide, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    /** The server running this level; none for a client level. */
    public MinecraftServer getServer() { return null; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    /** Host: one tick passes. */
    public void tickTime() {
        gameTime++;
        // Day time always advances here; Minecraft's server advances it only while the
        // daylight-cycle game rule is on.
        dayTime++;
    }

    /** Rain reaches the position while it rains and nothing but air stands above it in its column. */
    public boolean isRainingAt(BlockPos pos) {
        // Any block above counts, water included, and the biome is not read here; Minecraft also
        // gives false where the biome has no rain or is cold enough to snow.
        return raining && blocks.keySet().stream().noneMatch(block -> block.getX() == pos.getX() && block.getZ() == pos.getZ() && block.getY() > pos.getY());
    }

    public abstract List<? extends Player> players();

    public boolean addFreshEntity(Entity entity) {
        // Always succeeds here, and a later entity with the same id replaces the earlier one;
        // Minecraft's addFreshEntity can return false, as for an entity whose UUID the level
        // already holds.
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Host: the entities added to the level (its players apart) for the tick; removed ones leave it. */
    public List<Entity> tickingEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return List.copyOf(entities.values());
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        if (entity != null) return entity;
        for (Player player : players()) if (player.getId() == id) return player;
        return null;
    }

    private List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(entities.values());
        for (Player player : players()) if (!all.contains(player)) all.add(player);
        return all;
    }

    /** Entities other than the one given whose boxes touch the area. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : allEntities())
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : allEntities())
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        return found;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.immutable(), Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, so no neighbour updates or client syncing happen, and
        // positions outside the build height are accepted; Minecraft acts on the flags and returns
        // false outside the build height.
        BlockState old = state.is(Blocks.AIR) ? blocks.remove(pos.immutable()) : blocks.put(pos.immutable(), state);
        if (old != null && !old.equals(state)) {
            BlockEntity gone = blockEntities.remove(pos.immutable());
            if (gone != null) gone.setRemoved();
        }
        return old == null ? !state.is(Blocks.AIR) : !old.equals(state);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.immutable()); }

    public void setBlockEntity(BlockEntity blockEntity) { blockEntities.put(blockEntity.getBlockPos(), blockEntity); }

    private boolean solid(int x, int y, int z) {
        BlockState state = getBlockState(new BlockPos(x, y, z));
        return !state.is(Blocks.AIR) && !state.is(Blocks.WATER);
    }

    /** True when no solid block overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (solid(x, y, z)) return false;
        return true;
    }

    /** Walks the ray cell by cell and stops at the first solid block. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = boundary(from.x, x, sx, dx), ty = boundary(from.y, y, sy, dy), tz = boundary(from.z, z, sz, dz);
        double stepX = sx == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dx);
        double stepY = sy == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dy);
        double stepZ = sz == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dz);
        Direction face = null;
        while (true) {
            if (solid(x, y, z)) {
                BlockPos pos = new BlockPos(x, y, z);
                // A ray starting inside a solid block reports UP as its face here; Minecraft gives
                // the face opposite the ray's nearest direction.
                if (face == null) return new BlockHitResult(from, Direction.UP, pos, true);
                Vec3 at = new AABB(x, y, z, x + 1, y + 1, z + 1).clip(from, to).orElse(from);
                return new BlockHitResult(at, face, pos, false);
            }
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1) break;
            if (t == tx) { x += sx; tx += stepX; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (t == ty) { y += sy; ty += stepY; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { z += sz; tz += stepZ; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        Direction back = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP)
                : Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, back, new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
    }

    private static double boundary(double start, int cell, int sign, double delta) {
        if (sign == 0) return Double.POSITIVE_INFINITY;
        return (sign > 0 ? cell + 1 - start : start - cell) / Math.abs(delta);
    }
}
