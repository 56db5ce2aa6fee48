/*
 * Marker interface that adds no members to ObjectCollection.
 */
package com.weibo.mobileads;

public interface AdHandlerBase extends ObjectCollection {}
