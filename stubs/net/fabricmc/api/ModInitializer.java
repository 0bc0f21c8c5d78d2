// Stand-in for Fabric Loader's server entry point type: only what the mod implements.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
