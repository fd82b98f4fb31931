package cache;

/**
 * Keeps the signing state the server last asked for, so that the HTTP client starts from it.
 * Clearing returns to state 0.
 */
public class StatefulCache implements Cache {
    private volatile int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void clear() {
        state = 0;
    }
}
