/*
 * Gson model for one invoice: a date, a grand total and six numbered slots, each holding hira,
 * price and total strings. InvoiceRowAdapter turns each entry into a list row. It shows the date
 * as dd-MM-yyyy and hides slot n whenever any of its three values is "0". Being Serializable lets
 * the adapter pass a whole entry to the editor as an Intent extra.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceEntry implements Serializable {

    /**
     * Expected as yyyy-MM-dd text, the only form InvoiceRowAdapter parses.
     */
    @SerializedName("date")
    @Expose
    private String date;

    /**
     * Displayed unchanged as the row's total.
     */
    @SerializedName("grand_total")
    @Expose
    private String grandTotal;

    /**
     * Slot 1 of 6. All values stay strings, so "0" is compared as text and not as a number. For
     * example, "0.0" does not count as an empty slot.
     */
    @SerializedName("hira1")
    @Expose
    private String hira1;
    @SerializedName("price1")
    @Expose
    private String price1;
    @SerializedName("total1")
    @Expose
    private String total1;

    @SerializedName("hira2")
    @Expose
    private String hira2;
    @SerializedName("price2")
    @Expose
    private String price2;
    @SerializedName("total2")
    @Expose
    private String total2;

    @SerializedName("hira3")
    @Expose
    private String hira3;
    @SerializedName("price3")
    @Expose
    private String price3;
    @SerializedName("total3")
    @Expose
    private String total3;

    @SerializedName("hira4")
    @Expose
    private String hira4;
    @SerializedName("price4")
    @Expose
    private String price4;
    @SerializedName("total4")
    @Expose
    private String total4;

    @SerializedName("hira5")
    @Expose
    private String hira5;
    @SerializedName("price5")
    @Expose
    private String price5;
    @SerializedName("total5")
    @Expose
    private String total5;

    @SerializedName("hira6")
    @Expose
    private String hira6;
    @SerializedName("price6")
    @Expose
    private String price6;
    @SerializedName("total6")
    @Expose
    private String total6;

    public String getDate() {
        return date;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getHira1() {
        return hira1;
    }

    public String getHira2() {
        return hira2;
    }

    public String getHira3() {
        return hira3;
    }

    public String getHira4() {
        return hira4;
    }

    public String getHira5() {
        return hira5;
    }

    public String getHira6() {
        return hira6;
    }

    public String getPrice1() {
        return price1;
    }

    public String getPrice2() {
        return price2;
    }

    public String getPrice3() {
        return price3;
    }

    public String getPrice4() {
        return price4;
    }

    public String getPrice5() {
        return price5;
    }

    public String getPrice6() {
        return price6;
    }

    public String getTotal1() {
        return total1;
    }

    public String getTotal2() {
        return total2;
    }

    public String getTotal3() {
        return total3;
    }

    public String getTotal4() {
        return total4;
    }

    public String getTotal5() {
        return total5;
    }

    public String getTotal6() {
        return total6;
    }
}
