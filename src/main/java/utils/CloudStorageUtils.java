/*
 * Client for the cloud account service: country lookup, login, logout, registration and password
 * reset, each sent as an asynchronous HTTP request to a gateway path under cloudAddress, which the
 * constructor picks once from the system language. getInstance hands out a shared instance whose
 * public fields hold the session. A successful login stores openId and accessToken, saves the
 * account with auto-login on, then starts queryServiceInfo and queryDevice, which both send those
 * tokens. queryDevice merges cloud-bound cameras into CameraManager and broadcasts a refresh to
 * the device list.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import application.MyApplication;

import bean.CameraBean;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.ResponseListener;
import com.kongzue.baseokhttp.util.Parameter;
import com.selmelin.MrCam.R;

import fragment.DeviceFragment;

import listener.HttpListener;

public class CloudStorageUtils {
    public static String TAG_LOGIN = "Login";
    public static String TAG_CODE = "Code";
    public static String TAG_COUNTRY = "Country";
    public static String TAG_RESET_PASSWORD = "Reset_Password";
    public static String CLOUD_USERNAME = "Cloud_Username";
    public static String CLOUD_PASSWORD = "Cloud_Password";
    public static String CLOUD_AUTO_LOGIN = "Cloud_Auto_Login";
    /**
     * Both addresses read the same "cloud.server" system property, so when it is set the China and
     * abroad addresses are the same value and the language choice has no effect.
     */
    public static String CLOUD_ABROAD_ADDRESS = System.getProperty("cloud.server", "https://api.myfoscam.com");
    public static String CLOUD_CHINA_ADDRESS = System.getProperty("cloud.server", "https://api.myfoscam.cn");
    /**
     * Session state: openId, accessToken, loginCountry and account come from login; storeUrl,
     * subtoken and storeTag from queryServiceInfo. selectCode must be set before register or
     * getVerificationCode, since both call equalsIgnoreCase on it.
     */
    public String storeUrl, subtoken, openId, accessToken, selectCode, loginCountry, account, chName, enName, storeTag;
    /**
     * Set true by a successful login and false by a successful logout; nothing else changes it.
     */
    public boolean isLogin;
    public static String CLIENTID = "YOUR_CLIENT_ID";
    public static String CLIENTSECRET = "YOUR_CLIENT_SECRET";
    public static String OEMCODE = "YOUR_OEM_CODE";

    //加密key
    public static String BASE64_KEY = "YOUR_BASE64_KEY";

    //mac前缀
    public static String MAC_KEY = "0C0401";

    private static CloudStorageUtils instance;

    public String cloudAddress;

    /**
     * Creates the instance on first use, so the address is fixed by the system language at that
     * first call.
     */
    public static CloudStorageUtils getInstance() {
        if (instance == null) {
            instance = new CloudStorageUtils();
        }
        return instance;
    }

    public CloudStorageUtils() {
        // cloudAddress is chosen here, before any request method can build a URL from it.
        requestAddress();
    }

    /**
     * Chinese language gives the China address, any other the abroad one; calling it again
     * re-reads the current language.
     */
    void requestAddress() {
        if (CommonUtils.isChinese()) {
            cloudAddress = CLOUD_CHINA_ADDRESS;
        } else {
            cloudAddress = CLOUD_ABROAD_ADDRESS;
        }

    }

    /*
        注册国家
     */
    public void queryRegisteredCountry(Activity activity, HttpListener listener) {
        // The reply goes through HttpUtils with TAG_COUNTRY instead of an inline listener, and the
        // waiting alert shown here is not hidden in this method.
        DialogUtils.getInstance().showWaitingAlert(activity, R.string.loading);
        String url = cloudAddress + "/gateway?service=user.get_regist_country";
        HttpUtils.getInstance().getAsync(TAG_COUNTRY, url, activity, listener);
    }


    /*
        登入帐号
     */
    public void loginCloudAccount(String account, String password, Activity activity, HttpListener listener) {
        // No waiting alert is shown here, yet the reply handler hides one, so callers show it
        // before calling. The password is sent as its MD5 digest, the same hashing register and
        // resetPassword use.
        String url = cloudAddress + "/gateway?service=oauth.authorize";
        HttpRequest.POST(activity, url, new Parameter()
                .add("username", account)
                .add("password", CommonUtils.MD5(password))
                .add("grantType", "password")
                .add("clientId", CLIENTID)
                .add("clientSecret", CLIENTSECRET)
                .add("accessType", "2")
                .add("oemCode", OEMCODE)
                .add("consideringTheReusability", "true")
                , new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception error) {
                        DialogUtils.getInstance().hideWaitingAlert();
                        if (error == null) {
                            // The reply is parsed as a JSON object before any field is read, so a
                            // body that is not an object throws here.
                            JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
                            // A reply without an "errorCode" key skips every branch below, and the
                            // listener is then not called at all.
                            if (obj.has("errorCode")) {
                                String errorCode = obj.get("errorCode").getAsString();
                                // Known codes show a matching toast first; any non-empty code,
                                // known or not, then goes to onFailure. For example "020101" shows
                                // cloudStorageText12 and then reports failure.
                                switch (errorCode) {
                                    case "020101":
                                        ToastUtils.shortToast(R.string.cloudStorageText12);
                                        break;
                                    case "020102":
                                        ToastUtils.shortToast(R.string.cloudStorageText13);
                                        break;
                                    case "030060":
                                        ToastUtils.shortToast(R.string.cloudStorageText9);
                                        break;
                                    case "030061":
                                        ToastUtils.shortToast(R.string.cloudStorageText10);
                                        break;
                                    case "030080":
                                        ToastUtils.shortToast(R.string.cloudStorageText11);
                                        break;
                                }
                                // An empty errorCode is the success case; only then is "data"
                                // read.
                                if (TextUtils.isEmpty(errorCode)) {
                                    isLogin = true;
                                    JsonObject data = obj.get("data").getAsJsonObject();
                                    openId = data.get("openId").getAsString();
                                    accessToken = data.get("accessToken").getAsString();
                                    loginCountry = data.get("country").getAsString();
                                    // The qualified name is needed because the parameter account
                                    // shadows the field; the field takes the server's username
                                    // while the saved JSON below keeps the typed account.
                                    CloudStorageUtils.this.account = data.get("username").getAsString();
                                    JsonObject loginJson = new JsonObject();
                                    loginJson.addProperty(CLOUD_USERNAME, account);
                                    // The password is not kept on the phone; the login form asks for it again.
                                    loginJson.addProperty(CLOUD_PASSWORD, "");
                                    loginJson.addProperty(CLOUD_AUTO_LOGIN, true);
                                    // Stored under "Login" as, for example,
                                    // {"Cloud_Username":"user","Cloud_Password":"","Cloud_Auto_Login":true};
                                    // logout and register write the same shape.
                                    SPUtils.getSPUtil(activity).putString(CloudStorageUtils.TAG_LOGIN, loginJson.toString());
                                    // Both queries send openId and accessToken, so they must run
                                    // after those fields are set above. They are asynchronous, so
                                    // onSuccess below can fire before storeUrl, subtoken or the
                                    // device list are filled in.
                                    queryServiceInfo();
                                    queryDevice();
                                    if (listener != null) listener.onSuccess(TAG_LOGIN, response);
                                } else {
                                    if (listener != null) listener.onFailure(TAG_LOGIN);
                                }
                            }
                        } else {
                            if (listener != null) listener.onFailure(TAG_LOGIN);
                        }
                    }
                });
    }

    /*
        查询服务器信息
     */
    public void queryServiceInfo() {
        // Needs openId and accessToken from a prior login. It fills storeUrl, subtoken and
        // storeTag; a transport error leaves them unchanged and notifies nobody.
        String url = cloudAddress + "/gateway?service=center.getServerInfo";
        HttpRequest.GET(MyApplication.getContext(), url, new Parameter()
                .add("clientId", CLIENTID)
                .add("openId", openId)
                .add("accessToken", accessToken)
                .add("oemCode", OEMCODE)
                , new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception error) {
                        if (error == null) {
                            // No errorCode check is made; the fields are read straight from
                            // "data".
                            JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
                            JsonObject data = obj.get("data").getAsJsonObject();
                            storeUrl = data.get("storeUrl").getAsString();
                            subtoken = data.get("subtoken").getAsString();
                            storeTag = data.get("storeTag").getAsString();
                        }
                    }
                });
    }

    /*
        查询用户绑定的设备
     */
    void queryDevice() {
        // Reads the devices bound to the logged-in account and merges them into CameraManager.
        String url = cloudAddress + "/gateway?service=user_ipc_setting_v2_0.getOemDeviceByUser";
        HttpRequest.GET(MyApplication.getContext(), url, new Parameter()
                .add("clientId", CLIENTID)
                .add("openId", openId)
                .add("accessToken", accessToken), new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null) {
                    JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
                    JsonArray deviceArray = obj.get("data").getAsJsonArray();
                    // An empty list ends here without the refresh broadcast.
                    if (deviceArray.size() != 0) {
                        for (int i = 0; i < deviceArray.size(); i++) {
                            // Each element is turned into its own JsonObject by reparsing its
                            // text.
                            JsonObject item = JsonParser.parseString(deviceArray.get(i).toString()).getAsJsonObject();
                            String deviceName = item.get("deviceName").getAsString();
                            // Entries whose name has no "&" are skipped and add nothing.
                            if (deviceName.contains("&")) {
                                //返回的名称里包含了did和设备名
                                String[] nameParts = deviceName.split("[&]");
                                String did = nameParts[0];
                                String name = nameParts[1];
                                String user = item.get("username").getAsString();
                                String mac = item.get("macAddr").getAsString();
                                // The stored password is Base64 text; after decoding, the part
                                // before the first BASE64_KEY match is kept, so a decoded "pw" +
                                // key + "xyz" yields "pw".
                                String pwd = CommonUtils.Base64DecodeToString(item.get("password").getAsString());
                                String[] pwdParts = pwd.split(BASE64_KEY);
                                String password = pwdParts[0];
                                // Matching is by did: an unknown device is added as a new cloud
                                // camera, while a known one only gets its cloud flag and cloud
                                // recording set.
                                Camera existingCamera = CameraManager.getInstance().getCameraByDid(did);
                                if (existingCamera == null) {
                                    CameraBean cameraBean = new CameraBean();
                                    cameraBean.setDeviceName(name);
                                    cameraBean.setDeviceID(did);
                                    cameraBean.setDeviceUser(user);
                                    cameraBean.setDevicePwd(password);
                                    CameraManager.getInstance().addCameraByCloud(cameraBean);
                                } else {
                                    //设备已经添加到设备列表了
                                    existingCamera.CloudBinding = true;
                                    existingCamera.getCamBean().setFn_cloud_record(1);
                                }
                            }
                        }
                        // One broadcast follows the loop whenever the list was non-empty, even if
                        // no entry was added or changed.
                        Intent intent = new Intent(DeviceFragment.RECEIVER_ACTION_REFRESH);
                        MyApplication.getContext().sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /*
        退出登入
     */
    public void logout(Activity activity, HttpListener listener) {
        // With no session tokens it returns at once, shows no alert and calls neither listener
        // method.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) return;
        DialogUtils.getInstance().showWaitingAlert(activity, R.string.loading);
        String url = cloudAddress + "/oauth?service=invalid_access_token";
        HttpRequest.POST(activity, url, new Parameter()
                        .add("clientId", CLIENTID)
                        .add("openId", openId)
                        .add("accessToken", accessToken)
                        .add("clientSecret", CLIENTSECRET)
                , new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception error) {
                        DialogUtils.getInstance().hideWaitingAlert();
                        if (error == null) {
                            JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
                            // Here errorCode is read without the has() check the other handlers
                            // make.
                            String errorCode = obj.get("errorCode").getAsString();
                            // Success clears every session token and isLogin, so later queries
                            // lack valid credentials until the next login.
                            if (TextUtils.isEmpty(errorCode)) {
                                isLogin = false;
                                openId = "";
                                accessToken = "";
                                storeUrl = "";
                                subtoken = "";
                                storeTag = "";
                                // The account name is kept but auto-login is turned off, in the
                                // same JSON shape that login writes.
                                JsonObject loginJson = new JsonObject();
                                loginJson.addProperty(CLOUD_USERNAME, account);
                                loginJson.addProperty(CLOUD_PASSWORD, "");
                                loginJson.addProperty(CLOUD_AUTO_LOGIN, false);
                                SPUtils.getSPUtil(activity).putString(CloudStorageUtils.TAG_LOGIN, loginJson.toString());
                                // account is cleared only after it has been written to the saved
                                // JSON above; swapping these steps would save a null or empty
                                // username.
                                account = "";
                                // Logout and register report with an empty tag, unlike the tagged
                                // login and reset callbacks.
                                if (listener != null) listener.onSuccess("", response);
                            } else {
                                if (listener != null) listener.onFailure("");
                            }
                        } else {
                            if (listener != null) listener.onFailure("");
                        }
                    }
                });
    }

    /*
        注册
     */
    public void register(String account, String password, Activity activity, HttpListener listener) {
        String language;
        // "CN" in any letter case gives "CHS"; every other country code gives "ENU".
        if (selectCode.equalsIgnoreCase("CN")) {
            language = "CHS";
        } else {
            language = "ENU";
        }
        DialogUtils.getInstance().showWaitingAlert(activity, R.string.loading);
        String url = cloudAddress + "/gateway?service=user.regist_v2";
        // Registration does not log in: no tokens are stored, even on success.
        HttpRequest.POST(activity, url, new Parameter()
                .add("username", account)
                .add("password", CommonUtils.MD5(password))
                .add("country", selectCode)
                .add("language", language)
                .add("accessType", "2")
                .add("needActive", "0")
                .add("oemCode", OEMCODE)
                .add("isNewAppRegister", "1")
                , new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception error) {
                        DialogUtils.getInstance().hideWaitingAlert();
                        if (error == null) {
                            JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
                            if (obj.has("errorCode")) {
                                String errorCode = obj.get("errorCode").getAsString();
                                // "020081" and "020012" share one toast; other codes show none but
                                // still fail below.
                                switch (errorCode) {
                                    case "002501":
                                        ToastUtils.shortToast(R.string.cloudStorageText23);
                                        break;
                                    case "020081":
                                    case "020012":
                                        ToastUtils.shortToast(R.string.cloudStorageText22);
                                        break;
                                }
                                // On success the account is saved with auto-login on and an empty
                                // password, the same JSON that login writes.
                                if (TextUtils.isEmpty(errorCode)) {
                                    JsonObject loginJson = new JsonObject();
                                    loginJson.addProperty(CLOUD_USERNAME, account);
                                    loginJson.addProperty(CLOUD_PASSWORD, "");
                                    loginJson.addProperty(CLOUD_AUTO_LOGIN, true);
                                    SPUtils.getSPUtil(activity).putString(CloudStorageUtils.TAG_LOGIN, loginJson.toString());
                                    if (listener != null) listener.onSuccess("", response);
                                } else {
                                    if (listener != null) listener.onFailure("");
                                }
                            }
                        } else {
                            if (listener != null) listener.onFailure("");
                        }
                    }
                });
    }

    /*
        获取重置密码验证码
     */
    public void getVerificationCode(String account, Activity activity, HttpListener listener) {
        String language;
        // Same language rule as register: "CN" in any case gives "CHS", otherwise "ENU".
        if (selectCode.equalsIgnoreCase("CN")) {
            language = "CHS";
        } else {
            language = "ENU";
        }
        DialogUtils.getInstance().showWaitingAlert(activity, R.string.loading);
        String url = cloudAddress + "/gateway?service=user.gen_resetpwd_code";
        HttpRequest.POST(activity, url, new Parameter()
                .add("username", account)
                .add("language", language)
                .add("oemCode", OEMCODE)
                , new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception error) {
                        DialogUtils.getInstance().hideWaitingAlert();
                        if (error == null) {
                            JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
                            // No code-specific toasts here: an empty errorCode reports success
                            // under TAG_CODE, any other value failure; a missing key reports
                            // nothing.
                            if (obj.has("errorCode")) {
                                String errorCode = obj.get("errorCode").getAsString();
                                if (TextUtils.isEmpty(errorCode)) {
                                    if (listener != null) listener.onSuccess(TAG_CODE, response);
                                } else {
                                    if (listener != null) listener.onFailure(TAG_CODE);
                                }
                            }
                        } else {
                            if (listener != null) listener.onFailure(TAG_CODE);
                        }
                    }
                });
    }

    /*
        重置密码
     */
    public void resetPassword(String account, String newPassword, String code, Activity activity, HttpListener listener) {
        // code is the value obtained through getVerificationCode; the new password is hashed with
        // MD5 like the login password.
        DialogUtils.getInstance().showWaitingAlert(activity, R.string.loading);
        String url = cloudAddress + "/gateway?service=user.resetpwd";
        HttpRequest.POST(activity, url, new Parameter()
                .add("username", account)
                .add("resetPasswordCode", code)
                .add("newPassword", CommonUtils.MD5(newPassword))
                .add("oemCode", OEMCODE)
                , new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception error) {
                        DialogUtils.getInstance().hideWaitingAlert();
                        if (error == null) {
                            JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
                            if (obj.has("errorCode")) {
                                String errorCode = obj.get("errorCode").getAsString();
                                // "020010" and "020080" show cloudStorageText9, the same message
                                // login shows for "030060".
                                switch (errorCode) {
                                    case "020060":
                                        ToastUtils.shortToast(R.string.cloudStorageText30);
                                        break;
                                    case "020062":
                                        ToastUtils.shortToast(R.string.cloudStorageText31);
                                        break;
                                    case "020010":
                                    case "020080":
                                        ToastUtils.shortToast(R.string.cloudStorageText9);
                                        break;
                                }
                                // Success and failure both carry TAG_RESET_PASSWORD so a listener
                                // shared with other requests can tell them apart.
                                if (TextUtils.isEmpty(errorCode)) {
                                    if (listener != null)
                                        listener.onSuccess(TAG_RESET_PASSWORD, response);
                                } else {
                                    if (listener != null) listener.onFailure(TAG_RESET_PASSWORD);
                                }
                            }
                        } else {
                            if (listener != null) listener.onFailure(TAG_RESET_PASSWORD);
                        }
                    }
                });
    }

    public void queryServiceStatus(String tag, Context context) {


    }
}
