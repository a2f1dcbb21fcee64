package cn.galtadex.cupid.android.module.live.data;

import java.io.Serializable;

/**
 * Answer of LiveApi.getDynamicKey. Nothing reads its fields.
 */
public class DynamicKey implements Serializable {

}
