/*
 * Gson target for an invoice_list array of InvoiceEntry plus an integer status. The list stays
 * null when the key is absent, so check it before iterating.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InvoiceListResponse implements Serializable {

    @SerializedName("invoice_list")
    @Expose
    private List<InvoiceEntry> invoiceList = null;
    @SerializedName("status")
    @Expose
    private Integer status;

    public List<InvoiceEntry> getInvoiceList() {
        return invoiceList;
    }

    public Integer getStatus() {
        return status;
    }

}
