package com.sina.weibo.xianzhi.sdk.util;

import android.content.Context;

/**
 * 图片分辨率限制
 */
public final class ImageSizeCalculator {

    /**
     * 按图片宽高比计算显示尺寸，S 为 (屏幕宽度 - 40dp) * 2 / 3
     * 
     * <pre>
     *  ratio &gt; 2.5            : width = S,                          height = width / 2.5
     *  1.0 &lt;= ratio &lt;= 2.5   : width = (2/3 + 2/15 * ratio) * S,   height = width * H / W
     *  0.4 &lt;= ratio &lt; 1.0    : height = (7/15 + 1/3 * ratio) * S,  width = height * W / H
     *  ratio &lt; 0.4            : height = 3/5 * S,                   width = S / 2 * 3/5
     * </pre>
     * 
     * @param ctx
     * @param imgW
     * @param imgH
     * @return int[0]:width int[1]:height
     */
    public static int[] calculateImageSize(Context ctx, int imgW, int imgH) {
    	
        // Example: on a 1080 px screen where dpToPx(40) is 120 px, the bound is (1080 - 120) * 2 /
        // 3 = 640.
        int maxWidth = (ScreenUtils.getScreenWidth(ctx) - ScreenUtils.dpToPx(40.0F)) * 2 / 3;
        int maxHeight = maxWidth;

        // Clamping to 1 avoids division by zero; a 0×0 image is treated as ratio 1.
        if(imgW <= 0)
            imgW = 1;
        if(imgH <= 0)
            imgH = 1;
        
        final float ratio = (float) imgW / imgH;

        int dstWidth = 0;
        int dstHeight = 0;

        // Coefficients make adjacent branches meet: at 2.5 the width is S, at 1 both sides are
        // 0.8S, and at 0.4 the height is 0.6S.
        if (ratio > 2.5) {

            dstWidth = (int) (maxWidth * 1.0);
            dstHeight = (int) (dstWidth / 2.5);

        } else if (ratio >= 1 && ratio <= 2.5) {

            dstWidth = (int) (maxWidth * (2.0 / 3 + 2.0 / 15 * ratio));
            // Example: with S = 640 and a 2:1 image, the width is 597 and the height is 298.
            dstHeight = dstWidth * imgH / imgW;

        } else if (ratio >= 0.4 && ratio < 1) {

            dstHeight = (int) (maxHeight * (7.0 / 15 + 1.0 / 3 * ratio));
            dstWidth = dstHeight * imgW / imgH;

        } else if (ratio < 0.4) {

            // Fixed box regardless of ratio. With S = 640 it is 384 high and 192 wide.
            int height = (int) (maxHeight * 0.6);
            int width = (int) ((maxHeight / 2.0) * (3.0 / 5));

            dstHeight = height;
            dstWidth = width;
        }

        return new int[] { dstWidth, dstHeight };
    }
}
