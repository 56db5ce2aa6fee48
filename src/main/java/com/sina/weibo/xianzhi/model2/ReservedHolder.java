/*
 * Declares no fields or methods, so an instance carries no state.
 */
package com.sina.weibo.xianzhi.model2;

public final class ReservedHolder {
}
