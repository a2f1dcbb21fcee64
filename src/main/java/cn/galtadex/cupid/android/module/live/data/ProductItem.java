/*
 * Gson-mapped, serializable product entry: unitCoin value, picture URLs, name, room id and an
 * integer status code.
 */
package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductItem implements Serializable {

    @SerializedName("unitCoin")
    public int unitCoin;

    /**
     * The JSON key is singular but holds a list of URLs.
     */
    @SerializedName("productPicUrl")
    public List<String> productPicUrls;

    @SerializedName("productName")
    public String productName;

    @SerializedName("roomId")
    public String roomId;

    @SerializedName("status")
    public int status;

}
