// Stand-in for Jade's IPluginConfig (not served): the mod only receives it.
package snownee.jade.api.config;

public interface IPluginConfig {}
