/*
 * Builds one API configuration from the SIP provider's billing URL and the stored account
 * credentials, with file compression switched off. The same configuration is then given to both
 * the general API client and the file API manager.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import com.elvalio.api.fileApi.ApiClient;
import com.elvalio.api.fileApi.ApiConfig;
import com.elvalio.api.fileApi.FileApiManager;
import com.elvalio.api.fileApi.FileCompressionConfig;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AccountCredentials;

public class ApiInitializer {
    public static void init(Context context){
        // Compression is disabled and no temp directory is set, so file uploads go through with no
        // compression settings.
        FileCompressionConfig.FileCompressionConfigBuilder builder = new FileCompressionConfig.FileCompressionConfigBuilder();
        builder.setEnabled(false);
        builder.setTempDirectory(null);
        FileCompressionConfig fileConfig = builder.build();

        ApiConfig.ConfigBuilder configBuilder = ApiConfig.builder();
        // The URL is trimmed of surrounding whitespace; billingUrl must be non-null here, since
        // toString is called on it.
        configBuilder.setUrl(SIPProvider.getInstance().billingUrl.toString().trim());
        configBuilder.setUserName(AccountCredentials.getUsername());
        configBuilder.setPassword(AccountCredentials.getPassword());
        configBuilder.setFileConfig(fileConfig);
        ApiConfig apiConfig = configBuilder.build();

        Log.d("ApiUtil", "configUrl: "+ SIPProvider.getInstance().billingUrl.toString().trim());

        // Both receive the same config object, so the client and the file manager share one URL
        // and one set of credentials.
        ApiClient.configure(apiConfig);
        FileApiManager.configure(apiConfig);
    }
}
