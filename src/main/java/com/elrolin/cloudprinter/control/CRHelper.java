/*
 * Wraps a JSON-over-HTTP backend for a print-ordering app. Each public method builds form
 * parameters whose "action" names the server operation, posts them asynchronously with
 * android-async-http to the server URL held in preferences, and reads the reply's numeric "status"
 * and "actionData" into model objects or codes for the caller's callback. The userId and sessionId
 * stored in preferences are shared state for signed-in calls. Some successful replies overwrite
 * the sessionId, and a status of -1 on signed-in calls logs the user out and opens the login
 * screen. Results arrive later through callbacks, never as return values. The upload reply
 * supplies a target key and form ids of the kind createPrintOrder posts.
 */
package com.elrolin.cloudprinter.control;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrolin.cloudprinter.activity.LoginActivity;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.config.Code;
import com.elrolin.cloudprinter.model.CRUserInfo;
import com.elrolin.cloudprinter.model.FormItem;
import com.elrolin.cloudprinter.model.PrintOrder;
import com.elrolin.cloudprinter.model.RegionItem;
import com.elrolin.cloudprinter.model.ServiceItem;
import com.elrolin.cloudprinter.model.ShopItem;
import com.elrolin.cloudprinter.model.UploadFileInfo;
import com.elrolin.cloudprinter.model.UserInfo;
import com.elrolin.cloudprinter.utils.AppUtils;
import com.elrolin.cloudprinter.utils.NetUtils;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.utils.PayloadCallBackWithProgress;
import com.elrolin.cloudprinter.utils.PreferencesUtils;
import com.elrolin.cloudprinter.utils.StringUtils;
import com.elrolin.cloudprinter.utils.VoidCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudPrinter基础请求类
 */
public class CRHelper {

    /**
     * Context used to read and write preferences, show toasts and start the login screen. It is
     * also passed to each post so the library can group the request under it, and it is held for
     * the helper's lifetime.
     */
    private Context context;

    /**
     * Construction does not fail when offline: the toast is only a notice. Requests made later
     * still go out, and any network error reaches the handlers' onFailure.
     */
    public CRHelper(Context context) {
        this.context = context;
        if (!NetUtils.isConnected(context)) {
            AppUtils.showToast(context, "网络连接异常,请检查网络后再试");
        }
    }

    /**
     * Clears the app session through MainApplication.logout, then opens LoginActivity with the
     * boolean extra "check" set to true. It runs from the id getters when nothing is stored, and
     * from signed-in requests whose reply status is -1.
     */
    private void login() {
        MainApplication.logout();
        context.startActivity(new Intent(context, LoginActivity.class).putExtra("check", true));
    }

    /**
     * Reads userId from preferences with "" as the default. An empty or missing value triggers
     * login(), but the value is still returned, so the caller's request is built and posted with
     * it.
     */
    private String getUserId() {
        String userId = PreferencesUtils.getString(context, "userId", "");
        if(userId==null||userId.length()==0){
            login();
        }
        return userId;
    }

    /**
     * Same rule as getUserId, for the sessionId key; handleSession replaces this stored value
     * after some successful replies.
     */
    private String getSessionId() {
        String sessionId = PreferencesUtils.getString(context, "sessionId", "");
        if(sessionId==null||sessionId.length()==0){
            login();
        }
        return sessionId;
    }

    /**
     * Base endpoint for every request; a serverUrl saved in preferences overrides the built-in
     * default. uploadFile appends "/uploadFile" to it, and the other methods post to it as is.
     */
    private String getServerUrl() {
        return PreferencesUtils.getString(context, "serverUrl", "http://203.0.113.10/server");
    }

    /**
     * No network, a timeout, an unreadable reply and an error reply with a JSON body reach the
     * JSON forms of onFailure; they are all handed to onFailure(int, Header[], String, Throwable),
     * the one form that each request overrides, so its callback always hears of the failure.
     */
    private static class ResponseHandler extends JsonHttpResponseHandler {
        /**
         * The error body is turned into text, so the overriding handler still sees it as
         * responseString; e.g. a 500 reply of {"status":0} arrives there as the text {"status":0}.
         * The throwable is passed on unchanged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
        }

        /**
         * Same relay for an error body that parsed as a JSON array, e.g. [1,2] arrives as the text
         * [1,2].
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
        }
    }

    /**
     * Stores the sessionId from a successful reply so that later signed-in requests send the new
     * value. If the reply lacks the key, opt returns null and the toString call throws; the catch
     * prints the error and the stored sessionId stays as it was.
     */
    private void handleSession(JSONObject response) {
        //更新sessionId
        try {
            PreferencesUtils.putString(context,"sessionId",response.opt("sessionId").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //===========================登录注册===================================================

    /**
     * User login server
     *
     * @param userPhone
     * @param userPwd
     * @param callBack
     */
    public void userLogin(final String userPhone, String userPwd, final PayloadCallBack<CRUserInfo> callBack) {
        // Posts the phone number and a derived password token, then maps the status: -1 to
        // USER_NOT_EXIST, 0 to USER_PWD_ERROR, 1 to success with the session id and user id
        // wrapped in CRUserInfo, and any other value to error(). This method writes nothing to
        // preferences; the ids reach the caller only through CRUserInfo.
        AsyncHttpClient client = new AsyncHttpClient();
        // The token is the MD5 of the MD5 of the MD5 of the password. register derives its token
        // the same way, so both requests send the same token for the same password, and the plain
        // password itself is not posted.
        String token = StringUtils.string2MD5(StringUtils.string2MD5(StringUtils.string2MD5(userPwd))); //三层MD5加密
        RequestParams params = new RequestParams();
        params.put("action", "login");
        params.put("userPhone", userPhone);
        params.put("userPwd", token);
        // No userId or sessionId is sent, because this request is the one whose reply carries
        // them.
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // get throws JSONException when status is missing, and the catch below turns
                    // that into error(). The value goes through toString and Long.valueOf, so both
                    // 1 and "1" are accepted.
                    long status = Long.valueOf(response.get("status").toString());
                    switch ((int) status) {
                        case -1:
                            callBack.failed(Code.USER_NOT_EXIST); //用户不存在
                            break;
                        case 0:
                            callBack.failed(Code.USER_PWD_ERROR);//密码错误
                            break;
                        case 1:
                            // getJSONObject and get throw JSONException when actionData, sessionId
                            // or userId is missing. An incomplete success reply therefore ends in
                            // error() instead of success.
                            JSONObject obj = response.getJSONObject("actionData");
                            callBack.success(new CRUserInfo(obj.get("sessionId").toString(), obj.get("userId").toString()));
                            //登录成功
                            break;
                        default:
                            callBack.error(); //未定义错误
                            break;
                    }
                } catch (JSONException e) {
                    callBack.error();
                    e.printStackTrace();
                }
            }

            // Shows a toast for status codes 404 and 500; other codes go straight to error()
            // without a toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * User register
     *
     * @param userName
     * @param userPhone
     * @param userPwd
     * @param callBack
     */
    public void register(String userName, String userPhone, String userPwd, final PayloadCallBack<CRUserInfo> callBack) {
        // Registers with the same fields as login plus userName and a fixed userType of 1. Status
        // -1 maps to USER_EXIST, 0 to INTERNAL_SERVER_ERRER, 1 to success with the new session id
        // and user id, and anything else to error().
        AsyncHttpClient client = new AsyncHttpClient();
        String token = StringUtils.string2MD5(StringUtils.string2MD5(StringUtils.string2MD5(userPwd))); //三层MD5加密
        RequestParams params = new RequestParams();
        // Sets the form encoding to UTF-8 explicitly, which covers a non-ASCII userName such as a
        // Chinese name.
        params.setContentEncoding("UTF-8");
        params.put("action", "register");
        params.put("userName", userName);
        params.put("userPhone", userPhone);
        params.put("userPwd", token);
        params.put("userType", 1);
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Unlike userLogin, this uses opt, so a missing status or actionData gives a
                    // NullPointerException; the catch of Exception turns that into error() as
                    // well.
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            callBack.failed(Code.USER_EXIST);
                            break;
                        case 0:
                            callBack.failed(Code.INTERNAL_SERVER_ERRER);
                            break;
                        case 1:
                            JSONObject obj = response.optJSONObject("actionData");
                            callBack.success(new CRUserInfo(obj.opt("sessionId").toString(), obj.opt("userId").toString()));
                            break;
                        default:
                            callBack.error();
                            break;
                    }
                } catch (Exception e) {
                    callBack.error();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * check phone
     *
     * @param userPhone
     * @param callBack
     */
    public void checkPhone(final String userPhone, final PayloadCallBack<Long> callBack) {
        // Asks the server to check a phone number (checkType 1, data set to the number). The raw
        // status is handed to the callback without being interpreted, so the caller decides what
        // each value means.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "checkData");
        params.put("checkType", 1);
        params.put("data", userPhone);

        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Any numeric status, including -1 and 0, counts as success here; a missing
                    // status throws JSONException from get and leads to error().
                    callBack.success(Long.valueOf(response.get("status").toString()));
                } catch (JSONException e) {
                    callBack.error();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    //===========================订单信息===================================================

    /**
     * 获取订单
     *
     * @param callBack
     
     */
    public void getOrder(final PayloadCallBack<List<PrintOrder>> callBack) {
        // Fetches the signed-in user's orders. Status -1 logs out, opens the login screen, shows
        // an expired-login toast and calls error(). Status 1 refreshes the stored sessionId and
        // builds the list, and other statuses call error().
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "getOrderForUser");
        // getUserId and getSessionId run here on the calling thread, before the post, so the
        // values stored at call time are the ones sent.
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.get("status").toString());
                    switch ((int) status) {
                        // login() runs before callBack.error(), so the login screen is already
                        // starting when the caller handles the error.
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 1:
                            // The session is refreshed before the list is parsed, so a reply whose
                            // orders then fail to parse has still updated the stored sessionId.
                            handleSession(response);
                            JSONObject actionData = response.optJSONObject("actionData");
                            List<PrintOrder> list = new ArrayList<>();
                            JSONArray orderList = actionData.optJSONArray("orderList");
                            // A missing actionData or orderList throws NullPointerException, and
                            // one bad order field aborts the whole list. The catch then calls
                            // error(), and no partial list reaches the callback because success
                            // comes after the loop.
                            for (int i = 0; i < orderList.length(); i++) {
                                JSONObject o = orderList.optJSONObject(i);
                                PrintOrder order = new PrintOrder();
                                order.setFileName(o.opt("fileName").toString());
                                // The pattern keeps at least one integer digit and exactly two
                                // decimals, rounding half-even: 3.5 becomes "3.50", 12.3456
                                // becomes "12.35" and 0.125 becomes "0.12".
                                DecimalFormat df = new DecimalFormat("######0.00");
                                // money may arrive as a number or as a string; toString followed
                                // by Double.valueOf accepts both, so 2 and "2" each give "2.00".
                                order.setMoney(df.format(Double.valueOf(o.opt("money").toString())));
                                order.setDocType(Long.valueOf(o.opt("docType").toString()));
                                order.setOrderId(o.opt("orderId").toString());
                                // optLong gives 0 when pickupId is absent or not numeric, so this
                                // field cannot fail the order, unlike the fields read through
                                // opt(...).toString().
                                order.setPickupId(o.optLong("pickupId"));
                                order.setShopId(o.opt("shopId").toString());
                                order.setOrderStatus(Long.valueOf(o.opt("orderStatus").toString()));
                                order.setShopName(o.opt("shopName").toString());
                                // timeStamp is read as epoch milliseconds and shown as
                                // year-month-day and 24-hour time in the device's default time
                                // zone.
                                SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                // Long.parseLong accepts integer text only; a timestamp serialized
                                // with a fraction or exponent, such as "1.5E12", throws
                                // NumberFormatException, and the catch turns that into error() for
                                // the whole list.
                                String sd = myFmt.format(new Date(Long.parseLong(o.opt("timeStamp").toString())));
                                order.setTime(sd);
                                list.add(order);
                            }
                            // The callback receives the orders in the server's array order; an
                            // empty orderList gives an empty list, not an error.
                            callBack.success(list);
                            break;
                        default:
                            callBack.error();//未定义错误
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }

        });
    }

    /**
     * 根据订单状态返回订单信息
     *
     * @param orderStatus 订单状态
     * @param callBack
     
     */
    public void getOrderByStatus(long orderStatus, final PayloadCallBack<List<PrintOrder>> callBack) {
        // Sends the same request as getOrder plus an orderStatus filter posted as a long. The
        // reply handling, including the -1 logout and the session refresh, matches getOrder field
        // for field.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "getOrderForUserByStatus");
        params.put("orderStatus", orderStatus);
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.get("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 1:
                            handleSession(response);
                            // From here the parsing repeats getOrder's, so a change to how
                            // PrintOrder fields are read has to be made in both methods and in
                            // getOrderDetail.
                            JSONObject actionData = response.optJSONObject("actionData");
                            List<PrintOrder> list = new ArrayList<>();
                            JSONArray orderList = actionData.optJSONArray("orderList");
                            for (int i = 0; i < orderList.length(); i++) {
                                JSONObject o = orderList.optJSONObject(i);
                                PrintOrder order = new PrintOrder();
                                order.setFileName(o.opt("fileName").toString());
                                DecimalFormat df = new DecimalFormat("######0.00");
                                order.setMoney(df.format(Double.valueOf(o.opt("money").toString())));
                                order.setDocType(Long.valueOf(o.opt("docType").toString()));
                                order.setOrderId(o.opt("orderId").toString());
                                order.setPickupId(o.optLong("pickupId"));
                                order.setShopId(o.opt("shopId").toString());
                                order.setOrderStatus(Long.valueOf(o.opt("orderStatus").toString()));
                                order.setShopName(o.opt("shopName").toString());
                                SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String sd = myFmt.format(new Date(Long.parseLong(o.opt("timeStamp").toString())));
                                order.setTime(sd);
                                list.add(order);
                            }
                            callBack.success(list);
                            break;
                        default:
                            callBack.error();//未定义错误
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }

        });

    }

    /**
     * 获取订单信息并返回
     *
     * @param orderId 订单id
     * @param callBack
     
     */
    public void getOrderDetail(String orderId, final PayloadCallBack<PrintOrder> callBack) {
        // Fetches one order by id under the same status rules as getOrder. Status 1 fills a fuller
        // PrintOrder from actionData.orderDetail, adding number, print type, unit price, shop
        // contact fields and both remarks.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "getOrderDetailForUser");
        params.put("orderId", orderId);
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.get("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 1:
                            handleSession(response);
                            // A missing actionData or orderDetail makes this chained call throw
                            // NullPointerException, which the catch turns into error().
                            JSONObject o = response.optJSONObject("actionData").optJSONObject("orderDetail");
                            PrintOrder order = new PrintOrder();
                            order.setFileName(o.opt("fileName").toString());
                            DecimalFormat df = new DecimalFormat("######0.00");
                            order.setMoney(df.format(Double.valueOf(o.opt("money").toString())));
                            order.setDocType(Long.valueOf(o.opt("docType").toString()));
                            order.setOrderId(o.opt("orderId").toString());
                            order.setShopId(o.opt("shopId").toString());
                            order.setOrderStatus(Long.valueOf(o.opt("orderStatus").toString()));
                            order.setShopName(o.opt("shopName").toString());
                            // number, pickupId, printType and shopStatus use optLong, and the text
                            // fields below use optString, so a missing value yields 0 or ""
                            // instead of failing the request.
                            order.setNumber(o.optLong("number"));
                            order.setPickupId(o.optLong("pickupId"));
                            order.setPrintType(o.optLong("printType"));
                            // The unit price is money divided by number in double arithmetic, then
                            // formatted: money 10 with number 4 gives "2.50", and money 1 with
                            // number 3 gives "0.33". The long divisor is promoted to double, so a
                            // zero number raises no ArithmeticException.
                            order.setPer(df.format(Double.valueOf(o.opt("money").toString()) / o.optLong("number")));
                            order.setShopAddress(o.optString("address"));
                            order.setFormDesc(o.optString("formName"));
                            order.setShopPhone(o.optString("shopPhone"));
                            order.setShopStatus(o.optLong("shopStatus"));
                            // paperTypeName and serviceDesc are joined with no separator, e.g.
                            // "A4" and "color" give "A4color"; a missing part adds "".
                            order.setServiceDesc(o.optString("paperTypeName") + o.optString("serviceDesc"));
                            order.setCustomerRemark(o.optString("customerRemark"));
                            order.setSalerRemark(o.optString("salerRemark"));
                            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String sd = myFmt.format(new Date(Long.parseLong(o.opt("timeStamp").toString())));
                            order.setTime(sd);
                            callBack.success(order);
                            break;
                        default:
                            callBack.error();//未定义错误
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    //=================================商家信息================================================

    /**
     * 查询区域
     *
     * @param parentId
     * @param callBack
     */
    public void queryRegion(long parentId, final PayloadCallBack<List<RegionItem>> callBack) {
        // Lists the child regions of parentId, read from actionData as a JSON array. Of the stored
        // ids only userId is sent, and there is no -1 logout branch: any status other than 1 goes
        // to error().
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "queryRegion");
        params.put("parentId", parentId);
        params.put("userId", getUserId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.get("status").toString());
                    switch ((int) status) {
                        case 1:
                            List<RegionItem> regionList = new ArrayList<>();
                            JSONArray list = response.optJSONArray("actionData");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject o = list.optJSONObject(i);
                                RegionItem item = new RegionItem();
                                // parentId and regionId may arrive as numbers or as numeric
                                // strings; toString followed by Long.valueOf accepts both forms.
                                item.setParentId(Long.valueOf(o.opt("parentId").toString()));
                                item.setRegionId(Long.valueOf(o.opt("regionId").toString()));
                                item.setRegionName(o.opt("regionName").toString());
                                regionList.add(item);
                            }
                            callBack.success(regionList);
                            break;
                        default:
                            callBack.error();//未定义错误
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    /**
     * 查询商家列表
     *
     * @param regionId
     * @param callBack
     */
    public void queryShopList(long regionId, final PayloadCallBack<List<ShopItem>> callBack) {
        // Lists the shops in a region, each with its services. Of the stored ids only userId is
        // sent. Status 1 builds the list, and any other status, or a parse failure caught below,
        // calls error().
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "queryShopListByRegionId");
        params.put("regionId", regionId);
        params.put("userId", getUserId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case 1:
                            List<ShopItem> shopList = new ArrayList<>();
                            JSONArray list = response.optJSONArray("actionData");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject o = list.optJSONObject(i);
                                ShopItem item = new ShopItem();
                                // serviceList may be missing or empty; both cases give the shop an
                                // empty service list rather than null.
                                JSONArray services = o.optJSONArray("serviceList");
                                List<ServiceItem> serviceList = new ArrayList<>();
                                if (services != null && services.length() > 0) {
                                    for (int j = 0; j < services.length(); j++) {
                                        JSONObject m = services.optJSONObject(j);
                                        ServiceItem service = new ServiceItem();
                                        DecimalFormat df = new DecimalFormat("######0.00");
                                        // Prices use the same two-decimal pattern as order money,
                                        // e.g. 0.1 becomes "0.10".
                                        service.setPrice(df.format( Double.valueOf(m.opt("price").toString())));
                                        service.setShopId(Long.valueOf(m.opt("shopId").toString()));
                                        service.setServiceDesc(m.opt("serviceDesc").toString());
                                        service.setPaperTypeName(m.optString("paperTypeName"));
                                        service.setServiceId(Long.valueOf(m.opt("serviceId").toString()));
                                        serviceList.add(service);
                                    }
                                }
                                item.setServiceList(serviceList);


                                // regionId, shopName, address, adminId and shopId are read with
                                // opt(...).toString(), so a shop lacking any of them throws and
                                // the catch fails the whole request. shopPhone and shopStatus fall
                                // back to "" and 0.
                                item.setRegionId(Long.valueOf(o.opt("regionId").toString()));
                                item.setShopName(o.opt("shopName").toString());
                                item.setAddress(o.opt("address").toString());
                                item.setShopPhone(o.optString("shopPhone"));
                                item.setShopStatus(o.optLong("shopStatus"));
                                item.setAdminId(Long.valueOf(o.opt("adminId").toString()));
                                item.setShopId(Long.valueOf(o.opt("shopId").toString()));
                                shopList.add(item);
                            }
                            callBack.success(shopList);
                            break;
                        default:
                            callBack.error();//未定义错误
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    /**
     * handle getShopInfoByShopId
     *
     * @param shopId
     * @param callBack
     */
    public void getShopInfoByShopId(long shopId, final PayloadCallBack<ShopItem> callBack) {
        // Fetches one shop by id, with neither userId nor sessionId in the request. Services are
        // parsed as in queryShopList, but this mapping sets neither shopPhone nor shopStatus on
        // the item.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "queryShopInfoByShopId");
        params.put("shopId", shopId);
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case 1:
                            JSONObject o = response.optJSONObject("actionData");
                            ShopItem item = new ShopItem();
                            JSONArray services = o.optJSONArray("serviceList");
                            List<ServiceItem> serviceList = new ArrayList<>();
                            if (services != null && services.length() > 0) {
                                for (int j = 0; j < services.length(); j++) {
                                    JSONObject m = services.optJSONObject(j);
                                    ServiceItem service = new ServiceItem();
                                    DecimalFormat df = new DecimalFormat("######0.00");
                                    service.setPrice(df.format( Double.valueOf(m.opt("price").toString())));
                                    service.setShopId(Long.valueOf(m.opt("shopId").toString()));
                                    service.setServiceDesc(m.opt("serviceDesc").toString());
                                    service.setServiceId(Long.valueOf(m.opt("serviceId").toString()));
                                    service.setPaperTypeName(m.optString("paperTypeName"));
                                    serviceList.add(service);
                                }
                            }
                            item.setServiceList(serviceList);

                            item.setRegionId(Long.valueOf(o.opt("regionId").toString()));
                            item.setShopName(o.opt("shopName").toString());
                            item.setAddress(o.opt("address").toString());
                            item.setAdminId(Long.valueOf(o.opt("adminId").toString()));
                            item.setShopId(Long.valueOf(o.opt("shopId").toString()));
                            callBack.success(item);
                            break;
                        default:
                            callBack.error();//未定义错误
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    //==========================订单状态===================================================
    /**
     * 改变订单状态
     *
     * @param orderId 订单id
     * @param orderStatus 订单状态
     * @param callBack
     
     */
    public void changeOrderStatus(String orderId, long orderStatus, final VoidCallBack callBack) {
        // Asks the server to set an order's status. -1 logs out and calls error(), 0 maps to
        // failed(INTERNAL_SERVER_ERRER), and 1 calls success().
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "changeOrderStatusForUser");
        params.put("orderId", orderId);
        params.put("orderStatus", orderStatus);
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // opt returns null for a missing status, so the toString call throws
                    // NullPointerException and the catch reports error().
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 0:
                            callBack.failed(Code.INTERNAL_SERVER_ERRER);
                            break;
                        case 1:
                            callBack.success();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    /**
     * handle checkShopStatus
     *
     * @param shopId
     * @param callBack
     */
    public void checkShopStatus(long shopId, final PayloadCallBack<Long> callBack) {
        // Passes the shop's status to the caller as 0L or 1L, mirroring the server's 0 or 1. A -1
        // reply is treated as an expired login, triggering login(), a toast and error().
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "checkShopStatus");
        params.put("shopId", shopId);
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 0:
                            callBack.success(0L);
                            break;
                        case 1:
                            callBack.success(1L);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    /**
     * handle deleteOrder
     *
     * @param orderId
     * @param callBack
     
     */
    public void deleteOrder(String orderId, final VoidCallBack callBack) {
        // Deletes one of the signed-in user's orders. Status handling matches changeOrderStatus:
        // -1 logs out, 0 gives failed(INTERNAL_SERVER_ERRER) and 1 gives success().
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "deleteOrderForUser");
        params.put("orderId", orderId);
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());

        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 0:
                            callBack.failed(Code.INTERNAL_SERVER_ERRER);
                            break;
                        case 1:
                            callBack.success();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    /**
     * handle checkUserIsFirst
     *
     * @param callBack
     
     */
    public void checkUserIsFirst(final PayloadCallBack<Long> callBack) {
        // Sends the stored ids and passes the server's 0 or 1 to the callback as 0L or 1L. -1 is
        // handled as an expired login, as in the other signed-in calls.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "checkUserIsFirst");
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 0:
                            callBack.success(0L);
                            break;
                        case 1:
                            callBack.success(1L);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    //=================================用户信息修改==============================================

    /**
     * 查询用户信息
     *
     * @param callBack
     
     */
    public void getUserInfo(final PayloadCallBack<UserInfo> callBack) {
        // Loads the signed-in user's profile. Status 0 shows a failure toast and calls error(),
        // and status 1 builds a UserInfo from actionData.userInfo.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "getUserInfo");
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 0:
                            AppUtils.showToast(context, "获取用户信息失败");
                            callBack.error();
                            break;
                        case 1:
                            JSONObject userInfo = response.optJSONObject("actionData").optJSONObject("userInfo");
                            UserInfo user = new UserInfo();
                            // Each profile field uses optString or optLong, so a missing field
                            // becomes "" or 0. A missing userInfo object throws at the line above
                            // and ends in error().
                            user.setRealName(userInfo.optString("realName"));
                            user.setStudentNumber(userInfo.optString("studentNumber"));
                            user.setUserId(userInfo.optLong("userId"));
                            user.setUserName(userInfo.optString("userName"));
                            user.setUserPhone(userInfo.optString("userPhone"));
                            callBack.success(user);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    //修改用户信息
    public void changeUserInfo(String userName, String realName, String studentNumber, final VoidCallBack callBack) {
        // Sends the new userName, realName and studentNumber together with the stored ids. This
        // method shows its own toast for both the 0 and the 1 outcome.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "changeUserInfo");
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        params.put("userName", userName);
        params.put("realName", realName);
        params.put("studentNumber", studentNumber);
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 0:
                            AppUtils.showToast(context, "修改失败");
                            callBack.error();
                            break;
                        // The callback runs before the success toast is shown.
                        case 1:
                            callBack.success();
                            AppUtils.showToast(context, "修改成功");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    /**
     * add feedback
     */
    public void addFeedBack(String email, String content, final VoidCallBack callBack) {
        // Posts feedback text and a contact email under the signed-in ids. Status handling and
        // toasts follow changeUserInfo, with 0 shown as a submit failure.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "addFeedBack");
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        params.put("email", email);
        params.put("content", content);
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 0:
                            AppUtils.showToast(context, "提交失败");
                            callBack.error();
                            break;
                        case 1:
                            callBack.success();
                            AppUtils.showToast(context, "提交成功");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    /**
     * get sms code
     *
     * @param userPhone
     * @param callBack
     
     */
    public void getSmsCode(String userPhone, final PayloadCallBack<Long> callBack) {
        // Requests a registration SMS code without any stored ids. -1 is the server's too-frequent
        // answer and gives a toast plus error(); 0 and 1 reach the caller as 0L and 1L.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "getSmsCodeForRegister");
        params.put("userPhone", userPhone);
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            AppUtils.showToast(context, "获取验证码过于频繁");
                            callBack.error();
                            break;
                        case 0:
                            callBack.success(0L);
                            break;
                        case 1:
                            callBack.success(1L);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    /**
     * check sms code
     *
     * @param userPhone
     * @param smsCode
     * @param callBack
     
     */
    public void checkSmsCode(String userPhone, String smsCode, final PayloadCallBack<Long> callBack) {
        // Checks an SMS code for a phone number, with no session data sent. 0 and 1 are passed
        // through as 0L and 1L, and -1 shows an internal-error toast before error().
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "checkSmsCode");
        params.put("smsCode", smsCode);
        params.put("userPhone", userPhone);
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case -1:
                            AppUtils.showToast(context, "内部错误");
                            callBack.error();
                            break;
                        case 0:
                            callBack.success(0L);
                            break;
                        case 1:
                            callBack.success(1L);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 404) {
                    AppUtils.showToast(context, "网络异常，请检查网络是否连接");
                }
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }

    //=============================================提交订单==============================================

    /**
     * upload File
     *
     * @param file
     * @param lastName
     * @param callBack
     */
    public void uploadFile(File file, String lastName, final PayloadCallBackWithProgress<UploadFileInfo> callBack) throws Exception {

        // Uploads a file as multipart form data and reports progress as a percentage. Status 0
        // maps to failed(FILE_UPLOAD_ERRER). Status 1 yields an UploadFileInfo with the target
        // key, page count and forms.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("action", "uploadFile");
        // RequestParams.put with a File throws FileNotFoundException when the file cannot be
        // found, which is why this method declares throws Exception; that exception reaches the
        // caller before any request is sent.
        params.put("file", file);
        params.put("lastName", lastName);

        // Uploads go to the server URL with "/uploadFile" appended, unlike every other request
        // here, which posts to the base URL; the action field is still sent.
        client.post(context, getServerUrl() + "/uploadFile", params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long status = Long.valueOf(response.opt("status").toString());
                    switch ((int) status) {
                        case 0:
                            callBack.failed(Code.FILE_UPLOAD_ERRER);
                            //失败
                            break;
                        case 1:
                            //成功
                            UploadFileInfo info = new UploadFileInfo();
                            JSONObject actionData = response.optJSONObject("actionData");
                            info.setTargetKey(actionData.optString("targetKey"));
                            // optString and optLong leave targetKey as "" and pageNumber as 0 when
                            // the reply omits them, so a success can carry those values.
                            info.setPageNumber(actionData.optLong("pageNumber"));
                            JSONArray forms = actionData.optJSONArray("formList");
                            List<FormItem> itemList = new ArrayList<>();
                            // A missing formList throws NullPointerException here, and the catch
                            // calls error(), so no UploadFileInfo is delivered.
                            for (int i = 0; i < forms.length(); i++) {
                                JSONObject o = forms.optJSONObject(i);
                                FormItem item = new FormItem();
                                item.setPageNumber(o.optLong("pageNumber"));
                                item.setDirection(o.optLong("direction"));
                                item.setDocType(o.optLong("docType"));
                                item.setFormName(o.optString("formName"));
                                item.setFormId(o.optLong("formId"));
                                // Forms with direction 0 are kept out of the list, and their
                                // formId is stored as noFormId instead. With forms {formId 5,
                                // direction 0} and {formId 7, direction 1}, the list holds 7 and
                                // noFormId is 5; if several forms have direction 0, the last one
                                // wins.
                                if (item.getDirection() != 0)
                                    itemList.add(item);
                                else
                                    info.setNoFormId(item.getFormId());
                            }
                            // The list keeps the server's order among the forms that passed the
                            // direction check.
                            info.setFormItemList(itemList);
                            callBack.success(info);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // Only a 500 status shows a toast here; unlike most requests above, a 404 gets no
                // toast before error().
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // The percentage is computed in long so large files cannot overflow int:
                // 30,000,000 bytes written times 100 is 3,000,000,000, above the int maximum. For
                // example, 512 of 2048 bytes gives 25, and a total of zero or less gives 0.
                int progress = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
                callBack.onProgress(progress);
            }
        });
    }

    /**
     * Creates a print order for a shop from an uploaded file. It posts fileName, targetKey,
     * docType, formId, number, serviceId, start, end, printType and a remark with the stored ids.
     * Status -1 logs out, 1 refreshes the session and calls success(), and any other value calls
     * failed(INTERNAL_SERVER_ERRER).
     */
    public void createPrintOrder(long shopId, String fileName, String targetKey, long docType, long formId, long number, long serviceId, long start,
                                 long end, String customerRemark, long printType, final VoidCallBack callBack) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "createPrintOrder");
        params.put("userId", getUserId());
        params.put("sessionId", getSessionId());
        params.put("shopId", shopId);
        params.put("fileName", fileName);
        // The targetKey argument is posted under the name fileAddress; uploadFile's UploadFileInfo
        // carries a targetKey read from the upload reply.
        params.put("fileAddress", targetKey);
        params.put("docType", docType);
        params.put("number", number);
        params.put("formId", formId);
        params.put("serviceId", serviceId);
        params.put("start", start);
        params.put("end", end);
        params.put("printType", printType);
        params.put("customerRemark", customerRemark);
        client.post(context, getServerUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // optLong gives 0 when status is missing or not numeric, so an odd reply lands
                    // in the default branch as failed(...) rather than in the catch; a numeric
                    // string such as "1" is still read as 1.
                    long status = response.optLong("status");
                    switch ((int) status) {
                        case -1:
                            login();
                            AppUtils.showToast(context, "登录失效,请重新登录");
                            callBack.error();
                            break;
                        case 1:
                            // The session refresh runs before success(), so a signed-in request
                            // made from inside the callback sends the new sessionId.
                            handleSession(response);
                            callBack.success();
                            break;
                        default:
                            callBack.failed(Code.INTERNAL_SERVER_ERRER);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.error();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // As in uploadFile, only a 500 status shows a toast before error().
                if (statusCode == 500) {
                    AppUtils.showToast(context, "网络错误，请稍后重试");
                }
                callBack.error();
            }
        });
    }
}
