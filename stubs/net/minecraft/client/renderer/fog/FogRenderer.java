// Stand-in for Minecraft's fog renderer: set-up gives plain air fog from the render distance, a fixed sky
// colour darkened by the world darkening.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    public FogData setupFog(Camera camera, int renderDistance, DeltaTracker deltaTracker, float worldDarkening, ClientLevel level) {
        FogData fog = new FogData();
        float light = 1f - Math.clamp(worldDarkening, 0f, 1f);
        fog.color.set(0.75f * light, 0.85f * light, 1.0f * light, 1f);
        fog.renderDistanceEnd = renderDistance * 16f;
        fog.renderDistanceStart = Math.max(0f, fog.renderDistanceEnd - 16f);
        fog.environmentalStart = fog.renderDistanceStart;
        fog.environmentalEnd = fog.renderDistanceEnd;
        fog.skyEnd = fog.renderDistanceEnd;
        return fog;
    }
}
