package guide;

/**
 * Leaves the guide for the chat.
 */
public interface GuideNavigator {
    void gotoChat();
}
