// Stand-in for Minecraft's entity type: a factory with a box size, eye height and rider offset.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * With a null factory, create on PLAYER throws a NullPointerException, whereas Minecraft's
     * factory for players yields null.
     */
    public static final EntityType<Player> PLAYER = new EntityType<>(null, 0.6f, 1.8f, 1.62f, 0f);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, 0.25f, 0.25f, 0.2125f, 0f);
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final float passengerAttachment;

    private EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight, float passengerAttachment) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.passengerAttachment = passengerAttachment;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    float eyeHeight() {
        return eyeHeight;
    }

    float passengerAttachment() {
        return passengerAttachment;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f;
        private float height = 1.8f;
        private float eyeHeight = Float.NaN;
        private float passengerAttachment;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> passengerAttachments(float... offsets) {
            // Only the first offset is kept, so every rider sits at that height, whereas Minecraft
            // keeps one point per passenger.
            passengerAttachment = offsets.length == 0 ? 0 : offsets[0];
            return this;
        }

        /**
         * The tracking range, update interval and mob category are ignored here, whereas
         * Minecraft's builder keeps them.
         */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, width, height, Float.isNaN(eyeHeight) ? height * 0.85f : eyeHeight, passengerAttachment);
        }
    }
}
