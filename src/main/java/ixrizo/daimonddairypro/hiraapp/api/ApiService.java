/*
 * Retrofit builds the implementation from this interface. Each method returns an unstarted Call,
 * which LoginActivity enqueues and the tests run with execute. The paths have no leading slash, so
 * they resolve under the base URL's own path.
 */
package ixrizo.daimonddairypro.hiraapp.api;

import ixrizo.daimonddairypro.hiraapp.model.BhavListResponse;
import ixrizo.daimonddairypro.hiraapp.model.GenericResponse;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceListResponse;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceResponse;
import ixrizo.daimonddairypro.hiraapp.model.MessageResponse;
import ixrizo.daimonddairypro.hiraapp.model.SalaryResponse;
import ixrizo.daimonddairypro.hiraapp.model.SetBhavListResponse;
import ixrizo.daimonddairypro.hiraapp.model.SetBhavResponse;
import ixrizo.daimonddairypro.hiraapp.model.StatusFlag;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's endpoints. Every call posts form fields; setBhav and addHira post the JSON that
 * their screens build as the field "json".
 */
public interface ApiService {

    /**
     * The number goes out under "mobile", the same field name that verifyOtp uses beside "otp".
     */
    @FormUrlEncoded
    @POST("requestOtp")
    Call<GenericResponse> requestOtp(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("verifyOtp")
    Call<SetBhavResponse> verifyOtp(@Field("mobile") String mobile, @Field("otp") String otp);

    @FormUrlEncoded
    @POST("getBhavList")
    Call<BhavListResponse> getBhavList(@Field("user_id") String userId);

    @FormUrlEncoded
    @POST("setBhav")
    Call<SetBhavListResponse> setBhav(@Field("json") String json);

    /**
     * The tests pass dates as yyyy-MM-dd; a day with nothing stored answers with status 0.
     */
    @FormUrlEncoded
    @POST("getInvoice")
    Call<InvoiceResponse> getInvoice(@Field("user_id") String userId, @Field("date") String date);

    @FormUrlEncoded
    @POST("addHira")
    Call<StatusFlag> addHira(@Field("json") String json);

    /**
     * Both from_date and to_date are included: a one-day range returns that day's entry.
     */
    @FormUrlEncoded
    @POST("getRecordsByDate")
    Call<InvoiceListResponse> getRecordsByDate(@Field("user_id") String userId, @Field("from_date") String fromDate, @Field("to_date") String toDate);

    @FormUrlEncoded
    @POST("getUpadSummary")
    Call<SalaryResponse> getUpadSummary(@Field("user_id") String userId, @Field("from_date") String fromDate, @Field("to_date") String toDate);

    @FormUrlEncoded
    @POST("addUpad")
    Call<MessageResponse> addUpad(@Field("user_id") String userId, @Field("date") String date, @Field("amount") String amount);
}
