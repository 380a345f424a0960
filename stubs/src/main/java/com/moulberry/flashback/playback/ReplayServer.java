// Stand-in for Flashback's replay server (not served): the integrated server Flashback runs a replay in.
package com.moulberry.flashback.playback;

import net.minecraft.client.server.IntegratedServer;

public class ReplayServer extends IntegratedServer {}
