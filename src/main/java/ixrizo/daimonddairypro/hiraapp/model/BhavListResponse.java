/*
 * Gson target for a reply with a bhav_list array of BhavRates and an integer status. The list
 * stays null when the key is absent.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BhavListResponse {

    @SerializedName("bhav_list")
    @Expose
    private List<BhavRates> bhavList = null;
    @SerializedName("status")
    @Expose
    private Integer status;

    public List<BhavRates> getBhavList() {
        return bhavList;
    }

    public Integer getStatus() {
        return status;
    }

}
