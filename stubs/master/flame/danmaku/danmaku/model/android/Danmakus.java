package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** Stand-in for DanmakuFlameMaster's list of items, kept in the order of its comparator. */
public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Comparator<BaseDanmaku> comparator;

    /**
     * The type and merging flag are ignored in this stub. The library's list uses them to choose
     * its ordering and to merge repeats.
     */
    public Danmakus(int type, boolean duplicateMergingEnabled, Comparator<BaseDanmaku> comparator) {
        this.comparator = comparator;
    }

    public void addItem(BaseDanmaku item) {
        items.add(item);
        if (comparator != null) {
            items.sort(comparator);
        }
    }

    public Collection<BaseDanmaku> getCollection() {
        return items;
    }

    @Override
    public BaseDanmaku first() {
        return items.isEmpty() ? null : items.get(0);
    }
}
