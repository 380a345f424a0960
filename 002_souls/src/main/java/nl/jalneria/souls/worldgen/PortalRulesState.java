/*
 * Keeps two per-save flags, whether Nether portals and whether End portals are allowed, as saved
 * data held in the overworld's data storage. get returns the stored instance or creates one; a new
 * instance copies both flags from the config, while an existing save is read back through CODEC
 * instead. The setters mark the state dirty only on a real change, so the game writes it out with
 * the save.
 */
package nl.jalneria.souls.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import nl.jalneria.souls.config.SoulsConfig;

/**
 * Persistent per-save portal rules for vanilla Nether and End portals.
 *
 * <p>The config seeds the rules the first time this state is created for a save.
 */
public class PortalRulesState extends SavedData {

    /**
     * These field names are the keys in the saved data, so renaming them stops existing saves from
     * reading their stored values.
     */
    public static final Codec<PortalRulesState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("netherPortalEnabled").forGetter(PortalRulesState::isNetherPortalEnabled),
            Codec.BOOL.fieldOf("endPortalEnabled").forGetter(PortalRulesState::isEndPortalEnabled)
    ).apply(instance, PortalRulesState::new));

    /**
     * The factory runs only when no entry exists under this id yet; otherwise CODEC decodes the
     * stored values.
     */
    public static final SavedDataType<PortalRulesState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "portal_rules"),
            PortalRulesState::createFromGlobalDefaults, CODEC, DataFixTypes.LEVEL);

    private boolean netherPortalEnabled;
    private boolean endPortalEnabled;

    public PortalRulesState() {
    }

    /**
     * Used by CODEC, which passes the values in the group's order: Nether first, then End.
     */
    private PortalRulesState(boolean netherPortalEnabled, boolean endPortalEnabled) {
        this.netherPortalEnabled = netherPortalEnabled;
        this.endPortalEnabled = endPortalEnabled;
    }

    public static PortalRulesState get(MinecraftServer server) {
        // Always read from the overworld, so every dimension of a save shares one instance.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    private static PortalRulesState createFromGlobalDefaults() {
        PortalRulesState state = new PortalRulesState();
        SoulsConfig config = SoulsConfig.get();
        state.netherPortalEnabled = config.netherPortalEnabled;
        state.endPortalEnabled = config.endPortalEnabled;
        return state;
    }

    public boolean isNetherPortalEnabled() {
        return netherPortalEnabled;
    }

    public boolean isEndPortalEnabled() {
        return endPortalEnabled;
    }

    public void setNetherPortalEnabled(boolean enabled) {
        // An unchanged value leaves the state clean, so setting the same value again causes no
        // extra write.
        if (netherPortalEnabled != enabled) {
            netherPortalEnabled = enabled;
            setDirty();
        }
    }

    public void setEndPortalEnabled(boolean enabled) {
        if (endPortalEnabled != enabled) {
            endPortalEnabled = enabled;
            setDirty();
        }
    }
}
