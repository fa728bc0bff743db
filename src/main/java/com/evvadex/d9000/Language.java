/*
 * Maps the stored language choice onto a fixed Locale and applies it by rewriting both the JVM
 * default locale and the configuration of the given context's resources. SetLanguage reads the
 * choice through Parameters, while the three SetLanguageXX methods skip the store and force one
 * locale. Only text looked up from these resources after the call follows the new locale, so the
 * call has to come before a screen loads its strings.
 */
package com.evvadex.d9000;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import evvadex.android.Parameters;

import java.util.Locale;

/**
 * Sets the locale of a context's resources. The stored choice is Env.PARAM_LANGUAGE in the
 * "D9000_PARAM" preferences: "CN_zh", "CN_tw", "EN", or empty for the phone's language.
 */
public class Language {

	/**
	 * Applies the stored choice, or the phone's language when none (or an unknown one) is stored.
	 */
	public static void SetLanguage(Context context) {
		String language = new Parameters(context, "D9000_PARAM").ReadString(Env.PARAM_LANGUAGE, "");
		if ("CN_zh".equals(language)) {
			SetLanguageSC(context);
		} else if ("CN_tw".equals(language)) {
			SetLanguageTC(context);
		} else if ("EN".equals(language)) {
			SetLanguageEN(context);
		} else {
			// Resources.getSystem() is not changed by updateConfiguration on the app's resources,
			// so this still gives the phone's own locale after an earlier forced choice.
			SetLocale(context, Resources.getSystem().getConfiguration().locale);
		}
	}

	public static void SetLanguageSC(Context context) {
		SetLocale(context, Locale.SIMPLIFIED_CHINESE);
	}

	public static void SetLanguageTC(Context context) {
		SetLocale(context, Locale.TRADITIONAL_CHINESE);
	}

	public static void SetLanguageEN(Context context) {
		SetLocale(context, Locale.ENGLISH);
	}

	/**
	 * The locale the context's resources currently use.
	 */
	public static Locale getDefaultLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	private static void SetLocale(Context context, Locale locale) {
		// The screens' getResources() reset the configuration to defaults, and an empty locale is
		// then filled from the default locale, so the choice must be the default as well.
		Locale.setDefault(locale);
		Resources res = context.getResources();
		// Copying keeps the rest of the current configuration, such as orientation and font scale,
		// and leaves the live object unedited.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
