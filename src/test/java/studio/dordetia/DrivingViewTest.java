package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static studio.dordetia.DuplicateWorldPackTest.printed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class DrivingViewTest {
	private final IntegratedHost host = new IntegratedHost();

	@Test
	void theHandsAreHiddenWhileRidingARaceCar() {
		ServerPlayer player = host.join("Driver", 552.5, 528.5);
		FirstPersonHandsAndItemsRenderer hands = new FirstPersonHandsAndItemsRenderer();
		Runnable frame = () -> hands.submitHandsWithItems(0, new PoseStack(), new SubmitNodeCollector(), host.client.player, 0xF000F0);
		frame.run();
		CarRendererTest.car(host, 552.5, 528.5, 0, player);
		host.tick();
		frame.run();
		assertEquals(1, hands.submissions());
		player.stopRiding();
		host.tick();
		frame.run();
		assertEquals(2, hands.submissions());
		host.disconnect();
	}

	@Test
	@SuppressWarnings("unchecked")
	void theFogSetUpIsLoggedWhileDrivingAtMostEveryTenSecondsAndNoMoreThan120Times() throws Exception {
		ServerPlayer player = host.join("Driver", 552.5, 528.5);
		Camera camera = new Camera();
		camera.setPosition(new Vec3(552.5, -57, 528.5));
		FogRenderer renderer = new FogRenderer();
		FogData[] fog = new FogData[1];
		Callable<FogData> frame = () -> fog[0] = renderer.setupFog(camera, 12, DeltaTracker.ONE, 0.25f, host.client.level);
		assertEquals("", printed(frame));
		CarRendererTest.car(host, 552.5, 528.5, 0, player);
		host.tick();
		String line = printed(frame);
		assertTrue(line.startsWith("APEX_RENDER_OBSERVER camera=" + camera.position() + ", eye="), line);
		assertTrue(line.contains(", fog=" + fog[0].color + ", attributeFog=" + camera.attributeProbe().getValue(EnvironmentAttributes.FOG_COLOR, 1)
			+ ", sky=" + camera.attributeProbe().getValue(EnvironmentAttributes.SKY_COLOR, 1) + ", worldDarkening=0.25, environment="
			+ fog[0].environmentalStart + ":" + fog[0].environmentalEnd + ", distance=" + fog[0].renderDistanceStart + ":" + fog[0].renderDistanceEnd), line);
		assertEquals("", printed(frame));
		// Ten seconds later (the deadline cleared) the 120th line is printed, and then no more.
		Field deadline = FogRenderer.class.getDeclaredField("apex$nextFogLog"), lines = FogRenderer.class.getDeclaredField("apex$fogLogs");
		deadline.setAccessible(true);
		lines.setAccessible(true);
		deadline.setLong(null, 0);
		lines.setInt(null, 119);
		assertTrue(printed(frame).startsWith("APEX_RENDER_OBSERVER"));
		deadline.setLong(null, 0);
		assertEquals("", printed(frame));
		// A runtime error while reading ends the logging.
		lines.setInt(null, 0);
		deadline.setLong(null, 0);
		var sky = camera.attributeProbe().getValue(EnvironmentAttributes.SKY_COLOR, 1);
		camera.attributeProbe().set((EnvironmentAttribute<Object>) (EnvironmentAttribute<?>) EnvironmentAttributes.SKY_COLOR, "no colour");
		assertEquals("", printed(frame));
		camera.attributeProbe().set(EnvironmentAttributes.SKY_COLOR, sky);
		deadline.setLong(null, 0);
		assertEquals("", printed(frame));
		host.disconnect();
	}
}
