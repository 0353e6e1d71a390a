/*
 * Builds and positions the long-press menu for a chat message, a popup with copy, relay, revert,
 * report and @ items. The constructor inflates the layout, hides the items and dividers whose
 * flags are false, and routes every item click to onClick. If both revert and needHideAtLonger are
 * set, it also schedules a HideRunnable that hides the revert item once the withdraw interval has
 * run out. showAtAnchor measures the content and places it below or above the anchor view,
 * depending on the touch position. Each click forwards to the matching ChatMenuListener method and
 * then dismisses the popup.
 */
package app.chat.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravan.mmutil.AppConfig;
import com.galravan.photonim.imbase.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.log.DebugLog;
import app.util.ResourceUtils;

import java.lang.ref.WeakReference;

/**
 * desc   : 聊天长按菜单弹框
 */
public class ChatMenuPopup extends PopupWindow implements View.OnClickListener{

    /**
     * Cached screen height in pixels, shared by every instance; it is filled on the first
     * showAtAnchor call while it is still 0.
     */
    public static int screenHeight = 0;

    public interface ChatMenuListener{
        void onCopyClick();
        void onRevertClick();//撤回
        void onRelayClick();//转发
        void onReportClick();//举报
        void onAtClick();//@
    }

    /**
     * Receiver of item clicks; onClick checks it for null, so a popup without a listener only
     * dismisses.
     */
    public ChatMenuListener listener;

    /**
     * @param time 消息发送时间
     * @param revert 是否显示撤回
     */
    public ChatMenuPopup(long time, boolean copy, boolean at, boolean revert, boolean needHideAtLonger, boolean showRelay, boolean showReport, Context context, ChatMenuListener listener) {
        super();

        this.listener = listener;

        View chatPopupWindow = View.inflate(context, R.layout.popup_chat_men, null);

        setContentView(chatPopupWindow);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvCopy = chatPopupWindow.findViewById(R.id.tvCopy);
        TextView tvRelay = chatPopupWindow.findViewById(R.id.tvRelay);
        TextView tvRevert = chatPopupWindow.findViewById(R.id.tvRevert);
        TextView tvReport = chatPopupWindow.findViewById(R.id.tvReport);
        TextView tvAt = chatPopupWindow.findViewById(R.id.tvAt);

        // Each hidden item also hides its divider, and every visibility change is mirrored to
        // VdsAgent right after the View call.
        if (!showRelay) { //不显示转发
            View divider = chatPopupWindow.findViewById(R.id.divider_revert);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
            tvRelay.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvRelay, View.GONE);
        }

        if (!at) { //不显示@
            View divider = chatPopupWindow.findViewById(R.id.divider_at);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
            tvAt.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvAt, View.GONE);
        }

        if (!revert) { //不显示撤回
            View divider = chatPopupWindow.findViewById(R.id.divider_revert);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
            tvRevert.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvRevert, View.GONE);
        } else {
            tvRevert.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvRevert, View.VISIBLE);
        }

        if (!copy) { //不显示拷贝
            View divider = chatPopupWindow.findViewById(R.id.divider_copy);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
            tvCopy.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvCopy, View.GONE);
        }

        if (!showReport) { //不显示举报
            View divider = chatPopupWindow.findViewById(R.id.divider_report);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
            tvReport.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvReport, View.GONE);
        }

        // All five items share this popup as their click handler; onClick tells them apart by view
        // id.
        tvCopy.setOnClickListener(this);
        tvRelay.setOnClickListener(this);
        tvRevert.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvAt.setOnClickListener(this);

        // The revert deadline is measured from the message's send time, so a popup opened late
        // gets a shorter delay.
        if (revert && needHideAtLonger) { //从发送开始计算撤回时限
            hideAtAfterDelay(time, tvRevert);
        }

    }

    public final void hideAtAfterDelay(long time, TextView tvRevert) {
        // The withdraw interval is multiplied by 1000, so it is taken as seconds. With an interval
        // of 120 and a message sent 30000 ms ago, delay = 120000 - 30000 = 90000 ms.
        long delay = time + (1000L * AppConfig.INSTANCE.getWithdraw_interval()) - System.currentTimeMillis();

        DebugLog.log("handleHideAt---" + delay);
        // If the window has already passed, the item is hidden at once; the delayed post below
        // still runs and only hides it again.
        if (delay <= 0) {
            tvRevert.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvRevert, View.GONE);
        }

        // The runnable is queued on the revert view's own handler, so it fires only while that
        // view is attached.
        tvRevert.postDelayed(new HideRunnable(this, tvRevert), delay);
    }

    public void showAtAnchor(float[] last_position, View itemView, View view) {
        // Screen size is queried once; later popups reuse the cached value even after rotation.
        if (screenHeight == 0) {
            final int[] wh = ResourceUtils.getScreenSize(itemView.getContext());
            screenHeight = wh[1];
        }

        int w = 0, h = 0;

        // Measuring with UNSPECIFIED specs gives the content's natural size before it is shown, so
        // it can be centred and lifted by that size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w,View.MeasureSpec.UNSPECIFIED);
        int heightSpec=View.MeasureSpec.makeMeasureSpec(h,View.MeasureSpec.UNSPECIFIED);

        getContentView().measure(widthSpec, heightSpec);
        final int height = getContentView().getMeasuredHeight();
        final int width = getContentView().getMeasuredWidth();

        // A touch in the upper half opens the menu below the anchor. For example, with
        // screenHeight 2000 and y 800, 800 ≤ 1000 is true.
        boolean showAtTop = last_position[1] <= (screenHeight / 2) ? true : false;

        if (showAtTop) { //显示在底部
            getContentView().setBackgroundResource(R.drawable.popup_chat_up);
            // Centres the popup horizontally on the anchor. An anchor 300 px wide and a popup 200
            // px wide give xoff = 50; a wider popup gives a negative offset.
            final int xoff = (view.getWidth() - width) / 2;
            showAsDropDown(view, xoff, 0, Gravity.BOTTOM);
            VdsAgent.showAsDropDown(this, view, xoff, 0, Gravity.BOTTOM);
        } else { //显示在顶部
            getContentView().setBackgroundResource(R.drawable.popup_chat);
            // The drop-down position starts at the anchor's bottom edge. Shifting up by popup
            // height plus anchor height puts the popup's bottom at the anchor's top.
            int tr = height + view.getHeight();
            DebugLog.log("---chatPopupWindow--tr-" + tr);
            final int xoff = (view.getWidth() - width) / 2;
            showAsDropDown(view, xoff, -tr, Gravity.TOP);
            VdsAgent.showAsDropDown(this, view, xoff, -tr, Gravity.TOP);
        }

        DebugLog.log("ChatPopupWindow----" + String.format("last_x:%f;last_y:%f", last_position[0], last_position[1]));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The popup is dismissed after any click, whether or not a listener is set or the id
        // matched.
        VdsAgent.onClick(this, v);
        if (listener != null) {
            int id = v.getId();
            if (id == R.id.tvCopy) {
                listener.onCopyClick();
            } else if (id == R.id.tvRelay) {
                listener.onRelayClick();
            } else if (id == R.id.tvRevert) {
                listener.onRevertClick();
            } else if (id == R.id.tvReport) {
                listener.onReportClick();
            } else if (id == R.id.tvAt) {
                listener.onAtClick();
            }
        }

        dismiss();
    }

    /**
     * Hides the revert item when the delayed post fires. It holds the popup only through a
     * WeakReference, so the queued task does not keep it reachable through this field.
     */
    public static class HideRunnable implements Runnable {

        public WeakReference<ChatMenuPopup> popupRef;
        public TextView target;

        public HideRunnable(ChatMenuPopup popup, TextView target) {
            this.popupRef = new WeakReference<>(popup);
            this.target = target;
        }

        @Override
        public void run() {

            // Skips the hide when the popup has already been collected.
            if (popupRef.get() == null || target == null) return;
            target.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(target, View.GONE);
        }
    }
}
