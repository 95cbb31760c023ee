// Stand-in for Minecraft's CommandSourceStack: feedback is printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {

    private final int permissionLevel;

    public CommandSourceStack(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // Only prints and ignores allowLogging, which in the game also informs operators.
        System.out.println(message.get().m_130668_());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        System.out.println(message.m_130668_());
    }
}
