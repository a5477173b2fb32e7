/*
 * Records an automatic click event for views in each resumed activity by swapping their click
 * listeners for wrappers that report back here. After getInstance, startService registers the
 * lifecycle callbacks once. Each resume puts a global-layout wrapper on the decor view and walks
 * the view tree, and each pause removes it. The layout overload of onProxyClick re-walks the
 * stored root so views added later are wrapped too. The click overloads pass the view to track,
 * which builds the event map for ClickTracker.
 */
package com.brinevik.mobile.component.analytics.click;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brinevik.mobile.component.analytics.AnalyticsInfoTag;
import com.brinevik.mobile.component.analytics.YTAnalytics;
import com.brinevik.mobile.component.analytics.listener.IProxyClickListener;
import com.brinevik.mobile.component.analytics.listener.IProxyItemClickListener;
import com.brinevik.mobile.component.analytics.listener.IProxyOnGlobalLayoutListener;
import com.brinevik.mobile.component.logging.Logs;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 自动埋点：给每个Activity的点击和列表项点击套上代理，点击时记录自动埋点事件（mt=6）
 */
public class AutoClickTracker implements IProxyClickListener, IProxyItemClickListener,
        IProxyOnGlobalLayoutListener, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AutoClickTracker";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AutoClickTracker instance;

    /**
     * Read and set only inside the synchronized startService, so the callbacks are registered at
     * most once.
     */
    private boolean started;

    /** 每个已显示页面的布局监听，及其所看的根视图 */
    private final Map<Activity, IProxyOnGlobalLayoutListener.WrapClickListener> layoutListeners = new WeakHashMap<>();
    /**
     * The decor is held through a WeakReference because the decor's tree observer holds the
     * listener. A strong value reaching its own weak key would keep the entry alive.
     */
    private final Map<IProxyOnGlobalLayoutListener.WrapClickListener, WeakReference<View>> roots = new WeakHashMap<>();

    /**
     * Reflective handles cached after the first successful lookup. The second one is taken from
     * the runtime class of the first listener-info object seen.
     */
    private static Field listenerInfoField;
    private static Field onClickListenerField;

    private AutoClickTracker() {
    }

    public static AutoClickTracker getInstance() {
        if (instance == null) {
            synchronized (AutoClickTracker.class) {
                if (instance == null) {
                    instance = new AutoClickTracker();
                }
            }
        }
        return instance;
    }

    public synchronized void startService(Application application) {
        if (started || application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(this);
        started = true;
    }

    // ---------------------------- 页面生命周期 ----------------------------

    @Override
    public void onActivityResumed(Activity activity) {
        // Pause removes the activity's entry, so each resume installs one fresh listener. A second
        // resume without a pause, or an activity without a window, is skipped.
        if (layoutListeners.containsKey(activity) || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        IProxyOnGlobalLayoutListener.WrapClickListener listener =
                new IProxyOnGlobalLayoutListener.WrapClickListener(activity.getClass().getSimpleName(), this);
        layoutListeners.put(activity, listener);
        roots.put(listener, new WeakReference<>(decor));
        decor.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // 已经布局过的视图马上套上代理
        hookViews(decor, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Undoes the resume in both maps and on the observer; if the window is gone, only the map
        // entries are cleared.
        IProxyOnGlobalLayoutListener.WrapClickListener listener = layoutListeners.remove(activity);
        if (listener != null) {
            roots.remove(listener);
            if (activity.getWindow() != null) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // ---------------------------- 代理回调 ----------------------------

    @Override
    public boolean onProxyClick(IProxyOnGlobalLayoutListener.WrapClickListener wrapListener, String activityName) {
        // Only wrappers of a still-resumed page have a root here; after a pause, or once the decor
        // is collected, nothing is walked.
        WeakReference<View> ref = roots.get(wrapListener);
        if (ref != null && ref.get() != null) {
            hookViews(ref.get(), activityName);
        }
        return false;
    }

    @Override
    public boolean onProxyClick(IProxyClickListener.WrapClickListener wrapListener, View view) {
        track(view, wrapListener.getmActivityName(), wrapListener.getmFragmentName(), null);
        return false;
    }

    @Override
    public boolean onProxyClick(IProxyItemClickListener.WrapClickListener wrapListener, AdapterView<?> parent,
                                View view, int position, long id) {
        // Falls back to the AdapterView itself when no row view is given; the row position is sent
        // as text, so 3 becomes "3".
        track(view != null ? view : parent, wrapListener.getmActivityName(), wrapListener.getmFragmentName(),
                String.valueOf(position));
        return false;
    }

    // ---------------------------- 视图遍历 ----------------------------

    private void hookViews(View view, String activityName) {
        if (view == null) {
            return;
        }
        if (view instanceof AdapterView) {
            // AdapterView不允许设置OnClickListener，只代理列表项点击
            AdapterView<?> adapterView = (AdapterView<?>) view;
            AdapterView.OnItemClickListener itemListener = adapterView.getOnItemClickListener();
            // The walk reruns on every layout pass, so listeners that are already wrappers are
            // left alone instead of being wrapped again.
            if (itemListener != null && !(itemListener instanceof IProxyItemClickListener.WrapClickListener)) {
                adapterView.setOnItemClickListener(
                        new IProxyItemClickListener.WrapClickListener(itemListener, activityName, null, this));
            }
        } else {
            View.OnClickListener clickListener = getOnClickListener(view);
            if (clickListener != null && !(clickListener instanceof IProxyClickListener.WrapClickListener)) {
                // setOnClickListener also makes the view clickable, so the old flag is saved and
                // restored to leave the view's behaviour unchanged.
                boolean clickable = view.isClickable();
                view.setOnClickListener(new IProxyClickListener.WrapClickListener(clickListener, activityName, null, this));
                view.setClickable(clickable);
            }
        }
        // Depth-first over every child; an AdapterView's rows are walked too, since AdapterView is
        // a ViewGroup.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookViews(group.getChildAt(i), activityName);
            }
        }
    }

    private static View.OnClickListener getOnClickListener(View view) {
        // View has no public getter for its click listener, so it is read from the private
        // mListenerInfo.mOnClickListener fields. Any reflection failure is logged and treated as
        // no listener, which leaves that view unwrapped.
        if (!view.hasOnClickListeners()) {
            return null;
        }
        try {
            if (listenerInfoField == null) {
                listenerInfoField = View.class.getDeclaredField("mListenerInfo");
                listenerInfoField.setAccessible(true);
            }
            Object listenerInfo = listenerInfoField.get(view);
            if (listenerInfo == null) {
                return null;
            }
            if (onClickListenerField == null) {
                onClickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
                onClickListenerField.setAccessible(true);
            }
            return (View.OnClickListener) onClickListenerField.get(listenerInfo);
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    // ---------------------------- 事件记录 ----------------------------

    private void track(View view, String activityName, String fragmentName, String position) {
        if (!YTAnalytics.getAnalyticsSwitch() || view == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(AnalyticsInfoTag.MSG_TYPE, AnalyticsInfoTag.EVENT_TYPE_AUTO);
        map.put(AnalyticsInfoTag.CLICK_VIEW_ID, idName(view));
        map.put(AnalyticsInfoTag.CLICK_VIEW_NAME, AnalyticsInfoTag.getAcronymName(view.getClass().getSimpleName()));
        map.put(AnalyticsInfoTag.CLICK_VIEW_ROUTE, route(view));
        if (position != null) {
            map.put(AnalyticsInfoTag.CLICK_VIEW_POSITION, position);
        }
        // Text is added only for TextView and its subclasses such as Button; a null text is sent
        // as an empty string.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            map.put(AnalyticsInfoTag.CLICK_VIEW_TEXT, text == null ? "" : text.toString());
        }
        // Wrappers made in hookViews carry a null fragment name, so their events use the
        // activity's simple class name.
        map.put(AnalyticsInfoTag.CLICK_VIEW_PAGE, fragmentName != null ? fragmentName : activityName);
        ClickTracker.getInstance().onEventOperate(view.getContext(), map);
    }

    private static String idName(View view) {
        // Views without an id send an empty string; an id with no resource entry falls back to its
        // number as text.
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }

    /** 从根视图到该视图的缩写路径，带同级序号，如 fl[0]/ll[0]/btn[1] */
    private static String route(View view) {
        StringBuilder sb = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            int index = 0;
            // Only a ViewGroup parent gives a sibling index. The top view, whose parent is not a
            // ViewGroup, gets 0 and ends the climb.
            if (parent instanceof ViewGroup) {
                index = ((ViewGroup) parent).indexOfChild(current);
            }
            String node = AnalyticsInfoTag.getAcronymName(current.getClass().getSimpleName()) + "[" + index + "]";
            // Nodes are prepended while climbing, with the slash attached to the new node. For a
            // view C at index 1 under B at index 2 under root A, this gives "C[1]", then
            // "B[2]/C[1]", then "A[0]/B[2]/C[1]".
            sb.insert(0, sb.length() == 0 ? node : node + "/");
            current = parent instanceof View ? (View) parent : null;
        }
        return sb.toString();
    }
}
