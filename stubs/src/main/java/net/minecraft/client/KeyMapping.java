// Stand-in for Minecraft's KeyMapping (not served): a named key that counts clicks until consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    public record Category(Identifier id) {
        public static final Category INVENTORY = new Category(Identifier.fromNamespaceAndPath("minecraft", "inventory"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        ALL.put(name, this);
    }

    /** A key press: every mapping bound to the key gets one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : new ArrayList<>(ALL.values())) {
            if (mapping.key == key) mapping.clickCount++;
        }
    }

    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    public static List<KeyMapping> all() {
        return List.copyOf(ALL.values());
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public InputConstants.Key getDefaultKey() { return defaultKey; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    /** The bound key's name: its character for printable keys. */
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() {
        // Minecraft shows the key's localized display name, whereas this stub gives the character
        // itself for codes 32 to 126 and the key's toString otherwise.
        int v = key.getValue();
        return net.minecraft.network.chat.Component.literal(v >= 32 && v < 127 ? String.valueOf((char) v) : key.toString());
    }
}
