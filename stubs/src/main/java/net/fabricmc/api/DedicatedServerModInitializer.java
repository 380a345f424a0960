// Stand-in for Fabric Loader's DedicatedServerModInitializer (not served): the "server" entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
