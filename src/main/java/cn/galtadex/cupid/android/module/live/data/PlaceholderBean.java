/*
 * Empty marker type with no fields or behavior of its own.
 */
package cn.galtadex.cupid.android.module.live.data;

public class PlaceholderBean {

}
