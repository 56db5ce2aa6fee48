package com.weibo.mobileads;

import java.util.Collection;

/**
 * Marker interface for Collections.
 */
public interface ObjectCollection extends Collection {}
