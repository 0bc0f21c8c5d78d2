// Stand-in for Minecraft's entity: position, yaw, motion, box, tags, synced data, riding, removal,
// save/load, and a plain move that lands on solid blocks and stops at walls. Only what the mod and
// the stand-in host call.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.ScoreHolder;

public abstract class Entity implements ScoreHolder {
    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData entityData;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    public float yRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    public int tickCount;
    public boolean horizontalCollision;
    private boolean onGround;
    public double fallDistance;
    private int remainingFireTicks;
    private boolean wasTouchingWater;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected InterpolationHandler createInterpolationHandler() {
        return new InterpolationHandler(this, 3);
    }

    public EntityType<?> getType() {
        return type;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    @Override
    public String getScoreboardName() {
        return uuid.toString();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + type.eyeHeight();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(Mth.floor(x) >> 4, Mth.floor(z) >> 4);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double half = type.getWidth() / 2.0;
        bb = new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    /**
     * Pitch is ignored here because the stub keeps no pitch, whereas Minecraft sets it along with
     * yaw.
     */
    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        yRot = yaw;
        yRotO = yaw;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yaw) {
        yRot = yaw;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public boolean onGround() {
        return onGround;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public void tick() {
        baseTick();
    }

    /** Fire burns down by a tick, and the fluid look-up tells whether the entity is in water. */
    public void baseTick() {
        // Burning only counts down in this stub and never hurts the entity, unlike Minecraft's
        // baseTick.
        if (remainingFireTicks > 0) remainingFireTicks--;
        AABB box = getBoundingBox();
        // This sets only the in-water flag; Minecraft's check also pushes the entity along with
        // flowing fluid.
        wasTouchingWater = EntityFluidInteraction.hasFluidAndLoaded(level, Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.ceil(box.maxX) - 1, Mth.ceil(box.maxY) - 1, Mth.ceil(box.maxZ) - 1);
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    /** Moves by the motion, landing on the top of solid blocks and stopping at walls. */
    public void move(MoverType type, Vec3 motion) {
        // This stub has no stepping up onto low blocks, unlike Minecraft's move.
        AABB box = getBoundingBox();
        Vec3 moved = collideBoundingBox(this, motion, box, level, collectAllColliders(this, level, box.expandTowards(motion)));
        horizontalCollision = moved.x != motion.x || moved.z != motion.z;
        onGround = moved.y != motion.y && motion.y < 0;
        setPos(x + moved.x, y + moved.y, z + moved.z);
        doCheckFallDamage(moved.x, moved.y, moved.z, onGround);
        applyEffectsFromBlocks();
    }

    /** A fall of over three blocks hurts on landing. */
    protected void doCheckFallDamage(double movementX, double movementY, double movementZ, boolean onGround) {
        if (onGround) {
            if (fallDistance > 3 && level instanceof ServerLevel serverLevel) hurtServer(serverLevel, new DamageSource("fall"), (float) (fallDistance - 3));
            fallDistance = 0;
        } else if (movementY < 0) {
            fallDistance -= movementY;
        }
    }

    /** A water block at the entity's feet puts out its fire. */
    protected void applyEffectsFromBlocks() {
        if (level.getBlockState(blockPosition()).is(Blocks.WATER)) remainingFireTicks = 0;
    }

    /** Every solid block box in the area, and the boxes of the entities this one collides with. */
    public static List<AABB> collectAllColliders(Entity entity, Level level, AABB area) {
        List<AABB> colliders = new ArrayList<>();
        // Only full-cube blocks become colliders here, whereas Minecraft also uses partial shapes
        // such as slabs, plus the world border.
        for (int bx = Mth.floor(area.minX); bx < Mth.ceil(area.maxX); bx++)
            for (int by = Mth.floor(area.minY) - 1; by < Mth.ceil(area.maxY); by++)
                for (int bz = Mth.floor(area.minZ); bz < Mth.ceil(area.maxZ); bz++)
                    if (level.getBlockState(new BlockPos(bx, by, bz)).isCollisionShapeFullBlock(level, new BlockPos(bx, by, bz)))
                        colliders.add(new AABB(bx, by, bz, bx + 1, by + 1, bz + 1));
        if (entity != null)
            for (Entity other : level.getEntities(entity, area, other -> entity.canCollideWith(other)))
                colliders.add(other.getBoundingBox());
        return colliders;
    }

    /** Clips the motion against the colliders, the vertical axis first, then x, then z. */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 motion, AABB box, Level level, List<AABB> colliders) {
        double dy = clip(1, box, motion.y, colliders);
        box = box.move(0, dy, 0);
        // X is always clipped before z here, whereas Minecraft, after y, clips the larger
        // horizontal component first, so a move of x 0.1, z 0.5 would clip z first there.
        double dx = clip(0, box, motion.x, colliders);
        box = box.move(dx, 0, 0);
        double dz = clip(2, box, motion.z, colliders);
        return new Vec3(dx, dy, dz);
    }

    private static double clip(int axis, AABB box, double motion, List<AABB> colliders) {
        for (AABB other : colliders) {
            double[] mine = {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
            double[] theirs = {other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ};
            boolean overlaps = true;
            for (int a = 0; a < 3; a++)
                if (a != axis && (mine[a + 3] <= theirs[a] + 1.0E-7 || mine[a] >= theirs[a + 3] - 1.0E-7)) overlaps = false;
            if (!overlaps) continue;
            if (motion > 0 && theirs[axis] >= mine[axis + 3] - 1.0E-7) motion = Math.min(motion, theirs[axis] - mine[axis + 3]);
            else if (motion < 0 && theirs[axis + 3] <= mine[axis] + 1.0E-7) motion = Math.max(motion, theirs[axis + 3] - mine[axis]);
        }
        return motion;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith(this) && !isPassengerOfSameVehicle(other);
    }

    protected boolean isLocalClientAuthoritative() {
        return true;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || this.vehicle != null || !vehicle.canAddPassenger(this)) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        Entity old = vehicle;
        old.passengers.remove(this);
        vehicle = null;
        if (this instanceof LivingEntity living) {
            Vec3 spot = old.getDismountLocationForPassenger(living);
            setPos(spot.x, spot.y, spot.z);
        }
    }

    public void positionRider(Entity passenger) {
        passenger.setPos(x, y + type.passengerAttachment(), z);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return position();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        // An empty stack still spawns an item here, while Minecraft returns null for it and also
        // sets a pickup delay.
        ItemEntity item = new ItemEntity(EntityType.ITEM, level);
        item.setItem(stack);
        item.setPos(x, y, z);
        level.addFreshEntity(item);
        return item;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        stopRiding();
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void saveWithoutId(ValueOutput output) {
        // Only the UUID, position, yaw and tags are saved, under flat keys of its own; Minecraft
        // writes lists such as Pos and Rotation and also saves motion, pitch and more.
        output.putString("UUID", uuid.toString());
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putDouble("Yaw", yRot);
        output.putString("Tags", String.join(",", tags));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        uuid = UUID.fromString(input.getStringOr("UUID", uuid.toString()));
        snapTo(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0), (float) input.getDoubleOr("Yaw", 0), 0);
        tags.clear();
        for (String tag : input.getStringOr("Tags", "").split(",")) if (!tag.isEmpty()) tags.add(tag);
        readAdditionalSaveData(input);
    }

    /**
     * Only three of Minecraft's removal reasons exist here; KILLED and CHANGED_DIMENSION are
     * absent.
     */
    public enum RemovalReason { DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER }
}
