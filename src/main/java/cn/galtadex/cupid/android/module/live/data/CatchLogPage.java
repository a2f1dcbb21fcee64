/*
 * Gson-mapped page of catch history: one page of records, and whether more pages follow.
 */
package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CatchLogPage implements Serializable {

    @SerializedName("hasMore")
    public boolean hasMore;

    @SerializedName("list")
    public List<CatchLogItem> records;

}
