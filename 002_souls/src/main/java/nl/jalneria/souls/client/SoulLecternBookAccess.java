package nl.jalneria.souls.client;

/** Duck interface flagging whether a lectern holds a soul book. */
public interface SoulLecternBookAccess {

    /**
     * The souls$ prefix keeps these names apart from the implementing class's own members.
     */
    boolean souls$isSoulBook();

    void souls$setSoulBook(boolean soulBook);
}
