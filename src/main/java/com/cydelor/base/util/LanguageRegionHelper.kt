/*
 * Reorders a language list for display, but only when the stored region value equals "IN" in any
 * case. Two code sets are read once from JSON assets and cached in fields for the life of the
 * process. Based on the device language, one entry is then moved or inserted at the front.
 * sortLanguages is the entry point: it copies the input and hands the copy to adjustLanguageOrder,
 * which calls both loaders and, when a code has no entry, createLanguageBean.
 */
package com.cydelor.base.util

import android.content.Context
import com.google.gson.Gson
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.LanguageBean
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import java.util.Locale

/**
 * 语言地区处理助手
 * 根据用户IP地区和设备语言，调整语言列表显示顺序
 */
object LanguageRegionHelper {
    private const val TAG = "LanguageRegionHelper"
    
    // 缓存配置数据
    private var inLanguageCodes: Set<String>? = null
    /**
     * Both caches stay null until their loader first runs; after that the set, whether parsed or
     * the built-in default, is reused and never reloaded.
     */
    private var supportedLanguageCodes: Set<String>? = null
    
    /**
     * 根据语言代码创建LanguageBean
     */
    private fun createLanguageBean(languageCode: String): LanguageBean {
        // Matching uses the lower-cased code, so "HI" and "Hi" both reach the hi branch; each
        // known branch returns a fixed code, except hi, which keeps "HI" only when given exactly
        // that.
        return when (languageCode.lowercase()) {
            "en" -> LanguageBean("English", "English", "en")
            "bn" -> LanguageBean("বাংলা", "Bengali", "bn")
            "hi" -> LanguageBean("हिन्दी", "Hindi", if (languageCode == "HI") "HI" else "hi")
            "kn" -> LanguageBean("ಕನ್ನಡ", "Kannada", "kn")
            "mr" -> LanguageBean("मराठी", "Marathi", "mr")
            "pa" -> LanguageBean("ਪੰਜਾਬੀ", "Punjabi", "pa")
            "ta" -> LanguageBean("தமிழ்", "Tamil", "ta")
            "te" -> LanguageBean("తెలుగు", "Telugu", "te")
            "ar" -> LanguageBean("العربية", "Arabic", "ar")
            "de" -> LanguageBean("Deutsch", "German", "de")
            "es" -> LanguageBean("Español", "Spanish", "es")
            "fr" -> LanguageBean("Français", "French", "fr")
            "in" -> LanguageBean("Bahasa Indonesia", "Indonesian", "in")
            "ja" -> LanguageBean("日本語", "Japanese", "ja")
            "pt" -> LanguageBean("Português", "Portuguese", "pt")
            "ru" -> LanguageBean("Русский", "Russian", "ru")
            "zh" -> LanguageBean("繁体中文", "Traditional Chinese", "zh")
            else -> {
                // 对于未知语言代码，使用Locale的显示名称
                val locale = Locale(languageCode)
                val displayName = locale.getDisplayLanguage(Locale.ENGLISH) // 英文显示名称
                val localDisplayName = locale.getDisplayLanguage(locale) // 本地化显示名称
                
                Logger.debug(TAG, "创建未知语言代码的LanguageBean: $languageCode, displayName: $displayName")
                // The name falls back from native name to English name to the raw code, so an
                // empty display name never reaches the bean, and the code field keeps the caller's
                // casing.
                LanguageBean(
                    localDisplayName.takeIf { it.isNotEmpty() }
                        ?: displayName.takeIf { it.isNotEmpty() }
                        ?: languageCode,
                    displayName.takeIf { it.isNotEmpty() } ?: languageCode,
                    languageCode
                )
            }
        }
    }
    
    /**
     * 从language/splashInConfig.json加载IN地区小语种列表
     */
    private fun loadInLanguages(context: Context): Set<String> {
        if (inLanguageCodes == null) {
            try {
                val json = FileUtils.readFileText(context, "language/splashInConfig.json")
                val languageConfig = Gson().fromJson(json, LanguageConfig::class.java)
                // Codes are lower-cased so lookups can lower-case the device language; an entry
                // with a null code is stored as an empty string, and a missing lg list caches an
                // empty set rather than the default.
                inLanguageCodes = languageConfig.lg?.map { it.c?.lowercase() ?: "" }?.toSet() ?: emptySet()
                Logger.debug(TAG, "加载IN地区小语种列表: $inLanguageCodes")
            } catch (e: Exception) {
                // Any exception while reading or parsing lands here, and the default set is cached
                // in place of the file's contents.
                Logger.errorWithException(TAG, "读取IN地区语言配置失败", e)
                // 如果读取失败，使用默认列表
                inLanguageCodes = setOf("bn", "hi", "kn", "mr", "pa", "ta", "te")
            }
        }
        // Non-null here because both branches above assign the field.
        return inLanguageCodes!!
    }
    
    /**
     * 从language/splashConfig.json加载支持的语言列表
     */
    private fun loadSupportedLanguages(context: Context): Set<String> {
        if (supportedLanguageCodes == null) {
            try {
                val json = FileUtils.readFileText(context, "language/splashConfig.json")
                val languageConfig = Gson().fromJson(json, LanguageConfig::class.java)
                // Unlike the IN loader, this skips null codes rather than storing them as an empty
                // string.
                supportedLanguageCodes = mutableSetOf<String>().apply {
                    languageConfig.lg?.forEach { language ->
                        language.c?.lowercase()?.let { add(it) }
                    }
                }
                Logger.debug(TAG, "加载支持的语言列表: $supportedLanguageCodes")
            } catch (e: Exception) {
                Logger.errorWithException(TAG, "读取语言配置失败", e)
                // 如果读取失败，使用默认列表
                supportedLanguageCodes = setOf("en", "ar", "de", "es", "fr", "in", "ja", "pt", "ru", "zh")
            }
        }
        return supportedLanguageCodes!!
    }
    
    /**
     * 调整语言列表顺序的通用方法
     */
    private fun adjustLanguageOrder(
        context: Context,
        languages: MutableList<LanguageBean>,
        deviceLanguage: String
    ) {
        // Three outcomes, assuming the default sets and a list [en, hi, ta]: device "ta" gives
        // [ta, en, hi]; device "fr" prepends a new fr bean; device "ko", in neither set, moves en
        // to the front. An IN code absent from the list leaves the order unchanged, and a moved
        // entry goes to index 0 while the others keep their relative order.
        Logger.debug(TAG, "处理印度地区语言列表调整")
        
        // Both sets load before any branching, so the first call reads both files even on a path
        // that uses only one of them.
        val inLanguages = loadInLanguages(context)
        val supportedLanguages = loadSupportedLanguages(context)
        
        Logger.debug(TAG, "设备默认语言: $deviceLanguage")
        Logger.debug(TAG, "IN地区小语种列表: $inLanguages")
        Logger.debug(TAG, "支持的语言列表: $supportedLanguages")
        
        // 检查设备语言是否在语言列表中
        val deviceLanguageExists = languages.any { it.c.equals(deviceLanguage, ignoreCase = true) }
        
        // 设备默认语言不属于IN地区的小语种列表
        if (deviceLanguage.lowercase() !in inLanguages) {
            Logger.debug(TAG, "设备语言不在IN小语种列表中")
            
            // 设备语言在支持的语言列表中
            if (deviceLanguage.lowercase() in supportedLanguages) {
                Logger.debug(TAG, "设备语言在支持列表中，添加到首位")
                
                if (deviceLanguageExists) {
                    // 语言列表中有设备语言，将其移动到首位
                    val deviceLanguageBean = languages.find { 
                        it.c.equals(deviceLanguage, ignoreCase = true) 
                    }
                    // find cannot miss once any() has matched, so this check only narrows the
                    // type.
                    if (deviceLanguageBean != null) {
                        languages.remove(deviceLanguageBean)
                        languages.add(0, deviceLanguageBean)
                        Logger.debug(TAG, "将设备默认语言移到列表首位: $deviceLanguage")
                    }
                } else {
                    // 语言列表中没有设备语言，创建对应的LanguageBean并添加到首位
                    val deviceBean = createLanguageBean(deviceLanguage)
                    // The created bean is prepended although it was not in the caller's list, so
                    // the result can be one entry longer than the input.
                    languages.add(0, deviceBean)
                    Logger.debug(TAG, "添加设备默认语言到列表首位: $deviceLanguage")
                }
            } else {
                Logger.debug(TAG, "设备语言不在支持列表中，添加英语到首位")
                
                // English is the fallback for device languages outside both sets; a new en bean is
                // created only when no entry already has code en.
                if (languages.any { it.c.equals("en", ignoreCase = true) }) {
                    // 语言列表中有英语，将其移动到首位
                    val englishBean = languages.find { 
                        it.c.equals("en", ignoreCase = true) 
                    }
                    if (englishBean != null) {
                        languages.remove(englishBean)
                        languages.add(0, englishBean)
                        Logger.debug(TAG, "将英语移到列表首位")
                    }
                } else {
                    // 语言列表中没有英语，创建对应的LanguageBean并添加到首位
                    val englishBean = createLanguageBean("en")
                    languages.add(0, englishBean)
                    Logger.debug(TAG, "添加英语到列表首位")
                }
            }
        } else {
            // Unlike the other branch, an IN device language missing from the list is not created,
            // so the list stays as given.
            Logger.debug(TAG, "设备语言在IN小语种列表中")
            
            // 设备默认语言属于IN地区的小语种列表
            if (deviceLanguageExists) {
                // 语言列表中有该小语种语言，将其移到列表第一位
                val targetLanguageBean = languages.find { 
                    it.c.equals(deviceLanguage, ignoreCase = true) 
                }
                if (targetLanguageBean != null) {
                    languages.remove(targetLanguageBean)
                    languages.add(0, targetLanguageBean)
                    Logger.debug(TAG, "设备语言在IN小语种列表中，将其移到列表首位: $deviceLanguage")
                }
            }
        }
    }
    
    /**
     * 调整语言列表顺序
     */
    fun sortLanguages(
        context: Context,
        originalLanguages: List<LanguageBean>
    ): List<LanguageBean> {
        // The region is whatever getChannelId returns; only "IN", in any case, triggers
        // reordering.
        val userRegion = AppPreferences.getChannelId(context)
        // Android's Locale reports Indonesian with the legacy code "in", which matches the "in"
        // code used by the bean factory and the default supported set.
        val deviceLanguage = Locale.getDefault().language
        
        Logger.debug(TAG, "用户IP地区: $userRegion")
        Logger.debug(TAG, "设备默认语言: $deviceLanguage")
        
        // 首先，复制原始列表以避免修改原始数据
        val languages = originalLanguages.toMutableList()
        
        // 仅在用户IP地区为IN时调整顺序
        if ("IN".equals(userRegion, ignoreCase = true)) {
            adjustLanguageOrder(context, languages, deviceLanguage)
        } 
        
        // Always a new list, reordered or not, so originalLanguages itself is never modified.
        return languages
    }
}
