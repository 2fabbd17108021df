/*
 * Gson target for a reply carrying only a Boolean status, which stays null when the key is
 * missing.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusFlag {

    @SerializedName("status")
    @Expose
    private Boolean status;

    public Boolean getStatus() {
        return status;
    }
}
