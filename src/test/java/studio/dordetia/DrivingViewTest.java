/*
 * Tests what the driver sees. This covers the car renderer's blended yaw, steer and wheel spin and
 * the five models it submits, the hiding of first-person hands while riding, and a fog log line
 * printed while driving. The log prints at most once per ten-second deadline and stops after 120
 * lines or on a read error. The car helper is static so other tests can build team cars the same
 * way.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.*;
import static studio.dordetia.DuplicateWorldPackTest.printed;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.storage.ValueOutput;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

/** What the driver sees: the car renderer, the hidden hands and the fog observer. */
class DrivingViewTest {
	private final IntegratedHost host = new IntegratedHost();
	private final ServerPlayer player = host.join("Driver", 552.5, 528.5);

	/** A car of the team at x (z 528.5), with the driver in it when one is given. */
	static RaceCar car(IntegratedHost host, double x, int team, ServerPlayer driver) {
		RaceCar car = ApexRacing.CAR.create(host.overworld());
		ValueOutput data = new ValueOutput();
		// The team is given as the saved Livery value and loaded, the same path a car read from
		// saved data takes.
		data.putInt("Livery", team);
		car.load(data.asInput());
		car.setPos(x, -59, 528.5);
		host.overworld().addFreshEntity(car);
		// Riding starts only after the car is in the world.
		if (driver != null) driver.startRiding(car);
		return car;
	}

	@Test
	void aClientCarIsDrawnAsItsTeamBodyAndFourPosedWheels() {
		RaceCar car = car(host, 552.5, 3, player);
		// Holding these inputs for 20 ticks gives the car speed and a turn, so yaw, steer and spin
		// all differ from their previous values.
		player.setLastClientInput(new Input(true, false, true, false, false));
		host.tick(20);
		RaceCar client = (RaceCar) host.clientCopy(car);
		CarRenderer renderer = (CarRenderer) EntityRendererRegistry.get(ApexRacing.CAR)
			.create(new EntityRendererProvider.Context(host.client.getItemModelResolver()));
		CarRenderer.State state = renderer.createRenderState(client, 0.25f);
		// At partial tick 0.25 the yaw is a quarter of the way from the previous yaw to the
		// current one. The spin moves on by speed times 150 times 0.25.
		assertEquals(client.yRotO + 0.25f * (client.getYRot() - client.yRotO), state.yaw, 1e-4);
		assertTrue(client.getYRot() != client.yRotO && client.getHSpeed() > 0 && state.steer == -1f);
		assertEquals(client.wheelAngle + client.getHSpeed() * 150f * 0.25f, state.spin, 1e-3);

		SubmitNodeCollector collector = new SubmitNodeCollector();
		renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
		List<SubmitNodeCollector.SubmittedItem> items = collector.items();
		assertEquals(5, items.size());
		assertEquals("dordetia:racing/car/kinetic", items.get(0).model().toString());
		// The body is raised 0.8, turned by 180 minus the yaw and scaled 1.6. Each wheel is then
		// offset in model pixels from the centre pixel 8, so wheel 0 sits at (-0.5125, -0.228125,
		// -0.7875). Only the first two wheels are turned, by 22 degrees.
		Matrix4f body = new Matrix4f().translate(0, 0.8f, 0).rotateY((float) Math.toRadians(180 - state.yaw)).scale(1.6f);
		assertTrue(body.equals(items.get(0).pose(), 1e-5f));
		float[][] pixels = {{-0.2f, -4.6f}, {16.2f, -4.6f}, {-0.6f, 22f}, {16.6f, 22f}};
		for (int i = 0; i < 4; i++) {
			Matrix4f wheel = new Matrix4f(body).translate((pixels[i][0] - 8) / 16, (4.35f - 8) / 16, (pixels[i][1] - 8) / 16)
				.rotateY((float) Math.toRadians(i < 2 ? 22 : 0)).rotateX((float) Math.toRadians(-state.spin));
			assertEquals("dordetia:racing/wheel" + i, items.get(i + 1).model().toString());
			assertTrue(wheel.equals(items.get(i + 1).pose(), 1e-5f), "wheel " + i);
		}
	}

	@Test
	void theHandsAreHiddenWhileRidingARaceCar() {
		FirstPersonHandsAndItemsRenderer hands = new FirstPersonHandsAndItemsRenderer();
		// Each call submits one frame of hands. The count goes up only when hands are drawn: once
		// before riding, none while riding, and again after dismounting.
		Runnable frame = () -> hands.submitHandsWithItems(0, new PoseStack(), new SubmitNodeCollector(), host.client.player, 0xF000F0);
		frame.run();
		car(host, 552.5, 0, player);
		host.tick();
		frame.run();
		assertEquals(1, hands.submissions());
		player.stopRiding();
		host.tick();
		frame.run();
		assertEquals(2, hands.submissions());
	}

	@Test
	@SuppressWarnings("unchecked")
	void theFogSetUpIsLoggedWhileDrivingAtMostEveryTenSecondsAndNoMoreThan120Times() throws Exception {
		Camera camera = new Camera();
		FogData[] fog = new FogData[1];
		// A new FogRenderer is made on every frame, so the log deadline and line count live in
		// static fields, which are reached below through a null target.
		Callable<FogData> frame = () -> fog[0] = new FogRenderer().setupFog(camera, 12, DeltaTracker.ONE, 0.25f, host.client.level);
		// Not driving, so nothing is logged.
		assertEquals("", printed(frame));
		car(host, 552.5, 0, player);
		host.tick();
		String line = printed(frame);
		assertTrue(line.startsWith("APEX_RENDER_OBSERVER camera=" + camera.position() + ", eye="), line);
		assertTrue(line.contains(", fog=" + fog[0].color + ", attributeFog=" + camera.attributeProbe().getValue(EnvironmentAttributes.FOG_COLOR, 1)
			+ ", sky=" + camera.attributeProbe().getValue(EnvironmentAttributes.SKY_COLOR, 1) + ", worldDarkening=0.25, environment=" + fog[0].environmentalStart + ":" + fog[0].environmentalEnd
			+ ", distance=" + fog[0].renderDistanceStart + ":" + fog[0].renderDistanceEnd), line);
		// A second frame straight after prints nothing because the ten-second deadline has not
		// passed.
		assertEquals("", printed(frame));
		// Ten seconds later (the deadline cleared) the 120th line prints, and then no more.
		Field deadline = FogRenderer.class.getDeclaredField("apex$nextFogLog"), lines = FogRenderer.class.getDeclaredField("apex$fogLogs");
		deadline.setAccessible(true);
		lines.setAccessible(true);
		lines.setInt(null, 119);
		deadline.setLong(null, 0);
		assertTrue(printed(frame).startsWith("APEX_RENDER_OBSERVER"));
		deadline.setLong(null, 0);
		assertEquals("", printed(frame));
		// A runtime error while reading ends the logging.
		lines.setInt(null, 0);
		deadline.setLong(null, 0);
		// A sky value that is not a colour makes the read fail. That frame prints nothing and the
		// counter is set to 120, which ends logging.
		camera.attributeProbe().set((EnvironmentAttribute<Object>) (EnvironmentAttribute<?>) EnvironmentAttributes.SKY_COLOR, "no colour");
		assertEquals("", printed(frame));
		assertEquals(120, lines.getInt(null));
	}
}
