// Stand-in for Minecraft's Permission (not served): a right a source may hold, here only the command levels.
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
