/*
 * Checks that the voice chat host finds exactly one plug-in from the mod's entrypoint, with the id
 * "souls", listening only to locational sound packet events. It also checks that the guide book
 * stack carries Patchouli's book component with the guide id, and shows "Souls Guide" as its name.
 */
package nl.jalneria.souls.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import de.maxhenkel.voicechat.api.events.LocationalSoundPacketEvent;
import de.maxhenkel.voicechat.plugins.VoicechatHost;
import net.minecraft.world.item.ItemStack;
import nl.jalneria.souls.Souls;
import nl.jalneria.souls.book.SoulsGuideBook;
import nl.jalneria.souls.voicechat.SoulsVoicechatPlugin;
import org.junit.jupiter.api.Test;
import vazkii.patchouli.api.PatchouliAPI;

class CompatEntrypointsTest {
    @Test
    void voiceChatLoadsThePluginFromItsEntrypoint() {
        VoicechatHost host = VoicechatHost.load();
        assertEquals(1, host.plugins.size());
        assertTrue(host.plugins.get(0) instanceof SoulsVoicechatPlugin);
        assertEquals("souls", host.plugins.get(0).getPluginId());
        // With a single listener key, copying the key set gives a one-element list whatever order
        // the map keeps.
        assertEquals(List.of(LocationalSoundPacketEvent.class), List.copyOf(host.listeners.keySet()));
    }

    @Test
    void guideBookStackIsPatchoulisBookOfTheGuideId() {
        ItemStack stack = SoulsGuideBook.stack();
        assertEquals(Souls.id("guide"), stack.get(PatchouliAPI.BOOK));
        assertEquals("Souls Guide", stack.getHoverName().getString());
    }
}
