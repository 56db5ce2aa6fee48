/*
 * Runs a banner ad slot. update() starts a request loader when the controller is active and a
 * refresh is allowed. load() renders the cached adInfo into the container, reusing the existing
 * child view when its ad type matches, and then records the display through handleClickRecord.
 * Displays, clicks and closes go into local stores, and BannerStatsTask later packs those counters
 * into request params and uploads them with an AdFetchTask. The flags firstLoad, refreshEnabled,
 * refreshPending and active gate refreshes. scheduleRefresh either calls update() at once or posts
 * callbackHandler on handler after a delay. Most methods are synchronized on the controller, so
 * these flags and adInfo change under one lock.
 */
package com.weibo.mobileads.controller;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weibo.mobileads.AdAsyncTask;
import com.weibo.mobileads.AdClickDb;
import com.weibo.mobileads.AdCacheDb;
import com.weibo.mobileads.AdCloseDao;
import com.weibo.mobileads.AdFetchTask;
import com.weibo.mobileads.AdLinkTipsDao;
import com.weibo.mobileads.AdPvDao;
import com.weibo.mobileads.AdRefreshDao;
import com.weibo.mobileads.AdRequestFactory;
import com.weibo.mobileads.AdRequestListener;
import com.weibo.mobileads.ClickTracker;
import com.weibo.mobileads.markers.Marker;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.util.AdPrefs;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.DeviceUtil;
import com.weibo.mobileads.util.MonitorInfoParser;
import com.weibo.mobileads.util.SdkClickConfig;
import com.weibo.mobileads.view.AdViewBuilder;
import com.weibo.mobileads.view.AdViewCallback;
import com.weibo.mobileads.view.FlashAd;
import com.weibo.mobileads.view.Html5AdView;
import com.weibo.mobileads.view.WeiboAdGifView;
import com.weibo.mobileads.view.WeiboBannerAd;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BannerAdController extends BaseAdController {
    /**
     * While true, update() returns at once; only the onAdReady of the listener installed by
     * setAdRequest clears it.
     */
    private boolean firstLoad = true;
	/**
	 * Lets update() start a loader even when the banner is not on screen; each start sets it back
	 * to false, and enableRefresh sets it to true again.
	 */
	private boolean refreshEnabled = true;
	/**
	 * True while a refresh is scheduled or awaited; isReadyToShow reports ready when this is true
	 * and adInfo is set.
	 */
	private boolean refreshPending = true;
	private Hashtable<String, String> pendingParams = new Hashtable<String, String>();
	/**
	 * The upload most recently started from BannerStatsTask; if it is still running, the next
	 * round cancels it before starting another.
	 */
	private AdFetchTask statsTask = null;
	private AdRequestListener adListener;
	/**
	 * Set true by onAdDisplayed and reset by update() and setAdInfo; isAdVisible returns it.
	 */
	private boolean clicked = false;
	/**
	 * Toggled by enableAutoRefresh and disableAutoRefresh; while false, update() neither preloads
	 * nor requests.
	 */
	public boolean active = false;
	
	/**
	 * Construct AdController
	 */
	public BannerAdController(Context context, AdViewCallback adView, AdSize format, String adUnitId, Marker adConfig, AdRequest adRequest) {
		// Passing the application context keeps the controller from holding a reference to a
		// short-lived caller context.
		super(context.getApplicationContext(), adView, format, adUnitId, adConfig);
		this.marker = adConfig;
		this.adRequest = adRequest;
		AdManager.registerAd(this, adRequest);
		
		getUid();
		initWebView();
		AdUtil.registerConnectionReceiver(context.getApplicationContext());
	}
	
	@Override
    public final synchronized void release() {
        pendingParams.clear();
		if (!(adView instanceof FlashAd)) {
		    super.release();
		}
		cancelRefresh();
	}

    @Override // from BaseAdController
    public final synchronized Map<String, Object> buildRequestParams() {
        Map<String, Object> requestParams = super.buildRequestParams();        

        if (getUserId() != null) {
            requestParams.put("uid", getUserId());
        }

        String actionJson = buildActionJson();
        if (actionJson != null) {
            requestParams.put("action", actionJson);
        }
        
        Map<String, Map<String, List<Long>>> rfCountsMap = AdRefreshDao.getInstance(
        		context.getApplicationContext()).getRefreshCounts(posId);
        JSONObject refreshCountJson = new JSONObject();
        for (Map.Entry<String, Map<String, List<Long>>> entry : rfCountsMap.entrySet()) {
        	Map<String, List<Long>> timesMap = entry.getValue();
        	// An outer key whose inner map is null is left out of refreshcount.
        	if (timesMap == null)
        		continue;
        	JSONObject value = new JSONObject();
        	// A JSON failure drops only the current outer entry; the entries already built stay in
        	// refreshcount.
        	try {
        		for (Map.Entry<String, List<Long>> e : timesMap.entrySet()) {
        			JSONArray times = new JSONArray(e.getValue());
                	value.put(e.getKey(), times);
        		}
           		refreshCountJson.put(entry.getKey(), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        requestParams.put("refreshcount", refreshCountJson);

        return requestParams;
    }

	/**
	 * Builds the per-ad counter array for this position. It takes stored ads with the same posId
	 * and appends the in-memory adInfo when no stored row shares its adId. When the store is
	 * empty, the list returned by getAllAds is used as is and adInfo is appended to it, so that
	 * list must accept additions.
	 */
	private synchronized String buildActionJson() {
        Context context = this.context;
        final List<AdInfo> allAdInfos = AdCacheDb.getInstance(context.getApplicationContext()).getAllAds();
        List<AdInfo> adInfos = null;
        boolean hasCurrentAdInDb = false;
        // 如果DB里没有广告记录 (allAdInfos为空),则adInfos只取自当前内存中对象
        // 如果DB里有记录,则adInfos取出 posId相同的部分记录,再插入当前AdInfo(如有)
        if (!allAdInfos.isEmpty()) {
            adInfos = new ArrayList<AdInfo>();
            for(AdInfo adInfoInDb : allAdInfos){
                if(posId.equals(adInfoInDb.posId)){
                    adInfos.add(adInfoInDb);
                    // Matching is by adId. With stored ids [7, 9], a current id of 9 gives [7, 9],
                    // while a current id of 5 gives [7, 9, 5].
                    if(adInfo != null && adInfoInDb != null && adInfoInDb.adId.equals(adInfo.adId)){
                        hasCurrentAdInDb = true;
                    }
                }
            }
            if (!hasCurrentAdInDb && adInfo != null) {
                adInfos.add(adInfo);
            }
        } else {
            adInfos = allAdInfos;
            if (adInfo != null) {
                adInfos.add(adInfo);
            }
        }

        final Map<String, List<Long>> adPvTimeMap = 
            AdPvDao.getInstance(context.getApplicationContext()).getPvTimes(posId);

        final Map<String, Integer> adLinkTipsCountMap = 
                AdLinkTipsDao.getInstance(context.getApplicationContext()).getLinkTipsCounts();
        JSONArray actionJson = new JSONArray();
        try {
            // handleClose stamps this value when the quick-close rule fires. While it is positive,
            // every reported entry carries it and the upload_quickly_close flag is stored as 1.
            long closeQuicklyTime = AdPrefs.getLong2(context, "closequicklytime");
            for (AdInfo i : adInfos) {
                // 如果点击,展现和关闭都是0次 跳过上报状态
                if (i.currentClickCount <= 0 && i.currentDisplayCount <= 0 && i.currentCloseCount <= 0) {
                    continue;
                }

                JSONObject o = new JSONObject();
                o.put("adid", i.adId);
                o.put("posid", i.posId);
                o.put("aduserid", DeviceUtil.getImei(this.context));
                o.put("adwordid", i.adWordId);
                o.put("close", i.currentCloseCount);
                o.put("displaycount", i.currentDisplayCount);
                o.put("clickcount", i.currentClickCount);
                // If no format is registered for the position, JSONObject.put with a null value
                // leaves the key out.
                o.put("format", SdkClickConfig.urlParams.get(i.posId));
                // attention start
                if (i.showAttention == 2) {
                    o.put("attention", 1);
                }
                // attention end

                // forward start
                if (i.showForward == 2) {
                    o.put("forward", 1);
                }
                // forward end

                if (adPvTimeMap.containsKey(i.adId)) {
                    JSONArray times = new JSONArray(adPvTimeMap.get(i.adId));
                    o.put("displaytimes", times);
                }
                
                // linkcount is sent only when the stored count is positive.
                if (adLinkTipsCountMap.containsKey(i.adId) && adLinkTipsCountMap.get(i.adId) > 0) {
                    o.put("linkcount", adLinkTipsCountMap.get(i.adId));
                }

                if (closeQuicklyTime > 0) {
                    o.put("closequicklytime", closeQuicklyTime);
                    AdPrefs.putInt2(context, "upload_quickly_close", 1);
                }
                o.put("sdkversion", "4.1.0");
                actionJson.put(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionJson.toString();
    }

	/**
	 * Records one display of adInfo after load() renders it. It stores a pv, records link tips,
	 * fires onAdShown, starts a stats upload, tracks the impression and reports any monitor URLs
	 * parsed from adInfo.monitorUrl.
	 */
	private synchronized void handleClickRecord() {
        final Context context = this.context;
        if (adInfo == null || context == null) return;

        AdPvDao.getInstance(this.context.getApplicationContext()).recordPv(getUid(), posId, adInfo, handler);
        // compareAndSet records link tips only on the call that flips the shared flag from true to
        // false, so later displays skip it until the flag is set true again.
        if (AdUtil.initialized.compareAndSet(true, false)) {
            AdLinkTipsDao.getInstance(this.context.getApplicationContext()).recordLinkTips(adInfo.adId);
        }

        onAdShown();
        startStatsTask();
        final String monitorJson = adInfo.monitorUrl;
        AdUtil.trackAdImpression(adInfo.adId);
        if (!TextUtils.isEmpty(monitorJson)) {
            WeiboAdTracking.getInstance().reportMonitorUrls(
                    MonitorInfoParser.parseMonitors(monitorJson));
        }
    }

	/**
	 * Get uid
	 */
	public final synchronized String getUid() {
		return getUserId();
	}
	
	@Override
	public final synchronized void onAdDisplayed() {
		this.clicked = true;
        final Context context = this.context;

		if (adInfo == null || context == null) return;
		// For FlashAd views, clicked is still set true before this return, but nothing is
		// recorded.
		if (adView instanceof FlashAd) return;
		
		try {
			ClickTracker clickTracker = new ClickTracker(SdkClickConfig.ClickUrl.getClickUrl(),
			                             buildAdParams(this.posId, adInfo, this.context), this.context);
			Thread clickThread = new Thread(clickTracker);
			clickThread.start();
		} catch (Exception e) {
		}
		final String monitorJson = adInfo.monitorUrl;
		AdUtil.trackAdImpression(adInfo.adId);
		if (!TextUtils.isEmpty(monitorJson)) {
			WeiboAdTracking.getInstance().reportClickUrls(
					MonitorInfoParser.parseMonitors(monitorJson));
		}
		AdClickDb.getInstance(this.context.getApplicationContext()).recordClick(posId, adInfo);
		final int closeButtonType = adInfo.closeButtonType.code;

		if (this.adView instanceof WeiboBannerAd) {
			cancelRefresh();
			// Resets the page-side isClicked variable in the web view to false.
			getWebView().loadUrl("javascript:isClicked=false;");
			if (closeButtonType == AdInfo.CloseButtonType.BANNERAD_CAN.code) {
				saveAdInfo(adInfo);
				cacheAdInfo(adInfo);
				scheduleRefresh(0);
			}
		}
	}

	/**
	 * Handle view close
	 */
	public final synchronized void handleClose() {
        final Context context = this.context;
        if (adInfo == null || context == null) return;

		AdCloseDao.getInstance(this.context.getApplicationContext()).recordClose(posId, adInfo);

		if (adView instanceof WeiboBannerAd) {
			long quickClickTime = AdPrefs.getLong2(context, "quick_click_time");
			int quickClickTimes = AdPrefs.getInt2(context, "quick_click_times");
			long quickClickNoShowTime = AdPrefs.getLong2(context, "quick_click_noshow_time");

			if (quickClickTime > 0 && quickClickTimes > 0) {
				int countNow = AdCloseDao.getInstance(this.context.getApplicationContext())
				                     .getCloseCount(posId, quickClickTime);
				if (countNow >= quickClickTimes && quickClickNoShowTime > 0) {
					AdCacheDb.getInstance(this.context.getApplicationContext()).updateAdStartTime(posId,
					                                                    quickClickNoShowTime);
					AdPrefs.putLong2(context, "closequicklytime", System.currentTimeMillis());
				}
			}
			cacheAdInfo(adInfo);
			// Clearing adInfo before the immediate refresh makes isReadyToShow false until a new
			// ad arrives.
			adInfo = null;
			scheduleRefresh(0);
		}
	}

	/**
	 * Clear cached data
	 */
	public final synchronized void clearAdRecord() {
		AdCacheDb.getInstance(context.getApplicationContext()).deleteByPosId(posId);
	}

    @Override
    public final synchronized void onAdClicked() {
        final Context context = this.context;
        if (adInfo == null || context == null) return;

        AdCacheDb.getInstance(this.context.getApplicationContext()).increaseTimeoutCount(
                posId, adInfo);
    }

	@Override
	public final synchronized void update() {
		if (firstLoad) {
		    refreshPending = false;
		    return;
        }
		
		if (hasAdLoader()) {
			refreshPending = false;
			return;
		}

		if (!active) return;
		
		this.clicked = false;
		startPreload();

		if (adRequest != null && adView instanceof WeiboBannerAd) {
			final boolean adShown = refreshEnabled || ((WeiboBannerAd) adView).isShown() && AdUtil.isAdEnabled();
			if (adShown) {
				refreshEnabled = false;
				withholdLoad = false;
				try {
                    adLoader = AdRequestFactory.createRequest(this);
                    // Any failure to create or start the loader is swallowed, and refreshEnabled
                    // stays false.
                    adLoader.start3();
				} catch (Throwable e) {
				}
			} else {
				refreshPending = false;
			}
		} else {
			refreshPending = false;
		}
	}
	
	/**
	 * Set enableRefresh
	 */
	public final synchronized void enableRefresh() {
		refreshEnabled = true;
	}

	@Override
	public final synchronized void show() {
		refreshPending = false;
		adLoader = null;

		if (adView instanceof WeiboBannerAd) {
			if (((WeiboBannerAd) adView).getAdLayout().getVisibility() == View.VISIBLE) {
				startStatsTask();
			}
			((WeiboBannerAd) adView).getAdLayout().setVisibility(View.GONE);

			scheduleRefresh(30000);
		}
	}

	@Override
    public final synchronized void load() {
        if (adInfo == null) return;
	    
		this.withholdLoad = true;

		if (isShowLimitReached()) {
			adLoader = null;
			saveAdInfo(adInfo);
		} else {
			refreshPending = false;
			adLoader = null;
			if (adView instanceof WeiboBannerAd) {
				try {
				    View current = getContainer().getChildAt(0);
				    // The child's tag holds the AdInfo.AdType it was built for; a missing child or
				    // a null tag means a fresh build.
				    if (current == null || current.getTag() == null) {
    				    View bannerAdLayout = AdViewBuilder.getInstance(context).build(adInfo, this);
    					getContainer().addView(bannerAdLayout, 0);
				    } else if (current.getTag() != adInfo.adType) {
    				    getContainer().removeView(current);
    					View loadedLayout = AdViewBuilder.getInstance(context).build(adInfo, this);
    					getContainer().addView(loadedLayout, 0);				        
				    } else {
				        AdViewBuilder builder = AdViewBuilder.getInstance(context);
				        AdInfo currentAd = this.adInfo;
				        AdInfo.AdType adType = (AdInfo.AdType) current.getTag();
				        switch (adType) {
				        case IMAGE:
				            final ImageView imageView = (ImageView) current;
		                    String cacheUrl = AdUtil.getCacheFileUrl(currentAd.imageUrl);
				            AdViewBuilder.ImageLoadTask loadTask = 
				                builder.new ImageLoadTask(imageView, cacheUrl, this);
				            loadTask.execute();
				            break;
				        case GIF:
				            final WeiboAdGifView gifView = (WeiboAdGifView) current;
                            if (this == null) break;
                            AdSize adm = getAdExtra();
                            String gifUrl = AdUtil.getCacheFileUrl(currentAd.imageUrl);
                            // With no extra size, -1 is passed for both width and height.
                            if (adm == null) {
                                gifView.loadGifFitScreen(Uri.parse(gifUrl), -1, -1);
                            } else {
                             // 需要将数字 dp 值转换成 px
                                int gifWidth = builder.dipToPx(adm.getWidth2());
                                int gifHeight = builder.dipToPx(adm.getHeight2());
                                gifView.loadGifFitScreen(Uri.parse(gifUrl), gifWidth, gifHeight);
                            }
                            break;
				        case HTML5:
				            final Html5AdView webView = (Html5AdView) current;
                            // With no extra size, the web view fills its parent.
                            if (this == null || getAdExtra() == null) {
                                webView.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } else {
                                int width = builder.dipToPx(getAdExtra().getWidth2());
                                int height = builder.dipToPx(getAdExtra().getHeight2());
                                webView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                            }
                            if (currentAd != null) {
                                String url = AdUtil.getCacheFileUrl(currentAd.imageUrl);
                                webView.loadUrl(url + "/WBAdRootDir/index.html");
                            }
                            break;
                        default:
                            break;
				        }
				    }
					
					if (AdInfo.CloseButtonType.BANNERAD_UNLIMITED.code != adInfo.closeButtonType.code) {
						adView.showCloseButton();
					} else {
						adView.hideCloseButton();
					}
					
					// displayTime is in seconds; a value of 15 schedules the next refresh after
					// 15000 ms, and 0 schedules none.
					if (adInfo.displayTime > 0) {
						scheduleRefresh(adInfo.displayTime * 1000);
					}
					
				} catch (Exception e) {
				}
			} else {
				// Non-banner views are always built fresh and the container is made visible.
				View bannerLayout = AdViewBuilder.getInstance(context).build(adInfo, this);
				getContainer().addView(bannerLayout, 0);
				getContainer().setVisibility(View.VISIBLE);
			}
            // display count record
            handleClickRecord();
		}
	}
	
	/**
	 * Schedule a refresh
	 */
	public final synchronized void scheduleRefresh(int seconds) {
		refreshPending = true;

		if (callbackHandler != null && handler != null)
    		handler.removeCallbacks(callbackHandler);
		if (seconds == 0) {
			if (hasAdLoader()) return;
			update();
		} else {
		    if (callbackHandler != null && handler != null)
		        handler.postDelayed(callbackHandler, seconds);
		}
	}

	private synchronized void cancelRefresh() {
		refreshPending = false;
		if (callbackHandler != null && handler != null)
		    handler.removeCallbacks(callbackHandler);
	}
	
	/**
	 * Returns true if the ad is ready to show.
	 */
	public final synchronized boolean isReadyToShow() {
		return (refreshPending && adInfo != null) 
               || adInfo != null && adInfo.displayTime == 0 && adInfo.closeButtonType == AdInfo.CloseButtonType.BANNERAD_UNLIMITED;
	}

    /**
     * Only the first call installs the listener and registers it with the AdManager returned for
     * that request; later calls only replace adRequest. The listener's onAdReady clears firstLoad,
     * refreshes banners at once when tracking is off, and clears trackingEnabled while active.
     */
    public final synchronized void setAdRequest(AdRequest adRequest) {
        AdManager.setRefreshDelay(0);

        if (adListener == null) {
            adListener = new AdRequestListener() {
                @Override // from AdRequestListener
                public final void onAdReady() {
                    if (firstLoad)
                        firstLoad = false;
                
                    // firstLoad is already false here, so the update() reached through
                    // scheduleRefresh(0) can get past its first gate.
                    if (adView instanceof WeiboBannerAd && !AdUtil.trackingEnabled)
                        scheduleRefresh(0);
                    
                    if (firstLoad)
                        firstLoad = false;
                    if (active)
                        if (AdUtil.trackingEnabled)
                            AdUtil.trackingEnabled = false;
                }

                @Override // from AdRequestListener
                public final void onAdFailed(AdRequest.ErrorCode error) {
                }
            };

            AdManager newAdManager = AdManager.registerAd(this, adRequest);
            newAdManager.listeners.add(adListener);
        }
        
        this.adRequest = adRequest;
    }

    @Override
    public final synchronized void onAdSkipped() {
    }

    @Override
    public final synchronized void onAdFinished() {
    }
    
    /**
     * Builds request params in doInBackground. onPostExecute then cancels a still-running earlier
     * upload and starts a new AdFetchTask only when the action value is not the empty array "[]".
     */
    final class BannerStatsTask extends AdAsyncTask {
        @Override
        protected final Object doInBackground(Object... urls) {
            return buildRequestParams();
        }
        
        @Override
        protected final void onPostExecute(Object result) {
            @SuppressWarnings("unchecked")
            Map<String, Object> reportParams = (Map<String, Object>) result;
            super.onPostExecute(reportParams);

            if (reportParams == null) return;

            if (statsTask != null && statsTask.status == AdAsyncTask.Status.RUNNING) {
                // skip or cancel previous task
                statsTask.cancel();
            }

            if (adRequest != null && reportParams != null) {
                try {
                    // "[]" means no ad had a nonzero counter, so nothing is sent.
                    if (reportParams.get("action") != null 
                            && !reportParams.get("action").equals("[]")) {
                        statsTask = new AdFetchTask(context.getApplicationContext(), posId, reportParams, true);
                        statsTask.execute2();
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }
    /**
     * Each call creates a new task; the local variable shadows the statsTask field, which holds
     * only the AdFetchTask upload.
     */
    private synchronized void startStatsTask() {
        BannerStatsTask statsTask = new BannerStatsTask();
        statsTask.execute2();
    }

	@Override
	public final synchronized AdInfo getAdInfo() {
		return adInfo;
	}

	@Override
	public final synchronized void setAdInfo(AdInfo adInfo) {
		this.clicked = false;
		this.adInfo = adInfo;
	}

    @Override
    public final synchronized boolean isAdVisible() {
        return this.clicked;
    }

	@Override
	public final synchronized void onAttach() {
		super.onAttach();
		if (adView instanceof WeiboBannerAd) {
            scheduleRefresh(0);
		}
	}

    @Override
    public final void enableAutoRefresh() {
        active = true;
    }

    @Override
    public final void disableAutoRefresh() {
        active = false;
    }

    @Override
    public final void onAdReady() {
        onAdSkipped();
    }

    @Override
    public final void onAdFailed(AdRequest.ErrorCode error) {
        show();
    }

    @Override
    public final void setVisible(boolean visible) {
        if (visible) {
            getContainer().setVisibility(View.VISIBLE);
        } else {
            getContainer().setVisibility(View.GONE);
        }
    }
}
