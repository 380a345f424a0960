// Stand-in for Fabric Loader's EnvType (not served): client or dedicated server side.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
