/*
 * Gson target for a salary summary: an integer status plus total salary and total withdrawal as
 * strings. The withdrawal field is read from the key total_witdhrwal.
 */
package ixrizo.daimonddairypro.hiraapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SalaryResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("total_salary")
    @Expose
    private String totalSalary;
    @SerializedName("total_witdhrwal")
    @Expose
    private String totalWithdrawal;

    public Integer getStatus() {
        return status;
    }

    public String getTotalSalary() {
        return totalSalary;
    }

    public String getTotalWithdrawal() {
        return totalWithdrawal;
    }
}
