/*
 * Builds a scrollable settings form from two static descriptor lists, one row per setting: a text
 * box for each int field and an on/off button for each boolean field, with the labels drawn beside
 * them. init creates the widgets in descriptor order. layoutRows then positions them from
 * scrollOffset and hides any row outside the band between contentTop and contentBottom. save
 * depends on the widget lists lining up index for index with the descriptor lists, writes each
 * value back through its setter and saves the config; Cancel leaves without writing anything.
 */
package nl.jalneria.souls.client.modmenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.ObjIntConsumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.worldgen.CustomStructure;

public class SoulsConfigScreen extends Screen {

    /**
     * Each descriptor pairs a label with a getter and a setter lambda on SoulsConfig, so init and
     * save can loop over the fields without naming them.
     */
    private record IntField(String label, ToIntFunction<SoulsConfig> getter, ObjIntConsumer<SoulsConfig> setter) {}
    private record BoolField(String label, Predicate<SoulsConfig> getter, BiConsumer<SoulsConfig, Boolean> setter) {}

    /**
     * List order is the row order and also the index save uses to match each text box to its
     * setter, so adding or reordering an entry here moves the row and its save target together.
     */
    private static final List<IntField> INT_FIELDS = List.of(
        new IntField("Max Lives",                  c -> c.maxLives,                     (c,v) -> c.maxLives = v),
        new IntField("Soul Altar Lockout (s)",         c -> c.necroCooldownSeconds,         (c,v) -> c.necroCooldownSeconds = v),
        new IntField("Revival Charge Time (s)",        c -> c.necroChargeSeconds,            (c,v) -> c.necroChargeSeconds = v),
        new IntField("Draconic Ritual Time (s)",       c -> c.draconicRitualSeconds,        (c,v) -> c.draconicRitualSeconds = v),
        new IntField("Artificial Life Cooldown (s)",   c -> c.artificialLifeCooldownSeconds,(c,v) -> c.artificialLifeCooldownSeconds = v),
        new IntField("Artificial Life Charge Time (s)",c -> c.artificialLifeRitualSeconds,  (c,v) -> c.artificialLifeRitualSeconds = v),
        new IntField("Corrupted Ritual Time (s)",      c -> c.corruptedRitualSeconds,       (c,v) -> c.corruptedRitualSeconds = v),
        new IntField("Soul Bind Charge Time (s)",        c -> c.soulBindRitualSeconds,            (c,v) -> c.soulBindRitualSeconds = v),
        new IntField("Soul Bind Lives",                  c -> c.soulBindLives,                   (c,v) -> c.soulBindLives = v),
        new IntField("Vigil Ritual Time (s)",            c -> c.vigilRitualSeconds,            (c,v) -> c.vigilRitualSeconds = v),
        new IntField("Vigil Reveal Range",               c -> c.vigilRevealRange,              (c,v) -> c.vigilRevealRange = v),
        new IntField("Vigil Reveal Interval (ticks)",    c -> c.vigilRevealIntervalTicks,      (c,v) -> c.vigilRevealIntervalTicks = v),
        new IntField("Vigil Penalty Interval (s)",       c -> c.vigilPenaltyIntervalSeconds,   (c,v) -> c.vigilPenaltyIntervalSeconds = v),
        new IntField("Soul Unbind Charge Time (s)",            c -> c.soulUnbindRitualSeconds,           (c,v) -> c.soulUnbindRitualSeconds = v),
        new IntField("Soul Unbind Cooldown (s)",               c -> c.soulUnbindCooldownSeconds,         (c,v) -> c.soulUnbindCooldownSeconds = v),
        new IntField("Possession Bank Max (s)",        c -> c.possessionBankMaxSeconds,     (c,v) -> c.possessionBankMaxSeconds = v),
        new IntField("Possession Bank Min Start (s)",  c -> c.possessionBankMinStartSeconds,(c,v) -> c.possessionBankMinStartSeconds = v),
        new IntField("Ender Pearl Cooldown (s)",          c -> c.enderPearlCooldownSeconds,       (c,v) -> c.enderPearlCooldownSeconds = v),
        new IntField("Soul Echo Cooldown (s)",            c -> c.echoCooldownSeconds,            (c,v) -> c.echoCooldownSeconds = v),
        new IntField("Soulrender Cooldown (s)",           c -> c.soulrenderCooldownSeconds,      (c,v) -> c.soulrenderCooldownSeconds = v),
        new IntField("Deactivated Altar Conversion (s)",  c -> c.deactivatedAltarConversionSeconds, (c,v) -> c.deactivatedAltarConversionSeconds = v),
        new IntField("Lantern Infusion Time (s)",         c -> c.lanternInfusionSeconds,         (c,v) -> c.lanternInfusionSeconds = v),
        new IntField("Soul Altar Activation Grace (ticks, 0=permanent)", c -> c.soulLanternActivation, (c,v) -> c.soulLanternActivation = v)
    );

    /**
     * Built once when the class loads: four fixed toggles come first, then one row for each
     * CustomStructure constant in enum order.
     */
    private static final List<BoolField> BOOL_FIELDS = buildBoolFields();

    private static List<BoolField> buildBoolFields() {
        List<BoolField> fields = new ArrayList<>();
        fields.add(new BoolField("Nether Portals Allowed (new worlds)", c -> c.netherPortalEnabled, (c, v) -> c.netherPortalEnabled = v));
        fields.add(new BoolField("End Portals Allowed (new worlds)",    c -> c.endPortalEnabled,    (c, v) -> c.endPortalEnabled = v));
        fields.add(new BoolField("Reveal Rare Items To OPs",            c -> c.revealRareItemsToOps,(c, v) -> c.revealRareItemsToOps = v));
        fields.add(new BoolField("Give Guide Book On First Join",       c -> c.giveGuideBookOnJoin, (c, v) -> c.giveGuideBookOnJoin = v));
        for (CustomStructure cs : CustomStructure.values()) {
            fields.add(new BoolField(
                "Generate " + cs.displayName,
                c -> c.isStructureEnabled(cs.id, cs.defaultEnabled),
                (c, v) -> c.setStructureEnabled(cs.id, v)
            ));
        }
        return List.copyOf(fields);
    }

    private static final int ROW_HEIGHT    = 24;
    private static final int FIELD_WIDTH   = 90;
    private static final int LABEL_WIDTH   = 260;
    private static final int ROW_WIDTH     = LABEL_WIDTH + 10 + FIELD_WIDTH; // 360

    private final Screen parent;
    private final List<EditBox> intWidgets = new ArrayList<>();
    private final List<CycleButton<Boolean>> boolWidgets = new ArrayList<>();
    /**
     * Pixels scrolled down, from 0 to maxScroll(). init does not reset it, so a rebuilt screen
     * keeps its scroll position.
     */
    private int scrollOffset = 0;
    private int contentTop;
    /**
     * The band ends 32 pixels above the bottom of the screen, which keeps the Done and Cancel
     * buttons at height - 26 clear of the scrolling rows.
     */
    private int contentBottom;

    public SoulsConfigScreen(Screen parent) {
        super(Component.literal("Souls Config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init can run again on the same screen, for example after a resize. Without clearing, old
        // widgets would stay in the lists and shift the indices that save reads.
        intWidgets.clear();
        boolWidgets.clear();
        SoulsConfig config = SoulsConfig.get();

        contentTop = 40;
        contentBottom = this.height - 32;

        int rowX  = this.width / 2 - ROW_WIDTH / 2;
        int fieldX = rowX + LABEL_WIDTH + 10;

        for (IntField field : INT_FIELDS) {
            // The widget is placed at contentTop only for now; layoutRows sets its real position
            // and visibility.
            EditBox widget = new EditBox(this.font, fieldX, contentTop, FIELD_WIDTH, 20,
                Component.literal(field.label()));
            // Nine digits stay within int range (999999999 is below 2147483647), so parsing can
            // fail only on text that is not a number.
            widget.setMaxLength(9);
            widget.setValue(String.valueOf(field.getter().applyAsInt(config)));
            intWidgets.add(widget);
            this.addRenderableWidget(widget);
        }

        for (BoolField field : BOOL_FIELDS) {
            // The button carries no label of its own; extractRenderState draws the row label.
            CycleButton<Boolean> widget = CycleButton.onOffBuilder(field.getter().test(config))
                .create(fieldX, contentTop, FIELD_WIDTH, 20, Component.empty());
            boolWidgets.add(widget);
            this.addRenderableWidget(widget);
        }

        layoutRows();

        // Done saves and then closes. Cancel closes without touching the config, so any edits in
        // the boxes are dropped.
        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> { save(); onClose(); })
            .bounds(this.width / 2 - 100, this.height - 26, 95, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
            .bounds(this.width / 2 + 5, this.height - 26, 95, 20).build());
    }

    /**
     * One counter runs across both lists, so the first boolean row follows the last int row. Row i
     * sits at contentTop + i * 24 - scrollOffset; with scrollOffset 48, row 3 is at 40 + 72 - 48 =
     * 64. A widget stays visible if any part of its 20 pixel height overlaps the band, so a row at
     * y 25 is still shown.
     */
    private void layoutRows() {
        int rowX  = this.width / 2 - ROW_WIDTH / 2;
        int fieldX = rowX + LABEL_WIDTH + 10;

        int i = 0;
        for (EditBox widget : intWidgets) {
            int y = contentTop + i * ROW_HEIGHT - scrollOffset;
            widget.setX(fieldX);
            widget.setY(y);
            widget.visible = (y + 20 > contentTop) && (y < contentBottom);
            i++;
        }
        for (CycleButton<Boolean> widget : boolWidgets) {
            int y = contentTop + i * ROW_HEIGHT - scrollOffset;
            widget.setX(fieldX);
            widget.setY(y);
            widget.visible = (y + 20 > contentTop) && (y < contentBottom);
            i++;
        }
    }

    /**
     * The result is the total row height minus the band height, never below zero. For example, 30
     * rows on a screen 480 pixels tall give 720 - (448 - 40) = 312.
     */
    private int maxScroll() {
        int totalRows = intWidgets.size() + boolWidgets.size();
        int contentHeight = totalRows * ROW_HEIGHT;
        int visibleHeight = contentBottom - contentTop;
        return Math.max(0, contentHeight - visibleHeight);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int max = maxScroll();
        if (max <= 0) return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        // One wheel notch moves one row, 24 pixels. A positive verticalAmount lowers the offset
        // toward the top, and the result is clamped to 0..max. Fractions are truncated, so an
        // amount of 0.5 moves 12 pixels.
        scrollOffset = Math.max(0, Math.min(max, scrollOffset - (int)(verticalAmount * ROW_HEIGHT)));
        layoutRows();
        return true;
    }

    private void save() {
        SoulsConfig config = SoulsConfig.get();
        // Widget i belongs to INT_FIELDS i because init added them in the same order. Blank or
        // non-numeric text keeps the field's current value.
        for (int i = 0; i < INT_FIELDS.size(); i++) {
            String text = intWidgets.get(i).getValue().trim();
            if (!text.isEmpty()) {
                try {
                    INT_FIELDS.get(i).setter().accept(config, Integer.parseInt(text));
                } catch (NumberFormatException ignored) {}
            }
        }
        for (int i = 0; i < BOOL_FIELDS.size(); i++) {
            // Boolean values are always written, taken straight from each button's current state.
            BOOL_FIELDS.get(i).setter().accept(config, boolWidgets.get(i).getValue());
        }
        config.save();
        // The broadcast runs only while this client hosts an integrated server. Otherwise only the
        // saved config changes.
        if (this.minecraft != null && this.minecraft.getSingleplayerServer() != null) {
            LivesManager.broadcastConfig(this.minecraft.getSingleplayerServer());
        }
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        // The scissor clips row labels to the band, so a row scrolled partly out does not draw
        // over the title or the buttons. The widgets are drawn by super after the scissor is
        // disabled and are not clipped, which is why layoutRows hides rows through visibility
        // instead.
        context.enableScissor(0, contentTop, this.width, contentBottom);

        int rowX  = this.width / 2 - ROW_WIDTH / 2;
        int i = 0;

        for (IntField field : INT_FIELDS) {
            int y = contentTop + i * ROW_HEIGHT - scrollOffset;
            // Labels use the same y formula and visibility test as layoutRows, so each label stays
            // beside its widget. y + 6 sets the text down inside the 20 pixel row.
            if (y + 20 > contentTop && y < contentBottom)
                context.text(this.font, Component.literal(field.label()), rowX, y + 6, 0xFFA0A0A0, true);
            i++;
        }
        for (BoolField field : BOOL_FIELDS) {
            int y = contentTop + i * ROW_HEIGHT - scrollOffset;
            if (y + 20 > contentTop && y < contentBottom)
                context.text(this.font, Component.literal(field.label()), rowX, y + 6, 0xFFA0A0A0, true);
            i++;
        }

        context.disableScissor();
        super.extractRenderState(context, mouseX, mouseY, deltaTicks);
        context.centeredText(this.font, this.title, this.width / 2, 16, 0xFFFFFFFF);
    }
}
