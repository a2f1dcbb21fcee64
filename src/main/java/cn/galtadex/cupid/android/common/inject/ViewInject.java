/*
 * ViewInjector reads this as the layout id to inflate on a class, and as the view id to look up on
 * a field.
 */
package cn.galtadex.cupid.android.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类上：布局id；字段上：控件id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ViewInject {
    int value();
}
