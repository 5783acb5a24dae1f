/*
 * Wraps each server call the app makes as one static method. The method builds form parameters,
 * posts them with HttpClient.post to an endpoint name held in a private static field, and turns
 * the asynchronous JSON answer into calls on the caller's ClientCallback. The methods return
 * nothing; results arrive later through the callback, and each method picks its own payload and
 * decides which returnCode values reach it. Many JSON parse failures are only printed, and then
 * the caller hears nothing. Apart from the endpoint-name fields, the class keeps no state of its
 * own; userLogin writes the received token into MyApplication and into SharedPreferences before it
 * tells the caller.
 */
package com.dravorix.shineu.httpaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.ActiveInfo;
import com.dravorix.shineu.bean.DeviceInfo;
import com.dravorix.shineu.bean.HealthIndex;
import com.dravorix.shineu.bean.UserInfo;
import com.dravorix.shineu.bean.UserWeixinInfo;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the methods on the class itself, and no instance state is
 * shared between requests.
 */
public class HttpAction {

    /**
     * This fixed text is the argument most methods pass to callback.onFailure when the request
     * itself fails; the status code and the Throwable are only logged. activeResult and the
     * queryUserData, Bmi, Bmr and Weight variants pass error.toString() instead.
     */
    public static final String message_error = "服务器连接有问题";
    /**
     * Endpoint names: each private static String here is passed as the first argument to
     * HttpClient.post by the method that uses it, so changing a value changes which server action
     * that method calls.
     */
    private static String authorizeLogin = "authorize";
    private static String collectMT = "collectMT";
    private static String updateCustInfo = "updateCustInfo";
    private static String logout = "logout";
    // 活动开始
    private static String newActive = "newActive";
    // 查询当前待执行的活动
    private static String queryTodoActive = "queryTodoActive";
    /**
     * These are names of server actions, like the fields around them; activeFeedback is shared by
     * both submitHealthIndex overloads.
     */
    private static String queryActiveDict = "queryActiveDict";
    private static String activeFeedback = "activeFeedback";
    // 调整活动计划
    private static String editActivePlan = "editActivePlan";
    // 结束活动
    private static String finishActive = "finishActive";
    // 活动结果
    private static String activeResult = "activeResult";

    private static String normalRange = "normalRange";

    private static String myData = "myData";
    /**
     * myData and its four variants serve queryUserData and the BMI, BMR, weight and waist queries,
     * one endpoint each, all with the same four parameters.
     */
    private static String myData4bmi = "myData4bmi";
    private static String myData4bmr = "myData4bmr";
    private static String myData4weight = "myData4weight";
    private static String myData4waist = "myData4waist";

    // 提交意见反馈
    private static String feedback = "feedback";
    /**
     * The field name and its value differ: setBaiduInfo posts to the action named
     * collectChannelid.
     */
    private static String postBaiduChannelId = "collectChannelid";
    public static final int FILE_TYPE_HEADER = 1;
    public static final int FILE_TYPE_ALBUMS = 2;

    // 检查软件新版本
    private static String checkUpdate = "checkUpdate";

    /**
     * Callback contract for every request in this class. The onSuccess payload type depends on the
     * method. userLogin, submitUserInfo, submitFeedback and setBaiduInfo pass returnCode as an
     * Integer. userLogOut and editActiveDate pass it as a String. All other methods that call
     * onSuccess pass the whole response JSONObject. Callers must cast to the type their method
     * sends. onError is called only by CreateActive, for a body that is not the expected JSON.
     */
    public interface ClientCallback {
        public void onSuccess(Object response);

        public void onFailure(String error);

        public void onError(Exception e);
    }

    /**
     * Sends the profile in user as one nested JSON object under openInfo, next to regType and
     * cloudtest; platform and sex are turned into strings with String.valueOf before they go in.
     */
    public static void userLogin(int regType, String cloudtest, UserWeixinInfo user, final ClientCallback callback) {
        JSONObject subJson = new JSONObject();
        try {
            subJson.put("platform", String.valueOf(user.getPlatForm()));
            subJson.put("openid", user.getOpenId());
            subJson.put("nickname", user.getNickName());
            subJson.put("sex", String.valueOf(user.getSex()));
            subJson.put("province", user.getProvince());
            subJson.put("city", user.getCity());
            subJson.put("country", user.getCountry());
            subJson.put("headimgurl", user.getHeadImgUrl());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("regType", String.valueOf(regType));
        params.put("cloudtest", cloudtest);
        params.put("openInfo", subJson);

        Logger.i("weixinlogin params:" + params.toString());
        // The handler below runs later, after the post completes; userLogin itself returns at
        // once.
        HttpClient.post(authorizeLogin, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));

                    int code = json.getInt("returnCode");
                    Logger.d("user login return Code===========:" + code);
                    // Both 0 and 100 count as a successful login, and the Integer code goes to
                    // onSuccess so the caller can tell the two apart. Any other code stores no
                    // token: it goes to onSuccess too, and is logged and shown as a toast.
                    if (0 == code || 100 == code) {

                        // returnData is read with getString and parsed again, which works when the
                        // server nests an object there, since getString on an object value yields
                        // its JSON text.
                        JSONObject returnData = new JSONObject(json.getString("returnData"));
                        // getJSONObject throws unless returnData is a nested object, not a string;
                        // that throw skips the token save and the callback and ends in the toast
                        // in the catch.
                        Logger.d("user login return Data:" + json.getJSONObject("returnData"));
                        String userToken = returnData.getString("token");
                        Logger.d("user login return token received");

                        // 将token保存本地
                        MyApplication.getInstance().setPrivateProperty("user.token", returnData.getString("token"));
                        SharedPreferences settings = MyApplication.getInstance().getSharedPreferences("Setting",
                                Context.MODE_PRIVATE);
                        // 保存到SharedPreferences
                        settings.edit().putString("user.token", userToken).commit();
                        callback.onSuccess(code);
                    } else {
                        // The caller gets the code before returnMsg is read, so a reply without
                        // returnMsg still reaches onSuccess and only its toast is lost to the
                        // catch.
                        callback.onSuccess(code);
                        Logger.e("微信登陆失败:" + code);
                        String msg = json.getString("returnMsg");
                        Logger.d("user login return Msg:" + msg);
                        ShowToast.shortToast(MyApplication.getContext(), "微信登陆失败:" + json.getString("returnMsg"));
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or lacks returnCode, shows the exception message as
                    // a toast and calls neither onSuccess nor onFailure.
                    ShowToast.shortToast(MyApplication.getContext(), e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("user login fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // Transport failures reach the caller as message_error; statusCode and the
                // Throwable are only logged.
                callback.onFailure(message_error);
            }

        });
    }

    /**
     * 用户移动设备上报
     * 
     * @param token
     * @param deviceInfo
     */
    public static void submitDeviceInfo(String token, DeviceInfo deviceInfo, final ClientCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("platform", deviceInfo.getPlatForm());
        params.put("sysType", deviceInfo.getSysType());
        params.put("ip", deviceInfo.getDeviceIp());
        params.put("imei", deviceInfo.getDeviceImei());

        Logger.d("submitDeviceInfo params:" + params.toString());
        // The returnCode is only logged here; onSuccess is not called from this handler, so
        // callers hear from it only through onFailure when the request fails.
        HttpClient.post(collectMT, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // getInt throws for a missing or non-numeric returnCode; the catch only prints
                    // the trace.
                    int code = json.getInt("returnCode");
                    Logger.d("submitDeviceInfo return Code===========:" + code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("submitDeviceInfo fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }

        });
    }

    /**
     * 提交用户信息，返回码为0则为成功，否则为失败
     * 
     * @param token
     * @param userInfo
     */
    public static void submitUserInfo(String token, UserInfo userInfo, final ClientCallback callback) {

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("nickname", userInfo.getNickName());
        params.put("sex", userInfo.getUserSex());
        params.put("age", userInfo.getUserAge());

        Logger.d("submitUserInfo params:" + params.toString());

        // Parameters are nickname, sex and age taken from userInfo, plus the token; the answer is
        // reduced to its integer returnCode.
        HttpClient.post(updateCustInfo, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    int code = json.getInt("returnCode");
                    Logger.d("submitFeedback return Code===========:" + code);

                    // Every returnCode reaches onSuccess. Any code but 0 also becomes a toast with
                    // the code and the message joined directly, so code 2 with message "x" gives
                    // "服务器返回错误:2x".
                    callback.onSuccess(code);
                    if (0 != code) {
                        // returnMsg is read after the callback has run, so a reply without it
                        // still delivers the code; the JSONException then skips the toast and the
                        // logging below.
                        String msg = json.getString("returnMsg");
                        Logger.d("submitUserInfo return Msg:" + msg);
                        ShowToast.shortToast(MyApplication.getContext(), "服务器返回错误:" + code + json.getString("returnMsg"));
                    }

                    // These lines read returnCode and returnMsg again for logging only; for a code
                    // 0 reply without returnMsg, the throw here reaches the catch after the caller
                    // already has the code.
                    Logger.d("submitUserInfo return Code===========:" + json.getInt("returnCode"));
                    Logger.d("submitUserInfo return Msg:" + json.getString("returnMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("submitUserInfo fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }

        });
    }

    /**
     * 用户退出
     * 
     * @param token
     * @param callback
     */
    public static void userLogOut(String token, String cloudTest, final ClientCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("cloudtest", cloudTest);

        Logger.d("userLogOut params:" + params.toString());
        // Sends the token and the cloudtest flag; userLogOut does not touch the stored token
        // itself.
        HttpClient.post(logout, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // getString turns a numeric returnCode into its text, so a reply with
                    // returnCode 0 delivers the String "0"; callers must compare with strings, not
                    // with the int 0.
                    callback.onSuccess(json.getString("returnCode"));
                    // getInt is called only after the caller has the code, so a non-numeric
                    // returnCode loses just this log line.
                    Logger.d("userLogOut return Code===========:" + json.getInt("returnCode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("userLogOut fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }
        });
    }

    /**
     * 创建活动计划
     * 
     * @param token
     * @param activeInfo
     * @param callback
     */
    public static void CreateActive(String token, ActiveInfo activeInfo, final ClientCallback callback) {
        // Maps activeInfo to the server's names: getActiveDays goes out as cleanNum, and the
        // height, weight and waist values and both dates go as given.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("activeid", activeInfo.getActiveId());
        params.put("height", activeInfo.getUserHeight());
        params.put("weight", activeInfo.getUserWeight());
        params.put("waist", activeInfo.getUserWaist());
        params.put("cleanNum", activeInfo.getActiveDays());
        params.put("start_date", activeInfo.getStartDate());
        params.put("end_date", activeInfo.getEndDate());

        Logger.d("CreateActive params:" + params.toString());
        HttpClient.post(newActive, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // returnCode is read before onSuccess, so a JSON body without a numeric
                    // returnCode lands in the catch and is reported through onError, not
                    // onSuccess.
                    Logger.d("CreateActive return Code===========:" + json.getInt("returnCode"));
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("CreateActive fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }

        });
    }

    /**
     * 查询是否有当前活动
     * 
     * @param token
     * @param callback
     */
    public static void QueryActiveInfo(String token, final ClientCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);

        Logger.d("QueryActiveInfo params:" + params.toString());
        // Only the token is sent; the server picks the user's pending activity from it.
        HttpClient.post(queryTodoActive, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    Logger.d("QueryActiveInfo return Code===========:" + json.getString("returnCode"));
                    // The whole response goes to the caller before returnData is parsed; when
                    // returnData is absent or lacks one of the logged fields, the parsing below
                    // throws into the catch, which only prints the trace.
                    callback.onSuccess(json);
                    // activeid, custactiveid, start_date, end_date and cleanNum are read here only
                    // to log them; the caller reads them from the JSONObject it was given.
                    JSONObject object = new JSONObject(json.getString("returnData"));

                    Logger.d("QueryActiveInfo return active id:" + object.getString("activeid"));
                    Logger.d("QueryActiveInfo return active custactiveid:" + object.getString("custactiveid"));
                    Logger.d("QueryActiveInfo return active start_date:" + object.getString("start_date"));
                    Logger.d("QueryActiveInfo return active end_date:" + object.getString("end_date"));
                    Logger.d("QueryActiveInfo return active days:" + object.getString("cleanNum"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("QueryActiveInfo fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }

        });
    }

    /**
     * 反馈用户健康指标
     * 
     * @param token
     * @param activeId
     * @param healthIndex
     * @param callback
     */
    public static void submitHealthIndex(String token, String activeId, HealthIndex healthIndex,
            final ClientCallback callback) {
        // This overload sends the activity id under active_id, while the overload taking a Context
        // sends it under custactiveid.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("active_id", activeId);
        params.put("weight", healthIndex.getUserWeight());
        params.put("waist", healthIndex.getUserWaist());
        params.put("meas_date", healthIndex.getMeasureDate());

        Logger.d("submitHealthIndex params:" + params.toString());
        // Success is only logged here: onSuccess is not called, so callers of this overload hear
        // back only through onFailure.
        HttpClient.post(activeFeedback, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    Logger.d("submitHealthIndex return Code===========:" + json.getInt("returnCode"));
                    Logger.d("submitHealthIndex return Msg:" + json.getString("returnMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("submitHealthIndex fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }
        });
    }

    /**
     * 调整活动计划时间点
     * 
     * @param token
     * @param activeId
     * @param callback
     */
    public static void editActiveDate(String token, String activeId, final ClientCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The activeId argument is sent as custactiveid.
        params.put("custactiveid", activeId);

        Logger.d("editActiveDate params:" + params.toString());
        HttpClient.post(editActivePlan, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // getInt runs before the callback, so a missing or non-numeric returnCode
                    // shows a toast from the catch and the caller gets nothing.
                    Logger.d("editActiveDate return Code===========:" + json.getInt("returnCode"));
                    // The code goes to the caller as a String, as in userLogOut; a reply with
                    // returnCode 3 delivers "3".
                    callback.onSuccess(json.getString("returnCode"));
                } catch (JSONException e) {
                    ShowToast.shortToast(MyApplication.getContext(), e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("editActiveDate fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }

        });
    }

    /**
     * 结束活动计划
     * 
     * @param token
     * @param activeId
     * @param callback
     */
    public static void finishActive(String token, String activeId, final ClientCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("custactiveid", activeId);

        Logger.d("finishActive params:" + params.toString());
        // finishActive here names the field, not this method; Java keeps field names and method
        // names apart, so the bare name resolves to the endpoint string.
        HttpClient.post(finishActive, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // The caller gets the whole response before returnCode and returnMsg are read,
                    // so a reply lacking either only breaks the logging.
                    callback.onSuccess(json);
                    Logger.d("finishActive return Code===========:" + json.getInt("returnCode"));
                    Logger.d("finishActive return Msg:" + json.getString("returnMsg"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("editActiveDate fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }
        });
    }

    /**
     * 获取瘦身活动结果
     * 
     * @param token
     */
    public static void activeResult(String token, int custActiveId, final ClientCallback callback) {
        // custActiveId is an int here, while getactivityresult posts the same endpoint with a
        // String id.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("custactiveid", custActiveId);

        // activeResult here also resolves to the endpoint field, not to this method.
        HttpClient.post(activeResult, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("activeResult fail!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // Unlike most methods this passes error.toString(), so the caller sees the
                // Throwable's class name and message rather than message_error.
                callback.onFailure(error.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // Logs the whole reply through android.util.Log directly; the whole JSONObject
                    // goes to the caller whatever its returnCode.
                    Log.i("activeResult---返回数据", json.toString());
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询用户自己的数据
     */
    public static void queryUserData(String token, int pageNum, String queryDate, int order,
            final ClientCallback callback) {
        // pageNum and order are sent as numbers and queryDate as given; the four queryUser
        // variants below send the same four keys to their own endpoints.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("pageNum", pageNum);
        params.put("queryDate", queryDate);
        params.put("order", order);
        Logger.d("queryUserData params:" + params.toString());

        HttpClient.post(myData, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("queryUserData fail!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // Transport failures pass error.toString() to the caller, not message_error.
                callback.onFailure(error.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The raw body is kept as a String so the same text can be parsed and logged;
                    // no returnCode check is made before the caller gets the JSONObject.
                    String string = new String(responseBody);
                    JSONObject json = new JSONObject(string);
                    Log.i("queryUserData---返回数据", string);

                    callback.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 查询bmi用户自己的数据
     */
    public static void queryUserBmiData(String token, int pageNum, String queryDate, int order,
            final ClientCallback callback) {
        // Same parameters as queryUserData, posted to the BMI endpoint.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("pageNum", pageNum);
        params.put("queryDate", queryDate);
        params.put("order", order);
        Logger.d("queryUserBmiData params:" + params.toString());

        HttpClient.post(myData4bmi, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("queryUserBmiData fail!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // As in queryUserData, the caller gets error.toString() on transport failure.
                callback.onFailure(error.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String string = new String(responseBody);
                    JSONObject json = new JSONObject(string);
                    Log.i("queryUserBmiData---返回数据", string);

                    // The JSONObject reaches the caller whatever its returnCode; only a body that
                    // is not JSON is held back, printed by the catch.
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 查询bmr用户自己的数据
     */
    public static void queryUserBmrData(String token, int pageNum, String queryDate, int order,
            final ClientCallback callback) {
        // Same parameters as queryUserData, posted to the BMR endpoint.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("pageNum", pageNum);
        params.put("queryDate", queryDate);
        params.put("order", order);

        Logger.d("queryUserBmrData params:" + params.toString());
        HttpClient.post(myData4bmr, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("queryUserBmrData fail!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // The Throwable's text, not message_error, goes to the caller.
                callback.onFailure(error.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String string = new String(responseBody);
                    JSONObject json = new JSONObject(string);
                    Log.i("queryUserBmrData---返回数据", string);

                    // Any parseable reply is passed on unchecked; parse errors are printed and the
                    // callback is skipped.
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询weight用户自己的数据
     */
    public static void queryUserWeightData(String token, int pageNum, String queryDate, int order,
            final ClientCallback callback) {

        // Same parameters as queryUserData, posted to the weight endpoint.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("pageNum", pageNum);
        params.put("queryDate", queryDate);
        params.put("order", order);

        Logger.d("queryUserWeightData params:" + params.toString());
        HttpClient.post(myData4weight, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("queryUserWeightData fail!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // The Throwable's text, not message_error, goes to the caller.
                callback.onFailure(error.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String string = new String(responseBody);
                    JSONObject json = new JSONObject(string);
                    Log.i("queryUserWeightData---返回数据", string);

                    // Any parseable reply is passed on unchecked.
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询waist用户自己的数据
     */
    public static void queryUserWaistData(String token, int pageNum, String queryDate, int order,
            final ClientCallback callback) {
        // Same parameters as queryUserData, posted to the waist endpoint.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("pageNum", pageNum);
        params.put("queryDate", queryDate);
        params.put("order", order);
        Logger.d("queryUserWaistData params:" + params.toString());

        HttpClient.post(myData4waist, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // Unlike the sibling queries, returnCode and returnMsg are read before the
                    // callback, so a reply lacking either, or with a non-numeric code, never
                    // reaches the caller.
                    Logger.d("queryUserWaistData return Code===========:" + json.getInt("returnCode"));
                    Logger.d("queryUserWaistData return Msg:" + json.getString("returnMsg"));
                    callback.onSuccess(json);

                    // A myData4waist answer holds none of these four fields: this logging ends in
                    // the catch below, after the caller has had the response.
                    JSONObject object = new JSONObject(json.getString("returnData"));
                    Logger.d("queryUserWaistData return score:" + object.getInt("score"));
                    Logger.d("queryUserWaistData return weight_loss:" + object.getInt("weight_loss"));
                    Logger.d("queryUserWaistData return waist_loss:" + object.getInt("waist_loss"));
                    Logger.d("queryUserWaistData return beat_rate:" + object.getInt("beat_rate"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("queryUserWeightData fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // This method passes message_error on transport failure, while the other queryUser
                // methods pass error.toString().
                callback.onFailure(message_error);
            }
        });

    }

    /**
     * 提交意见反馈
     * 
     * @param token
     * @param content
     * @param callback
     */
    public static void submitFeedback(String token, String content, final ClientCallback callback) {
        // Sends the feedback text as content together with the token.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("content", content);

        Logger.d("submitFeedback params:" + params.toString());
        HttpClient.post(feedback, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    int code = json.getInt("returnCode");
                    Logger.d("submitFeedback return Code===========:" + code);

                    // Same rule as submitUserInfo: every returnCode reaches onSuccess, and any code
                    // but 0 also becomes a toast.
                    callback.onSuccess(code);
                    if (0 != code) {
                        // returnMsg is read after the callback, so a reply lacking it still
                        // delivers the code and loses only the log line and the toast.
                        String msg = json.getString("returnMsg");
                        Logger.d("submitFeedback return Msg:" + msg);
                        ShowToast.shortToast(MyApplication.getContext(), "服务器返回错误:" + code + json.getString("returnMsg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("submitFeedback fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }
        });

    }

    /**
     * 
     * @param token
     * @param activeId
     * @param healthIndex
     * @param context
     * @param callback
     */
    public static void submitHealthIndex(String token, String activeId, HealthIndex healthIndex, final Context context,
            final ClientCallback callback) {
        // This overload differs from the three-argument one in the id key, custactiveid instead of
        // active_id, and in calling onSuccess with the whole response.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("custactiveid", activeId);
        params.put("weight", healthIndex.getUserWeight());
        params.put("waist", healthIndex.getUserWaist());
        params.put("meas_date", healthIndex.getMeasureDate());

        Logger.d("submitHealthIndex params:" + params.toString());
        HttpClient.post(activeFeedback, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // returnCode must be present and numeric, or the catch shows a toast and the
                    // caller gets nothing.
                    Logger.d("submitHealthIndex return Code===========:" + json.getInt("returnCode"));

                    callback.onSuccess(json);
                } catch (JSONException e) {
                    // The toast uses the context the caller passed in, not the application context
                    // used elsewhere in this class.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("submitHealthIndex fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                callback.onFailure(message_error);
            }
        });
    }

    /**
     * Posts to the same activeResult endpoint as activeResult, taking the id as a String and
     * logging the params first.
     */
    public static void getactivityresult(String token, String custactiveid, final ClientCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("custactiveid", custactiveid);

        Logger.d("getactivityresult params:" + params.toString());
        HttpClient.post(activeResult, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // returnCode is read before the callback, so a reply without a numeric code
                    // ends in the toast from the catch and the caller hears nothing.
                    Logger.d("getactivityresult return Code===========:" + json.getInt("returnCode"));

                    callback.onSuccess(json);
                } catch (JSONException e) {
                    Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("submitHealthIndex fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // On transport failure only a toast with message_error is shown;
                // callback.onFailure is not called, so callers get no signal from this path.
                Toast.makeText(MyApplication.getContext(), message_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setBaiduInfo(String token, String channelId, final ClientCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // sysType is always sent as the number 3 here, whatever the device; channelId is sent as
        // given.
        params.put("sysType", 3);
        params.put("channelid", channelId);

        HttpClient.post(postBaiduChannelId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));

                    int code = json.getInt("returnCode");
                    Logger.d("collectChannelid return Code===========:" + code);

                    // Only returnCode 0 reaches the caller, as the Integer 0; any other code is
                    // only logged with its message.
                    if (0 == code) {
                        callback.onSuccess(code);
                    } else {
                        String msg = json.getString("returnMsg");
                        Logger.d("提交百度推送ChannelId失败:" + code + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport failures are dropped: nothing is logged and the callback is not called.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * 检查软件安装版本
     * 
     * @param sysType
     * @param callback
     */
    public static void checkUpdate(String sysType, int versionCode, final ClientCallback callback) {
        // No token is sent; the server gets only sysType and the installed versionCode.
        RequestParams params = new RequestParams();
        params.put("sysType", sysType);
        params.put("versionCode", versionCode);

        HttpClient.post(checkUpdate, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The catch takes any Exception, not just JSONException, so a parse failure or
                    // a missing field is printed and the callback is skipped.
                    JSONObject json = new JSONObject(new String(responseBody));
                    int code = json.getInt("returnCode");
                    Logger.d("checkUpdate return Code===========:" + code);

                    // Only returnCode 0 passes the whole response to the caller; other codes are
                    // logged with returnMsg and the caller is never told.
                    if (0 == code) {
                        callback.onSuccess(json);
                    } else {
                        String msg = json.getString("returnMsg");
                        Logger.d("检查软件版本失败:" + code + msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("submitHealthIndex fai!");
                Logger.d("return code:" + statusCode);
                Logger.d("return error:" + error.getMessage());
                // Transport failures reach the caller as message_error, with the status code and
                // error only logged.
                callback.onFailure(message_error);
            }
        });
    }
}
