package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's danmaku view (the library is not on Maven Central), written
 * small. A clock runs while the view is resumed; each item is on screen from its time for its
 * duration. Scrolling items cross from the right edge to the left, fixed-top ones stay centred.
 * An item keeps the line it first takes: the first of the context's maximum for its type where it
 * does not run into the item before it (with overlap allowed, or no line free, the one whose last
 * item is furthest on). Text keeps its spans (the avatars), with an outline and a background when
 * set. A tap on items goes to the click listener.
 */
public class DanmakuView extends View implements IDanmakuView {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final DanmakuTimer timer = new DanmakuTimer();
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Map<BaseDanmaku, Integer> lines = new HashMap<>();
    private final Map<BaseDanmaku, RectF> shown = new HashMap<>();
    private final Set<BaseDanmaku> drawn = new HashSet<>();
    private DanmakuContext context;
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean running;
    private boolean visible = true;
    private long clockBase;

    public DanmakuView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.context = context;
        IDanmakus first = parser.parse(context, timer);
        // The stub reads only a Danmakus result and drops any other IDanmakus. The library takes
        // any IDanmakus from the parser.
        if (first instanceof Danmakus) {
            items.addAll(((Danmakus) first).getCollection());
        }
        main.post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return context != null;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        items.add(item);
        invalidate();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        // The remeasure flag is ignored in this stub, because onDraw measures every shown item
        // afresh on each frame. DanmakuFlameMaster remeasures an item only when asked.
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        if (running) {
            timer.currMillisecond = SystemClock.uptimeMillis() - clockBase;
        }
        return timer.currMillisecond;
    }

    @Override
    public void seekTo(Long ms) {
        timer.currMillisecond = ms;
        clockBase = SystemClock.uptimeMillis() - ms;
        lines.clear();
        invalidate();
    }

    @Override
    public void show() {
        visible = true;
        invalidate();
    }

    @Override
    public void hide() {
        visible = false;
        invalidate();
    }

    @Override
    public void pause() {
        getCurrentTime();
        running = false;
    }

    @Override
    public void resume() {
        if (!running && context != null) {
            clockBase = SystemClock.uptimeMillis() - timer.currMillisecond;
            running = true;
            invalidate();
        }
    }

    public void stop() {
        pause();
        timer.currMillisecond = 0;
        lines.clear();
        shown.clear();
    }

    @Override
    public void release() {
        stop();
        if (context != null && context.cacheStufferProxy != null) {
            for (BaseDanmaku item : drawn) {
                context.cacheStufferProxy.releaseResource(item);
            }
        }
        items.clear();
        drawn.clear();
        context = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        shown.clear();
        if (context == null || !visible) {
            return;
        }
        long now = getCurrentTime();
        if (callback != null) {
            callback.updateTimer(timer);
        }
        Map<Integer, Float> lineEnds = new HashMap<>();
        for (BaseDanmaku item : new ArrayList<>(items)) {
            long age = now - item.getTime();
            if (item.isHide || age < 0 || age > item.duration) {
                lines.remove(item);
                continue;
            }
            if (drawn.add(item)) {
                if (context.cacheStufferProxy != null) {
                    // In this stub fromWorkerThread is always false, since all drawing happens in
                    // onDraw on the UI thread. The library can prepare items on its cache thread.
                    context.cacheStufferProxy.prepareDrawing(item, false);
                }
                if (callback != null) {
                    callback.danmakuShown(item);
                }
            }
            paint.setTextSize(item.textSize * context.scaleTextSize);
            Layout layout = StaticLayout.Builder.obtain(item.text, 0, item.text.length(), paint, 1 << 14)
                    .setIncludePad(false).build();
            float width = layout.getLineWidth(0) + 2 * item.padding;
            float height = layout.getHeight() + 2 * item.padding;
            float left = item.type == BaseDanmaku.TYPE_SCROLL_RL
                    ? getWidth() - (getWidth() + width) * age / item.duration : (getWidth() - width) / 2;
            int line = line(item, lineEnds, left);
            lineEnds.merge(item.type * 1000 + line, left + width, Math::max);
            float top = line * (height + context.margin);
            RectF box = new RectF(left, top, left + width, top + height);
            shown.put(item, box);
            if (item.backgroundColor != 0) {
                paint.setColor(item.backgroundColor);
                canvas.drawRect(box, paint);
            }
            canvas.save();
            canvas.translate(left + item.padding, top + item.padding);
            if (context.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(context.strokeWidth);
                paint.setColor(0xFF000000);
                layout.draw(canvas);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(item.textColor);
            layout.draw(canvas);
            canvas.restore();
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }

    private int line(BaseDanmaku item, Map<Integer, Float> lineEnds, float left) {
        Integer kept = lines.get(item);
        if (kept != null) {
            return kept;
        }
        int max = Math.max(1, context.maximumLines.getOrDefault(item.type, 1));
        boolean avoid = context.preventOverlapping.getOrDefault(item.type, false);
        int line = 0;
        for (int i = 0; i < max; i++) {
            Float end = lineEnds.get(item.type * 1000 + i);
            if (end == null || (avoid && end < left)) {
                line = i;
                break;
            }
            if (end < lineEnds.get(item.type * 1000 + line)) {
                line = i;
            }
        }
        lines.put(item, line);
        return line;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return false;
        }
        // Only a lifted finger is acted on, so this stub never calls onDanmakuLongClick. The
        // library also reports long presses.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Danmakus hits = new Danmakus(0, false, null);
            for (Map.Entry<BaseDanmaku, RectF> entry : shown.entrySet()) {
                if (entry.getValue().contains(event.getX(), event.getY())) {
                    hits.addItem(entry.getKey());
                }
            }
            return hits.first() != null ? clickListener.onDanmakuClick(hits) : clickListener.onViewClick(this);
        }
        return true;
    }
}
