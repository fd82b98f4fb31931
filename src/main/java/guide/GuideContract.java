package guide;

/**
 * The guide screen as its presenter sees it.
 */
public interface GuideContract {
    void nextPage();
}
