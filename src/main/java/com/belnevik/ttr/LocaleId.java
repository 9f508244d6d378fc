/*
 * Locale slots indexed 0 to 5; kLocaleCount's index 6 gives their count.
 */
package com.belnevik.ttr;

enum LocaleId
{
	kLocaleEnglish(0), kLocaleFrench(1), kLocaleItalian(2), kLocaleGerman(3), kLocaleSpanish(4), kLocalePortuguese(5),
	kLocaleCount(6);
	
	int index;
	
	private LocaleId(int index)
	{
		this.index = index;
	}
}
