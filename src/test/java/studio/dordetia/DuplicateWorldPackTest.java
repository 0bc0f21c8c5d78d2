package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.resources.server.DownloadedPackSource;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuplicateWorldPackTest {
	private static final String ID = DuplicatePackPolicy.PACK_ID, META = "{\"pack\":{\"pack_format\":64}}";
	@TempDir
	Path dir;

	/** What the run prints to the console. */
	static String printed(Callable<?> run) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			run.call();
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	/** A zip with the entries, given as name then content. */
	private Path zip(String file, String... entries) throws IOException {
		Path path = dir.resolve(file);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(path))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return path;
	}

	/**
	 * Opens a world bundling the world zip, with the offered zip (or none) in the resource pack folder and the
	 * active packs, each reading the active zip, enabled under the ids; true when the game loads the world's pack.
	 */
	private boolean loads(Path world, Path offered, Path active, String... ids) throws IOException {
		Path packs = Files.createDirectories(dir.resolve("resourcepacks")), level = Files.createDirectories(dir.resolve("world"));
		Files.copy(world, level.resolve("resources.zip"), StandardCopyOption.REPLACE_EXISTING);
		Path copy = packs.resolve("APEX-GRID-RC13-Preview-64x.zip");
		if (offered == null) Files.deleteIfExists(copy);
		else Files.copy(offered, copy, StandardCopyOption.REPLACE_EXISTING);
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.setResourcePackDirectory(packs);
		minecraft.setResourceManager(new MultiPackResourceManager(Arrays.stream(ids)
			.map(id -> (PackResources) new FilePackResources(id, active)).toList()));
		DownloadedPackSource source = new DownloadedPackSource();
		CompletableFuture<Void> done = new WorldOpenFlows().loadBundledResourcePack(source, new LevelStorageSource.LevelStorageAccess(level));
		assertTrue(done.isDone());
		return !source.loadedPacks().isEmpty();
	}

	@Test
	void aWorldPackIdenticalToTheActivePreviewPackIsNotLoadedAgain() throws Exception {
		Path pack = zip("pack.zip", "pack.mcmeta", META, "pack.png", "png");
		boolean[] loaded = new boolean[1];
		String out = printed(() -> loaded[0] = loads(pack, pack, pack, "vanilla", ID));
		assertFalse(loaded[0]);
		assertTrue(out.contains("APEX_WORLD_PACK_DEDUP skip=true"), out);
	}

	@Test
	void anyMismatchLetsTheGameLoadTheWorldPack() throws IOException {
		Path pack = zip("pack.zip", "pack.mcmeta", META, "pack.png", "png");
		assertFalse(loads(pack, pack, pack, ID));
		assertTrue(loads(zip("other.zip", "pack.mcmeta", META, "pack.png", "PNG"), pack, pack, ID));
		assertTrue(loads(pack, pack, pack, ID, "file/other.zip"));
		assertTrue(loads(pack, pack, pack, ID, ID));
		assertTrue(loads(pack, pack, pack));
		assertTrue(loads(pack, null, pack, ID));
		assertTrue(loads(pack, pack, zip("active.zip", "pack.mcmeta", META), ID));
		assertTrue(loads(pack, pack, zip("changed.zip", "pack.mcmeta", META, "pack.png", "PNG"), ID));
		Path unsafe = zip("unsafe.zip", "pack.mcmeta", META, "pack.png", "png", "assets/../x", "x");
		assertTrue(loads(unsafe, unsafe, unsafe, ID));
		for (String key : new String[] {"filter", "overlays"}) {
			Path keyed = zip(key + ".zip", "pack.mcmeta", "{\"pack\":{},\"" + key + "\":{}}", "pack.png", "png");
			assertTrue(loads(keyed, keyed, keyed, ID));
		}
	}
}
