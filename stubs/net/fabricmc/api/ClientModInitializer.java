// Stand-in for Fabric Loader's client entry point type: only what the mod implements.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
