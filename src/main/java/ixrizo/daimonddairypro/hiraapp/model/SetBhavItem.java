/*
 * Gson target holding one set_bhav string. SetBhavListResponse carries a list of these under data.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetBhavItem {

    @SerializedName("set_bhav")
    @Expose
    private String setBhav;

    public String getSetBhav() {
        return setBhav;
    }
}
