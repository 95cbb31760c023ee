// Stand-in for Minecraft's Component.
package net.minecraft.network.chat;

public interface Component {

    /** getString */
    String m_130668_();

    /** literal */
    static Component m_237113_(String text) {
        return () -> text;
    }
}
