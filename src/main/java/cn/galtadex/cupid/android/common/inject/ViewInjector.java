/*
 * Inflates the layout named by @ViewInject and fills annotated fields and click handlers by
 * reflection. Both inject overloads get the layout id from getLayoutId, inflate it and pass the
 * result to bind. bind walks the target's class and its superclasses, sets each @ViewInject field
 * and attaches a listener for each @BindClick method. bind can also be called on its own for a
 * view that already exists.
 */
package cn.galtadex.cupid.android.common.inject;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.App;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 按注解加载布局、绑定控件和点击方法（包括父类中声明的）
 */
public class ViewInjector {

    /**
     * 加载类上@ViewInject的布局（页面、对话框用自己的Context，其他用应用的Context）并绑定，返回根视图
     */
    public static View inject(Object target) {
        Context context;
        if (target instanceof Context) {
            context = (Context) target;
        } else if (target instanceof Dialog) {
            context = ((Dialog) target).getContext();
        } else {
            context = App.getInstance();
        }
        // With a null parent the new root is not attached, and its layout_ attributes have no
        // parent to be resolved against.
        View root = LayoutInflater.from(context).inflate(getLayoutId(target.getClass()), null);
        bind(target, root);
        return root;
    }

    /**
     * 把布局加载到root中（attach为true时加入root）并绑定，返回inflate的结果
     */
    public static View inject(Object target, ViewGroup root, boolean attach) {
        // When attach is true, inflate returns root itself, so bind searches the whole parent and
        // not only the new layout.
        View view = LayoutInflater.from(root.getContext()).inflate(getLayoutId(target.getClass()), root, attach);
        bind(target, view);
        return view;
    }

    /**
     * 从root中查找@ViewInject字段的控件，并把@BindClick方法设为点击事件
     */
    public static void bind(final Object target, View root) {
        // The loop stops at the first android.* class, so framework fields and methods are never
        // scanned. Subclasses are handled first, so if a superclass binds the same click id, its
        // listener replaces the subclass's.
        for (Class<?> cls = target.getClass(); cls != null && !cls.getName().startsWith("android."); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    try {
                        field.setAccessible(true);
                        // A missing id stores null in the field instead of failing.
                        field.set(target, root.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                BindClick click = method.getAnnotation(BindClick.class);
                View view = click != null ? root.findViewById(click.value()) : null;
                // Methods whose view is absent are skipped without an error.
                if (view != null) {
                    method.setAccessible(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A method with no parameters is called bare; otherwise the
                                // clicked view is passed as its single argument. Any exception,
                                // including one thrown by the handler, comes out as a
                                // RuntimeException.
                                if (method.getParameterTypes().length == 0) {
                                    method.invoke(target);
                                } else {
                                    method.invoke(target, v);
                                }
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static int getLayoutId(Class<?> cls) {
        // The superclasses are walked here by hand because ViewInject is not @Inherited. The
        // nearest annotated class wins, and a chain with none throws.
        for (; cls != null; cls = cls.getSuperclass()) {
            ViewInject inject = cls.getAnnotation(ViewInject.class);
            if (inject != null) {
                return inject.value();
            }
        }
        throw new IllegalArgumentException("no @ViewInject layout");
    }
}
