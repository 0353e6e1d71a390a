/*
 * Keeps a list of data items and lays them out as one flat run of row models between two fixed
 * blocks: the footers map fills the start of the model list and the headers map fills the end, as
 * addFooter, addHeader and rebuild place them. Each item turns into rows through getSectionsOf,
 * and new rows are slotted in next to getFirstHeader's anchor. A placeholder row with switchable
 * states, plus a pinned row shown only while items is empty, are kept in step by
 * setPlaceholderVisible and refreshPlaceholder. setItems and refresh clear and rebuild the whole
 * list, while addItem and addItems insert rows one batch at a time.
 */
package app.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenmerex.ui.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class SectionAdapter<T> extends CementBinderRegistry {
    /**
     * Rows kept at the start of the model list, keyed by item id; insertion order is their display
     * order.
     */
    @NonNull
    public final OrderedMap<Long, BaseItem<?>> footers = new OrderedMap<>();
    /**
     * Rows kept at the end of the model list, keyed by item id, in insertion order.
     */
    @NonNull
    public final OrderedMap<Long, BaseItem<?>> headers = new OrderedMap<>();
    /**
     * Source data; the rows shown are derived from it, and isEmpty looks only at this list.
     */
    @NonNull
    public final List<T> items = new ArrayList<>();

    /**
     * Whether the placeholder row is meant to be in the model list; setPlaceholderVisible compares
     * against it to skip a redundant insert or remove.
     */
    public boolean placeholderVisible = false;
    /**
     * When true, new rows go after the visible placeholder or first header instead of before it,
     * and rebuild puts the placeholder at index 0, ahead of the footers.
     */
    public boolean placeholderFirst = false;
    @NonNull
    public StateItem<?> placeholder = new PlaceholderAdapter();
    /**
     * Row shown in place of the items, only while items is empty.
     */
    @Nullable
    public BaseItem<?> pinnedSection = null;

    /**
     * Rows are inserted before the item is recorded, then refreshPlaceholder sees a non-empty list
     * and drops the pinned row.
     */
    public final void addItem(@NonNull T item) {
        Collection<? extends BaseItem<?>> sections = getSectionsOf(item);
        insertSections(sections);
        items.add(item);
        refreshPlaceholder();
    }

    public final void addItems(@NonNull Collection<T> items) {
        addItems(items, placeholderVisible);
    }

    /**
     * Visibility is set first so that getFirstHeader, used by insertSections, already returns the
     * right anchor row.
     */
    public final void addItems(@NonNull Collection<T> items, boolean visible) {
        setPlaceholderVisible(visible);
        flatten(items);
        // The items themselves are inserted as rows through a raw cast, so this path expects each
        // T to be a BaseItem.
        insertSections((Collection) items);
        this.items.addAll(items);
        refreshPlaceholder();
    }

    /**
     * The anchor from getFirstHeader is the placeholder while it is visible, otherwise the first
     * header. Example: placeholder hidden and headers H1,H2 puts values just before H1;
     * placeholderFirst with a visible placeholder puts them right after it. With placeholderFirst
     * and no anchor, they go before the very first model, or are appended to an empty list.
     */
    public final void insertSections(@NonNull Collection<? extends BaseItem<?>> values) {
        BaseItem<?> head = getFirstHeader();
        if (placeholderFirst) {
            if (head == null) {
                List models = getModels();
                if (models.size() > 0) {
                    insertModelsBefore(values, (BaseItem<?>) models.get(0));
                } else {
                    addModels(values);
                }
            } else {
                insertModelsAfter(values, head);
            }
        } else {
            if (head == null) {
                addModels(values);
            } else {
                insertModelsBefore(values, head);
            }
        }
    }

    /**
     * A duplicate item id returns false and changes nothing; otherwise the row is appended after
     * every current model, so headers pile up at the end.
     */
    public final <M extends BaseItem> boolean addHeader(@NonNull M header) {
        if (headers.containsKey(header.getItemId())) {
            return false;
        }
        insertModel(getItemCount(), header);
        headers.put(header.getItemId(), header);
        return true;
    }

    /**
     * Inserts at index footers.size(), right after the existing footer rows, so footers stay at
     * the front in insertion order; a duplicate id returns false.
     */
    public final <M extends BaseItem> boolean addFooter(@NonNull M footer) {
        if (footers.containsKey(footer.getItemId())) {
            return false;
        }
        insertModel(footers.size(), footer);
        footers.put(footer.getItemId(), footer);
        return true;
    }

    /**
     * Only the pinned row is handled here: while items is empty it is inserted just after the
     * footer block unless already present, and once items has entries it is removed.
     */
    public void refreshPlaceholder() {
        if (isEmpty()) {
            if (pinnedSection != null && !containsModel(pinnedSection)) {
                insertModel(footers.size(), pinnedSection);
            }
        } else {
            removeModel(pinnedSection);
        }
    }

    public void refresh() {
        refresh(placeholderVisible);
    }

    /**
     * Clears every item and rebuilds the model list with the given placeholder visibility.
     */
    public void refresh(boolean visible) {
        setItemsInternal(Collections.<T>emptyList(), visible);
    }


    /**
     * getHeaders returns a fresh list, so removing from the map inside this loop does not disturb
     * the iteration; the result is always true.
     */
    public final boolean removeHeaders() {
        Collection<? extends BaseItem<?>> headers = getHeaders();
        for (BaseItem<?> header : headers) {
            removeHeader(header);
        }
        return true;
    }

    public final boolean removeFooters() {
        Collection<? extends BaseItem<?>> footers = getFooters();
        for (BaseItem<?> footer : footers) {
            removeFooter(footer);
        }
        return true;
    }

    @NonNull
    public final List<T> getItems() {
        return items;
    }

    /**
     * Returns the rows between the last footer and the anchor from getFirstHeader; empty whenever
     * items is empty, even while the pinned row is shown.
     */
    @NonNull
    public final List<? extends BaseItem<?>> getSections() {
        if (isEmpty()) {
            return Collections.emptyList();
        }
        return getModelsBetween(getLastFooter(), getFirstHeader());
    }

    @NonNull
    public final Collection<? extends BaseItem<?>> getHeaders() {
        return headers.values();
    }

    @NonNull
    public final Collection<? extends BaseItem<?>> getFooters() {
        return footers.values();
    }

    @Nullable
    public final BaseItem<?> getLastFooter() {
        return footers.last();
    }

    /**
     * Null when the placeholder is hidden and there are no headers.
     */
    @Nullable
    public final BaseItem<?> getFirstHeader() {
        return placeholderVisible ? placeholder : headers.first();
    }

    public boolean isPlaceholderVisible() {
        return placeholderVisible;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean isPlaceholderFirst() {
        return placeholderFirst;
    }

    /**
     * An id missing from headers returns false without touching the model list.
     */
    public final <M extends BaseItem> boolean removeHeader(@NonNull M header) {
        if (!headers.containsKey(header.getItemId())) {
            return false;
        }
        removeModel(header);
        headers.remove(header.getItemId());
        return true;
    }

    public final <M extends BaseItem> boolean removeFooter(@NonNull M footer) {
        if (!footers.containsKey(footer.getItemId())) {
            return false;
        }
        removeModel(footer);
        footers.remove(footer.getItemId());
        return true;
    }

    /**
     * Builds every row in display order (footers, then either the pinned row or the item rows,
     * then headers) and swaps them in with one replaceAllModels call. The placeholder is put back
     * only when placeholderVisible and placeholderFirst are both set.
     */
    public void rebuild() {
        List<BaseItem<?>> sections = new ArrayList<>();
        sections.addAll(footers.values());
        if (isEmpty() && pinnedSection != null) {
            sections.add(pinnedSection);
        } else {
            List<T> items = this.items;
            flatten(items);
            sections.addAll((Collection) items);
            if (placeholderVisible && placeholderFirst) {
                sections.add(0, placeholder);
            }
        }
        sections.addAll(headers.values());
        replaceAllModels(sections);
    }

    /**
     * The old pinned row leaves the screen at once; the new one is not inserted here and shows up
     * on the next refreshPlaceholder or rebuild while items is empty.
     */
    public final void setPinnedSection(@Nullable BaseItem<?> pinnedSection) {
        if (this.pinnedSection == pinnedSection) {
            return;
        }
        if (this.pinnedSection != null) {
            removeModel(this.pinnedSection);
        }
        this.pinnedSection = pinnedSection;
    }

    /**
     * Example: with headers H1,H2 at the end, showing the placeholder puts it just before H1; with
     * no headers it is appended.
     */
    public final void setPlaceholderVisible(boolean visible) {
        if (placeholderVisible == visible) {
            return;
        }
        placeholderVisible = visible;
        if (visible) {
            if (headers.size() == 0) {
                addModel(placeholder);
            } else {
                insertModelBefore(placeholder, headers.first());
            }
        } else {
            // The placeholder is reset to STATE_PRIMARY when hidden, so it starts from that state the
            // next time it is shown.
            placeholder.setState(StateItem.STATE_PRIMARY);
            removeModel(placeholder);
        }
    }

    /**
     * Does nothing while the placeholder is hidden, so a state passed then is dropped.
     */
    public final void updatePlaceholder(int state) {
        if (!placeholderVisible) {
            return;
        }
        placeholder.setState(state);
        notifyModelChanged(placeholder);
    }

    @NonNull
    public abstract Collection<? extends BaseItem<?>> getSectionsOf(@NonNull T item);


    @NonNull
    public Collection<? extends BaseItem<?>> flatten(@NonNull Collection<T> items) {
        List<BaseItem<?>> sectionItems = new ArrayList<>();
        for (T item : items) {
            sectionItems.addAll(getSectionsOf(item));
        }
        return sectionItems;
    }

    public final void setItems(@NonNull Collection<T> items) {
        setItemsInternal(items, placeholderVisible);
    }

    /**
     * Writes placeholderVisible directly instead of calling setPlaceholderVisible, because rebuild
     * replaces every model anyway; a hidden placeholder is reset to STATE_PRIMARY here too.
     */
    public final void setItemsInternal(@NonNull Collection<T> list, boolean visible) {
        placeholderVisible = visible;
        if (!placeholderVisible) {
            placeholder.setState(StateItem.STATE_PRIMARY);
        }
        items.clear();
        items.addAll(list);
        rebuild();
    }

    // Map that remembers the insertion order of its keys.
    public class OrderedMap<K, V> implements Iterable<V> {
        /**
         * Values by key; keys holds the same keys in insertion order, and the two must always
         * agree.
         */
        public HashMap<K, V> map = new HashMap<>();

        public List<K> keys = new ArrayList<K>();

        @Override
        public Iterator<V> iterator() {
            // Walks values in key order; remove is not supported.
            return new Iterator<V>() {

                int index = 0;

                @Override
                public boolean hasNext() {
                    return index < keys.size();
                }

                @Override
                public V next() {
                    if (!hasNext())
                        throw new NoSuchElementException();
                    return map.get(keys.get(index++));
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }

        public V first() {
            return keys.size() == 0 ? null : map.get(keys.get(0));
        }

        public V last() {
            return keys.size() == 0 ? null : map.get(keys.get(keys.size() - 1));
        }

        /**
         * Copies into a new list, so callers can change the map while walking the result.
         */
        public Collection<V> values() {
            Collection<V> c = new ArrayList<>();
            for (K key : keys) {
                c.add(map.get(key));
            }
            return c;
        }

        public int size() {
            return keys.size();
        }

        /**
         * Throws IllegalStateException if only one of the two structures holds the key, so any
         * drift between them surfaces here; keys.contains makes this linear in the key count.
         */
        public boolean containsKey(@Nullable K key) {
            boolean infoA = map.containsKey(key);
            boolean infoB = keys.contains(key);

            if (infoA ^ infoB) {
                throw new IllegalStateException("inconsistent key=" + key);
            }
            return infoA & infoB;
        }

        @Nullable
        public synchronized V put(@NonNull K key, @NonNull V value) {
            if (!containsKey(key)) {
                map.put(key, value);
                keys.add(key);
            }
            return null;
        }

        /**
         * keys.remove shifts later keys down, keeping the remaining order; the result is always
         * null.
         */
        @Nullable
        public synchronized V remove(@NonNull K key) {
            if (containsKey(key)) {
                map.remove(key);
                keys.remove(key);
            }
            return null;
        }
    }

    /**
     * Placeholder row whose text follows its state: each bind method puts one string resource into
     * the title view.
     */
    public static class PlaceholderAdapter extends StateItem<PlaceholderAdapter.EmptyViewHolder> {

        @Override
        public void bindDefault(@NonNull EmptyViewHolder holder) {
            holder.title.setText(R.string.click_loading);
        }

        @Override
        public void bindSecondary(@NonNull EmptyViewHolder holder) {
            holder.title.setText(R.string.click_retry);
        }

        @Override
        public void bindPrimary(@NonNull EmptyViewHolder holder) {
            holder.title.setText(R.string.loading);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.layout_empty_view_model;
        }

        /**
         * Claims every span, so the row fills the full width in a grid.
         */
        @Override
        public int getSpanSize(int spanCount, int index, int itemCount) {
            return spanCount;
        }

        @NonNull
        @Override
        public CementBinderRegistry.ViewHolderCreator<EmptyViewHolder> createViewHolderFactory() {
            return new CementBinderRegistry.ViewHolderCreator<EmptyViewHolder>() {
                @NonNull
                @Override
                public EmptyViewHolder create(@NonNull View v) {
                    return new EmptyViewHolder(v);
                }
            };
        }


        public class EmptyViewHolder extends ItemViewHolder {
            public TextView title;

            public EmptyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.section_title);
            }

        }
    }
}
