/*
 * Builds the two process configurations that DaemonConfigurations holds. The first always runs
 * SinaPushService with RemoteReceiver in the process named processName plus ":remote". The second
 * uses DataService with DataReceiver in processName plus ":data", or a caller-given suffix,
 * service and receiver. For example, processName "app" gives "app:remote" and "app:data". Both
 * public constructors set state 0, so isActive is true.
 */
package com.sina.push.guard.model;

import android.text.TextUtils;

import com.sina.push.gd.components.DataReceiver;
import com.sina.push.gd.components.DataService;
import com.sina.push.gd.components.RemoteReceiver;
import com.sina.push.gd.daemon.DaemonConfigurations;
import com.sina.push.service.SinaPushService;

public class DaemonConfig extends StateConfig {

    /**
     * Class names taken from getCanonicalName at class load; they fill the service and receiver
     * slots of the default configurations.
     */
    public static final String pushServiceName = SinaPushService.class.getCanonicalName();
    public static final String remoteReceiverName = RemoteReceiver.class.getCanonicalName();
    public static final String dataServiceName = DataService.class.getCanonicalName();
    public static final String dataReceiverName = DataReceiver.class.getCanonicalName();

    private DaemonConfigurations configurations;
    private DaemonConfigurations.DaemonConfiguration remoteConfiguration;
    private DaemonConfigurations.DaemonConfiguration dataConfiguration;

    public DaemonConfig(String processName) {
        this(processName, 0);
    }

    private DaemonConfig(String processName, int state) {
        super(state);
        remoteConfiguration = new DaemonConfigurations.DaemonConfiguration(processName + ":remote", pushServiceName, remoteReceiverName);
        dataConfiguration = new DaemonConfigurations.DaemonConfiguration(processName + ":data", dataServiceName, dataReceiverName);
        configurations = new DaemonConfigurations(remoteConfiguration, dataConfiguration);
    }

    public DaemonConfig(String processName, String processSuffix, String serviceCanonicalName, String receiverCanonicalName) {
        this(processName, 0, processSuffix, serviceCanonicalName, receiverCanonicalName);
    }

    private DaemonConfig(String processName, int state, String processSuffix, String serviceCanonicalName, String receiverCanonicalName) {
        super(state);
        // The suffix, service and receiver are checked, but processName is not; a null processName
        // gives names such as "null:remote".
        if(TextUtils.isEmpty(processSuffix) || TextUtils.isEmpty(serviceCanonicalName) || TextUtils.isEmpty(receiverCanonicalName)) {
            throw new RuntimeException("Invalid LDaemonConfig vcalue");
        }
        remoteConfiguration = new DaemonConfigurations.DaemonConfiguration(processName + ":remote", pushServiceName, remoteReceiverName);
        dataConfiguration = new DaemonConfigurations.DaemonConfiguration(
                processName + ":" + processSuffix, serviceCanonicalName, receiverCanonicalName);
        configurations = new DaemonConfigurations(remoteConfiguration, dataConfiguration);
    }

    public static DaemonConfig create(String processName) {
        return new DaemonConfig(processName);
    }


    public DaemonConfigurations getConfigurations() {
        return configurations;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("LDaemonConfig:{\n")
                .append("state:").append(state).append('\n')
                .append("daemonConfigurations:").append(configurations).append('\n')
                .append("}")
                .toString();
    }
}
