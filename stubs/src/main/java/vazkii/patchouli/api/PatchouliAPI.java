// Stand-in for Patchouli's API (not served): config flags, its guide book item, and book stacks for the books
// shipped as data/<namespace>/patchouli_books/<path>/book.json on the classpath.
package vazkii.patchouli.api;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class PatchouliAPI {
    public interface IPatchouliAPI {
        /** A stack of the book with this id, or an empty stack when no such book is shipped. */
        ItemStack getBookStack(Identifier bookId);

        void setConfigFlag(String flag, boolean value);

        boolean getConfigFlag(String flag);
    }

    /** The book a guide book stack opens (Patchouli's patchouli:book component). */
    public static final DataComponentType<Identifier> BOOK = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "patchouli:book",
            DataComponentType.<Identifier>builder().persistent(Identifier.CODEC).build());

    /** The names of the books read so far, by book id. */
    private static final Map<Identifier, String> BOOK_NAMES = new HashMap<>();

    /** Patchouli's one guide book item; a stack is named after the book its BOOK component names. */
    public static final class BookItem extends Item {
        BookItem() {
            super(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("patchouli", "guide_book"))));
        }

        @Override
        public Component getName(ItemStack stack) {
            String name = BOOK_NAMES.get(stack.get(BOOK));
            return name == null ? super.getName(stack) : Component.translatable(name);
        }
    }

    /** Registered under patchouli:guide_book, as the installed Patchouli mod registers it when it loads. */
    public static final BookItem GUIDE_BOOK = Registry.register(BuiltInRegistries.ITEM, "patchouli:guide_book", new BookItem());

    private static final IPatchouliAPI INSTANCE = new IPatchouliAPI() {
        private final Map<String, Boolean> flags = new ConcurrentHashMap<>();

        public synchronized ItemStack getBookStack(Identifier id) {
            if (!BOOK_NAMES.containsKey(id)) {
                String path = "data/" + id.getNamespace() + "/patchouli_books/" + id.getPath() + "/book.json";
                InputStream in = PatchouliAPI.class.getClassLoader().getResourceAsStream(path);
                if (in == null) return ItemStack.EMPTY;
                try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    BOOK_NAMES.put(id, json.get("name").getAsString());
                } catch (Exception e) {
                    return ItemStack.EMPTY;
                }
            }
            ItemStack stack = new ItemStack(GUIDE_BOOK);
            stack.set(BOOK, id);
            return stack;
        }

        public void setConfigFlag(String flag, boolean value) { flags.put(flag, value); }

        public boolean getConfigFlag(String flag) { return flags.getOrDefault(flag, false); }
    };

    private PatchouliAPI() {}

    public static IPatchouliAPI get() { return INSTANCE; }
}
