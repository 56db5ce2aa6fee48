package com.weibo.mobileads.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 广告请求接口
 *
 */
public final class AdRequest {
	
	/**
	 * These values only name outcomes. Only the order of declaration gives them ordinal numbers.
	 */
	public enum ErrorCode{
		/**                 Description                                             */
		INVALID_REQUEST,  /**  Invalid ad request                                    */
		NO_FILL,          /**  Not enough advertising inventory to fill a request    */
		NETWORK_ERROR,    /**  Errors involving the network                          */
		INTERNAL_ERROR,    /** Internal server error                                  */
		CACHE_VALID,	   /** Ad cache is valid                                      */
		CACHE_INVALID,	   /** Ad cache is invalid                                    */
		NO_CHANGE          /** Ad cache is valid yet to get the newest version of ad  */
	} 
	
	
	
	private Map<String, Object> extraParams = null;

    private ParamProvider paramProvider = null;

    /**
     * Each call builds a new map. Extra params go in first, so provider values replace them where
     * keys match. ConcurrentHashMap rejects null keys and values, so a null in either source
     * throws NullPointerException.
     */
    public final Map<String, Object> buildParams() {

        final Map<String, Object> params = new ConcurrentHashMap<String, Object>();

        if (extraParams != null) params.putAll(extraParams);

        if (paramProvider != null) {
            final Map<String,String> paramMap = paramProvider.getParams();
            if (paramMap != null && paramMap.size()>0) {
                params.putAll(paramMap);
            }
        }
        return params;
    }


    /**
     * Asked on every buildParams() call. A null or empty map adds nothing.
     */
    public interface ParamProvider {
        public Map<String, String> getParams();
    }

	
	
	
}
