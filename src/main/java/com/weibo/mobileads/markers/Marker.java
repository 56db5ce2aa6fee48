/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.weibo.mobileads.markers;

public interface Marker {
}
