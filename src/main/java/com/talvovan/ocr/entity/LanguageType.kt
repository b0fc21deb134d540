/*
 * Holds language lookup tables and helper functions that query them. One table maps Chinese
 * display names to codes, one maps a source code to its allowed target codes, and one maps codes
 * back to Chinese display names. languageMap uses codes such as jap and kor, while the other two
 * tables use ja and ko, so only zh and auto appear in both.
 */
package com.talvovan.ocr.entity

/**
 * Both 英语 and 自动检测 map to auto, so looking up a name from its value is not one-to-one.
 */
val languageMap = HashMap<String, String>().apply {
    put("中英混合", "zh")
    put("英语", "auto")
    put("日语", "jap")
    put("韩语", "kor")
    put("法语", "fre")
    put("德语", "ger")
    put("俄语", "rus")
    put("意大利语", "ita")
    put("自动检测", "auto")
    put("西班牙语", "spa")
    put("葡萄牙语", "por")
}

/**
 * Codes ja and ko each allow three targets and every other key allows nine, and no list contains
 * its own key. auto has no entry here.
 */
val languageTypes = HashMap<String, ArrayList<String>>().apply {
    put("zh", arrayListOf("en", "fr", "de", "ru", "it", "es", "pt", "ja", "ko"))
    put("en", arrayListOf("zh", "fr", "de", "ru", "it", "es", "pt", "ja", "ko"))
    put("ja", arrayListOf("zh", "en", "ko"))
    put("ko", arrayListOf("zh", "en", "ja"))
    put("fr", arrayListOf("zh", "en", "de", "ru", "it", "es", "pt", "ja", "ko"))
    put("de", arrayListOf("zh", "en", "fr", "ru", "it", "es", "pt", "ja", "ko"))
    put("ru", arrayListOf("zh", "en", "fr", "de", "it", "es", "pt", "ja", "ko"))
    put("it", arrayListOf("zh", "en", "fr", "de", "ru", "es", "pt", "ja", "ko"))
    put("es", arrayListOf("zh", "en", "fr", "de", "it", "ru", "pt", "ja", "ko"))
    put("pt", arrayListOf("zh", "en", "fr", "de", "it", "ru", "es", "ja", "ko"))
}


/**
 * Any code without an entry here, such as jap, falls back to the default label in getLanguageName.
 */
val languages = HashMap<String, String>().apply {
    put("auto", "自动检测")
    put("zh", "简体中文")
    put("zh-TW", "繁体中文")
    put("en", "英语")
    put("ja", "日语")
    put("ko", "韩语")
    put("fr", "法语")
    put("es", "西班牙语")
    put("it", "意大利语")
    put("de", "德语")
    put("tr", "土耳其语")
    put("ru", "俄语")
    put("pt", "葡萄牙语")
    put("vi", "越南语")
    put("id", "印尼语")
    put("th", "泰语")
    put("ms", "马来西亚语")
    put("ar", "阿拉伯语")
    put("hi", "印地语")
}

/** The receiver forms DisplayActivity and TranslateActivity call. */
@JvmName("languageNameOf")
fun String.getLanguageName(): String = getLanguageName(this)

@JvmName("languageTypeOf")
fun String?.getLanguageType(): String? = getLanguageType(this)

/**
 * Returns the Chinese label for a code or a fixed default label; for example, zh gives 简体中文, while
 * jap is absent and gets the default.
 */
fun getLanguageName(languageType: String): String = languages[languageType] ?: "自动识别"

/**
 * HashMap allows get with a null key, so both null and unknown names return null rather than
 * throwing; for example, 日语 gives jap.
 */
fun getLanguageType(language: String?): String? = languageMap[language]

/**
 * Returns the list stored in the table rather than a copy, so a caller that changes it also
 * changes later results; zh-TW and auto return null.
 */
fun getLanguageTypes(type: String): ArrayList<String>? = languageTypes[type]
