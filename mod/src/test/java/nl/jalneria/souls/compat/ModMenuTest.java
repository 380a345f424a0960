package nl.jalneria.souls.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.terraformersmc.modmenu.ModMenuHost;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.config.SoulsConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mod Menu opens the mod's config screen; Done saves it. */
class ModMenuTest {
    /** From the start: the typed field and a toggle are saved by Done, and sent to the player. */
    @Test
    void modMenuFromTheConsole(@TempDir Path dir) throws Exception {
        String out = TestGame.console(dir, "join Alice\nmodmenu\ntype 0\nscroll 30\nbutton Reveal Rare Items To OPs\nbutton Done\nstop\n");
        // 30 lives are saved as the cap, 10.
        TestGame.assertPrinted(out, "Client screen: SoulsConfigScreen\nText field: 30\n", "Pressed button Reveal Rare Items To OPs, now true",
                "[Alice] payload: SoulConfigPayload[maxLives=10", "Pressed button Done\nClient screen: closed");
        TestGame.assertPrinted(Files.readString(dir.resolve("world/config/souls.json")), "\"maxLives\": 10", "\"revealRareItemsToOps\": true");
    }

    @Test
    void blankOrNonNumericFieldsKeepTheirValues() {
        TestGame.boot();
        Screen screen = ModMenuHost.load().openConfigScreen(0, null);
        List<EditBox> fields = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        int lives = SoulsConfig.get().maxLives, cooldown = SoulsConfig.get().necroCooldownSeconds, charge = SoulsConfig.get().necroChargeSeconds;
        fields.get(0).setValue("5");     // Max Lives
        fields.get(1).setValue("  ");    // Soul Altar Lockout: blank keeps the value
        fields.get(2).setValue("soon");  // Revival Charge Time: not a number keeps the value
        screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals("Done"))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();

        SoulsConfig saved = SoulsConfig.reload();
        assertEquals(5, saved.maxLives);
        assertEquals(cooldown, saved.necroCooldownSeconds);
        assertEquals(charge, saved.necroChargeSeconds);
        saved.maxLives = lives;
        saved.save();
    }
}
