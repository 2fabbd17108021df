/*
 * Gson target for one product line of hira, price and total strings. It is the same triple that
 * InvoiceEntry stores in each of its six numbered slots.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductItem {

    @SerializedName("hira")
    @Expose
    private String hira;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("total")
    @Expose
    private String total;

    public String getHira() {
        return hira;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }
}
