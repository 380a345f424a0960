// Stand-in for Minecraft's BookViewScreen (not served): the book reader, drawing the open page and its number.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

public class BookViewScreen extends Screen {
    private static final Identifier BOOK_LOCATION = Identifier.withDefaultNamespace("textures/gui/book.png");

    public record BookAccess(List<Component> pages) {
        public int getPageCount() { return pages.size(); }

        public Component getPage(int page) {
            return page >= 0 && page < pages.size() ? pages.get(page) : Component.empty();
        }

        /** The pages of a written book, or null for any other item. */
        public static BookAccess fromItem(ItemStack stack) {
            WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            if (content == null) return null;
            // Unlike the game, a book and quill gives null here too, and pages are always read
            // unfiltered rather than by the text-filtering setting.
            return new BookAccess(content.pages().stream().map(page -> page.get(false)).toList());
        }
    }

    private final BookAccess bookAccess;
    private int currentPage;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.empty());
        this.bookAccess = bookAccess;
    }

    public BookAccess getBookAccess() { return bookAccess; }

    public boolean pageForward() {
        if (currentPage >= bookAccess.getPageCount() - 1) return false;
        currentPage++;
        return true;
    }

    public boolean pageBack() {
        if (currentPage <= 0) return false;
        currentPage--;
        return true;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.blit(RenderPipelines.GUI_TEXTURED, BOOK_LOCATION, (width - 192) / 2, 2, 0, 0, 192, 192, 256, 256);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        int left = (width - 192) / 2;
        Component indicator = Component.translatable("book.pageIndicator", currentPage + 1, Math.max(bookAccess.getPageCount(), 1));
        context.text(font, indicator, left + 148 - font.width(indicator), 18, 0xFF000000, false);
        // The page is drawn as one unwrapped line; the game splits it to the page width and draws
        // it line by line.
        context.text(font, bookAccess.getPage(currentPage), left + 36, 32, 0xFF000000, false);
    }
}
