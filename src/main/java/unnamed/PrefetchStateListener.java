/*
 * Callbacks a lazy-list prefetch strategy receives on scroll, when the visible items are updated,
 * and for nested prefetch; getPrefetchScheduler defaults to null for implementers that supply no
 * scheduler.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListLayoutInfo;
import androidx.compose.foundation.lazy.LazyListPrefetchScope;
import androidx.compose.foundation.lazy.layout.NestedPrefetchScope;
import androidx.compose.foundation.lazy.layout.PrefetchScheduler;

public interface PrefetchStateListener {
    void onScroll(LazyListPrefetchScope scope, float delta, LazyListLayoutInfo layoutInfo);

    void onVisibleItemsUpdated(LazyListPrefetchScope scope, LazyListLayoutInfo layoutInfo);

    default PrefetchScheduler getPrefetchScheduler() {
        return null;
    }

    void onNestedPrefetch(NestedPrefetchScope state, int nestedPrefetchItemIndex);
}
