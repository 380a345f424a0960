package nl.jalneria.souls.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.terraformersmc.modmenu.ModMenuHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.client.modmenu.SoulsConfigScreen;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.network.SoulConfigPayload;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Client-side jobs in a single-player game: the main and client entrypoints ran, one local player joined. */
class ModMenuTest {
    static IntegratedServer server;
    static ServerPlayer player;

    @BeforeAll
    static void singlePlayer() {
        TestGame.boot();
        server = new IntegratedServer();
        server.start();
        Minecraft.getInstance().setSingleplayerServer(server);
        player = server.getPlayerList().join("Alex");
    }

    @Test
    void modMenuOpensTheConfigScreenWhoseDoneSavesAndBroadcasts() {
        Screen screen = ModMenuHost.load().openConfigScreen(0, null);
        assertTrue(screen instanceof SoulsConfigScreen);
        assertEquals(screen, Minecraft.getInstance().screen);
        List<EditBox> fields = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        int lives = SoulsConfig.get().maxLives, cooldown = SoulsConfig.get().necroCooldownSeconds, charge = SoulsConfig.get().necroChargeSeconds;
        fields.get(0).setValue("5");     // Max Lives
        fields.get(1).setValue("  ");    // Soul Altar Lockout: blank keeps the value
        fields.get(2).setValue("soon");  // Revival Charge Time: not a number keeps the value
        player.connection.packets.clear();
        screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals("Done"))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();

        SoulsConfig saved = SoulsConfig.reload();
        assertEquals(5, saved.maxLives);
        assertEquals(cooldown, saved.necroCooldownSeconds);
        assertEquals(charge, saved.necroChargeSeconds);
        assertTrue(player.connection.packets.stream().anyMatch(p -> p instanceof SoulConfigPayload c && c.maxLives() == 5));
        assertEquals(null, Minecraft.getInstance().screen);
        saved.maxLives = lives;
        saved.save();
    }
}
