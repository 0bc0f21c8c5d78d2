/*
 * A drivable car entity whose physics run only on the server; clients receive its team, speed,
 * steering and a bit-packed drive state through synced data. Each server tick picks its controls
 * from the rival AI, the riding player, or a countdown throttle. It then applies acceleration and
 * drag, the pit-lane and track limiters, a check that the chunks it will enter are loaded, and
 * collision for front and rear boxes before moving. Entity tags select modes: bm_ai for rivals,
 * bm_showcase for a static display, and apex_locked to allow only falling. Finished rivals are
 * frozen and can be parked at a checked spot.
 */
package studio.dordetia;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;

public final class RaceCar extends Entity {
    private static final EntityDataAccessor<Integer> TEAM = SynchedEntityData.defineId(RaceCar.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SPEED = SynchedEntityData.defineId(RaceCar.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> STEER = SynchedEntityData.defineId(RaceCar.class, EntityDataSerializers.FLOAT);
    /**
     * DRIVE bits: 1 braking, 2 accelerating, 4 race running, 8 finished rival, 16 pit limiter, 32
     * track limiter, 64 showcase.
     */
    private static final EntityDataAccessor<Byte> DRIVE = SynchedEntityData.defineId(RaceCar.class, EntityDataSerializers.BYTE);
    /**
     * Indexed by the TEAM value, which loading clamps to 0 to 7.
     */
    public static final String[] TEAMS = {"vela", "aurel", "verdant", "kinetic", "nord", "mistral", "noctis", "orbit"};
    // Server-side controls for player vehicles and generated controls for rivals.
    public final Controls input = new Controls();
    public final RivalDriver rival = new RivalDriver(this);
    /**
     * Signed forward speed in blocks per tick; negative means reverse. Each tick clamps it to
     * between -0.22 and RacePace.limit(pace), and it is kept in save data.
     */
    private double speed;
    /**
     * Only the client changes this, adding a value from the synced speed each tick.
     */
    public float wheelAngle;
    /**
     * Ticks of forced acceleration, kept in save data. It is used only when the car is neither AI
     * nor ridden by a player, and counts down by one each such tick.
     */
    private int qaThrottle;
    private int pace = 1;
    /**
     * With the next three fields, throttles refreshChunks to once every 5 game ticks and remembers
     * the last chunk requested ahead. The counters are written to save data.
     */
    private long nextChunkRefresh;
    private ChunkPos requestedAhead;
    private int chunkRefreshes;
    private int chunkRequests;
    private int chunkWaitTicks;
    public int targetLaps = 1;
    /**
     * The game time before which tryParkFinishedRival will not try again; each attempt pushes it
     * 20 ticks later.
     */
    private long nextParkingTry;

    public int pace() {
        return pace;
    }

    public RaceCar(EntityType<? extends RaceCar> type, Level world) {
        super(type, world);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TEAM, 0);
        builder.define(SPEED, 0f);
        builder.define(STEER, 0f);
        builder.define(DRIVE, (byte) 0);
    }

    public int team() {
        return entityData.get(TEAM);
    }

    public float getHSpeed() {
        return entityData.get(SPEED);
    }

    public float steering() {
        return entityData.get(STEER);
    }

    public boolean braking() {
        return (entityData.get(DRIVE) & 1) != 0;
    }

    public boolean accelerating() {
        return (entityData.get(DRIVE) & 2) != 0;
    }

    public boolean raceRunning() {
        return (entityData.get(DRIVE) & 4) != 0;
    }

    public boolean pitLimiterActive() {
        return (entityData.get(DRIVE) & 16) != 0;
    }

    public boolean trackLimiterActive() {
        return (entityData.get(DRIVE) & 32) != 0;
    }

    @Override
    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 2);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The car can never be damaged.
        return false;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        // Finished grid entries are display-only and must not be moved by contact.
        return !isFinishedRival();
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return !isFinishedRival()
                && !(other instanceof RaceCar racecar && racecar.isFinishedRival())
                && !isPassengerOfSameVehicle(other);
    }

    /**
     * A car collides only with other cars, and neither may be a finished rival.
     */
    @Override
    public boolean canCollideWith(Entity other) {
        return !isFinishedRival()
                && other instanceof RaceCar other_car
                && !other_car.isFinishedRival()
                && !isPassengerOfSameVehicle(other);
    }

    @Override
    protected boolean isLocalClientAuthoritative() {
        // Physics runs on the server, so the client never predicts the controlled car.
        return false;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Only a riding player steers the car.
        return getFirstPassenger() instanceof Player player ? player : null;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // AI and showcase cars never take passengers.
        return passenger instanceof Player && getPassengers().isEmpty()
                && !entityTags().contains("bm_ai") && !entityTags().contains("bm_showcase");
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (canAddPassenger(player)) {
            if (!level().isClientSide()) player.startRiding(this);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // The dismount point is always 2.3 blocks toward +X, whatever the car's yaw.
        return position().add(2.3, 0.2, 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // The team comes from the old Livery integer, but a frame ending in car_<colour> overrides
        // it with that colour's index. Indices above 7 are clamped, so car_purple (10) becomes
        // team 7.
        int legacyId = input.getIntOr("Livery", 0);
        String frame = input.getStringOr("frame", "");
        String[] colors = {"red", "blue", "green", "orange", "silver", "pink", "navy", "cyan", "lime", "white", "purple"};
        for (int index = 0; index < colors.length; index++) if (frame.endsWith("car_" + colors[index])) legacyId = index;
        entityData.set(TEAM, Mth.clamp(legacyId, 0, 7));
        speed = input.getDoubleOr("Speed", 0d);
        targetLaps = Mth.clamp(input.getIntOr("TargetLaps", 1), 1, 5);
        qaThrottle = input.getIntOr("QaThrottle", 0);
        pace = Mth.clamp(input.getIntOr("Pace", 1), 0, 2);
        rival.read(input);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Livery", team());
        output.putDouble("Speed", speed);
        output.putInt("Pace", pace);
        output.putInt("TargetLaps", targetLaps);
        output.putInt("QaThrottle", qaThrottle);
        output.putInt("ChunkRefreshes", chunkRefreshes);
        output.putInt("ChunkRequests", chunkRequests);
        output.putInt("ChunkWaitTicks", chunkWaitTicks);
        output.putBoolean("PitLimiter", pitLimiterActive());
        rival.save(output);
    }

    public void refreshChunks() {
        // Chunks are kept only on the server. A ticket with radius 4 goes at the car's chunk and
        // at a point 32 blocks ahead along its heading. For yaw 0 that point is z + 32, two chunks
        // ahead.
        if (!(level() instanceof ServerLevel world)) return;
        long now = world.getGameTime();
        if (now < nextChunkRefresh) return;
        nextChunkRefresh = now + 5;
        chunkRefreshes++;
        world.getChunkSource().addTicketWithRadius(ApexRacing.CAR_TICKET, chunkPosition(), 4);
        double angle = Math.toRadians(getYRot());
        double aheadX = getX() - Math.sin(angle) * 32;
        double aheadZ = getZ() + Math.cos(angle) * 32;
        // Shifting by 4 turns block coordinates into chunk coordinates and rounds toward negative
        // infinity, so negative positions map correctly.
        ChunkPos ahead = new ChunkPos(Mth.floor(aheadX) >> 4, Mth.floor(aheadZ) >> 4);
        world.getChunkSource().addTicketWithRadius(ApexRacing.CAR_TICKET, ahead, 4);
        // A full-status chunk load is requested only when the chunk ahead changes, so the same
        // chunk is not requested every refresh.
        if (!ahead.equals(requestedAhead)) {
            requestedAhead = ahead;
            chunkRequests++;
            world.getChunkSource().getChunkFuture(ahead.x(), ahead.z(), ChunkStatus.FULL, true);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            wheelAngle += getHSpeed() * 150f;
            return;
        }
        // Runs every 10 ticks. Showcase cars are skipped, so they neither stay active nor hold
        // chunks.
        if (tickCount % 10 == 0 && !entityTags().contains("bm_showcase")) {
            ApexRacing.keepActive(this);
            refreshChunks();
        }
        // Controls are cleared every tick so none carry over. The sources do not combine: the
        // bm_ai tag wins over a rider, and a rider wins over qaThrottle.
        input.clearInputs();
        if (entityTags().contains("bm_ai")) {
            rival.tick();
        } else if (getControllingPassenger() instanceof ServerPlayer player) {
            Input keys = player.getLastClientInput();
            float steering = keys.left() ? -1f : keys.right() ? 1f : 0f;
            if (!keys.left() && !keys.right()) {
                // Without steering keys the car follows the player's view direction.
                steering = Mth.clamp(Mth.wrapDegrees(player.getYRot() - getYRot()) / 32f, -1f, 1f);
            }
            input.setInputs(keys.forward(), keys.backward(), steering, keys.jump(), false);
        } else if (qaThrottle > 0) {
            qaThrottle--;
            input.accelerating = true;
        }
        // Finished rivals are frozen before DRIVE is rebuilt below, so bit 8 stays set.
        if (isFinishedRival()) {
            freezeFinishedRival();
            return;
        }
        boolean raceRunning = false;
        if (getControllingPassenger() instanceof ServerPlayer driver) {
            ServerScoreboard scoreboard = driver.level().getScoreboard();
            Objective active = scoreboard.getObjective("race_active");
            ReadOnlyScoreInfo info = active == null ? null : scoreboard.getPlayerScoreInfo(driver, active);
            // Race running means the driver's race_active score is 1 and the car is not locked. It
            // sets DRIVE bit 4 and decides whether the track limiter applies.
            raceRunning = info != null && info.value() == 1 && !entityTags().contains("apex_locked");
        }
        // DRIVE is rebuilt every tick, which clears the limiter bits from the last tick. The
        // limiter checks below set them again only while they still apply.
        entityData.set(DRIVE, (byte) ((input.braking ? 1 : 0) | (input.accelerating ? 2 : 0)
                | (raceRunning ? 4 : 0)));
        if (entityTags().contains("bm_showcase")) {
            entityData.set(DRIVE, (byte) (entityData.get(DRIVE) | 64));
            speed = 0;
            return;
        }
        if (entityTags().contains("apex_locked")) {
            speed = 0;
            entityData.set(SPEED, 0f);
            entityData.set(STEER, 0f);
            // A locked car only falls under gravity.
            setDeltaMovement(new Vec3(0, Math.max(-1.5, getDeltaMovement().y - 0.08), 0));
            move(MoverType.SELF, getDeltaMovement());
            return;
        }
        double thrust = input.accelerating ? RacePace.acceleration(pace) : 0;
        // Braking while going forward faster than 0.035 takes off 0.105 per tick. Otherwise
        // braking takes off 0.016, which drives the car into reverse. Thrust is ignored while
        // braking.
        if (input.braking) speed += speed > 0.035 ? -0.105 : -0.016;
        else speed += thrust;
        // There is less drag while accelerating. With thrust a, speed settles where s = 0.991(s +
        // a), so s ≈ 110a, unless RacePace.limit caps it sooner.
        speed *= input.accelerating ? 0.991 : 0.972;
        speed = Mth.clamp(speed, -0.22, RacePace.limit(pace));
        // Heading after this tick's steering, used to predict the motion for the limiters.
        double heading = Math.toRadians(getYRot()
                + input.steering * Math.min(Math.abs(speed) * 8, 4.8) * Math.signum(speed));
        boolean overworld = level().dimension().equals(Level.OVERWORLD);
        // Only cars without the bm_ai tag get the pit-lane cap. Math.min bounds only forward
        // speed, so reversing is not affected.
        if (PitLaneLimit.active(!entityTags().contains("bm_ai"), overworld,
                getX(), getY(), getZ(), -Math.sin(heading) * speed, Math.cos(heading) * speed)) {
            speed = Math.min(speed, PitLaneLimit.SPEED);
            entityData.set(DRIVE, (byte) (entityData.get(DRIVE) | 16));
        }
        if (TrackLimit.active(raceRunning && !entityTags().contains("bm_ai"), overworld,
                getX(), getY(), getZ(), getYRot(), input.steering,
                -Math.sin(heading) * speed, Math.cos(heading) * speed)) {
            speed = Math.min(speed, PitLaneLimit.SPEED);
            entityData.set(DRIVE, (byte) (entityData.get(DRIVE) | 32));
        }
        // Leftover speed below 0.002 after drag is treated as stopped.
        if (Math.abs(speed) < 0.002) speed = 0;
        setYRot(getYRot() + (float) (input.steering * Math.min(Math.abs(speed) * 8, 4.8) * Math.signum(speed)));
        double yaw = Math.toRadians(getYRot());
        Vec3 velocity = new Vec3(-Math.sin(yaw) * speed, Math.max(-1.5, getDeltaMovement().y - 0.08), Math.cos(yaw) * speed);
        // AABB.expandTowards is directional: moving east expands only +X. Check the whole
        // oriented motion area, not just the destination box.
        var motionBounds = getBoundingBox().inflate(1.5, 0, 1.5).expandTowards(velocity);
        ServerChunkCache chunks = ((ServerLevel) level()).getChunkSource();
        // If any chunk under the swept area has no loaded data, the car stops for this tick and
        // counts a wait tick instead of moving.
        for (int chunkX = Mth.floor(motionBounds.minX) >> 4; chunkX <= Mth.floor(motionBounds.maxX) >> 4; chunkX++)
            for (int chunkZ = Mth.floor(motionBounds.minZ) >> 4; chunkZ <= Mth.floor(motionBounds.maxZ) >> 4; chunkZ++)
                if (chunks.getChunkNow(chunkX, chunkZ) == null) {
                    // Never step into absent chunk data.
                    chunkWaitTicks++;
                    speed = 0;
                    entityData.set(SPEED, 0f);
                    setDeltaMovement(Vec3.ZERO);
                    return;
                }
        // Collide front and rear halves of the car separately so both ends are blocked by walls.
        for (double endOffset : new double[] {-1.25, 1.25}) {
            // The two boxes are shifted ±1.25 along the heading and shrunk by 0.12 on each
            // horizontal side. The velocity is clipped by each box in turn, so the result respects
            // both.
            var halfBox = getBoundingBox()
                    .move(-Math.sin(yaw) * endOffset, 0, Math.cos(yaw) * endOffset)
                    .deflate(0.12, 0, 0.12);
            var colliders = Entity.collectAllColliders(this, level(), halfBox.expandTowards(velocity));
            velocity = Entity.collideBoundingBox(this, velocity, halfBox, level(), colliders);
        }
        setDeltaMovement(velocity);
        move(MoverType.SELF, velocity);
        // After a wall hit, or if the clipped motion is under 45% of the speed, speed drops to
        // 35%. Example: speed 0.6 clipped to 0.2 (below 0.27) leaves 0.21.
        if (horizontalCollision || velocity.horizontalDistance() < Math.abs(speed) * 0.45) speed *= 0.35;
        // On the ground, vertical motion is zeroed so gravity does not build up between ticks.
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(1, 0, 1));
        entityData.set(SPEED, (float) speed);
        entityData.set(STEER, input.steering);
    }

    public static final class Controls {
        public boolean accelerating;
        public boolean braking;
        public float steering;

        public void clearInputs() {
            accelerating = braking = false;
            steering = 0f;
        }

        public void setInputs(boolean speed_up, boolean slow_down, float steer, boolean unused, boolean unused_too) {
            accelerating = speed_up;
            braking = slow_down;
            steering = steer;
        }
    }

    public boolean isFinishedRival() {
        // Bit 8 shows through synced data, so clients also see the car as finished. On the server
        // the pair of tags does the same.
        return (entityData.get(DRIVE) & 8) != 0
                || entityTags().contains("bm_ai") && entityTags().contains("bm_ai_finished");
    }

    public boolean isShowcase() {
        // Bit 64 shows through synced data, so clients also see the display car; on the server
        // the tag does the same.
        return (entityData.get(DRIVE) & 64) != 0 || entityTags().contains("bm_showcase");
    }

    public void freezeFinishedRival() {
        if (!isFinishedRival()) return;
        removeTag("bm_ai_running");
        addTag("apex_locked");
        input.clearInputs();
        speed = 0;
        entityData.set(SPEED, 0f);
        entityData.set(STEER, 0f);
        // Setting DRIVE to 8 alone clears every other drive and limiter bit.
        entityData.set(DRIVE, (byte) 8);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Returns true once the car has been parked. A false result means not yet: another try is
     * allowed only 20 game ticks later.
     */
    public boolean tryParkFinishedRival(double x, double y, double z) {
        if (!isFinishedRival()) return false;
        if (entityTags().contains("bm_ai_parked")) return true;
        if (!(level() instanceof ServerLevel world) || !getPassengers().isEmpty()
                || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return false;
        long now = world.getGameTime();
        if (now < nextParkingTry) return false;
        nextParkingTry = now + 20L;
        ServerChunkCache chunks = world.getChunkSource();
        double halfLength = 2.35;
        double halfWidth = 1.15;
        // The footprint is 4.7 blocks along X by 2.3 along Z. After snapping to yaw -90 the car
        // faces +X, so its length lies along X.
        int minX = Mth.floor(x - halfLength), maxX = Mth.floor(x + halfLength);
        int minZ = Mth.floor(z - halfWidth), maxZ = Mth.floor(z + halfWidth);
        int groundY = Mth.floor(y);
        ChunkPos anchor = new ChunkPos(Mth.floor(x) >> 4, Mth.floor(z) >> 4);
        // A radius-2 ticket keeps the spot's chunks around. Any chunk that is missing is requested
        // and this attempt fails, to be retried later.
        chunks.addTicketWithRadius(ApexRacing.CAR_TICKET, anchor, 2);
        boolean loaded = true;
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++)
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++)
                if (chunks.getChunkNow(chunkX, chunkZ) == null) {
                    loaded = false;
                    chunks.getChunkFuture(chunkX, chunkZ, ChunkStatus.FULL, true);
                }
        if (!loaded) return false;
        // The spot needs solid, dry ground and three blocks of air above it.
        for (int scanX = minX; scanX <= maxX; scanX++)
            for (int scanZ = minZ; scanZ <= maxZ; scanZ++) {
                LevelChunk chunk = chunks.getChunkNow(scanX >> 4, scanZ >> 4);
                if (chunk == null) return false;
                var floor = new BlockPos(scanX, groundY - 1, scanZ);
                BlockState state = chunk.getBlockState(floor);
                // Every floor block under the footprint must be a full collision block with no
                // fluid, and the three blocks above it must be air.
                if (!state.getFluidState().isEmpty() || !state.isCollisionShapeFullBlock(world, floor)) return false;
                for (int scanY = groundY; scanY < groundY + 3; scanY++)
                    if (!chunk.getBlockState(new BlockPos(scanX, scanY, scanZ)).isAir()) return false;
            }
        // No other race car or living entity may occupy the parking box; the car itself is
        // excluded.
        if (!world.getEntities(this, new AABB(x - halfLength, groundY, z - halfWidth,
                x + halfLength, groundY + 3, z + halfWidth),
                entity -> entity instanceof RaceCar || entity instanceof LivingEntity).isEmpty()) return false;
        // The car is placed on groundY facing +X before being tagged and frozen, and freezing adds
        // apex_locked.
        snapTo(x, groundY, z, -90f, 0f);
        addTag("bm_ai_parked");
        freezeFinishedRival();
        return true;
    }
}
