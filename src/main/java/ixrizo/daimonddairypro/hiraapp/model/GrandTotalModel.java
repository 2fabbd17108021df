/*
 * Gson target holding one grand_total string. InvoiceResponse carries a list of these under
 * invoice_list.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrandTotalModel {

    @SerializedName("grand_total")
    @Expose
    private String grandTotal;

    public String getGrandTotal() {
        return grandTotal;
    }
}
