/* Stand-in for the host platform: not the real host. Back-end locale: language, country and its ICU ULocale. */
package com.yantra.yfc.util;

import java.io.Serializable;
import java.util.Locale;

import com.ibm.icu.util.ULocale;

public class YFCLocale implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String language;
	private final String country;

	public YFCLocale(String language, String country) {
		this.language = language == null ? "" : language;
		this.country = country == null ? "" : country;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}

	public ULocale getULocale() {
		return new ULocale(language, country);
	}

	/** The java.util.Locale for bundle look-ups (helper for YFCI18NUtils). */
	Locale toLocale() {
		return new Locale(language, country);
	}

	@Override
	public String toString() {
		return country.isEmpty() ? language : language + "_" + country;
	}
}
