/*
 * Gathers the constants the app shares: field names for XML/JSON data, names used as keys (the
 * PREF_ group among them), intent extra and action names, and web service endpoints. Every member
 * is public static final and holds a String or an int, so there is no behaviour and callers read
 * the values directly. String members set from literals or from other constant strings are
 * compile-time constants. Java copies these into each class that reads them, so an edited value
 * only reaches classes that are recompiled afterwards.
 */
package net.bridario.core.v1.commons.util;

/**
 * Holds only static members and declares no constructor, so Java supplies a public one; an
 * instance carries no state of its own.
 */
public class Consts {

	//XML&JSON
	public static final String APPLICATION_ID = "idApplication";
	/**
	 * The values in this group mix camelCase, snake_case and short tags, so each must match the
	 * field name exactly as it appears in the data. Renaming a Java constant leaves the data
	 * format unchanged; changing one of the strings changes the key that is looked up.
	 */
	public static final String USER_ID_DEVICE = "id_device";
	public static final String BG_BASE64 = "bgBase64";
	public static final String VERSION_OLD_BG = "bgOldVersion";
	public static final String VERSION_BG = "versionBg";
	public static final String TYPE_BG = "bgType";
	/**
	 * Unlike its neighbours, this one is an address rather than a key. It ends in a slash, so a
	 * file name appended directly becomes the last path segment.
	 */
	public final static String BASE_URL_BG = "http://www.vendor-one.example/resources/android/";
	public static final String ADV_EMAIL = "adv_email";
	public static final String ADV_EXPIRATION_DATE = "exp_date";
	/**
	 * Shares the trailing B naming with NOMBRE_EMPRESA and WEB_EMPRESA further down; the three are
	 * separate keys and nothing here ties their values together.
	 */
	public final static String LOGO_EMPRESA = "logoB";


	/**
	 * Short generic keys such as id and version are not checked for uniqueness. Java allows two
	 * constants to hold the same string, so a clash would only show up as two fields reading the
	 * same entry.
	 */
	public static final String ADV_ID = "id";
	public static final String ADV_REGISTER = "need_register";
	public static final String ADV_APP_ID_IOS = "appIdIos";
	public static final String ADV_COLOR1 = "colorMain";
	public static final String ADV_VERSION_JSON="version";
	public static final String ADV_XTIFY = "xtify" ;
	/**
	 * Written in snake_case while most keys around it are camelCase; only the exact string matters
	 * when matching data.
	 */
	public static final String DATE_FOR_QUALITY_LAST_SENT = "date_last_sent";
	public static final String ADV_URL_MARKET = "market";
	public static final String ADV_APPNAME = "bundle";


	/**
	 * Unlike the surrounding keys, this is one long literal rather than a short name. It has to be
	 * kept intact character for character, because nothing in this class checks its content.
	 */
	public static final String MEETHODO = "iVBORw0KGgoAAAANSUhEUgAAAKAAAAA6CAYAAAA3MlIIAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAADslJREFUeNrsXQmUFcUV7UEIIBhcGAUhLriBghNjAAUXkoNxQaMiokYUiUJA5SRG0ZhEQ+LBaFyCG4himKhEQAGjiAtuaDQiKIgCaogZEAUcVtlBIfcyt848i+7+f+YPM3+Seue8qf7V1dVVr1+9pepVTcG2bduiAAFqCuoEEgSoSajLPwUFBYESSQTqdMWeSPbzsjcBP//qzftW/4/2uQuSV4AL0McDEsq8iuRE4Nko82Rl3kPtWzewWEb4MXBUHP3wEaYiHYAP8GEgUw4SMEBW8BFwjK4bA7sIXwcjHgEm/CKQKDDgzoQPwWSDjQraBck/gMcA+wBvNff2QnIwcI2e26r8+kgaAjcjb73yaId/G7gBeZuU9y0kuwK3IG+dqZd1su4S5C81+a78JuFRUp/LdL8ekray+ecif0OMSm0mU+OTSqhstr8NcDHqXui1aSvyvjRl62oAE1YFJ6SSAKJ+jeQl/TzYER04EpeUhm8B55ARkHeqyp0CXAl83lR1pvL+ZPJ+q7ybVW8r4DRc/kv1LsHvh/WRCT9R+Yc0KGYAT9WzrH8R8F3llyLvMsMQBcDbadMCpym9ogKkOAf4mdrFvo5Xu76rNi2XHe1ggPKnBS84d2itdInSe4GX8kMAbwAWA1sCn8RHOFKGPRn3aEkCZ2PalNBe6fMoR4n5HLCD0t/LHLhIjGrhArWJzDYXz34f6XggGWAY8HZ98wdwz73jYuDVHFPA4cD7NVCyhfNkmrDuVcDubCMG6NuU/tKytm9nK30kqOCKQXN8tLN0zRH+Q43+LcDHcG9fpD+lc8IPiA/wsSTMBo36Qci7CL/fxPXxwCNxPQvpaarzAPxuhzLv45qMsxlIT7Mn8BBJ025U5yg3EdezpPpvNG0k4xc57xzlJiChqXAL8q5X3hoxMZ+dDuyvZ8k0Q1TmDWPvZoJf4bk79dw/xfD9cP0bpH8F/lF0KpYkPFHPjQ4SsGJACTRROBb4M+AKSh18gLlIj9XHnumYTzBW6XFKpyjtKPtxb+BkJwWpbpE2pSqVndhZ93h9I+7TDu2hvJb43cC8q8SbGjrOlBusZ9tas0HMTnjcPLe0AnSxNuPTGpBkNPbjUQ3Irnh3Y0nCOurbf4IErBjMBN7tpmBkV71pDPrdlPresPuYezi1CvyDmO87yrtGapcfaL4pRyg0arl9TLsapLR5d6W9Yu7RXm1ieGBxFdjFW1BnKS6pDRrj93z8pp3cVZLeaZBHgxdccVgIghan3F+pdF8v3/0uVTpDkrOj7K55qHee1GU/4Okq94L33J0od3WCF5rUJr5nH6o9PPtazHN1NZgKxKxrcppSgUMj6RfJhIikhsmA5wJPVv4490xQwVUHb0j90LYrMvl9lE6VlNgq7/kw4BHACbr/pBjhQknR95T/uvM2Ue+u5mM3AO6ToU1TjaNhGYUquQ7awgHwgbLPNUUOrEC/jzDXp0kir5XHHslkWSs7kPeewXtXBglY9dMyy/BRaYxfB3wR109IxXYDrpMx7uA588EnKn1JXiQl0Quob5uxIQcB29G7Rb0vaB6Nniql2vkpzRqiaZ5L8VwLec/7iVEukaNxD71izmOiTAcNgrMq0HXaljQnlonJCA9SHYsu6zg1g8ve1vsNEjB7oMpYLSbKBPT8aOjXk3fZTSq3Cz7Ev025KaqT6vcdZz8heUL5kw1jb5YKmyDDfqCk6jLDvK6Na71BMVvPzhTD/lwq/iUj+UaKUb/SlMpJ8uY5ofxlSl/XyuygQ3S0GJpTRn+hZ+yVfcSYKZPtjQIuCIdghKoF2VZUj+utuqmCehuo3pV2dSHLZ/eQ5PzCrbh49+vLI1/ipFcF6qb331ztWhdz/0pJ2hG476Z9tgcjBAYMsDMHIpf3iuT1cmqpAxhwumXAoIID7Ey4QfYumW+UZb5vOCGaoKwuoIi/Pw9HK1VDs8AzOUMxvm+JrukkcZ6UqzgPx9Jd6e+qsYGcXrg/DwnXX+oiQG7wKrBETtDYqHwlKBaCCg5Qs5onRjr9IqEs1w4f1DXnde5NKMf1x5t0fZ+mFnz3Pd/hjAztnARsFJUts51fC7/7GHnThB9Ucd2zcmHAVRCbrybYSKvMz0Up5XY3P+cnlctz4GL5qhR78StdbqyN/UP7N7rrmm5/UMEBosCAAQIDBggQGDBAYMAAAarVIcoTr4xBjAzc5KL0YredsBL1cEAxBIoL7wxhL1E0SXX0gd4/925wYZ5bIhdXsh5uu2wu4VCaQz2WFvR6OXOxtpJ1sU/7R9o+CvzUbSuttQyorXt9hUXePe6x4A6tEdlEZqA8Cc0QIM7J2S2AGxU/d0dcRHAV9eNkvfsEq1GQz+Wnu4APuX3BKXXUFR24eamdd68kKttuOTQbBkqhxde4x115t1agb4ci4Wam7mI+B1sUan9rrtM4dWqI+TipzUnve6P45a/Do7Lwnekoe0CGukhofuzLPYITGL7EfRZTUe5BbdD2n+eWSUYj2yjg0S5f9ScBgzu52N4lhpaMFGag5yuoozCl/dy2yT21w3zmE7D/nNifw11zGWjRI4UWlGKMDZwS7XjWTVxd3B7AeMJLPOYjkI6nqG/DJSFrhwRUiA5HYkuTzSiJebpmqHpHXZM5efRFe4y0JTF1cUP2aJNFCcERuVzMx1WZFrrHzdiMebvYq+bMmGaeZq7TZvZtHBvbz03hnKRmhPBRyqdkfAptPV4h8Lb9u4khWpvs2UJKTZ420N4w+2vc6+sFt7q6yBBjzUDYJFqQbgzl54pH05h2Rwl0HWGyqG5fFl0bacC5uvqLufvVFhV8t2E+bs07X5uYLQEYGv5YVBYBzLJc0jvHK1PoEYnlL7crGFJtDIa8Qx+G+3InVPY0pwTgRp5LUefjXvt4MsHforIQ+2P0ofzlyyGG+Wj3XoR6nvPq6axBtr/qKo7K9hXbMoxEHmWY70Vgb9T1uSnDYNTbovJ9wEnMt7dH1+37fFHXCu993Fs8SFl9kfd3lHkmr1UwGslRfK4ZVV195iMo7yQZvITuUlUWGJbe2BC8l798RokDHGoIRfB3lh0onGfyikz+0Azd6uczn979bFR2ZIaDvh4tGhupwf0fZ/jMp3q42YmbuV3fjjOnGjigmdDMSNDTLfOpnrXAAbKt06CvoSvtvJ6W+VQXz7G5NtLRIYJf1gYb8EQrsdCJxINwdM+q12O9Ip3M9c0ZDP17ovLggs7mWAy+p0Txa9ZbXujy09aEo7I9E+NS+kAm/FQ/29r3SrXW1/WzKPtWSj0L5NA46OwVOcFc3xIXcm9gkGHmOLDS9aYMdL0pKt/K2bk2MKCVYm9lUd5G0B7k3bO/Z6RVIk96hrF/mldRf1Zm8nCjsr25jtaNE9o/PYt3WVvU33vcylxPy0AL7tlIO1jz4Gzbhbo4vTNXP+unOVv5YgPaBu6KBh+keb+kOSUrIf1oZedcLMXza1LUfqHea6VCUyOZagpamOuPsyi/yFzv7d1zJyxQii/IsV0uTOvzLOf6SozTyHaV5jMDWnf+LqdWdIAPJ1y/UAeWyiivb8rv5tXljibj8WLXi8n2EXMVimELE/rYJKp5aOCp8kywIoUWro/rdWxcLuCk9PIsy69L6FNeMmDS+xpKjbRKedafa2pkRt3NUe2Dht70USbYmkILN7BzOrNaqycOsmXkNSkDI+8YcJwk3V7CpkL3uyLt2eRJSB/WS4ou02h2SAk7Pw8YcHMukiNGCjWpDAN4Nt1Wc85MQSUG0oa8ZkB0kLviJ6eMwCZSm3uKIek1X5cwujeKATkCL5OKKnUMJwM5n2F9jNpLA2s2+LTYEsMMlYWNGhDZmimNvGfzWgJaZtvFt1d0tt1qU8Z6e/4JA6Vm1D8TtyM/0/tqGJYneLHZOC0+A3K1gxPVDTlfin4uyqFdyzRbwQOM6mWxFt/S+yb5Ow3DxW2uRADp3T6SxSNFCR6x/7tthvdSwvCsYh7uMzRPGNAup7XLonwbc/1ZSl1FGWhRkEHlf2KEU+ssbMY2xkZdmtcMKCnGk5e4wtADHWiTYfrkQpM10yvyrrnONAt/laQl12cPyxMGtO0/G/1tnkILOhn2EMD3vCJ2TnWgmCwJLjdTLXFg6TwgQx/6mCmhDyqjYaqVAdFAiuhJ+smIiqdBrENiCN5C5VxExzs6O9kCJag7wqwnnhkSF5WBPJ70NNhkjcoH7lNwxfPGjpqkfvvtbyZauGgdzl++7BUbbdQyw8MesGcJOmkF5Jbbu738Rl5dxZYBcf+qOIZWwMKwXOlaEzYgnYquMpg5ET0bnWEUx/tiKErFC4xxuzluJPJcZjzHxfVrlfXrqOwQx/GyRfgBGNVil4gYE/hElp7dqmqgBRliupyQ7wE/Qvs5UzAnKo+GucA4KaRPfz/Ilmu1eI4S0h19S6fsTOTR4Vsk6f8j4KExbWCkTnd3tjTSWfjNpcuBus8zD3sj7yk5eu5sQktXrjINrxUMqONoe2pKpqHskd4pUy094w61MUxXGJWfQnqY8uKADN4jZelstrGfxqKN/B9oy3cyLT7EexivOFFM0sj0ZYfiUVngw+SEukbrxNTbpNkKU+g6R8zNcjztnwEiI839a6R9LjR2ZVGKKXF6hvXnvLEBHbEmyfAeJ8LGEZv32qLsUyn1fA2kimUgZlLcHldX+P80OsgESILBRuodn/LxqpoWr4gWxdE3lwsjI/VIg6NQdlSGuiitjpHKjrPH5suWJDOdI7XNw4RGevXwPzn1kvR9P+F1NCEYed3J/temnSkB7TrjiiogPD238zT3x/i/ZqZjb1fkP1GiLNXueEVa0yNm3NwGeYczszGOGX2joE5GsDBI9M8pxa/XHGQ2S2i3ReVr4BsS3k27rg/eT7XXUbTYRYPnbT8cKkM/qC3OkOd/uEwR9n+B+zdaAkZ7t412PNXf1sUjPMaIru0kpdeLrrOqYlpr+wGV9Tpf6Yz5qai0S45TLWdF5UfHXqV4vFoDWQRIBKgiCP+uNVkyB6gmCPuCAwQGDBAYMECAwIABAgMGCFCtsH0aJkCAIAED/F/CfwUYAH6HUNBX75jXAAAAAElFTkSuQmCC";




	/**
	 * Ends in the segment id with no trailing slash, unlike most endpoints below. Text appended
	 * directly is joined straight onto that segment unless it starts with a slash.
	 */
	public static final String URL_APP_ICON = "http://platform-two.example/api/logo/index/id";
	/**
	 * Differs from PREFIJO_IMAGENES below only by that constant's trailing slash, so the two are
	 * not interchangeable when a path is appended.
	 */
	public static final String WEB_MEETHODO = "http://www.platform-two.example";


	//Generales
	public static final int RESPONSE_OK = 200;
	/**
	 * RESPONSE_OK above is the HTTP OK status and this one is HTTP Not Found. A comparison against
	 * these two matches only those exact codes; any other status, such as 500, equals neither.
	 */
	public static final int RESPONSE_ERROR = 404;
	public static final String LANGUAGE = "language";
	public static final String PREF_IS_FIRTS_APP_RUN = "is_first_app_run";
	/**
	 * The trailing slash means a relative image path appended directly, for example img/a.png,
	 * forms a full address under the site root.
	 */
	public static final String PREFIJO_IMAGENES = "http://www.platform-two.example/";
	/**
	 * Ends in the word notifications with no slash, so any appended part needs its own leading
	 * slash to become a separate segment.
	 */
	public static final String BASE_URI_SERVER_IMAGES = "http://www.vendor-one.example/img/advrec/id/notifications";
	/**
	 * Ends in a slash. It is the only constant in this class used to build another one
	 * (WS_SUM_POINTS); every other endpoint is a full literal.
	 */
	public static final String BASE_URL_SERVICE = "http://platform-two.example/";
	/**
	 * Points at the other host. No constant in this class is built from it.
	 */
	public static final String BASE_URL_SERVICE_OLD = "http://www.vendor-one.example/";

	//URl GAme
	public static final String WS_RANKING_GAME = "http://platform-two.example/api/points/ranking";
	/**
	 * Each game endpoint is a complete literal on the service host and is not derived from
	 * BASE_URL_SERVICE, so moving that base leaves these two unchanged.
	 */
	public static final String WS_SUM_POINTS_GAME = "http://platform-two.example/api/points/addPoints";

	//Gama ws
	public final static String GAME_LEVEL = "normal";
	/**
	 * GAME_LEVEL above holds a value, normal, rather than a field name. SAVED_SECONDS is a key
	 * like the others.
	 */
	public final static String SAVED_SECONDS = "saved_seconds";
	
	//ws
	public static final String WS_SUM_POINTS = BASE_URL_SERVICE+"editmemberpoints";
	/**
	 * WS_SUM_POINTS just above is built by concatenation: BASE_URL_SERVICE, which ends in a slash,
	 * plus editmemberpoints gives a single path segment under the service root. Both operands are
	 * constants, so the result is itself a compile-time constant. The endpoints from here on are
	 * full literals, so changing BASE_URL_SERVICE does not move them.
	 */
	public static final String WS_ANALYTICS = "http://www.platform-two.example/api/analytics/appLog/format/json";
	public static final String WS_SHARE_NOTIFICATION = "http://www.platform-two.example/api/points/sharenotification/format/json";
	public static final String WS_CANJE_PRODUCT = "http://www.platform-two.example/api/points/purchaseitem/format/json";
	/**
	 * Ends in a parameter name followed by a slash, so an appended advertiser id becomes that
	 * parameter's value. Appending 42, for example, gives a path ending in idAdvertiser/42. The
	 * same pattern holds for the other endpoints ending in id/ or idadvertiser/.
	 */
	public static final String WS_GET_PRODUCTS_ADVERTISER = "http://www.platform-two.example/api/points/getitemstoexchange/idAdvertiser/";
	/**
	 * Not the same address as WS_GET_API_KEY_FIDELIZACION further down, which uses a different
	 * scheme and has no api segment.
	 */
	public static final String WS_GET_API_KEY = "http://www.platform-two.example/api/login/getapikey";
	/**
	 * Ends in a bare slash with no parameter name, so the appended value is the whole final
	 * segment.
	 */
	public static final String WS_GET_COMMENTS = "http://www.platform-two.example/api/getcommentsofnotification/";
	public static final String WS_POST_COMMENT = "http://www.platform-two.example/api/addcomment";
	public static final String WS_POST_OPT_OUT = "http://www.platform-two.example/api/users/deleteUser";
	public static final String WS_GET_ALERTS_MARKETING = "http://www.platform-two.example/api/positions/getallalerts/format/json/idadvertiser/";
	public static final String WS_GET_GROUPS_MARKETING = "http://www.platform-two.example/api/positions/getlistofgroupsbyadv/id/";
	public static final String WS_GET_POSITIONS_MARKETING = "http://www.platform-two.example/api/positions/getpositiondatabyadv/id/";
	/**
	 * This and the next three are written without the www prefix, unlike most endpoints in the ws
	 * group; the host text is used exactly as written.
	 */
	public static final String WS_REQUEST_GENERAL_UPDATE = "http://platform-two.example/api/notification/index/";
	public static final String WS_REQUEST_PERSONAL_UPDATE = "http://platform-two.example/api/personalnotification/index/";
	public static final String WS_REQUEST_ID_PARENT = "http://platform-two.example/api/getparent/";
	public static final String WS_URL_UPDATED_JSON = "http://platform-two.example/api/appchanges/adv/";
	/**
	 * The only endpoint in this group on the other host.
	 */
	public static final String WS_URL_USER_REGISTERED = "http://www.vendor-one.example/api/userstatus/";
	

	//preferences generales
	public static final String PREF_INFO_FIRST_RUN = "info_first_run";
	/**
	 * Each key in this group is an independent string. Some carry a pref_ prefix in their value
	 * and some do not, so the Java name does not predict the stored name.
	 */
	public static final String PREF_DESCRIPTION_TEXT_SIZE_INDEX = "description_text_size";
	public static final String PREF_IS_FIRTS_INSTALL_ANALYTICS = "is_first_install_analytics";
	public static final String PREF_MAIN_MENU_FIRST_RUN = "main_menu_first_run";
	public static final String PREF_NOTIFICATION_LIST_FIRST_RUN = "notification_list_first_run";
	public static final String PREF_USER_SELECTED = "pref_user_selected";
	/**
	 * A separate key from PREF_USER_SELECTED above. The two are stored and read independently.
	 */
	public static final String PREF_ID_USER_SELECTED = "pref_id_user_selected";
	public static final String PREF_REGISTRATION_FIELDS_CONFIGURED = "registration_fields_set";
	public static final String PREF_USER_REGISTERED = "is_user_registered";
	public static final String PREF_USER_FACEBOOK_LOGIN = "user_logged_fb";
	public static final String PREF_USER_LOGGED = "is_user_logged";
	public static final String PREF_HAS_PARENT = "has_parent";
	public static final String PREF_ID_PARENT = "id_parent";
	/**
	 * One of three version-code keys, together with PREF_LAST_VERSION_CODE and
	 * PREF_LAST_VERSION_CODE_ALERT below. Each keeps its own entry.
	 */
	public static final String PREF_LAST_VERSION_CODE_PARENT = "last_version_code_parent";
	public static final String PREF_ID_REGISTRATION_SNS = "pref_registration_id";
	public static final String PREF_ARN_REGISTRATION_SNS = "pref_registration_arn";
	public static final String PREF_LAST_VERSION_CODE = "last_version_code";
	public static final String PREF_LAST_VERSION_CODE_ALERT = "last_version_code_alert";

	//INTENTS
	public static final String EXTRA_NOTIFICATION_TITLE ="com.bridario.puublix2.extra.notification_title";
	/**
	 * Each extra value is namespaced with a shared dotted prefix, which keeps it distinct from
	 * extras that other components put on the same intent.
	 */
	public static final String EXTRA_NOTIFICATION_DESCRIPTION ="com.bridario.puublix2.extra.notification_description";
	public static final String EXTRA_CALLER = null;
	public static final String EXTRA_STATUSBAR_NOTIFICATION_ID = null;
	public static final String EXTRA_ALERT ="com.bridario.puublix2.extra.alert";
	public static final String EXTRA_SYNC_PERSONAL_CONTENT = "com.bridario.puublix2.extra.sync_personal_content";
	public static final String EXTRA_FORCE_SYNC = "com.bridario.puublix2.extra.force_sync";
	public static final String EXTRA_ID_PERSONAL_CONTENT = "com.bridario.puublix2.extra.id_personal_content";
	public static final String EXTRA_CALENDAR_DATE = "com.bridario.puublix.extra2.calendar_date";
	public static final String EXTRA_TITLE_SCREEN_RES_ID = "com.bridario.puublix2.extra.title_screen_res_id";
	public static final String EXTRA_MAPS_ACTIVITY_MAP_ID = "com.bridario.puublix2.extra.map_activity_map_id";
	public static final String EXTRA_MAPS_ACTIVITY_TITULO = "com.bridario.puublix2.extra.map_activity_titulo";
	public static final String EXTRA_RSS_ACTIVITY_TITULO = "com.bridario.puublix2.extra.rss_activity_titulo";
	public static final String EXTRA_RSS_ACTIVITY_URL = "com.bridario.puublix2.extra.rss_activity_url";
	public static final String EXTRA_WEB_ACTIVITY_STATIC_DATA = "com.bridario.puublix2.extra.web_activity_static_data";
	public static final String EXTRA_WEB_ACTIVITY_TITULO = "com.bridario.puublix2.extra.web_activity_titulo";
	public static final String EXTRA_WEB_ACTIVITY_URL = "com.bridario.puublix2.extra.web_activity_url";
	public static final String EXTRA_YOUTUBE_ACTIVITY_USER = "com.bridario.puublix2.extra.youtube_activity_user";

	//user xid
	public static final String USER_XID = "xid";
	/**
	 * Sits under the user xid heading but is a plain key without the dotted namespace used by the
	 * EXTRA_ names beside it.
	 */
	public static final String PREF_MY_STARS = "my_stars";
	public static final String EXTRA_USER_NAME = "com.bridario.puublix2.extra.user_name";
	public static final String EXTRA_USER_DESCRIPTION = "com.bridario.puublix2.extra.description";


	//profile
	public static final String WS_UPDATE_USER_INFO = "http://www.platform-two.example/login/editUser";
	public static final String EXTRA_USER_PHONE_NUMBER = "com.bridario.puublix2.extra.user_phone";
	/**
	 * These profile keys mostly end in Registro. USER_PASSWORD and USER_UDID below do not, and
	 * USER_CP differs from SHIPPING_CP, so each must be matched exactly.
	 */
	public static final String USER_ID_ADVERTISER = "idRegistro";
	public static final String USER_NAME = "usuarioRegistro";
	public static final String USER_SURNAME = "apellidoRegistro";
	public static final String USER_MAIL = "emailRegistro";
	public static final String USER_PHONE = "telefonoRegistro";
	public static final String USER_CP = "cpRegistro";
	public static final String USER_PASSWORD = "password";
	public static final String USER_UDID = "udid";


	//CATEGORIES
	public static final String WS_GET_CATEGORIAS = "http://www.platform-two.example/api/shop/categories/format/json/idAdvertiser/";
	/**
	 * Ends in id/ so an appended category id completes the path, in the same way as the
	 * advertiser-based endpoints above.
	 */
	public static final String WS_GET_PRODUCTOS_POR_CATEGORIA = "http://www.platform-two.example/api/shop/productsbycat/format/json/id/";
	public final static String EXTRA_CATEGORY_ID = "com.bridario.puublix2.extra.category_id";


	public static final String EXTRA_FIDELIZACION_ACTIVITY_TITULO = "com.bridario.puublix2.extra.fidelizacion_activity_titulo";

	//Surveys
	public static final String WS_GET_POSIBLES_SURVEYS = "http://www.platform-two.example/api/surveys/isavailable/idAdvertiser/"; 
	/**
	 * Unlike the other EXTRA_ names, this value has no dotted namespace, so the short string is
	 * the whole key.
	 */
	public static final String EXTRA_THEME_SELECTED = "theme_selected";
	public static final String WS_GET_SURVEYS = "http://www.platform-two.example/api/surveys/getsurveys/idAdvertiser/"; 
	public static final String WS_GET_SURVEY = "http://www.platform-two.example/api/surveys/getsurvey/idAdvertiser/"; 
	/**
	 * This endpoint and the next end in format/json with no trailing slash, unlike the GET
	 * endpoints above that expect an appended id.
	 */
	public static final String WS_SEND_SURVEY_EMAIL ="http://www.platform-two.example/api/surveys/saveresult/format/json";
	public static final String WS_SEND_QUALITY_EMAIL = "http://www.platform-two.example/api/mailing/sendmail/format/json";

	//Quality FIELDS
	public static final String EXTRA_QUALITY_ACTIVITY_TITULO = "com.bridario.puublix2.extra.quality_activity_titulo";
	//Quality SHOP FIELDS
	public static final String WS_GET_API_KEY_FIDELIZACION = "https://www.platform-two.example/login/getapikey";
	/**
	 * WS_GET_API_KEY_FIDELIZACION just above uses https and a login path without the api segment,
	 * which distinguishes it from WS_GET_API_KEY.
	 */
	public static final String WS_GET_DELETED_PRODUCTS = "http://www.platform-two.example/api/shop/deletedproducts/format/json/idAdvertiser/";
	/**
	 * Uses https, like the key and registration login endpoints, while the shop endpoints around
	 * it use http.
	 */
	public static final String WS_GET_USER_DATA = "https://www.platform-two.example/login/logindevice/format/json";
	public static final String EXTRA_NOTIFICATION_ID = "com.bridario.puublix2.extra.notification_id";
	public static final String WS_GET_ACTUAL_STOCK = "http://www.platform-two.example/api/shop/productstockbyid/format/json/id/";
	public static final String WS_GET_PRODUCT_POR_ID = "http://www.platform-two.example/api/shop/productById/format/json/id/";
	public static final String WS_GET_SHIPMENT_POSIBILITIES = "http://www.platform-two.example/api/shop/config/format/json/idAdvertiser/";
	public static final String WS_POST_ORDER = "http://www.platform-two.example/api/shop/saveOrder/format/json/";
	/**
	 * The shipping keys come in two styles: lowercase field names here and uppercase SHIP_ names
	 * from SHIPPING_COIN on. Only the exact text is compared.
	 */
	public static final String SHIPPING_ADDRESS = "direcion";
	public static final String SHIPPING_CITY = "ciudad";
	public static final String SHIPPING_COUNTRY = "pais";
	public static final String SHIPPING_CP = "cp";
	public static final String SHIPPING_ZIP = "zip";
	public static final String SHIPPING_ZONE = "zone";
	public static final String SHIPPING_DNI = "dni";
	public static final String SHIPPING_PHONE = "telefono";
	public static final String SHIPPING_COIN = "SHIP_COIN";
	public static final String SHIPPING_METHOD = "SHIP_METHOD";
	public static final String SHIPPING_PAYPAL = "SHIP_PAYPAL";
	public static final String SHIPPING_POLICY = "SHIP_POLICY";
	public static final String SHIPPING_PRICE = "SHIP_PRICE";
	public static final String SHIPPING_PRIVACY = "SHIP_PRIVACY";
	/**
	 * Holds NEED_REGISTER, while ADV_REGISTER holds need_register. Java string comparison is
	 * case-sensitive, so these are two different keys.
	 */
	public static final String SHIPPING_REGISTER = "NEED_REGISTER";
	public static final String SHIPPING_SALES = "SHIP_SALES";



	// Wizard Advertiser configured
	public static final String PREF_ADVERTISER_CONFIGURED = "is_app_configured";



	//Web Advertiser Register configured
	public static final String WS_REGISTER = "https://www.platform-two.example/login/regdevice";
	/**
	 * The device registration, SNS endpoint and password change addresses all use https and sit
	 * under the same host as the other login paths.
	 */
	public static final String WS_REGISTER_DEVICE_SNS = "https://www.platform-two.example/api/sns/createEndPoint";
	public static final String WS_REMEMBER_PASSWORD = "https://www.platform-two.example/login/changepassword";



	//Notifications Selected
	public static final String EXTRA_SYNC_SERVICE_RESULT = "com.bridario.puublix2.extra.sync_service_result";
	/**
	 * Sound and vibration are kept under separate keys, so each can be read or set without the
	 * other.
	 */
	public static final String PREF_ISSUE_SOUND = "issue_sound";
	public static final String PREF_ISSUE_VIBRATION = "issue_vibration";
	/**
	 * Action names use an action segment in place of extra, which keeps them apart from extra keys
	 * that share the same namespace.
	 */
	public static final String ACTION_REMOTE_ADD_NOTIFICATION = "com.bridario.puublix2.action.remote_add_notification";
	public static final String ACTION_REMOTE_DELETE_NOTIFICATION = "com.bridario.puublix2.action.remote_delete_notification";
	public static final String ACTION_REMOTE_UPDATE_NOTIFICATION = "com.bridario.puublix2.action.remote_update_notification";

//Mostrar las notificaciones
	public static final String EXTRA_NOTIFICATION = "com.bridario.puublix2.extra.notification";
	/**
	 * These extras, and EXTRA_NOTIFICATION just above, follow the shared dotted prefix.
	 */
	public static final String EXTRA_NOTIFICATION_COVER_IMAGE_NAME = "com.bridario.puublix2.extra.notification_cover_image";
	public static final String EXTRA_NOTIFICATION_FILTER = "com.bridario.puublix2.extra.notification_filter";
	public static final String EXTRA_NOTIFICATION_LOCATIONS = "com.bridario.puublix2.extra.notification_locations";
	public static final String EXTRA_HAS_COMMENTS = "com.bridario.puublix2.extra.has_comments";



	//notifications list
	public final static String NOTIFICATIONS_TASK_RUNNING = "notificatios_running";
	/**
	 * NOTIFICATIONS_TASK_RUNNING just above is a plain key without the dotted prefix, unlike the
	 * two extras that follow it.
	 */
	public final static String EXTRA_NUM_NOTIFICATIONS = "com.bridario.puublix2.extra.num_notifications";
	public final static String EXTRA_FROM_STATUS_BAR = "com.bridario.puublix2.extra.from_status_bar";

	//pos intent
	public final static String EXTRA_POS_IMAGE_SELECTED = "com.bridario.puublix2.extra.pos_image_selected";
	/**
	 * Paired with EXTRA_POS_IMAGE_SELECTED above; both use the shared prefix.
	 */
	public final static String EXTRA_IMAGES_PATHS = "com.bridario.puublix2.extra.images_paths";

	public final static String STATIC_X_API_KEY = "YOUR_STATIC_X_API_KEY";
	/**
	 * Holds a name in the hyphenated form used for HTTP header names, while STATIC_X_API_KEY above
	 * holds a value.
	 */
	public final static String X_API_KEY = "X-API-KEY";

	//sync category
	public final static String  PREF_ISSUE_NOTIFICATION = "issue_notification";
	/**
	 * Yet another first-run key, separate from PREF_INFO_FIRST_RUN, PREF_MAIN_MENU_FIRST_RUN and
	 * PREF_NOTIFICATION_LIST_FIRST_RUN, so each flag is tracked on its own.
	 */
	public static final String PREF_SETTINGS_FIRST_RUN = "preferences_first_run";


	//google
	public final static String GOOGLE_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Part of the B-suffixed key family with LOGO_EMPRESA and WEB_EMPRESA.
	 */
	public final static String NOMBRE_EMPRESA = "nameB";
	/**
	 * Holds the same text as URL_LOPD below, but the two are separate constants, so editing one
	 * leaves the other unchanged.
	 */
	public final static String URL_THANKS = "http://www.vendor-one.example/main/privacy";
	public final static String WEB_EMPRESA = "webB";
	public final static String URL_LOPD = "http://www.vendor-one.example/main/privacy";
	public final static String URL_WEB_DEVELOPER_MAIN = "http://www.vendor-one.example/main";
	/**
	 * Differs from URL_WEB_DEVELOPER_MAIN above by ending at the site root with a slash instead of
	 * the main path.
	 */
	public final static String URL_WEB_DEVELOPER = "http://www.vendor-one.example/";
	/**
	 * Uses an uppercase final segment, unlike the lowercase ACTION_REMOTE_ names, so any matching
	 * must use this exact casing.
	 */
	public final static String ACTION_SYNC_RESULT = "com.bridario.puublix2.action.ACTION_SYNC_RESULT";


}
