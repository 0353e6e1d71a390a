package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.luck.picture.lib.view.ProgressCircle;
import com.zenmerex.handsome.view.widget.AutoFitScrollView;
import com.zenmerex.ui.SpannableFoldTextView;

public class MediaViewerBindingImpl extends MediaViewerBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Maps 41 view ids to slots 1 through 41; slot 0 is the root, so mapBindings needs 42 slots.
     */
    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(2131297481, 1);
        viewIdMap.put(2131297480, 2);
        viewIdMap.put(2131297151, 3);
        viewIdMap.put(2131297479, 4);
        viewIdMap.put(2131297873, 5);
        viewIdMap.put(2131296395, 6);
        viewIdMap.put(2131296368, 7);
        viewIdMap.put(2131297874, 8);
        viewIdMap.put(2131297887, 9);
        viewIdMap.put(2131297885, 10);
        viewIdMap.put(2131297880, 11);
        viewIdMap.put(2131297889, 12);
        viewIdMap.put(2131297892, 13);
        viewIdMap.put(2131297876, 14);
        viewIdMap.put(2131297877, 15);
        viewIdMap.put(2131297331, 16);
        viewIdMap.put(2131297108, 17);
        viewIdMap.put(2131296501, 18);
        viewIdMap.put(2131296500, 19);
        viewIdMap.put(2131296502, 20);
        viewIdMap.put(2131297329, 21);
        viewIdMap.put(2131297330, 22);
        viewIdMap.put(2131297315, 23);
        viewIdMap.put(2131297316, 24);
        viewIdMap.put(2131296518, 25);
        viewIdMap.put(2131297318, 26);
        viewIdMap.put(2131297319, 27);
        viewIdMap.put(2131296729, 28);
        viewIdMap.put(2131296965, 29);
        viewIdMap.put(2131296343, 30);
        viewIdMap.put(2131296817, 31);
        viewIdMap.put(2131296369, 32);
        viewIdMap.put(2131297856, 33);
        viewIdMap.put(2131296560, 34);
        viewIdMap.put(2131296562, 35);
        viewIdMap.put(2131296353, 36);
        viewIdMap.put(2131296341, 37);
        viewIdMap.put(2131296534, 38);
        viewIdMap.put(2131296658, 39);
        viewIdMap.put(2131296662, 40);
        viewIdMap.put(2131297875, 41);
    }
    @NonNull
    public final RelativeLayout rootLayout;
    public long pendingFlags;

    public MediaViewerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 must stay one more than the highest slot in viewIdMap, or the array is too short for
        // bindings[41].
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 42, includedLayouts, viewIdMap));
    }
    public MediaViewerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow MediaViewerBinding's field order, not slot order. For example
        // animationView comes from slot 37, topContainer from 36 and moreIcon from 13. Each slot
        // must hold the cast type or construction throws ClassCastException.
        super(bindingComponent, root, 0
                , (LottieAnimationView) bindings[37]
                , (LottieAnimationView) bindings[30]
                , (RelativeLayout) bindings[36]
                , (RelativeLayout) bindings[7]
                , (EditText) bindings[32]
                , (View) bindings[6]
                , (ImageView) bindings[19]
                , (RelativeLayout) bindings[18]
                , (TextView) bindings[20]
                , (TextView) bindings[25]
                , (TextView) bindings[38]
                , (ImageView) bindings[34]
                , (TextView) bindings[35]
                , (LinearLayout) bindings[39]
                , (TextView) bindings[40]
                , (TextView) bindings[28]
                , (RelativeLayout) bindings[31]
                , (LottieAnimationView) bindings[29]
                , (RelativeLayout) bindings[17]
                , (ProgressCircle) bindings[3]
                , (RelativeLayout) bindings[23]
                , (ImageView) bindings[24]
                , (RelativeLayout) bindings[26]
                , (ImageView) bindings[27]
                , (RelativeLayout) bindings[21]
                , (ImageView) bindings[22]
                , (SeekBar) bindings[16]
                , (ImageView) bindings[4]
                , (SubsamplingScaleImageView) bindings[2]
                , (ImageView) bindings[1]
                , (LinearLayout) bindings[33]
                , (RelativeLayout) bindings[5]
                , (RelativeLayout) bindings[8]
                , (TextView) bindings[41]
                , (AutoFitScrollView) bindings[14]
                , (SpannableFoldTextView) bindings[15]
                , (ImageView) bindings[11]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
                , (SeekBar) bindings[12]
                , (ImageView) bindings[13]
        );
        // Nonzero marks bindings as pending until invalidateAll below sets the flag to 1.
        this.pendingFlags = -1;
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Read and written under the instance lock in every method, so rebinds and checks
                // see one consistent value.
                pendingFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there is nothing observed to react to.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // No expressions are bound; clearing the flag is the whole rebind.
            this.pendingFlags = 0;
        }
    }
}
