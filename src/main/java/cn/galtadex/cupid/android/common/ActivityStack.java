package cn.galtadex.cupid.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.galtadex.cupid.android.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 已打开的页面（BaseActivity在onCreate加入、onDestroy移除），最后加入的在栈顶
 */
public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 栈顶下面的页面是否为cls
     */
    public static boolean isPreviousActivity(Class<?> cls) {
        int size = activities.size();
        return size > 1 && activities.get(size - 2).getClass() == cls;
    }

    public static int size() {
        return activities.size();
    }

    public static void finishAllExcept(Class<?>[] classes) {
        List<Class<?>> kept = Arrays.asList(classes);
        for (Activity activity : new ArrayList<>(activities)) {
            if (!kept.contains(activity.getClass())) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭栈顶以下的全部页面
     */
    public static void clearBackStack() {
        for (int i = activities.size() - 2; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    /**
     * @param extras 键值对，例如 "roomId", roomId
     */
    public static void start(Class<?> cls, Object... extras) {
        startActivityWithFlags(cls, 0, extras);
    }

    public static void startActivityWithExtras(Class<?> cls, Object... extras) {
        startActivityWithFlags(cls, 0, extras);
    }

    public static void startActivityWithFlags(Class<?> cls, int flags, Object... extras) {
        Activity top = getTopActivity();
        Context context = top != null ? top : App.getInstance();
        if (top == null) {
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        Intent intent = new Intent(context, cls);
        intent.addFlags(flags);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                intent.putExtra(key, ((Long) value).longValue());
            } else if (value instanceof Boolean) {
                intent.putExtra(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                intent.putExtra(key, ((Float) value).floatValue());
            } else if (value instanceof Double) {
                intent.putExtra(key, ((Double) value).doubleValue());
            } else if (value instanceof String || value == null) {
                intent.putExtra(key, (String) value);
            } else {
                intent.putExtra(key, (Serializable) value);
            }
        }
        context.startActivity(intent);
    }
}
