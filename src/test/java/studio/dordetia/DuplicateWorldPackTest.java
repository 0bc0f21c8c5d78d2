/*
 * Tests the rule that skips a world's bundled resource pack when it matches the preview pack
 * already active. Zips are written into a temp folder. The world folder gets the world zip as
 * resources.zip, and the packs folder gets the offered zip under a fixed file name. The active
 * resource manager is then rebuilt from the given ids over the active zip. Only a full match is
 * skipped; every other combination here must still load.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.Callable;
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
	/**
	 * META is the smallest pack metadata these zips use.
	 */
	private static final String ID = DuplicatePackPolicy.PACK_ID, META = "{\"pack\":{}}";
	@TempDir
	Path dir;

	/** What the call prints. */
	static String printed(Callable<?> call) throws Exception {
		// Output is redirected with autoflush and restored in the finally block, so a failing call
		// cannot leave the console captured.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			call.call();
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	/** A zip of the entries, given as name then content. */
	private Path zip(String file, String... entries) throws Exception {
		Path path = dir.resolve(file);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(path))) {
			// Entries alternate between name and content, so an odd count runs past the end of the
			// array.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes());
			}
		}
		return path;
	}

	/** Opens a world bundling the world zip, the offered zip (or none) in the pack folder, and packs of the active zip enabled as ids. */
	private boolean loads(Path world, Path offered, Path active, String... ids) throws Exception {
		Path packs = Files.createDirectories(dir.resolve("packs")), level = Files.createDirectories(dir.resolve("world"));
		Files.copy(world, level.resolve("resources.zip"), StandardCopyOption.REPLACE_EXISTING);
		// The old offered pack is deleted first because the copy does not replace files, and
		// because a null offered pack must leave the folder without one.
		Files.deleteIfExists(packs.resolve("APEX-GRID-RC13-Preview-64x.zip"));
		if (offered != null) Files.copy(offered, packs.resolve("APEX-GRID-RC13-Preview-64x.zip"));
		Minecraft.getInstance().setResourcePackDirectory(packs);
		Minecraft.getInstance().setResourceManager(new MultiPackResourceManager(Arrays.stream(ids)
			.map(id -> (PackResources) new FilePackResources(id, active)).toList()));
		DownloadedPackSource source = new DownloadedPackSource();
		// The load future must already be done so its result can be read without waiting.
		assertTrue(new WorldOpenFlows().loadBundledResourcePack(source, new LevelStorageSource.LevelStorageAccess(level)).isDone());
		// True when the source loaded any pack.
		return !source.loadedPacks().isEmpty();
	}

	@Test
	void aWorldPackIdenticalToTheActivePreviewPackIsNotLoadedAgain() throws Exception {
		Path pack = zip("pack.zip", "pack.mcmeta", META, "pack.png", "png");
		boolean[] loaded = {true};
		// The one-element array lets the lambda hand its result out.
		String out = printed(() -> loaded[0] = loads(pack, pack, pack, "vanilla", ID));
		assertFalse(loaded[0]);
		assertTrue(out.contains("APEX_WORLD_PACK_DEDUP skip=true"), out);
	}

	@Test
	void anyMismatchLetsTheGameLoadTheWorldPack() throws Exception {
		// Each case breaks the match in one way: different png bytes, an extra or repeated id, no
		// ids, no offered pack, a pack without png, changed active content, an entry path with
		// "..", or metadata with a filter or overlays key.
		Path pack = zip("pack.zip", "pack.mcmeta", META, "pack.png", "png"), unsafe = zip("unsafe.zip", "pack.mcmeta", META, "pack.png", "png", "a/../b", "");
		assertTrue(loads(zip("other.zip", "pack.mcmeta", META, "pack.png", "PNG"), pack, pack, ID));
		assertTrue(loads(pack, pack, pack, ID, "file/other.zip"));
		assertTrue(loads(pack, pack, pack, ID, ID));
		assertTrue(loads(pack, pack, pack));
		assertTrue(loads(pack, null, pack, ID));
		Path single = zip("single.zip", "pack.mcmeta", META);
		assertTrue(loads(pack, pack, single, ID));
		assertTrue(loads(single, single, single, ID));
		assertTrue(loads(pack, pack, zip("changed.zip", "pack.mcmeta", META, "pack.png", "PNG"), ID));
		assertTrue(loads(unsafe, unsafe, unsafe, ID));
		for (String key : new String[] {"filter", "overlays"}) {
			Path keyed = zip(key + ".zip", "pack.mcmeta", "{\"" + key + "\":{}}", "pack.png", "png");
			assertTrue(loads(keyed, keyed, keyed, ID));
		}
	}
}
