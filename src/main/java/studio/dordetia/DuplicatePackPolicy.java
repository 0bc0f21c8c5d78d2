/*
 * Decides whether loading a resource pack can be skipped because the archive on disk duplicates
 * the pack that is already active. canSkip returns true only when every check passes, and any
 * mismatch or exception yields false.
 */
package studio.dordetia;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DuplicatePackPolicy {
    public static final String PACK_ID = "file/APEX-GRID-RC13-Preview-64x.zip";
    private DuplicatePackPolicy(){}
    public static boolean canSkip(Path active, Path archive, List<String> enabled, ActiveEntry entry) {
        // The pack id must be enabled exactly once and must be last in the list.
        if(enabled.isEmpty()||!PACK_ID.equals(enabled.getLast())||enabled.stream().filter(PACK_ID::equals).count()!=1)return false;
        try{
            // Both files must exist with equal size and equal SHA-256 before any entries are
            // compared.
            if(!Files.isRegularFile(active)||!Files.isRegularFile(archive)||Files.size(active)!=Files.size(archive)||!MessageDigest.isEqual(digest(Files.newInputStream(active)),digest(Files.newInputStream(archive))))return false;
            // Entries with absolute paths, backslashes or .. segments fail. pack.mcmeta must exist
            // without filter or overlays keys, and every file must match the active entry's bytes,
            // with a null stream counting as missing. At least two matching files are required.
            try(ZipFile zip=new ZipFile(active.toFile())){Enumeration<? extends ZipEntry>entries=zip.entries();int same=0;boolean meta=false;while(entries.hasMoreElements()){ZipEntry item=entries.nextElement();if(item.isDirectory())continue;String name=item.getName();if(name.startsWith("/")||name.contains("\\")||List.of(name.split("/")).contains(".."))return false;if(name.equals("pack.mcmeta")){meta=true;try(InputStream input=zip.getInputStream(item)){JsonObject data=JsonParser.parseString(new String(input.readAllBytes(),StandardCharsets.UTF_8)).getAsJsonObject();if(data.has("filter")||data.has("overlays"))return false;}}try(InputStream activeInput=entry.open(name)){if(activeInput==null||!MessageDigest.isEqual(digest(zip.getInputStream(item)),digest(activeInput)))return false;}same++;}return meta&&same>1;}
        }catch(Exception ignored){return false;}
    }
    /**
     * Closes the stream it is given and hashes it in 64 KiB reads.
     */
    private static byte[] digest(InputStream input)throws Exception{try(InputStream stream=input){MessageDigest hash=MessageDigest.getInstance("SHA-256");byte[]buffer=new byte[1<<16];int size;while((size=stream.read(buffer))!=-1)hash.update(buffer,0,size);return hash.digest();}}
    @FunctionalInterface public interface ActiveEntry{InputStream open(String path)throws IOException;}
}
