/*
 * Colours and styles the system status and navigation bars across Android versions. From Lollipop
 * on, the window's own bar colour is set and the icon shade follows the colour's luminance. On
 * KitKat the bar is made translucent, and a plain View with a fixed id and the status bar's height
 * is added to the decor view as a fake coloured bar. Icon shade uses the standard light-status-bar
 * flag from Marshmallow on; before that, vendor reflection is chosen by RomDetector. The Context
 * entry points act only when given an Activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.ColorUtils;

import app.util2.RomDetector;

import com.galravan.mmutil.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏颜色工具类，主要处理沉浸式状态栏和非沉浸式状态栏
 * @see #setStatusBarColor(Context, int)
 * @see #setDarkModeForContext(Context, boolean)
 * @see #clearTranslucentForContext(Context)
 *
 */
public class StatusBarUtils {

    /**
     * The fixed id lets later calls find and recolour the existing fake bar instead of adding
     * another one.
     */
    public static final int fakeStatusBarId = R.id.fake_status_bar_view;

    public static void setFullScreen(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public static void setFullscreenLayoutFlags(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 内容布局延伸到状态栏下方
            int flags = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The existing visibility flags are kept by OR-ing. LAYOUT_STABLE keeps the content
            // insets fixed while the bars show or hide.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static void setStableLayout(Activity activity) {
        setFullscreenLayoutFlags(activity.getWindow());
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        //获取状态栏高度的资源id
        try {
            // Looks up the platform dimension by name. If it is missing or the lookup throws, the
            // result stays 0, which gives a zero-height fake bar or padding.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasNavigationBar(Context context) {
        if (context == null) {
            return false;
        }
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && rs.getBoolean(id);
    }

    public static boolean isDarkColor(@ColorInt int color) {
        double lum = ColorUtils.calculateLuminance(color);
        // Luminance runs from 0 for black to 1 for white. For example, pure red is about 0.21 and
        // counts as dark.
        return lum < 0.5;
    }

    public static void setTransparentStatusBar(@NonNull final Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // This call replaces all system UI visibility flags rather than OR-ing them, so a
            // LIGHT_STATUS_BAR flag set earlier is cleared.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no setStatusBarColor, so a fake bar is used. Integer.MIN_VALUE read as
            // ARGB is 0x80000000, a half-transparent black, and passing true leaves the content's
            // top padding at 0.
            setTranslucentStatusBar(window, Integer.MIN_VALUE, true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatusBar(@NonNull final Window window, final @ColorInt int color, final boolean applyTopPadding) {
        Context context = window.getContext();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View contentView = window.getDecorView().findViewById(android.R.id.content);
        if (contentView != null) {
            // The top padding is the status bar height only when applyTopPadding is false; true
            // sets it to 0. The other three paddings are always reset to 0.
            contentView.setPadding(0, applyTopPadding ? 0 : getStatusBarHeight(context), 0, 0);
        }
        // 通过在status_bar_height界面上添加布局来实现状态栏的颜色
        // 当前界面没有添加假的状态栏则手动添加
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View fakeStatusBarView = decorView.findViewById(fakeStatusBarId);
        // If the fake bar is already there, it is recoloured and made visible again when GONE,
        // rather than added a second time.
        if (fakeStatusBarView != null) {
            fakeStatusBarView.setBackgroundColor(color);
            if (fakeStatusBarView.getVisibility() == View.GONE) {
                fakeStatusBarView.setVisibility(View.VISIBLE);
            }
        } else {
            fakeStatusBarView = new View(context);
            // Spans the full width at status bar height. With no gravity set in these FrameLayout
            // params, it sits at the top of the decor view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
            fakeStatusBarView.setLayoutParams(layoutParams);
            fakeStatusBarView.setBackgroundColor(color);
            fakeStatusBarView.setId(fakeStatusBarId);
            decorView.addView(fakeStatusBarView);
        }
    }

    public static void setNavigationBarColor(final Activity activity, final @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    public static void setStatusBarColor(Context context, final @ColorInt int color) {
        if (context instanceof Activity) {
            setStatusBarColorCompat(((Activity) context).getWindow(), color);
        }
    }

    public static void setDarkModeForContext(Context context, boolean darkmode) {
        if (context instanceof Activity) {
            setStatusBarDarkMode(((Activity) context).getWindow(), darkmode);
        }
    }

    /**
     * On Lollipop and later, a light colour gets dark icons: white has luminance 1, isDarkColor
     * returns false, and darkMode true is passed. On KitKat the colour is blended 50% with
     * transparent, so opaque white becomes 0x7f7f7f7f, and false adds top padding to the content.
     */
    public static void setStatusBarColorCompat(@NonNull Window window, final @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            setStatusBarDarkMode(window, !isDarkColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //给contentlayout设置paddingTop
            setTranslucentStatusBar(window, ColorUtils.blendARGB(Color.TRANSPARENT, color, 0.5f), false);
        }
    }

    public static void setStatusBarDarkMode(Window window, boolean darkMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            // Here darkMode means dark icons: true sets LIGHT_STATUS_BAR, which draws dark icons
            // on a light bar.
            if (darkMode) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and Lollipop MR1 have no standard flag, so only MIUI and Flyme are handled.
            // Other ROMs keep their icon colour.
            switch (RomDetector.detect()) {
                case MIUI:
                    setMiuiDarkIcons(window, darkMode);
                    break;
                case Flyme:
                    setFlymeDarkIcons(window, darkMode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 清除半透明状态栏，改为透明状态栏
     */
    public static void clearTranslucentForContext(Context context) {
        if (context instanceof Activity) {
            setTransparentStatusBar(((Activity) context).getWindow());
        }
    }

    /**
     * 通过反射修改小米 MIUI 状态栏的文字颜色
     */
    public static void setMiuiDarkIcons(Window window, boolean on) {
        try {
            // Reads the flag value from MIUI's LayoutParams class and calls setExtraFlags(value,
            // mask) with that flag as the mask, so only that bit is set or cleared. Where the
            // class is absent, the lookup throws and the exception is only logged.
            Class<? extends Window> clazz = window.getClass();
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, on ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射修改魅族 Flyme 状态栏的文字颜色
     */
    public static void setFlymeDarkIcons(Window window, boolean on) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, hence getInt(null). The instance field is updated
                // bit by bit so other Meizu flags are kept, and setAttributes applies the change
                // to the window.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                meizuFlags.setInt(lp, on ? (value | bit) : (value & ~bit));
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
