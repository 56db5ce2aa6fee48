/*
 * Coordinates a set of guard modules for a push service across the host application's lifecycle. A
 * single instance, made from an LGuardConfig on the first getInstance call, builds its module list
 * from the config flags. The do* hooks then forward each lifecycle event to those modules in list
 * order, sharing a lazily parsed remote GuardConfig and a cached process name.
 * doAttachBaseContextSub is meant to run before doOnApplicationCreate; if it is skipped, the
 * remote config is parsed on first use instead. Every hook catches Throwable, logs it, and
 * rethrows it wrapped only when debug is on.
 */
package com.sina.push;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.push.exception.PushParseException;
import com.sina.push.guard.AccountGuard;
import com.sina.push.guard.GuardIntents;
import com.sina.push.guard.GuardModule;
import com.sina.push.guard.DaemonGuard;
import com.sina.push.guard.GuardPrefs;
import com.sina.push.guard.ScreenOnGuard;
import com.sina.push.guard.UnionGuard;
import com.sina.push.gd.account.AccountSyncer;
import com.sina.push.gd.config.RemoteConfigFetcher;
import com.sina.push.guard.model.AccountConfig;
import com.sina.push.guard.model.GuardConfig;
import com.sina.push.guard.model.GuardDebugException;
import com.sina.push.guard.model.GuardOptions;
import com.sina.push.guard.model.LGuardConfig;
import com.sina.push.guard.model.ServiceIsRunningException;
import com.sina.push.guard.proxy.PushServiceLauncher;
import com.sina.push.gd.util.DebugLevel;
import com.sina.push.gd.util.Logger;
import com.sina.push.gd.util.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuardManager {
    private static final String LOG_TAG = Logger.getTag(GuardManager.class);

    public static String FIRST_FROM = null;

    /**
     * Local config given at construction; when it is null the module list stays empty and
     * doAfterAccountAdded returns at once.
     */
    private LGuardConfig guardConfig;
    /**
     * Remote config from GuardPrefs, filled by whichever of doAttachBaseContextSub,
     * doOnApplicationCreate or doOnMainActivityCreate runs first and reused afterwards.
     */
    private GuardConfig rGuardConfig;
    /**
     * Lazily cached name of the current process; doOnApplicationCreate compares it with the
     * package name to decide on main-process-only work.
     */
    private String processName;
    /**
     * Modules in creation order: screen-on, account, daemon, union; every hook walks them in this
     * order.
     */
    private List<GuardModule<?, ?>> managers = new ArrayList<GuardModule<?, ?>>();
    private static GuardManager instance;

    private GuardManager(LGuardConfig config) {
        Logger.debug(LOG_TAG, "GuardManager constructor");
        try {
            guardConfig = config;
            if (guardConfig != null) {
                    // The screen-on module is added first whenever isAnyOn reports true, ahead of
                    // the flag-specific modules.
                    if (guardConfig.isAnyOn()) {
                        managers.add(ScreenOnGuard.create(config,
                                new GuardOptions(false, false, false, true, true)));
                    }

                    // The account module also needs platform account support, so without it
                    // doAfterAccountAdded finds no AccountGuard to notify.
                    if (guardConfig.isAccountOn() && ServiceUtils.isAccountSupported()) {
                        managers.add(AccountGuard.create(config,
                                new GuardOptions(false, false, false, true, true)));
                    }
                    if (guardConfig.isDaemonOn()) {
                        // The daemon module is the only one built with a different GuardOptions
                        // flag set from the others.
                        managers.add(DaemonGuard.create(config, new GuardOptions(
                                true, false, false, false, false)));
                    }
                    if (guardConfig.isUnionOn()) {
                        managers.add(UnionGuard.create(config, new GuardOptions(
                                false, false, false, true, true)));
                    }
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "Catch Throwable in GuardManager constructor.", t);
            if (DebugLevel.isDebug()) {
                throw new GuardDebugException(t);
            }
        }
    }

    /**
     * Static entry for account sync callbacks; it does not touch the singleton and delegates to
     * AccountSyncer.
     */
    public static void doGuardSync(Context appContext, Account account,
                                   Bundle extras, String authority) {
        try {
            AccountSyncer.getInstance(appContext).performSync(account, extras, authority);
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "Catch Throwable in GuardManager doGuardSync.", t);
            if (DebugLevel.isDebug()) {
                throw new GuardDebugException(t);
            }
        }
    }

    /**
     * The config is used only when the instance is first created; later calls return the existing
     * instance and ignore their argument, even a different or null config.
     */
    public static synchronized GuardManager getInstance(
            LGuardConfig config) {
        if (instance == null) {
            instance = new GuardManager(config);
        }
        return instance;
    }

    /**
     * Sets the level read by DebugLevel.isDebug, which decides whether the hooks rethrow caught
     * failures as GuardDebugException.
     */
    public static void setDebugLevel(int level) {
        DebugLevel.level = level;
    }

    public static void startPushService(Context context, String processName)
            throws ServiceIsRunningException {
        GuardIntents.startProxyServiceWithTimeout(context, processName);
    }

    public static void updateGuardConfig(Context context, String jsonStr)
            throws PushParseException {
        RemoteConfigFetcher.updateGuardConfig(context, jsonStr);
    }

    public void doAfterAccountAdded(Context appContext) {
        try {
            if (guardConfig == null || !ServiceUtils.isAccountSupported()) {
                return;
            }
            AccountConfig config = guardConfig.getAccountConfig();
            // Only account configs of type 1 go on; a null config or any other type returns
            // silently.
            if (config != null && config.getType() == 1) {
                String acountName = config.getAccountName();
                String accountType = config.getAccountType();
                String authority = config.getAccountAuthority();
                Logger.debug(LOG_TAG, "GuardManager doAfterAccountAdded");
                // A context and all three non-empty account strings are required before the
                // account module is told.
                if (appContext == null || TextUtils.isEmpty(acountName)
                        || TextUtils.isEmpty(accountType)
                        || TextUtils.isEmpty(authority)) {
                    Logger.debug(LOG_TAG, "Invalid params");
                    return;
                } else if (guardConfig.isAccountOn()) {
                    // Only the first AccountGuard in the list receives the event.
                    for (GuardModule<?, ?> m : managers) {
                        if (m instanceof AccountGuard) {
                            ((AccountGuard) m).onAccountAdded(appContext, config);
                            break;
                        }
                    }
                } else {
                    Logger.warn(LOG_TAG, "Account not on when doAfterAccountAdded");
                }
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "Catch Throwable in GuardManager doAfterAccountAdded.", t);
            if (DebugLevel.isDebug()) {
                throw new GuardDebugException(t);
            }
        }
    }

    public void doAttachBaseContextSub(Context subs) {
        try {
            Logger.debug(LOG_TAG, "GuardManager doAttachBaseContextSub:"
                    + managers.size() + " managers");
            // Parsed here first; later hooks reuse it and parse again only if it is still null.
            rGuardConfig = GuardPrefs
                    .parseRemoteConfig(subs, true);
            for (GuardModule<?, ?> m : managers) {
                m.attachBaseContext(subs, rGuardConfig);
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG,
                    "Catch Throwable in GuardManager doAttachBaseContextSub.", t);
            if (DebugLevel.isDebug()) {
                throw new GuardDebugException(t);
            }
        }
    }

    public void doOnApplicationCreate(Context app) {
        try {
            // The process name is looked up once and cached, so doOnApplicationTerminate reuses
            // it.
            if (TextUtils.isEmpty(processName)) {
                processName = ServiceUtils.getProcessName(app);
            }
            Logger.debug(LOG_TAG, "GuardManager doOnApplicationCreate:"
                    + managers.size() + " managers" + " processName:"
                    + processName);
            if (rGuardConfig == null) {
                Logger.debug(LOG_TAG, "mRGuardConfig may not init in doAttachBaseContextSub, init in doOnApplicationCreate");
                rGuardConfig = GuardPrefs.parseRemoteConfig(app, true);
            }
            for (GuardModule<?, ?> m : managers) {
                m.onApplicationCreate(app, rGuardConfig, processName);
            }
            // Main-process-only work: the process named after the package sends the sibling
            // notice, stores the proxy service and records the main start time in milliseconds.
            if (app.getPackageName().equals(processName)) {
                GuardIntents.sendSibAppOn(app);
                GuardPrefs.setProxyService(app, guardConfig.getProxyService());
                GuardPrefs.setMainStartTime(app, System.currentTimeMillis());
            }
            // Runs in every process, after all modules have been notified.
            PushServiceLauncher.startPushService(app, -2L,
                    guardConfig.getProxyService());
        } catch (Throwable t) {
            Logger.error(LOG_TAG,
                    "Catch Throwable in GuardManager doOnApplicationCreate.", t);
            if (DebugLevel.isDebug()) {
                throw new GuardDebugException(t);
            }
        }
    }

    public void doOnApplicationTerminate(Context app) {
		try {
			if (TextUtils.isEmpty(processName)) {
				processName = ServiceUtils.getProcessName(app);
			}
			Logger.debug(LOG_TAG, "GuardManager doOnApplicationTermiate:"
					+ managers.size() + " managers" + " processName:"
					+ processName);

			// Terminate is forwarded without the remote config, so it does not depend on
			// rGuardConfig having been parsed.
			for (GuardModule<?, ?> m : managers) {
				m.onApplicationTerminate(app, processName);	
			}
		} catch (Throwable t) {
			Logger.error(LOG_TAG,
					"Catch Throwable in GuardManager doOnApplicationTerminate.", t);
			if (DebugLevel.isDebug()) {
				throw new GuardDebugException(t);
			}
		}
	}

    public void doOnMainActivityCreate(Context activity) {
        try {
            Logger.debug(LOG_TAG, "GuardManager doOnMainActivityCreate");
            // Same lazy fallback as in doOnApplicationCreate, for an activity hook that runs
            // before the config is parsed.
            if (rGuardConfig == null) {
                Logger.debug(LOG_TAG, "mRGuardConfig may not init, init in doOnMainActivityCreate");
                rGuardConfig = GuardPrefs.parseRemoteConfig(activity, true);
            }
            for (GuardModule<?, ?> m : managers) {
                m.onMainActivityCreate(activity, rGuardConfig);
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG,
                    "Catch Throwable in GuardManager doOnMainActivityCreate.", t);
            if (DebugLevel.isDebug()) {
                throw new GuardDebugException(t);
            }
        }
    }

    public void doOnMainActivityDestory(Context activity) {
        try {
            Logger.debug(LOG_TAG, "GuardManager doOnMainActivityCreate");
            // Destroy, like terminate, passes no config to the modules.
            for (GuardModule<?, ?> m : managers) {
                m.onMainActivityDestroy(activity);
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG,
                    "Catch Throwable in GuardManager doOnMainActivityDestory.", t);
            if (DebugLevel.isDebug()) {
                throw new GuardDebugException(t);
            }
        }
    }
}
