/*
 * Gson target for an invoice reply. invoice_list carries GrandTotalModel items holding only grand
 * totals, invoice_product carries ProductItem rows, and status is an integer. Either list stays
 * null if its key is absent.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvoiceResponse {

    @SerializedName("invoice_list")
    @Expose
    private List<GrandTotalModel> invoiceList = null;
    @SerializedName("invoice_product")
    @Expose
    private List<ProductItem> invoiceProducts = null;
    @SerializedName("status")
    @Expose
    private Integer status;

    public List<GrandTotalModel> getInvoiceList() {
        return invoiceList;
    }

    public List<ProductItem> getInvoiceProducts() {
        return invoiceProducts;
    }

    public Integer getStatus() {
        return status;
    }


}
