// Stand-in for Minecraft's synced data serializer: names the value type of a synced field.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {
}
