package com.brimelin.homesysvideo;

/**
 * Log levels and the shared constant tables. Interface fields are implicitly public static final.
 */
public interface TypeDefine
{
	/**
	 * Log levels of PelmetraLib.LOG.
	 */
	enum LL { V, D, I, W, E }

	/**
	 * Bottom-bar button ids, in display order, used when the device sends no Capability.Mobile.Icon.
	 * Each id is still filtered by isShowPtzButton.
	 */
	final int[] DefaultBBarBtnDispArr = {
		2010, 2011, 2017, 2018, 2012, 2013, 2027, 2020, 2009, 2008, 2007, 2006,
		2004, 2005, 2014, 2015, 2016, 2023, 2019, 2022
	};

	/**
	 * Fixed button set of old MPEG4 DVRs, used unfiltered.
	 */
	final int[] BBarBtnDispArr_OldMpeg4 = { 2010, 2011, 2017, 2018, 2012, 2013 };

	/**
	 * Time zones: {Network.SNTP.GMT code, Network.SNTP.GMTOffset in minutes, label}.
	 * Row 57 is the label shown when the device's code matches no row.
	 */
	final String[][] GMTArr = {
		{"0",  "-720", "(GMT-12:00) International Date Line West"},
		{"1",  "-660", "(GMT-11:00) Midway Island, Samoa"},
		{"2",  "-600", "(GMT-10:00) Hawaii"},
		{"3",  "-540", "(GMT-09:00) Alaska"},
		{"4",  "-480", "(GMT-08:00) Pacific Time (US & Canada)"},
		{"5",  "-420", "(GMT-07:00) Arizona"},
		{"6",  "-420", "(GMT-07:00) Mountain Time (US & Canada)"},
		{"7",  "-360", "(GMT-06:00) Central America"},
		{"8",  "-360", "(GMT-06:00) Central Time (US & Canada)"},
		{"9",  "-360", "(GMT-06:00) Mexico City"},
		{"10", "-300", "(GMT-05:00) Bogota, Lima, Quito"},
		{"11", "-300", "(GMT-05:00) Eastern Time (US & Canada)"},
		{"12", "-240", "(GMT-04:00) Atlantic Time (Canada)"},
		{"13", "-240", "(GMT-04:00) Caracas, La Paz"},
		{"14", "-240", "(GMT-04:00) Santiago"},
		{"15", "-210", "(GMT-03:30) Newfoundland"},
		{"16", "-180", "(GMT-03:00) Brasilia"},
		{"17", "-180", "(GMT-03:00) Buenos Aires"},
		{"18", "-180", "(GMT-03:00) Greenland"},
		{"19", "-120", "(GMT-02:00) Mid-Atlantic"},
		{"20", "-60",  "(GMT-01:00) Azores"},
		{"21", "-60",  "(GMT-01:00) Cape Verde Is."},
		{"22", "0",    "(GMT) Casablanca, Monrovia"},
		{"23", "0",    "(GMT) Dublin, Edinburgh, Lisbon, London"},
		{"24", "60",   "(GMT+01:00) Amsterdam, Berlin, Rome, Stockholm, Vienna"},
		{"25", "60",   "(GMT+01:00) Belgrade, Bratislava, Budapest, Prague"},
		{"26", "60",   "(GMT+01:00) Brussels, Copenhagen, Madrid, Paris"},
		{"27", "60",   "(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb"},
		{"28", "60",   "(GMT+01:00) West Central Africa"},
		{"29", "120",  "(GMT+02:00) Athens, Bucharest, Istanbul"},
		{"30", "120",  "(GMT+02:00) Cairo"},
		{"31", "120",  "(GMT+02:00) Harare, Pretoria"},
		{"32", "120",  "(GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"},
		{"33", "120",  "(GMT+02:00) Jerusalem"},
		{"34", "180",  "(GMT+03:00) Baghdad"},
		{"35", "180",  "(GMT+03:00) Kuwait, Riyadh"},
		{"36", "180",  "(GMT+03:00) Moscow, St. Petersburg"},
		{"37", "180",  "(GMT+03:00) Nairobi"},
		{"38", "210",  "(GMT+03:30) Tehran"},
		{"39", "240",  "(GMT+04:00) Abu Dhabi, Muscat"},
		{"40", "240",  "(GMT+04:00) Baku, Tbilisi, Yerevan"},
		{"41", "270",  "(GMT+04:30) Kabul"},
		{"42", "300",  "(GMT+05:00) Ekaterinburg"},
		{"43", "300",  "(GMT+05:00) Islamabad, Karachi, Tashkent"},
		{"44", "330",  "(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi"},
		{"45", "345",  "(GMT+05:45) Kathmandu"},
		{"46", "360",  "(GMT+06:00) Almaty, Novosibirsk"},
		{"47", "360",  "(GMT+06:00) Astana, Dhaka"},
		{"48", "390",  "(GMT+06:30) Yangon"},
		{"49", "420",  "(GMT+07:00) Bangkok, Hanoi, Jakarta"},
		{"50", "420",  "(GMT+07:00) Krasnoyarsk"},
		{"51", "480",  "(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi"},
		{"52", "480",  "(GMT+08:00) Irkutsk, Ulaanbaatar"},
		{"53", "480",  "(GMT+08:00) Kuala Lumpur, Singapore"},
		{"54", "480",  "(GMT+08:00) Perth"},
		{"55", "480",  "(GMT+08:00) Taipei"},
		{"56", "540",  "(GMT+09:00) Osaka, Sapporo, Tokyo"},
		{"57", "540",  "(GMT+09:00) Seoul"},
		{"58", "540",  "(GMT+09:00) Yakutsk"},
		{"59", "570",  "(GMT+09:30) Adelaide"},
		{"60", "570",  "(GMT+09:30) Darwin"},
		{"61", "600",  "(GMT+10:00) Brisbane"},
		{"62", "600",  "(GMT+10:00) Canberra, Melbourne, Sydney"},
		{"63", "600",  "(GMT+10:00) Guam, Port Moresby"},
		{"64", "600",  "(GMT+10:00) Hobart"},
		{"65", "600",  "(GMT+10:00) Vladivostok"},
		{"66", "660",  "(GMT+11:00) Magadan, Solomon Is., New Caledonia"},
		{"67", "720",  "(GMT+12:00) Auckland, Wellington"},
		{"68", "720",  "(GMT+12:00) Fiji, Kamchatka, Marshall Is."},
		{"69", "780",  "(GMT+13:00) Nuku'alofa"}
	};

	/**
	 * Languages: {ISO-3 language, web language tag, name, help file under assets/help/}.
	 * Row 0 is the default. Row 8 is mainland China; it is picked by the display country only
	 * (Chinese found by language is row 7), so its first column is the tag that
	 * PelmetraLib.GetPushTokenId compares with.
	 */
	final String[][] LocaleLanguageArr = {
		{"eng", "en",      "English",    "agreement_en.html"},
		{"fra", "fr",      "Français",   "agreement_fr.html"},
		{"deu", "de",      "Deutsch",    "agreement_de.html"},
		{"ita", "it",      "Italiano",   "agreement_it.html"},
		{"spa", "es",      "Español",    "agreement_es.html"},
		{"jpn", "ja",      "日本語",     "agreement_ja.html"},
		{"kor", "ko",      "한국어",     "agreement_ko.html"},
		{"zho", "zh-Hant", "繁體中文",   "agreement_zh-Hant.html"},
		{"zh-Hans", "zh-Hans", "简体中文", "agreement_zh-Hans.html"}
	};

	/**
	 * list_type of the event list query: 0 event record, 1 manual record, 2 motion, 3 all.
	 */
	final String[] EventTypeArr = { "ER", "MR", "MT", "ALL" };

	/**
	 * command of the event list query: 0 first page, 1 next page (sent with &id=).
	 */
	final String[] QueryCmdArr = { "first", "next" };

	/**
	 * Rule item types of Rule.cgi: 0 event, 1 action, 2 timer.
	 */
	final String[] arrRuleType = { "event", "action", "timer" };

	/**
	 * Most push-trigger rows kept by Push_StartList: [0] lite, [1] plus.
	 */
	final int[] EAGLEEYES_MAX_ITEM_NUM = { 50, 100 };
}
