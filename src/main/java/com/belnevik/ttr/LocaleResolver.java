/*
 * Maps the default locale's language code to a LocaleId index, falling back to English's index 0
 * for any unmatched language.
 */
package com.belnevik.ttr;

import java.util.Locale;

public class LocaleResolver
{
	int getLocaleIndex()
	{
		int index;
		String lang = Locale.getDefault().getLanguage();
		// The Locale constants' toString() gives bare codes such as "en" or "fr", and getLanguage
		// drops the region, so a device set to fr_CA yields 1.
		if (lang.contentEquals(Locale.ENGLISH.toString()))
			index = LocaleId.kLocaleEnglish.index;
		else if (lang.contentEquals(Locale.FRENCH.toString()))
			index = LocaleId.kLocaleFrench.index;
		else if (lang.contentEquals(Locale.ITALIAN.toString()))
			index = LocaleId.kLocaleItalian.index;
		else if (lang.contentEquals(Locale.GERMAN.toString()))
			index = LocaleId.kLocaleGerman.index;
		else if (lang.contentEquals("es"))
			index = LocaleId.kLocaleSpanish.index;
		else if (lang.contentEquals("pt"))
			index = LocaleId.kLocalePortuguese.index;
		else // unknown
			index = LocaleId.kLocaleEnglish.index;
		return index;
	}
}
