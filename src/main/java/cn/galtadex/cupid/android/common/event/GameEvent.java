/*
 * Marks a method to receive the connection state number given as value; runtime retention lets
 * reflection find it.
 */
package cn.galtadex.cupid.android.common.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 游戏连接状态：0 连接中，1 已连接，2 登录成功，3 登录失败，4 连接断开
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameEvent {
    int value();
}
