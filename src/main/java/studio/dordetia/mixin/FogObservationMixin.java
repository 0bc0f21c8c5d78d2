/*
 * Observes FogRenderer.setupFog after it returns, reading the fog data it built without changing
 * it, and prints one line of camera, level, colour, fog distance and chunk statistics. Both
 * counters are static and shared by every renderer. They only advance while the local player rides
 * a RaceCar and the level renderer has a section dispatcher.
 */
package studio.dordetia.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.world.attribute.EnvironmentAttributes;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import studio.dordetia.RaceCar;

/** Read-only render log while the player drives a RaceCar: at most one line every ten seconds
 *  and 120 lines in total; a runtime error stops further logging. */
@Mixin(FogRenderer.class)
public abstract class FogObservationMixin {
    @Unique
    private static long apex$nextFogLog;

    @Unique
    private static int apex$fogLogs;

    @Inject(method = "setupFog(Lnet/minecraft/client/Camera;ILnet/minecraft/client/DeltaTracker;FLnet/minecraft/client/multiplayer/ClientLevel;)Lnet/minecraft/client/renderer/fog/FogData;", at = @At("RETURN"))
    private void apex$observeFog(Camera camera, int renderDistance, DeltaTracker delta,
            float worldDarkening, ClientLevel level, CallbackInfoReturnable<FogData> callback) {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null || level == null
                    || !(minecraft.player.getVehicle() instanceof RaceCar)) return;
            SectionRenderDispatcher dispatcher = minecraft.levelRenderer == null
                    ? null : minecraft.levelRenderer.sectionRenderDispatcher();
            if (dispatcher == null) return;
            long now = System.nanoTime();
            if (now < apex$nextFogLog || apex$fogLogs >= 120) return;
            // The deadline and the count advance before the null check, so a null fog result still
            // uses up a slot and a ten-second wait.
            apex$nextFogLog = now + 10_000_000_000L;
            apex$fogLogs++;
            FogData fog = callback.getReturnValue();
            if (fog == null) return;
            float partialTick = delta.getGameTimeDeltaPartialTick(false);
            // The casts assume the probe returns vectors. Any other type throws
            // ClassCastException, which the catch block turns into stopping all logging.
            Vector3fc sky = (Vector3fc) camera.attributeProbe()
                    .getValue(EnvironmentAttributes.SKY_COLOR, partialTick);
            Vector3fc fogColor = (Vector3fc) camera.attributeProbe()
                    .getValue(EnvironmentAttributes.FOG_COLOR, partialTick);
            System.out.println("APEX_RENDER_OBSERVER camera=" + camera.position()
                    + ", eye=" + minecraft.player.getEyeY()
                    + ", horizon=" + level.getLevelData().getHorizonHeight(level)
                    + ", minY=" + level.getMinY()
                    + ", voidOnset=" + level.getLevelData().voidDarknessOnsetRange()
                    + ", fluid=" + camera.getFluidInCamera()
                    + ", fog=" + fog.color + ", attributeFog=" + fogColor
                    + ", sky=" + sky + ", worldDarkening=" + worldDarkening
                    + ", environment=" + fog.environmentalStart + ":" + fog.environmentalEnd
                    + ", distance=" + fog.renderDistanceStart + ":" + fog.renderDistanceEnd
                    + ", skyEnd=" + fog.skyEnd
                    + ", chunks=" + level.gatherChunkSourceStats()
                    + ", sections=" + dispatcher.getStats());
        } catch (RuntimeException ignored) {
            // Raising the count to the cap makes every later call return at the limit check, so
            // one failure ends the logging for the rest of the run.
            apex$fogLogs = 120;
        }
    }
}
