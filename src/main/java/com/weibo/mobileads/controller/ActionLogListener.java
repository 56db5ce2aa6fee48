/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.weibo.mobileads.controller;

public interface ActionLogListener {
}
