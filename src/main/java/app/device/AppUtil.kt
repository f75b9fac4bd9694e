/*
 * Gathers app and device helpers: package version and update checks, a MediaStore lookup of a
 * video's content Uri, memory and time-zone readings, per-device output resolutions, and locale
 * switching. The resolution helpers build on DeviceLevel.is32BitAbi and
 * DeviceUtil2.getDeviceLevel. The portrait and landscape variants choose between the high and low
 * sizes by how close the video ratio is to 9:16 or 16:9. For the same device, getHighResolution
 * and getLowResolution return a 16:9 pair: 640/360, 960/540 or 1280/720. Both locale helpers map a
 * language code to a Locale the same way.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.provider.MediaStore
import android.util.DisplayMetrics
import com.cydelor.common.utils.LayoutUtil
import com.calnonex.component.base.FloatUtils
import java.io.File
import java.util.Locale
import java.util.TimeZone

object AppUtil {

    // 支持的 17 个目标语言
    // ar: 阿拉伯语, en: 英语, es: 西班牙语, in: 印尼语, pt: 葡萄牙语, de: 德语, fr: 法语, ja: 日语, ru: 俄语, zh: 中文(繁体), bn:孟加拉语, hi:印地语, kn:卡纳达语
    // mr:马拉地语, pa:旁遮普语, ta:泰米尔语, te:泰卢固语
    private val SUPPORTED_LANGUAGES = hashSetOf(
        "ar", "en", "es", "in", "pt", "de", "fr", "ja", "ru", "zh",
        "bn", "hi", "kn", "mr", "pa", "ta", "te"
    )

    private var holder = Holder()

    /** The installed app replaced an earlier version (false on a fresh install). */
    fun isAppUpdated(): Boolean {
        val context = com.cydelor.common.utils.AppContext.getContext()
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return info.lastUpdateTime != info.firstInstallTime
    }

    /**
     * 验证语言是否受支持
     * @param language 语言代码
     * @return 是否受支持
     */
    private fun isSupportedLanguage(language: String): Boolean {
        return SUPPORTED_LANGUAGES.contains(language)
    }

    fun getAppVersionName(appContext: Context): String? {
        val pm = appContext.packageManager
        // Returns null if the lookup of the app's own package fails; versionName itself can also
        // be null when none is declared.
        return try {
            val packageInfo = pm.getPackageInfo(appContext.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取视频Uri
     * @param context 上下文
     * @param imageFile 视频文件
     * @return 视频Uri
     */
    fun getVideoUriFromFile(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        // Matches the MediaStore video row whose DATA column equals the file's absolute path, so
        // the file must already be indexed. No matching row, or a null cursor, gives null.
        context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Video.Media._ID),
            MediaStore.Video.Media.DATA + "=? ",
            arrayOf(filePath), null
        )?.use {
            if (it.moveToFirst()) {
                val id = it.getInt(it.getColumnIndex(MediaStore.MediaColumns._ID))
                val baseUri = Uri.parse("content://media/external/video/media")
                return Uri.withAppendedPath(baseUri, "" + id)
            }
        }
        return null
    }

    /**
     * 获取高分辨率
     * @param context 上下文
     * @return 高分辨率
     */
    fun getHighResolution(context: Context?): Int {
        if (DeviceLevel.is32BitAbi()) {
            return 640
        }
        // A device on a 64-bit ABI at level 0 or 1 scales with the screen's short side: exactly
        // 720 gives 960, below 720 gives 640 and above 720 gives 1280. Level 2 always gets 1280,
        // so a level-1 phone with a 1080 short side and a level-2 phone both get 1280.
        return if (DeviceUtil2.getDeviceLevel(context) < 2) {
            if (LayoutUtil.getShortSide() == 720) {
                960
            } else if (LayoutUtil.getShortSide() < 720) {
                640
            } else {
                1280
            }
        } else {
            1280
        }
    }

    /**
     * 获取竖屏分辨率
     * @param context 上下文
     * @param videoRatio 视频宽高比
     * @return 竖屏分辨率
     */
    fun getPortraitResolution(context: Context?, videoRatio: Float): Int {
        // A ratio of exactly 0 is treated as unknown and returns 1280 without consulting the
        // device. A ratio near 0.5625 (9:16 portrait) gets the high size, and any other ratio gets
        // the low one.
        return if (videoRatio != 0f) {
            if (FloatUtils.isNearRatio(videoRatio, 0.5625f)) {
                getHighResolution(context)
            } else {
                getLowResolution(context)
            }
        } else {
            1280
        }
    }

    /**
     * 获取低分辨率
     * @param context 上下文
     * @return 低分辨率
     */
    fun getLowResolution(context: Context?): Int {
        // Uses the same branches as getHighResolution, each giving the matching 16:9 short edge.
        if (DeviceLevel.is32BitAbi()) {
            return 360
        }
        val shortSide = LayoutUtil.getShortSide()
        return if (DeviceUtil2.getDeviceLevel(context) < 2) {
            if (shortSide == 720) {
                540
            } else if (shortSide < 720) {
                360
            } else {
                720
            }
        } else {
            720
        }
    }

    /**
     * 获取横屏分辨率
     * @param context 上下文
     * @param videoRatio 视频宽高比
     * @return 横屏分辨率
     */
    fun getLandscapeResolution(context: Context?, videoRatio: Float): Int {
        // A ratio of 0 returns 720. A ratio near 1.7777778 (16:9 landscape) picks the high size,
        // and any other ratio picks the low one.
        return if (videoRatio != 0f) {
            if (FloatUtils.isNearRatio(videoRatio, 1.7777778f)) {
                getHighResolution(context)
            } else {
                getLowResolution(context)
            }
        } else {
            720
        }
    }

    /**
     *  <p>获取时区描述</p>
     *
     *  @return    时区的简短显示名称
     */
    fun getTimeZoneName(): String? {
        val tz = TimeZone.getDefault()
        // Passing false asks for the standard-time name even while daylight saving is in effect.
        // SHORT gives the abbreviated form.
        return tz.getDisplayName(false, TimeZone.SHORT)
    }

    fun getUsedMemoryMb(context: Context): Long {
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val memoryInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memoryInfo)
            // Both values are bytes. For example, 4294967296 total minus 1073741824 available
            // gives 3072 MB after the two divisions. Any exception returns -1.
            val usedMem = memoryInfo.totalMem - memoryInfo.availMem

            usedMem / 1024 / 1024
        } catch (e: Exception) {
            e.printStackTrace()
            -1L
        }
    }

    /**
     * 创建本地化的Context
     * 同时将指定语言设置为默认Locale，并修改原Context资源的配置
     * 
     * @param context 原始的Context
     * @param language 目标语言代码（如 "en", "pt", "es"等）
     * @return 使用指定语言的Context
     */
    fun createLocalizedContext(context: Context, language: String): Context {
        // zh becomes zh_TW and the seven Indic codes get country IN; every other code gets no
        // country, so "pt" gives Locale("pt", "").
        val country = when (language) {
            "zh" -> "TW"
            "bn", "hi", "kn", "mr", "pa", "ta", "te" -> "IN"
            else -> ""
        }
        val locale = Locale(language, country)
        // Also changes the process-wide default Locale, so later Locale.getDefault() calls
        // anywhere see this language.
        Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        // Layout direction follows the locale, so "ar" gives the returned context a right-to-left
        // layout.
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }

    /**
     * 应用语言设置到应用级别
     * 
     * @param context 原始的Context
     * @param language 目标语言代码（如 "en", "pt", "es"等）
     */
    fun applyLanguage(context: Context, language: String?) {
        // Null, empty and unsupported codes return without touching resources.
        if (language.isNullOrEmpty() || !isSupportedLanguage(language)) {
            return
        }
        try {
            // 根据语言映射到对应的 Locale，确保能找到对应的资源文件
            val country = when (language) {
                "zh" -> "TW"  // zh 映射到繁体中文
                "bn", "hi", "kn", "mr", "pa", "ta", "te" -> "IN"
                else -> ""    // 其他语言使用空国家代码
            }
            val locale = Locale(language, country)
            val resources: Resources = context.resources
            val dm: DisplayMetrics = resources.displayMetrics
            val configuration: Configuration = resources.configuration
            // From Android N the locale list is also set, with this locale as its only entry. Both
            // branches then push the configuration into the existing Resources through
            // updateConfiguration, which is what makes the change visible through
            // context.resources. Unlike createLocalizedContext, this method leaves the default
            // Locale alone, and it prints and swallows any exception.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale)
                configuration.setLocales(LocaleList(locale))
                context.createConfigurationContext(configuration)
                resources.updateConfiguration(configuration, dm)
            } else {
                configuration.setLocale(locale)
                resources.updateConfiguration(configuration, dm)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class Holder
}
