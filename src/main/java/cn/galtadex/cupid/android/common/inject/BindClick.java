/*
 * Names the view id whose clicks ViewInjector.bind sends to the annotated method, with or without
 * the clicked View.
 */
package cn.galtadex.cupid.android.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法上：点击的控件id，方法无参数或只有一个View参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindClick {
    int value();
}
