/*
 * Declares the Retrofit contract for the app's remote API. Each method turns its arguments into
 * one HTTP request against the base URL that a RestClient instance was built with, and returns an
 * unstarted Call whose body is mapped to the declared type. Nearly every method POSTs a
 * form-encoded body to "./", which resolves to the base URL itself, so the server tells operations
 * apart only by the fields sent, chiefly a command value where one exists. Nothing is sent until
 * execute or enqueue is called. Each Call runs at most once, and RestClient delivers enqueued
 * callbacks on the main thread.
 */
package net.drarimex.bswh.rest;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import net.drarimex.bswh.model.CallbackCancelNice;
import net.drarimex.bswh.model.CallbackHistoryTable;
import net.drarimex.bswh.model.CallbackLanguages;
import net.drarimex.bswh.model.CallbackRequestCallNice;
import net.drarimex.bswh.model.CallbackServiceTimes;
import net.drarimex.bswh.model.CallbackSlotsNice;
import net.drarimex.bswh.model.CallbackTalkAgentNice;
import net.drarimex.bswh.model.CallbackTranslations;
import net.drarimex.bswh.model.CheckUrlBack;
import net.drarimex.bswh.model.ImmediateCallback;
import net.drarimex.bswh.model.LoginTable;
import net.drarimex.bswh.model.MenuTable;
import net.drarimex.bswh.model.RequestCallback;
import net.drarimex.bswh.model.SSOTable;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.model.ValidatePhoneEmail;

public interface ApiService {
    /**
     * Marked deprecated, so callers get a compiler warning, but the request is still built and
     * sent like any other: command plus param1 to param4.
     */
    @Deprecated
    @POST("./")
    @FormUrlEncoded
    Call<CheckUrlBack> checkUrlBack(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("param3") String param3, @Field("param4") String param4);

    /**
     * Sends command, param1 to param3, param7 to param9 and company, keyed exactly by these names;
     * param4 to param6 are not part of this request.
     */
    @POST("./")
    @FormUrlEncoded
    Call<LoginTable> checkLogin(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("param3") String param3, @Field("param7") String param7, @Field("param8") String param8, @Field("param9") String param9, @Field("company") String company);

    /**
     * Sends only command and param1, and the reply is parsed as SSOTable.
     */
    @POST("./")
    @FormUrlEncoded
    Call<SSOTable> checkSSO(@Field("command") String command, @Field("param1") String param1);

    /**
     * Same keys as checkLoginWithToken below, except that no company field is sent.
     */
    @POST("./")
    @FormUrlEncoded
    Call<LoginTable> checkLoginSSO(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("token") String token, @Field("param7") String param7, @Field("param8") String param8, @Field("param9") String param9);

    /**
     * Replaces login's param3 with a token field. Form fields are written in parameter order, but
     * the server reads each by its key.
     */
    @POST("./")
    @FormUrlEncoded
    Call<LoginTable> checkLoginWithToken(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("token") String token, @Field("param7") String param7, @Field("param8") String param8, @Field("param9") String param9, @Field("company") String company);

    /**
     * Deprecated like checkUrlBack; it still sends command, param1 and token and parses a
     * MenuTable.
     */
    @Deprecated
    @POST("./")
    @FormUrlEncoded
    Call<MenuTable> getMenuDefinition(@Field("command") String command, @Field("param1") String param1, @Field("token") String token);

    /**
     * Posts param1, param2 and token, and the reply is parsed as ServicesTable rather than
     * MenuTable.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ServicesTable> getServiceDefinitionFallback(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("token") String token);

    /**
     * Token is written before param2 to param4 here; only the key names matter to a form-encoded
     * body.
     */
    @POST("./")
    @FormUrlEncoded
    Call<MenuTable> getDynaMenuDefinition(@Field("command") String command, @Field("param1") String param1, @Field("token") String token, @Field("param2") String param2, @Field("param3") String param3, @Field("param4") String param4);

    /**
     * A ResponseBody return bypasses Gson. The caller must read or close the body to release the
     * connection, as with every raw-body method below.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> savePhone(@Field("command") String command, @Field("token") String token, @Field("phoneNumber") String phoneNumber);

    /**
     * Sends DELETE to the base URL with no body or parameters, so the base URL alone determines
     * what is cancelled.
     */
    @DELETE("./")
    Call<ResponseBody> cancelRequest();

    /**
     * Has no command field. The R_-prefixed, underscore-prefixed and plain keys go out exactly as
     * written, and null arguments are omitted from the form.
     */
    @POST("./")
    @FormUrlEncoded
    Call<RequestCallback> scheduleCallback(@Field("R_CUSTOMER") String r_customer, @Field("R_SERVICE_FAMILY") String r_service_family, @Field("R_SERVICE") String r_service, @Field("R_LANGUAGE") String r_language, @Field("R_MOBILE") String r_mobile, @Field("R_MOBILE_OS") String r_mobile_os, @Field("R_MOBILE_OS_V") String r_mobile_os_v, @Field("R_MOBILE_APP_V") String r_mobile_app_v, @Field("PhoneNumber") String phone, @Field("EmailAddress") String email, @Field("GVP_ROUTINGPREFIX") String gvpRoutingPrefix, @Field("_customer_number") String customer_number, @Field("_desired_time") String desired_time, @Field("_agent_preview_data") String agent_preview, @Field("subject") String subject, @Field("_resource_group") String resource_group);

    /**
     * PUT whose form carries the single key _new_desired_time.
     */
    @PUT("./")
    @FormUrlEncoded
    Call<ResponseBody> rescheduleCallbackRequest(@Field("_new_desired_time") String _new_desired_time);

    /**
     * Uses the key callbackID, while rescheduleCallbackNice sends callbackId; form keys are
     * case-sensitive, so each spelling must stay as the server expects.
     */
    @POST("./")
    @FormUrlEncoded
    Call<CallbackCancelNice> cancelCallbackNice(@Field("email") String email, @Field("token") String token, @Field("phoneNumber") String phoneNumber, @Field("company") String company, @Field("os") String os, @Field("osversion") String osversion, @Field("appversion") String appversion, @Field("skill") String skill, @Field("lang") String lang, @Field("location") String location, @Field("deviceDatetime") String deviceDatetime, @Field("code") String code, @Field("callbackID") String callbackID, @Field("dateTime") String dateTime, @Field("slot") String slot, @Field("historyId") String historyId);

    /**
     * Sends the same fifteen keys as testRequestCallNice; only the return type differs.
     */
    @POST("./")
    @FormUrlEncoded
    Call<CallbackRequestCallNice> requestACallNice(@Field("email") String email, @Field("token") String token, @Field("phoneNumber") String phoneNumber, @Field("company") String company, @Field("dateTime") String dateTime, @Field("notes") String notes, @Field("os") String os, @Field("osversion") String osversion, @Field("appversion") String appversion, @Field("skill") String skill, @Field("lang") String lang, @Field("location") String location, @Field("deviceDatetime") String deviceDatetime, @Field("code") String code, @Field("slot") String slot);

    /**
     * Identical request to requestACallNice, but the raw body comes back unparsed.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> testRequestCallNice(@Field("email") String email, @Field("token") String token, @Field("phoneNumber") String phoneNumber, @Field("company") String company, @Field("dateTime") String dateTime, @Field("notes") String notes, @Field("os") String os, @Field("osversion") String osversion, @Field("appversion") String appversion, @Field("skill") String skill, @Field("lang") String lang, @Field("location") String location, @Field("deviceDatetime") String deviceDatetime, @Field("code") String code, @Field("slot") String slot);

    /**
     * Adds callbackId and historyId to the requestACallNice field set.
     */
    @POST("./")
    @FormUrlEncoded
    Call<CallbackRequestCallNice> rescheduleCallbackNice(@Field("email") String email, @Field("token") String token, @Field("phoneNumber") String phoneNumber, @Field("company") String company, @Field("dateTime") String dateTime, @Field("notes") String notes, @Field("os") String os, @Field("osversion") String osversion, @Field("appversion") String appversion, @Field("skill") String skill, @Field("lang") String lang, @Field("location") String location, @Field("deviceDatetime") String deviceDatetime, @Field("code") String code, @Field("slot") String slot, @Field("callbackId") String callbackId, @Field("historyId") String historyId);

    /**
     * Same request as getSlotsNice, returning the raw body instead of a parsed list.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> getSlotsNiceTest(@Field("command") String command, @Field("token") String token, @Field("email") String email, @Field("date") String date, @Field("endDate") String endDate);

    /**
     * Gson expects a top-level JSON array here; any other reply shape is reported as a failure
     * instead of a list.
     */
    @POST("./")
    @FormUrlEncoded
    Call<List<CallbackSlotsNice>> getSlotsNice(@Field("command") String command, @Field("token") String token, @Field("email") String email, @Field("date") String date, @Field("endDate") String endDate);

    @POST("./")
    @FormUrlEncoded
    Call<CallbackTranslations> getTranslations(@Field("command") String command, @Field("token") String token, @Field("lang") String lang);

    /**
     * The company argument is sent under the key organization. The subscription flag is a String,
     * so the caller chooses its textual form.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> updateUserSettings(@Field("command") String command, @Field("token") String token, @Field("lang") String lang, @Field("location") String location, @Field("subscribedToPushNotifications") String subscribedToPushNotifications, @Field("organization") String company);

    /**
     * Unlike most command calls, this one also sends email, alongside the push token and the
     * platform name.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> updatePushToken(@Field("command") String command, @Field("email") String email, @Field("token") String token, @Field("pushToken") String pushToken, @Field("platform") String platform);

    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> updateSubscribeNotifications(@Field("command") String command, @Field("token") String token, @Field("subscribedToPushNotifications") String subscribedToPushNotifications);

    @POST("./")
    @FormUrlEncoded
    Call<CallbackLanguages> getLanguages(@Field("command") String command, @Field("token") String token, @Field("company") String company, @Field("location") String location);

    /**
     * Looks up history by customer, phone and email; any of them passed as null is left out of the
     * request.
     */
    @POST("./")
    @FormUrlEncoded
    Call<CallbackHistoryTable> getHistoryOneContact(@Field("command") String command, @Field("token") String token, @Field("customer") String customer, @Field("phone") String phone, @Field("email") String email);

    /**
     * Carries the history record key historyID, its new status and both the request and device
     * timestamps.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> updateHistoryOneContact(@Field("command") String command, @Field("token") String token, @Field("customer") String customer, @Field("phone") String phone, @Field("email") String email, @Field("historyID") String historyID, @Field("status") String status, @Field("requestDateTime") String requestDateTime, @Field("location") String location, @Field("deviceDatetime") String deviceDatetime);

    /**
     * Deprecated overload without deviceDatetime; both overloads post the same command-based form.
     */
    @Deprecated
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> addHistoryOneContact(@Field("command") String command, @Field("token") String token, @Field("genesysRequestID") String genesysRequestID, @Field("status") String status, @Field("customer") String customer, @Field("R_Language") String r_Language, @Field("phone") String phone, @Field("email") String email, @Field("actionType") String actionType, @Field("subject") String subject, @Field("target") String target, @Field("msgContent") String msgContent, @Field("requestDateTime") String requestDateTime, @Field("location") String location);

    /**
     * Current overload: identical to the deprecated one plus the deviceDatetime key.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> addHistoryOneContact(@Field("command") String command, @Field("token") String token, @Field("genesysRequestID") String genesysRequestID, @Field("status") String status, @Field("customer") String customer, @Field("R_Language") String r_Language, @Field("phone") String phone, @Field("email") String email, @Field("actionType") String actionType, @Field("subject") String subject, @Field("target") String target, @Field("msgContent") String msgContent, @Field("requestDateTime") String requestDateTime, @Field("location") String location, @Field("deviceDatetime") String deviceDatetime);

    /**
     * Uses the login key pattern without param3 or company.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ValidatePhoneEmail> validePhoneEmail(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("param7") String param7, @Field("param8") String param8, @Field("param9") String param9);

    /**
     * Sends the number under phone, while savePhone uses phoneNumber.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> updatePhone(@Field("command") String command, @Field("token") String token, @Field("phone") String phone);

    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> logout(@Field("command") String command, @Field("token") String token, @Field("email") String email);

    /**
     * Sends the number under phone and adds topic, unlike the other calls without a command, which
     * use phoneNumber.
     */
    @POST("./")
    @FormUrlEncoded
    Call<CallbackTalkAgentNice> talkAgentNice(@Field("email") String email, @Field("token") String token, @Field("company") String company, @Field("phone") String phone, @Field("lang") String lang, @Field("location") String location, @Field("os") String os, @Field("osversion") String osversion, @Field("appversion") String appversion, @Field("skill") String skill, @Field("topic") String topic, @Field("code") String code, @Field("deviceDatetime") String deviceDatetime);

    /**
     * Ten positional params follow command; their meaning is set entirely by the caller's argument
     * order.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ResponseBody> addLogActions(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("param3") String param3, @Field("param4") String param4, @Field("param5") String param5, @Field("param6") String param6, @Field("param7") String param7, @Field("param8") String param8, @Field("param9") String param9, @Field("param10") String param10);

    @POST("./")
    @FormUrlEncoded
    Call<CallbackServiceTimes> getServiceTimes(@Field("command") String command, @Field("token") String token, @Field("param1") String param1);

    /**
     * The body is read as a Boolean, so a JSON null yields a null value that callers must not
     * unbox blindly.
     */
    @POST("./")
    @FormUrlEncoded
    Call<Boolean> checkForUpdate(@Field("command") String command, @Field("version") String version, @Field("deviceType") String deviceType);

    /**
     * The same phone argument can go out twice, under _phone_number and PhoneNumber, because each
     * key has its own parameter.
     */
    @POST("./")
    @FormUrlEncoded
    Call<ImmediateCallback> immediateCall(@Field("R_CUSTOMER") String r_customer, @Field("R_SERVICE_FAMILY") String r_service_family, @Field("R_SERVICE") String r_service, @Field("R_LANGUAGE") String r_language, @Field("R_MOBILE") String r_mobile, @Field("R_MOBILE_OS") String r_mobile_os, @Field("R_MOBILE_OS_V") String r_mobile_os_v, @Field("R_MOBILE_APP_V") String r_mobile_app_v, @Field("_resource_group") String resource_group, @Field("GVP_ROUTINGPREFIX") String gvp_routing_prefix, @Field("_phone_number") String phone, @Field("PhoneNumber") String PhoneNumber, @Field("EmailAddress") String email, @Field("subject") String subject, @Field("R_LOCATION") String r_location);

    /**
     * The only GET: start, end and timezone are URL-encoded into the query string of
     * "./availability", and any null is omitted.
     */
    @GET("./availability")
    Call<ResponseBody> getTimetables(@Query("start") String start, @Query("end") String end, @Query("timezone") String timezone);
}
