/*
 * Groups two Serializable enums: Business for the kind of workload and Priority for a priority
 * level.
 */
package com.sina.weibo.xianzhi.sdk.thread;

import java.io.Serializable;

public final class AsyncUtils {

    public enum Business implements Serializable {
        CPU,
        HIGH_IO,
        LOW_IO
    }

    public enum Priority implements Serializable {
        NORM_PRIORITY,
        MIN_PRIORITY,
        MAX_PRIORITY
    }
}
