// Stand-in for Minecraft's PlayerTabOverlay (not served): the tab list of the players online, one row each.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public class PlayerTabOverlay {
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Client and server share one process: the players online are the single-player server's. */
    private List<PlayerInfo> getPlayerInfos() {
        var server = minecraft.getSingleplayerServer();
        if (server == null) return List.of();
        return server.getPlayerList().getPlayers().stream().map(p -> new PlayerInfo(p.getGameProfile())).toList();
    }

    public Component getNameForDisplay(PlayerInfo info) {
        // This gives only the profile name; Minecraft prefers the tab display name and applies
        // team formatting.
        return Component.literal(info.getProfile().name());
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int width) {
        List<PlayerInfo> infos = getPlayerInfos();
        int nameWidth = 0;
        for (PlayerInfo info : infos) nameWidth = Math.max(nameWidth, minecraft.font.width(getNameForDisplay(info)));
        int rowWidth = nameWidth + 13;
        int x = width / 2 - rowWidth / 2;
        int y = 10;
        for (PlayerInfo info : infos) {
            graphics.text(minecraft.font, getNameForDisplay(info), x, y, 0xFFFFFFFF);
            extractPingIcon(graphics, rowWidth, x, y, info);
            y += 9;
        }
    }

    /**
     * This is empty here, so no ping icon is drawn, while Minecraft draws one per row.
     */
    protected void extractPingIcon(GuiGraphicsExtractor graphics, int width, int x, int y, PlayerInfo info) {
    }
}
