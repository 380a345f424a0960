// Stand-in for Jade's IWailaPlugin (not served): only what the mod's plug-in implements.
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {}
}
