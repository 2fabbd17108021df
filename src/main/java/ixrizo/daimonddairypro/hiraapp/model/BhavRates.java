/*
 * Gson target for one set of six bhav strings, bhav1 to bhav6, kept as the exact text the JSON
 * holds. Every field is marked @Expose, so Gson reads them even when it skips unexposed fields.
 * With only getters, instances get their values from deserialization alone.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BhavRates {

    @SerializedName("bhav1")
    @Expose
    private String bhav1;
    @SerializedName("bhav2")
    @Expose
    private String bhav2;
    @SerializedName("bhav3")
    @Expose
    private String bhav3;
    @SerializedName("bhav4")
    @Expose
    private String bhav4;
    @SerializedName("bhav5")
    @Expose
    private String bhav5;
    @SerializedName("bhav6")
    @Expose
    private String bhav6;

    public String getBhav1() {
        return bhav1;
    }

    public String getBhav2() {
        return bhav2;
    }

    public String getBhav3() {
        return bhav3;
    }

    public String getBhav4() {
        return bhav4;
    }

    public String getBhav5() {
        return bhav5;
    }

    public String getBhav6() {
        return bhav6;
    }


}
