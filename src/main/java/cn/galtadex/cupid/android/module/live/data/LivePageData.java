/*
 * Gson-mapped page of live-list results: a more-pages flag plus lists of recent win records,
 * products, special stages and banners, Serializable so a page can travel in bundles.
 */
package cn.galtadex.cupid.android.module.live.data;

import cn.galtadex.cupid.android.module.common.config.BannerInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LivePageData  implements Serializable {

    @SerializedName("hasMore")
    public boolean hasMore;

    @SerializedName("lastWinRecord")
    public List<RoomInfo> lastWinRecord;

    /**
     * The JSON key "list" fills this field, which holds product items, not room objects.
     */
    @SerializedName("list")
    public List<ProductItem> rooms;

    @SerializedName("specialStageList")
    public List<SpecialStage> specialStageList;

    @SerializedName("banners")
    public List<BannerInfo> banners;

}
