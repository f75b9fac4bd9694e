/*
 * Gives static, process-wide access to packaged resources through a single ResourceProvider:
 * existence checks, string and bitmap decoding, and loading of the filter map json. setContext
 * must run first; until then the provider-based methods return false or null. Decoded bitmaps are
 * cached by sticker id and then by path, so the release methods can recycle them later. The two
 * instance methods wrap the static decode and release methods.
 */
package com.cydelor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import decode.ResFileReader;
import decode.TextFilter;
import provider.ResourceProvider;

/**
 * 不要使用了。
 */
@Deprecated
final class ResProvider {

    /**
     * Application context, set by setContext.
     */
    private static Context mContext;
    private static ResourceProvider mProvider;
    @Deprecated
    private static final Map<Long, Map<String, Bitmap>> mResourceBmpCache = new HashMap<>();
    private static final String TAG = "ResProvider";

    /**
     * 判断某文件是否存在
     */
    @Deprecated
    static boolean checkFileExist(String path) {
        if (mProvider == null) {
            return false;
        }
        return mProvider.isResExist(path);
    }

    /**
     * 根据path得到string
     */
    @Deprecated
    static String decodeString(String path, boolean fromDownload) {
        if (mProvider == null) {
            return null;
        }
        // The download flag reaches the provider as 1 or 0.
        return mProvider.decodeStr(path, fromDownload ? 1 : 0);
    }

    /**
     * 根据path和id得到bitmap
     */
    @Deprecated
    static Bitmap decodeBitmap(String path, boolean fromTheme, long stickerId) {
        if (mProvider == null) {
            return null;
        }
        // The theme flag selects which of two mode values is passed to the provider.
        Bitmap bmp = mProvider.decodeBitmap(path, fromTheme ? 0x11 : 0x10);
        // Only successful decodes are cached; a null result leaves the cache unchanged.
        if (bmp != null) {
            // 保存到缓存表中
            Map<String, Bitmap> stickerMap = mResourceBmpCache.get(stickerId);
            if (stickerMap == null) {
                stickerMap = new HashMap<String, Bitmap>();
                mResourceBmpCache.put(stickerId, stickerMap);
            }
            stickerMap.put(path, bmp);
        }
        return bmp;
    }

    /**
     * 加载filter_map的字符串
     */
    @Deprecated
    static String decodeFilterMap() {
        // Reads the json through ResFileReader using the stored application context.
        int fd = ResFileReader.open(mContext, "filter/filtermap.json", 1);
        String str = ResFileReader.readString(fd);

        if (str != null) {
            str = TextFilter.normalize(str);
            if (!TextUtils.isEmpty(str) && (str.contains("//") || str.contains("/*"))) {
                str = TextFilter.stripComments(str);
            }
        }
        Logger.error(TAG, "str: " + str);
        return str;
    }

    /**
     * 释放path对应的bitmap
     */
    @Deprecated
    static void releaseResourceBitmap(String path, long stickerId) {
        //通过stickerID查到对应的map集合, 再通过map和path 找到bitmap
        if (mResourceBmpCache.get(stickerId) == null) {
            return;
        }
        Bitmap bitmap = mResourceBmpCache.get(stickerId).get(path);
        // A bitmap is recycled and removed from the cache only while it is still alive; an already
        // recycled bitmap stays in the map.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            mResourceBmpCache.get(stickerId).remove(path);
        }
    }

    /**
     * 设置上下文对象（注意：要用全局的）
     */
    @Deprecated
    public static void setContext(Context ctx) {
        // Only the application context is kept. The provider is created on the first call only, so
        // later calls change the context but keep the first provider.
        mContext = ctx.getApplicationContext();
        if (mProvider == null) {
            mProvider = new ResourceProvider(mContext);
        }
    }

    /**
     * 得到静态贴纸的bitmap
     */
    @Deprecated
    Bitmap decodeStickerBitmap(String path, boolean fromTheme, long stickerId) {
        Bitmap bmp = decodeBitmap(path, fromTheme, stickerId);
        //如果解码失败则返回一个没有颜色的bitmap，不能返回null
        if (bmp == null) {
            Logger.warn(TAG, "bitmap null! path : " + path);
            // The 1x1 ARGB_8888 fallback is cached under the same key below, so
            // releaseStickerBitmap can recycle it too.
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // After a successful decode, decodeBitmap has already cached this bitmap, so this put
        // matters mainly for the fallback.
        Map<String, Bitmap> stickerMap = mResourceBmpCache.get(stickerId);
        if (stickerMap == null) {
            stickerMap = new HashMap<String, Bitmap>();
            mResourceBmpCache.put(stickerId, stickerMap);
        }
        stickerMap.put(path, bmp);
        return bmp;
    }

    /**
     * 释放path对应的bitmap
     */
    @Deprecated
    void releaseStickerBitmap(String path , long stickerId) {
        releaseResourceBitmap(path, stickerId);
    }

}
