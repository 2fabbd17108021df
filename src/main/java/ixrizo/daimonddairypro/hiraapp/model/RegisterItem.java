/*
 * Gson target holding a single register_id string. SetBhavResponse returns a list of these.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterItem {

    @SerializedName("register_id")
    @Expose
    private String registerId;

    public String getRegisterId() {
        return registerId;
    }
}
