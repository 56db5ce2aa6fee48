/*
 * Holds the shared lookup tables for emotions. resToUnicode and unicodeToRes are filled once when
 * the class loads, mapping drawable ids to code points and back, and EmotionSpanner reads
 * unicodeToRes. localPathByName and loadedEmotions start empty; EmotionLoader fills them with
 * image paths keyed by chsName and with the emotions registered so far.
 */
package com.sina.weibo.xianzhi.emotion;

import android.util.SparseArray;

import com.sina.weibo.xianzhi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class EmotionTables {
	public static final SparseArray<Integer> resToUnicode = new SparseArray<Integer>();
	/**
	 * Keys are full code points. Entries above 0xFFFF match only after EmotionSpanner combines a
	 * surrogate pair with codePointAt, while 0x26a1 is a single char that is also listed in
	 * EmotionSpanner's BMP array.
	 */
	public static final HashMap<Integer, Integer> unicodeToRes = new HashMap<Integer, Integer>();
	/**
	 * Written by the loader from io threads. A name registered twice keeps the path written last.
	 */
	public static final HashMap<String, String> localPathByName = new HashMap<String, String>();
	public static final List<Emotion> loadedEmotions = new ArrayList<Emotion>();
	public static final LinkedList<Emotion> emotionQueue = new LinkedList<Emotion>();

	static {
		resToUnicode.append(R.drawable.fr, 0x1f631);
		resToUnicode.append(R.drawable.fn, 0x1f47f);
		resToUnicode.append(R.drawable.fm, 0x1f47b);
		resToUnicode.append(R.drawable.fl, 0x1f44f);
		resToUnicode.append(R.drawable.fy, 0x1f64f);
		resToUnicode.append(R.drawable.g1, 0x26a1);
		resToUnicode.append(R.drawable.fp, 0x1f4a3);
		resToUnicode.append(R.drawable.fq, 0x1f4a9);
		resToUnicode.append(R.drawable.fo, 0x1f48a);
		resToUnicode.append(R.drawable.fw, 0x1f64a);
		resToUnicode.append(R.drawable.fx, 0x1f64b);
		resToUnicode.append(R.drawable.fi, 0x1f349);
		resToUnicode.append(R.drawable.fj, 0x1f357);
		resToUnicode.append(R.drawable.fk, 0x1f384);
		resToUnicode.append(R.drawable.fs, 0x1f643);
		resToUnicode.append(R.drawable.ft, 0x1f645);
		resToUnicode.append(R.drawable.fu, 0x1f648);
		resToUnicode.append(R.drawable.fv, 0x1f649);
		resToUnicode.append(R.drawable.fz, 0x1f913);
		resToUnicode.append(R.drawable.g0, 0x1f917);
		resToUnicode.append(R.drawable.g1, 0x26a1);

		unicodeToRes.put(0x1f631, R.drawable.fr);
		unicodeToRes.put(0x1f47f, R.drawable.fn);
		unicodeToRes.put(0x1f47b, R.drawable.fm);
		unicodeToRes.put(0x1f44f, R.drawable.fl);
		unicodeToRes.put(0x1f64f, R.drawable.fy);
		unicodeToRes.put(0x26a1, R.drawable.g1);
		unicodeToRes.put(0x1f4a3, R.drawable.fp);
		unicodeToRes.put(0x1f4a9, R.drawable.fq);
		unicodeToRes.put(0x1f48a, R.drawable.fo);
		unicodeToRes.put(0x1f64a, R.drawable.fw);
		unicodeToRes.put(0x1f64b, R.drawable.fx);
		unicodeToRes.put(0x1f349, R.drawable.fi);
		unicodeToRes.put(0x1f357, R.drawable.fj);
		unicodeToRes.put(0x1f384, R.drawable.fk);
		unicodeToRes.put(0x1f643, R.drawable.fs);
		unicodeToRes.put(0x1f645, R.drawable.ft);
		unicodeToRes.put(0x1f648, R.drawable.fu);
		unicodeToRes.put(0x1f649, R.drawable.fv);
		unicodeToRes.put(0x1f913, R.drawable.fz);
		unicodeToRes.put(0x1f917, R.drawable.g0);
		unicodeToRes.put(0x26a1, R.drawable.g1);
	}

}
