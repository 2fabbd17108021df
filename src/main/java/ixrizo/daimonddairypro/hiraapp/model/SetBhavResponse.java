/*
 * Gson target for a reply with a Boolean status, a message, a data list of RegisterItem and a
 * top-level set_bhav string. Unlike in SetBhavListResponse, set_bhav sits beside the list rather
 * than inside each item.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetBhavResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<RegisterItem> data = null;

    @SerializedName("set_bhav")
    @Expose
    private String setBhav;

    public List<RegisterItem> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getSetBhav() {
        return setBhav;
    }

    public Boolean getStatus() {
        return status;
    }
}
