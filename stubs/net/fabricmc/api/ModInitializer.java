// Stand-in of Fabric Loader's ModInitializer, for building and running Spawner Plus here; not Fabric's code.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
