package unnamed;

public interface PrefetchStateListener {
    void onScroll(u04 scope, float delta, r04 layoutInfo);

    void onVisibleItemsUpdated(u04 scope, r04 layoutInfo);

    /**
     * Returns null unless overridden, so implementers need not supply a scheduler.
     */
    default au5 getPrefetchScheduler() {
        return null;
    }

    void onNestedPrefetch(b25 state, int nestedPrefetchItemIndex);
}
