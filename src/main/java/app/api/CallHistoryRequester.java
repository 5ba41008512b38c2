/*
 * Requests the history of failed incoming calls from a given start time up to now. The filter is
 * sent as URL parameters and also, together with the credentials, as form fields. When the network
 * is unavailable, no request is made and the callback gets a connection error instead.
 */
package app.api;

import com.dialer_lite.ringbery.R;
import com.elvalio.api.fileApi.ApiClient;
import com.elvalio.api.fileApi.FormDataType;
import com.elvalio.api.fileApi.callback.StringCallback;
import com.elvalio.itelmobiledialer.util.AccountCredentials;
import com.elvalio.itelmobiledialer.util.AppSingletons;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.itelmobiledialer.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

public class CallHistoryRequester {
    public static void fetchCallHistory(long fromTimeStamp, StringCallback stringCallback){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        TimeZone tz = TimeZone.getDefault(); // local time zone

        System.out.println("Offset value:" + tz.getOffset(15));
        // Subtracts five hours (18,000,000 ms) from the local offset; for example, a UTC+6 zone
        // gives 21,600,000 − 18,000,000 = 3,600,000.
        long realOffsetOfServer = tz.getOffset(15) - (5 * 60 * 60 * 1000L);

        System.out.println("Offset value:" + "realOffsetOfServer: "+realOffsetOfServer);

        //create param map
        HashMap<String, String> param = new HashMap<>();
        param.put("service_type", "1");
        param.put("fromTimeStamp", ""+fromTimeStamp);
        // toTimeStamp and currentTimeStamp each read the clock separately, so they can differ by a
        // few milliseconds.
        param.put("toTimeStamp", "" + System.currentTimeMillis());
        param.put("currentTimeStamp", "" + System.currentTimeMillis());
        param.put("callType", "INCOMING");
        param.put("callStatus", "FAILED");
        param.put("user", AccountCredentials.getUsername());
        HashMap<String, String> formFields = new HashMap<>();
        formFields.put("username", AccountCredentials.getUsername());
        formFields.put("password", AccountCredentials.getPassword());
        formFields.put("nonce", "noncenon");
        // Added after the credentials, so any param key named username or password would overwrite
        // them; none does here, so the form holds ten entries.
        formFields.putAll(param);
        if (AppUtils.isNetworkAvailable(AppSingletons.getInstance().getContext())) {
            ApiClient.getInstance().send("api/v2/clientCallHistory.jsp", param, FormDataType.URL_PARAM, formFields, stringCallback, false);
        }else {
            // Offline, onFailure runs at once on the caller's thread with a localized message.
            stringCallback.onFailure(ResourceUtil.getString(R.string.error_connection_to_signup_server_failed));
        }
    }
}
