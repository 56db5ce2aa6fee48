/*
 * Keeps the app's emotion images in a local directory and registers them in EmotionTables.
 * loadEmotions runs three stages in order: read the cached emotion.json and register local files,
 * copy images from the image loader's disk cache into the emotion directory when needed, and ask
 * the server for its list. The stages share the static fields emotions and needDownload; the first
 * and third stages set them, and the download stage reads them, then clears the list and resets
 * the flag. When the server list is new or no JSON file exists, the download stage runs again and
 * is followed by saving the new JSON.
 */
package com.sina.weibo.xianzhi.emotion;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.api.EmoticonsRequest;
import com.sina.weibo.xianzhi.model.EmotionDataResult;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableDoOnEach;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmotionLoader {

	//所有表情
	private static List<Emotion> emotions = new ArrayList<Emotion>();
	
	/**
	 * Set by the local stage when image files are missing and by the remote stage when a new list
	 * arrives. Cleared by the download stage after each run.
	 */
	private static boolean needDownload = false;

	/**
	 * 该方法会异步的检查本地是否存在表情缓存<br/>
	 * 没有缓存则保存表情json文件，并且将表情图片下载到本地<br/>
	 * 本地有缓存且没有新版本则直接获取本地缓存数据
	 */
	public static void loadEmotions() {

		// concat subscribes each stage only after the previous one completes, so the download
		// stage sees the values the local stage left. An error stops the later stages, and the
		// empty Observer ignores items and errors.
		Observable.concat(prepareLocalEmotions(), buildDownloadObservable(), checkRemoteUpdated())
                .subscribe(new Observer() {

                    public void onSubscribe(Disposable d) {

                    }

                    public void onNext(Object emotion) {

                    }

                    public void onError(Throwable e) {

                    }

                    public void onComplete() {

                    }
                });
	}

	private static Observable<List<Emotion>> prepareLocalEmotions() {
		return Observable.create(new ObservableOnSubscribe<List<Emotion>>() {

			@Override
			public void subscribe(ObservableEmitter<List<Emotion>> e) throws Exception {
				// Replaces the shared list with the file contents, which are null when the file is
				// missing, empty or not valid JSON.
				emotions = readLocalEmotions();
				if (GeneralUtils.isEmpty2(emotions)) {
					e.onComplete();
					return;
				}
				File directory = new File(getEmotionDirPath());
				// The file count is the freshness test. For example, 30 emotions in the JSON but
				// 28 files in the directory marks a download and skips registering here, leaving
				// the tables for the download stage to fill.
				if (!FileUtils.isFileExists(directory) || directory.list().length != emotions.size()) {
					needDownload = true;
					new StringBuilder("start load local emotions, isNeedDownloadImage ").append(needDownload);
					e.onComplete();
					return;
				}
				// Clearing first keeps a repeated load from adding the same entries twice.
				EmotionTables.localPathByName.clear();
				EmotionTables.loadedEmotions.clear();
				for (Emotion emotion : emotions) {
					EmotionTables.localPathByName.put(emotion.chsName,
							getEmotionFilePath(emotion.getImagePath()));
					emotion.localPath = getEmotionFilePath(emotion
							.getImagePath());
					EmotionTables.loadedEmotions.add(emotion);
				}
				e.onComplete();
			}
		}).subscribeOn(Schedulers.io());
	}

	private static Observable<Object> checkRemoteUpdated() {
		return Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> e) throws Exception {
				// This subscribe body runs on the main thread. A failed response, an empty data
				// block or an empty list leaves everything unchanged.
				new EmoticonsRequest().execute(new SuccessListener() {
					@Override
					public void onSuccess(Object object) {
						JSONObject feedObject = (JSONObject) object;
						NetResult result = new NetResult(feedObject);
						if (!result.isSuccess()) {
							return;
						}
						EmotionDataResult emotionResult = new EmotionDataResult(feedObject.optJSONObject("data"));
						if (GeneralUtils.isEmpty2(emotionResult)
								|| GeneralUtils.isEmpty2(emotionResult.emotionList)) {
							return;
						}
						File jsonFile = new File(getEmotionJsonPath());
						// Deleting the saved JSON for a new list makes the missing-file branch
						// below run.
						if (emotionResult.isNew) {
							FileUtils.deleteFile(jsonFile);
						}
						if (!FileUtils.isFileExists(jsonFile)) {
							needDownload = true;
							emotions = emotionResult.emotionList;
							// The save subscribes only after the download completes, so
							// emotion.json is written after the images. Errors from either stage
							// go to a consumer that ignores them.
							Observable observable = Observable.concat(buildDownloadObservable(),
									Observable.create(new EmotionJsonSaver(jsonFile, emotionResult))
											.subscribeOn(Schedulers.io()));
							observable.subscribe(new EmotionNoopConsumer(),
									new EmotionNoopErrorConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
						}
					}
				}, null);
			}
		}).subscribeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Parses the saved JSON array, dropping any entry equal under Emotion.equals to one already
	 * kept. Returns null when the file is absent, the array is empty or parsing fails.
	 */
	private static List<Emotion> readLocalEmotions() {
		File jFile = new File(getEmotionJsonPath());
		if (FileUtils.isFileExists(jFile)) {
			String backupData = FileUtils.readFileToString(jFile);
			try {
				JSONArray jArr = new JSONArray(backupData);
				if (jArr.length() > 0) {
					List<Emotion> list = new ArrayList<Emotion>();
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject tmpo = jArr.optJSONObject(i);
						Emotion emotion = new Emotion(tmpo);
						if (!list.contains(emotion)) {
							list.add(emotion);
						}

					}
					return list;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	private static Observable<Emotion> buildDownloadObservable() {
		Observable<Emotion> observable =
				Observable.create(new ObservableOnSubscribe<Emotion>() {
			@Override
			public void subscribe(ObservableEmitter<Emotion> e1) throws Exception {
				// With nothing to download, the stage still completes and resets the shared state,
				// so a later run starts from a cleared list.
				if (!needDownload || GeneralUtils.isEmpty2(emotions)) {
					e1.onComplete();
					needDownload = false;
					if (emotions != null) {
						emotions.clear();
					}
					return;
				}
				new StringBuilder("start download emotion subscribe on ").append(Thread.currentThread().getName());
				for (int i = 0; i < emotions.size(); i++) {
					Emotion em = emotions.get(i);
					String url = em.netUrl;
					if (!TextUtils.isEmpty(url)) {
						// Image files come from the image loader's disk cache. Emotions with a copy
						// in the emotion directory are emitted with that copy, others only when they
						// have a cached file, and uncached ones are skipped on this pass.
						File cacheFile = ImageManager.getInstance().imageLoader
								.getCachedFile(AppContext.application, url);

						if (!new File(getEmotionFilePath(em.getImagePath())).exists()) {
							if (FileUtils.isFileExists(cacheFile)) {
								new StringBuilder("download emotion ")
										.append(cacheFile.getAbsolutePath()).append(" success ")
										.append(Thread.currentThread().getName());
								em.localPath = cacheFile
										.getAbsolutePath();
								e1.onNext(em);
							}
						} else {
							em.localPath = new File(getEmotionFilePath(em.getImagePath())).getAbsolutePath();
							e1.onNext(em);
						}
					}
				}
				// Clearing drops only the working list; emotions already registered stay in
				// EmotionTables.loadedEmotions.
				e1.onComplete();
				needDownload = false;
				if (emotions != null) {
					emotions.clear();
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());

		Consumer onNext = new Consumer() {
			@Override
			public void accept(Object o) throws Exception {
				Emotion em = (Emotion) o;
				new StringBuilder("save emotion image file on ").append(Thread.currentThread().getName());
				// Each emitted image not already in the emotion directory is copied there under its
				// png or gif name, replacing any old file, and is then registered in the lookup tables.
				if (null != em && !TextUtils.isEmpty(em.localPath)) {
					File file = new File(getEmotionFilePath(em.getImagePath()));
					// Equal paths mean the image was emitted from the emotion directory, so no
					// copy is made and only the registration below runs.
					if (!file.getAbsolutePath().equals(em.localPath)) {
						if (file.exists()) {
							FileUtils.deleteFile(file);
						}
						FileUtils.copyFile(new File(em.localPath), file);
					}
					em.localPath = file.getAbsolutePath();
					EmotionTables.localPathByName.put(em.chsName, em.localPath);
					// contains uses Emotion.equals, so an entry matching one already registered is
					// not added again.
					if (!EmotionTables.loadedEmotions.contains(em)) {
						EmotionTables.loadedEmotions.add(em);
					}
				}
			}
		};

		// attaches onNext as a side effect, like doOnNext
		Consumer onError = Functions.emptyConsumer();
		Action onComplete = Functions.EMPTY_ACTION;
		Action onAfterTerminate = Functions.EMPTY_ACTION;
		ObjectHelper.requireNonNull(onNext, "onNext is null");
		ObjectHelper.requireNonNull(onError, "onError is null");
		ObjectHelper.requireNonNull(onComplete, "onComplete is null");
		ObjectHelper.requireNonNull(onAfterTerminate, "onAfterTerminate is null");
		// The wrapped source observes on the io scheduler, so the copy in onNext also runs there,
		// before each item reaches the subscriber.
		return RxJavaPlugins.onAssembly(
				new ObservableDoOnEach(observable, onNext, onError, onComplete, onAfterTerminate));
	}

	private static String getEmotionJsonPath() {
		return AppContext.application.getFilesDir().getPath() + File.separator
				+ "emotion.json";
	}

	private static String getEmotionDirPath() {
		return AppContext.application.getFilesDir().getAbsolutePath() + "/emotion/";
	}

	/**
	 * Builds the path for an image name, as returned by getImagePath, inside the emotion
	 * directory.
	 */
	private static String getEmotionFilePath(String localPath) {
		return getEmotionDirPath() + File.separator + localPath;
	}

}
