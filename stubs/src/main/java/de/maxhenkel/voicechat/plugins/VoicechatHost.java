// Stand-in for Simple Voice Chat's plug-in manager (not served): loads voicechat entrypoints,
// keeps their event listeners, and fires a locational sound packet from one player to another.
package de.maxhenkel.voicechat.plugins;

import net.fabricmc.loader.api.FabricLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.LocationalSoundPacketEvent;

public final class VoicechatHost {
    public final List<VoicechatPlugin> plugins = new ArrayList<>();
    public final Map<Class<? extends Event>, List<Consumer<? super Event>>> listeners = new LinkedHashMap<>();

    /** Loads the "voicechat" entrypoints of fabric.mod.json, as the host does. */
    public static VoicechatHost load() {
        return load(FabricLoader.getInstance().getEntrypoints("voicechat", VoicechatPlugin.class));
    }

    public static VoicechatHost load(List<? extends VoicechatPlugin> plugins) {
        VoicechatHost host = new VoicechatHost();
        EventRegistration registration = new EventRegistration() {
            @SuppressWarnings("unchecked")
            public <T extends Event> void registerEvent(Class<T> type, Consumer<T> onEvent) {
                host.listeners.computeIfAbsent(type, k -> new ArrayList<>()).add((Consumer<? super Event>) (Consumer<?>) onEvent);
            }
        };
        for (VoicechatPlugin p : plugins) {
            host.plugins.add(p);
            p.registerEvents(registration);
        }
        return host;
    }

    /** Fires the event to every listener of a type it is an instance of; true if it was cancelled. */
    public boolean fire(Event event) {
        for (Map.Entry<Class<? extends Event>, List<Consumer<? super Event>>> e : listeners.entrySet()) {
            if (!e.getKey().isInstance(event)) continue;
            for (Consumer<? super Event> l : e.getValue()) l.accept(event);
        }
        return event.isCancelled();
    }

    /** One locational voice packet from speaker to listener (game players); true if it is delivered. */
    public boolean sendLocationalSound(Object speaker, Object listener) {
        return !fire(new LocationalSound(connection(speaker), connection(listener)));
    }

    private static VoicechatConnection connection(Object player) {
        ServerPlayer wrapped = () -> player;
        return () -> wrapped;
    }

    private static final class LocationalSound implements LocationalSoundPacketEvent {
        private final VoicechatConnection sender, receiver;
        private boolean cancelled;

        LocationalSound(VoicechatConnection sender, VoicechatConnection receiver) { this.sender = sender; this.receiver = receiver; }
        public VoicechatConnection getSenderConnection() { return sender; }
        public VoicechatConnection getReceiverConnection() { return receiver; }
        public boolean isCancellable() { return true; }
        public boolean cancel() { cancelled = true; return true; }
        public boolean isCancelled() { return cancelled; }
    }

    public List<String> describe() {
        return plugins.stream().map(p -> "Voice chat plugin " + p.getPluginId() + " listening to "
                + listeners.keySet().stream().map(Class::getSimpleName).toList()).toList();
    }
}
