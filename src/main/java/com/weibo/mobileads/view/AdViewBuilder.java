/*
 * Turns an ad description into a ready Android view, choosing by the ad's type among a static
 * image, an animated GIF, a video with a text label over it, or an HTML5 page. Sizes come from the
 * controller's ad size, converted from dip to pixels, or fill the parent when no size is set;
 * video instead places itself from a percentage rectangle over the screen. Each branch reads its
 * media from the cached file URL of the ad's image URL and sends clicks to the controller's ad
 * view callback. Load results go back through the controller's onResult, either from the
 * background image task or from the web client.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.mobileads.controller.BaseAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.util.AdImageLoader;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.DeviceUtil;

/**
 * A process-wide singleton whose views are all created with the application context.
 */
public final class AdViewBuilder {
    public Context context;
    /**
     * The shared instance, created lazily by getInstance.
     */
    static AdViewBuilder instance = null;
    Bitmap cachedBitmap = null;

    private AdViewBuilder(Context context) {
        this.context = context;  
    }
    /**
     * The first call fixes the context; later calls return the same builder whatever context they
     * pass.
     */
    public static AdViewBuilder getInstance(Context context){
        if(instance == null){
            instance = new AdViewBuilder(context.getApplicationContext());
        }
        return instance;
    }
	 /**
	  * Returns null in three cases: when either argument is null, when the type matches no case,
	  * or, for an image, when the controller has no ad view callback. Every other path returns a
	  * view tagged with its ad type.
	  */
	 public final View build(AdInfo adInfo, final BaseAdController controller) {

	        View result = null;
	        if (adInfo == null || controller == null) {
                return result;
            }
	        if(cachedBitmap != null){
	        	cachedBitmap = null; 
	        }
	        switch (adInfo.adType) {
	            case IMAGE:  
                    ImageView bitmapImageView = new ImageView(context);
	                // The fully qualified name selects the package-level callback, because inside
	                // this class the simple name AdViewCallback means the nested interface below.
	                final com.weibo.mobileads.view.AdViewCallback callback = controller.getAdView();
	                AdSize adSize = controller.getAdExtra();
	                if (callback != null) {
	                	LinearLayout.LayoutParams pms = null;
	                	// Without an ad size the image fills its parent; otherwise the dip size is
	                	// converted, e.g. 320 x 50 dip at density 2.0 becomes 640 x 100 px.
	                	if(adSize == null){
	                		pms = new LinearLayout.LayoutParams(
	                				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	                	}else{
	                		int width = dipToPx(adSize.getWidth2());
	                		int height = dipToPx(adSize.getHeight2());
	                		pms = new LinearLayout.LayoutParams(width, height);
	                	}
	                	pms.gravity = Gravity.CENTER;
	                    bitmapImageView.setLayoutParams(pms);
	                    // FIT_XY stretches the bitmap to exactly these bounds, ignoring its aspect
	                    // ratio.
	                    bitmapImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				bitmapImageView.setTag(AdInfo.AdType.IMAGE);
				// The controller doubles as the nested AdViewCallback, so onResult tells it
				// whether the bitmap loaded; the view is returned at once and stays blank until
				// the task finishes.
				ImageLoadTask task = new ImageLoadTask(bitmapImageView,
						AdUtil.getCacheFileUrl(adInfo.imageUrl), controller);
				task.execute();
				bitmapImageView.setClickable(true);

				        bitmapImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onViewClick();
					}
				});

				result = bitmapImageView;
	                }
	                break;
            case GIF:
            	final WeiboAdGifView gifView = new WeiboAdGifView(context);
            	result = gifView;
            	// This static flag is shared by every GIF view: it is set to false for a FlashAd
            	// host, true for any other host, and left unchanged when there is no ad view.
            	if(controller != null && controller.getAdView() != null){
            		if(controller.getAdView() instanceof FlashAd){
            			WeiboAdGifView.sSkipGifListener = false;
            		}else{
            			WeiboAdGifView.sSkipGifListener = true;
            		}
            	}
                AdSize adSize1 = controller.getAdExtra();   
				String url = AdUtil.getCacheFileUrl(adInfo.imageUrl);
				// set height\width as parameter
				if (adSize1 == null) {
					gifView.loadGifFitScreen(Uri.parse(url), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				} else {
					int width = dipToPx(adSize1.getWidth2());
					int height = dipToPx(adSize1.getHeight2());
					gifView.loadGifFitScreen(Uri.parse(url), width, height);
				}
				// end set height\width as parameter

                gifView.setTag(AdInfo.AdType.GIF);
                gifView.setClickable(true);
                gifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// The ad view is looked up again at click time, so a callback that was
                    	// replaced or cleared after building is respected.
                    	if(controller.getAdView() != null) {
							controller.getAdView().onViewClick();
						}
                    }
                });
            	
            	break;
            case VIDEO:
            	FrameLayout videoContent = new FrameLayout(context);
            	videoContent.setTag(AdInfo.AdType.VIDEO);

            	ImageView imageView = new ImageView(context);
            	FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                ivParams.gravity = Gravity.CENTER;
                imageView.setLayoutParams(ivParams);
                videoContent.addView(imageView);
                
                // Edges are percentages of the screen; e.g. left 10 and right 90 on a 1080 px wide
                // screen give an 864 px wide video with 108 px margins on each side.
                AdInfo.ContentRect contentRect = AdInfo.ContentRect.parse(adInfo.contentRect);

                final com.weibo.mobileads.view.AdViewCallback cb = controller.getAdView();
                
                // Without a callback the container holds only the empty ImageView and no video is
                // started.
                if (cb == null) {
                	result = videoContent;
                	break;
                }
                // An invalid rectangle ends the ad at once through onSkip(false), and the video is
                // never created.
                if (!AdInfo.ContentRect.isValid(contentRect)) {
                	cb.onSkip(false);
                	result = videoContent;
                	break;
                }
                	
                // video
                DisplayMetrics dm = DeviceUtil.getDisplayMetrics2(context);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                // For a FlashAd host where AdUtil.negate of isSwitchBackground is false, the
                // status bar is subtracted; e.g. 1920 px with a 60 px bar leaves 1860 px for the
                // percentages.
                if (cb instanceof FlashAd && !AdUtil.negate(((FlashAd) cb).isSwitchBackground())) { 
                	int statusBarHeight = AdUtil.getStatusBarHeight(context);
                	screenHeight -= statusBarHeight;
                }
                // Adding 0.5 before the int cast rounds to the nearest pixel: 33% of 1860 is
                // 613.8, plus 0.5 is 614.3, which becomes 614.
                int width = (int)(screenWidth * ((contentRect.rectRight - contentRect.rectLeft) / 100.0) + 0.5);
                int height = (int)(screenHeight * ((contentRect.rectBottom - contentRect.rectTop) / 100.0) + 0.5);
                final WeiboVideoView videoView = new WeiboVideoView(context, width, height);
                String filePath = AdUtil.getCacheFileUrl(adInfo.imageUrl);
                videoView.setVideoURI(Uri.parse(filePath));
                FrameLayout.LayoutParams vvParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Margins use the same rectangle, with right and bottom taken from the complement,
                // e.g. rectRight 90 gives a right margin of 10% of the width.
                int marginLeft = (int)(screenWidth * (contentRect.rectLeft / 100.0) + 0.5);
                int marginRight = (int)(screenWidth * ((100.0 - contentRect.rectRight) / 100.0) + 0.5);
                int marginTop = (int)(screenHeight * (contentRect.rectTop / 100.0) + 0.5);
                int marginBottom = (int)(screenHeight * ((100.0 - contentRect.rectBottom) / 100.0) + 0.5);
                // TOP gravity makes the top margin count from the container's top edge.
                vvParams.gravity = Gravity.TOP;
                vvParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                	
                videoView.setClickable(true);
                videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cb.onViewClick();
					}
                });
                // Reaching the end of playback is reported as onSkip(false), the same signal sent
                // for an invalid rectangle and, for FlashAd hosts, for playback errors.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						cb.onSkip(false);
					}
                });
                videoView.setLayoutParams(vvParams);
                videoView.start();
                videoContent.addView(videoView);
                    
                // Only a FlashAd host is revealed on the first rendered frame and gets error
                // handling; other hosts get only the click and completion callbacks.
                if (cb instanceof FlashAd) { 
	                // On API 17 and above the info listener is set on the view directly; on older
	                // levels the same listener is attached to the MediaPlayer once it is prepared.
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
							@Override
							public boolean onInfo(MediaPlayer mp, int what, int extra) {
								boolean b = false;
								// Only the first-frame event is consumed: the host is shown if
								// INVISIBLE, onVisible fires, and true is returned; any other info
								// code returns false.
								if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
									if (((FlashAd) cb).getVisibility() == View.INVISIBLE) {
										((FlashAd) cb).setVisibility(View.VISIBLE);
									}
									cb.onVisible();
									b = true;
								}
								return b;
							}
		                });
	                } else {
	                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
									@Override
									public boolean onInfo(MediaPlayer mp, int what, int extra) {
										boolean b = false;
				                    	if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				                    		if (((FlashAd) cb).getVisibility() == View.INVISIBLE) {
												((FlashAd) cb).setVisibility(View.VISIBLE);
											}
				                    		cb.onVisible();
				                    		b = true;
				                    	}
				                    	return b;
									}
								});
							}
						});
	                }
		            // Any playback error ends the ad with onSkip(false); returning true marks the
		            // error as handled.
		            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							cb.onSkip(false);
							return true;
						}
		            });
                }

                // "广告" Text
                TextView tv = new TextView(context);
                // ARGB colours: alpha 0x9a makes the text about 60% opaque white, and the shadow
                // is about 30% opaque black with radius 2, offset 2 px right and down.
                tv.setTextColor(0x9affffff);
                // With no unit given, setTextSize reads the value as sp.
                tv.setTextSize(16);
                tv.setShadowLayer(2, 2, 2, 0x4d000000);
                tv.setText("广告");
                FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                tvParams.gravity = Gravity.TOP;
                // These margins are raw pixels, not dip, so the label's offset from the top-left
                // corner does not scale with screen density.
                int tvMarginLeft = 30;
                int tvMarginTop = 42;
                tvParams.setMargins(tvMarginLeft, tvMarginTop, 0, 0);
                tv.setLayoutParams(tvParams);
                videoContent.addView(tv);
                
                // Children draw in the order they were added: the empty image, then the video,
                // then the label on top.
                result = videoContent;
				break;

	            case HTML5:
	                if (adInfo == null) {
	                    return null;
	                }
	                Html5AdView contentView = new Html5AdView(context);

	                //设置宽高
	                if (controller != null && controller.getAdExtra() != null) {
	                	// The configured dip size is converted to pixels; without it the web view
	                	// fills its parent.
	                	int width2 = dipToPx(controller.getAdExtra().getWidth2());
	                	int height2 = dipToPx(controller.getAdExtra().getHeight2());
	                	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width2, height2);
	                    contentView.setLayoutParams(params);
	                } else {
	                	contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	                }
	                contentView.setTag(AdInfo.AdType.HTML5);
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(controller.getAdView() != null) {
								controller.getAdView().onViewClick();
							}
                        }
                    });
                    // The web client reports a page finish or a load error to the controller's
                    // onResult and filters link navigation.
                    contentView.setWebViewClient(new AdWebViewClient(context, controller));
                    // The HTML5 bundle's entry page is index.html inside a WBAdRootDir folder
                    // beneath the cached location.
                    contentView.loadUrl(AdUtil.getCacheFileUrl(adInfo.imageUrl) + "/WBAdRootDir/index.html");
                    result = contentView;
	                break;
	            default:
	                break;
	        }

	        return result;
	    }

	    /**
	     * Loads the bitmap off the UI thread and applies it on the UI thread; as an inner class,
	     * each task also holds a reference to the builder.
	     */
	    public final class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

	        private ImageView imageView;
	        private String url;
	        private AdViewCallback callback;
	        
	        public ImageLoadTask(ImageView bitmapImageView, String url,
					AdViewCallback callback) {
	             this.imageView = bitmapImageView;
	             this.url = url;
	             this.callback = callback;
			}

			@Override
			protected Bitmap doInBackground(Object... params) {
				// Runs on a worker thread; the execute parameters are ignored, and the URL comes
				// from the constructor.
				final Bitmap bitmap = AdImageLoader.loadBitmap(url);
	            return bitmap;
			}

			@Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null result leaves the view blank and reports false; the callback must not be
                // null.
                if (bitmap != null) {
                	
                	imageView.setImageBitmap(bitmap);
                	callback.onResult(true);
                } else {
                	callback.onResult(false);
                }
            }
	    }

	    /**
	     * Scales by display density and truncates: 33 dip at density 1.5 is 49.5, which is cast to
	     * 49.
	     */
	    public final int dipToPx(int dip) {
	    	return (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	    }

		/**
		 * Receives whether the image bitmap loaded.
		 */
		public interface AdViewCallback {
			public void onResult(boolean success);
		}
		
		/**
		 * Rounds to the nearest pixel instead: 33 dip at density 1.5 is 49.5, plus 0.5 gives 50.
		 */
		public static int dp2px(Context context, float dipValue){ 
	        final float scale = context.getResources().getDisplayMetrics().density; 
	        return (int)(dipValue * scale + 0.5f); 
	    } 



}
