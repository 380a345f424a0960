// Stand-in for Patchouli's API (not served): config flags, and book stacks for the books shipped
// as data/<namespace>/patchouli_books/<path>/book.json on the classpath.
package vazkii.patchouli.api;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

    /** Patchouli's guide book item, one per loaded book; keeps the book id and its name. */
    public static final class BookItem extends Item {
        public final Identifier book;
        public final String bookName;

        BookItem(Identifier book, String bookName) {
            super(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("patchouli", "guide_book"))));
            this.book = book;
            this.bookName = bookName;
        }

        @Override
        public Component getName(ItemStack stack) { return Component.translatable(bookName); }
    }

    private static final IPatchouliAPI INSTANCE = new IPatchouliAPI() {
        private final Map<String, Boolean> flags = new ConcurrentHashMap<>();
        private final Map<Identifier, BookItem> books = new HashMap<>();

        public synchronized ItemStack getBookStack(Identifier id) {
            BookItem item = books.get(id);
            if (item == null) {
                String path = "data/" + id.getNamespace() + "/patchouli_books/" + id.getPath() + "/book.json";
                InputStream in = PatchouliAPI.class.getClassLoader().getResourceAsStream(path);
                if (in == null) return ItemStack.EMPTY;
                try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    item = new BookItem(id, json.get("name").getAsString());
                } catch (Exception e) {
                    return ItemStack.EMPTY;
                }
                books.put(id, item);
            }
            return new ItemStack(item);
        }

        public void setConfigFlag(String flag, boolean value) { flags.put(flag, value); }

        public boolean getConfigFlag(String flag) { return flags.getOrDefault(flag, false); }
    };

    private PatchouliAPI() {}

    public static IPatchouliAPI get() { return INSTANCE; }
}
