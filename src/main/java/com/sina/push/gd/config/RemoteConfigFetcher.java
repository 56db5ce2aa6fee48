/*
 * Downloads the remote guard config over HTTP and saves it. fetchRGuardConfig runs only when the
 * local settings allow it: a ConfigConfig that is present and not enabled, with a non-empty URL.
 * It sends the stored config version as the "version" parameter and passes the response text to
 * updateGuardConfig. That method parses the text, stores the raw string in GuardPrefs, then sends
 * the new-data and SIB update broadcasts. The outcome reaches other code through GuardPrefs and
 * those broadcasts; fetchRGuardConfig returns null on every path.
 */
package com.sina.push.gd.config;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.push.net.http.HttpRequester;
import com.sina.push.net.http.NetworkMonitor;
import com.sina.push.exception.PushParseException;
import com.sina.push.guard.GuardIntents;
import com.sina.push.guard.GuardPrefs;
import com.sina.push.gd.parser.GuardConfigParser;
import com.sina.push.gd.util.Logger;
import com.sina.push.guard.model.ConfigConfig;
import com.sina.push.guard.model.GuardConfig;
import com.sina.push.guard.model.LGuardConfig;

public class RemoteConfigFetcher {

    private static final String TAG = Logger.getTag(RemoteConfigFetcher.class);

    private Context appContext;

    private RemoteConfigFetcher(Context context) {
        // Only the application context is kept, so holding a fetcher does not hold on to the
        // context passed in.
        this.appContext = context.getApplicationContext();
    }

    public static RemoteConfigFetcher create(Context context) {
        return new RemoteConfigFetcher(context);
    }

    public static void updateGuardConfig (
            Context context, String configContent) throws PushParseException {

        Logger.debug(TAG, "updateGuardConfig result:" + configContent);
        GuardConfig remoteConfig = GuardConfigParser.parser.parse(configContent);

        // Nothing is saved or broadcast unless the text parses to a non-null config.
        if(remoteConfig == null) {
            Logger.debug(TAG, "Invalid RGuardConfig value");
            throw new PushParseException("Unable to parse RGuardConfig");
        } else {
            Logger.debug(TAG, "Valid RGuardConfig value, update into SP");
            // The raw text is saved rather than the parsed object. It is written before both
            // broadcasts, so receivers that read GuardPrefs already see the new value.
            GuardPrefs.setRemoteConfig(context, configContent);
            GuardIntents.sendNewDataBroadcast(context);
            GuardIntents.sendSibUpdate(context);
        }
    }

    public GuardConfig fetchRGuardConfig(LGuardConfig guardConfig) {
        Logger.debug(TAG, "fetchRGuardConfig");

        if(guardConfig != null) {
            ConfigConfig configConfig = guardConfig.getConfigConfig();
            if(configConfig == null || configConfig.isEnabled()) {
                return null;
            }

            String configUrl = configConfig.getConfigUrl();
            if(TextUtils.isEmpty(configUrl)) {
                return null;
            }
            Bundle bundle = new Bundle();
            try {
                bundle.putString("version", GuardPrefs.getRemoteConfigVersion(appContext));
                // NetworkMonitor.prepare runs before the request on every fetch.
                NetworkMonitor.prepare(appContext);
                String result = HttpRequester.request(configUrl, bundle, appContext);
                Logger.debug(TAG, "fetchRGuardConfig result:" + result);
                updateGuardConfig(appContext, result);
            } catch (Exception e) {
                Logger.error(TAG, "Catch Exception when fetchRGuardConfig.", e);
            }
        }
        return null;
    }

}
