/*
 * Static helpers for an Android app: fonts loaded once from assets, a process-wide Configuration
 * built from a JSON document kept in default SharedPreferences, layout and activity choices driven
 * by that configuration and by screen size, and small drawing, color, stream, hashing and
 * push-registration routines. readNewJson stores the whole JSON under "fullNewJsonConfig" and
 * copies selected fields to their own preference keys. getCfg parses that stored JSON on first use
 * and caches the result in a static field, and getCfgUpdate rebuilds it, so a new JSON is only
 * visible to getCfg callers after getCfgUpdate runs. The category tree is built recursively from
 * "categoriesNew", with per-language overrides taken from the "locale" object that matches the
 * device language. Push registration gets a token off the main thread, then saves it and starts
 * RegisterDeviceSNS.
 */
package net.bridario.core.v2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bridario.core.v1.commons.streaming.StreamStation;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.m1.ui.DetailFidelizacionNotificationActivity;
import net.bridario.core.v1.m1.ui.DetailNotificationActivity;
import net.bridario.core.v2.asynctask.RegisterDeviceSNS;
import net.bridario.core.v2.config.Configuration;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.tienda5334id2420.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * Log tag shared by all the JSON field readers below, so every configuration parsing warning
	 * can be filtered under one tag.
	 */
	private static final String CFG_JSON = "CFG_JSON";

	private static final String FONTS_PATH = "fonts/";
	private static final String ROBOTO_MEDIUM_FONT = "Roboto-Medium.ttf";
	private static final String ROBOTO_BOLD_FONT = "Roboto-Bold.ttf";
	private static final String ROBOTO_REGULAR_FONT = "Roboto-Regular.ttf";
	private static final String ROBOTO_LIGHT_FONT = "Roboto-Light.ttf";
	private static final String THIRSTY_SCRIPT_EXTRA_BOLD_DEMO_FONT = "ThirstyScriptExtraBoldDemo.otf";
	private static final String CATEGORIAS_FONT = "bluumi-categories.ttf";
	private static final String TOOLBAR_FONT = "bluumi-toolbar.ttf";
	private static final String TOOLS_FONT = "bluumi-tools.ttf";

	/**
	 * Font caches. Each is null until its getter first runs, then holds one Typeface for the life
	 * of the process and is shared by every caller.
	 */
	private static Typeface robotoMedium;
	private static Typeface robotoBold;
	private static Typeface robotoRegular;
	private static Typeface robotoLight;
	private static Typeface thirstyScriptExtraBoldDemoFont;
	private static Typeface categoriasFont;
	private static Typeface toolsFont;
	private static Typeface toolbarFont;
	/**
	 * Cached configuration. It is null until getCfg or getCfgUpdate calls initializeConfiguration,
	 * and getCfgUpdate replaces it with a new object rather than changing the old one.
	 */
	private static Configuration config;

	/**
	 * Loads the font on the first call using this context's assets; later calls ignore the context
	 * and return the cached instance. If createFromAsset throws because the asset is missing, the
	 * field stays null and the next call tries again.
	 */
	public static Typeface getCategoriasFont(Context context) {
		if (categoriasFont == null) {
			categoriasFont = Typeface.createFromAsset(context.getAssets(),
					FONTS_PATH + CATEGORIAS_FONT);
		}
		return categoriasFont;
	}

    /**
     * Same load-once pattern as getCategoriasFont, for the toolbar icon font.
     */
    public static Typeface getToolbarFont(Context context) {
        if (toolbarFont == null) {
            toolbarFont = Typeface.createFromAsset(context.getAssets(), FONTS_PATH + TOOLBAR_FONT);
        }
        return toolbarFont;
    }

    /**
     * Reads a raw string from the default preferences and returns "" when the key is absent, for
     * example the keys that readNewJson writes ("id", "version", "colorMain" and others).
     */
    public static String getCfgValue(Context mContext, String constant) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return settings.getString(constant, "");
    }

    /**
     * Same load-once pattern, for the tools icon font.
     */
    public static Typeface getToolsFont(Context context) {
        if (toolsFont == null) {
            toolsFont = Typeface.createFromAsset(context.getAssets(),
                    FONTS_PATH + TOOLS_FONT);
        }
        return toolsFont;
    }

	/**
	 * Same load-once pattern, for Roboto Medium.
	 */
	public static Typeface getRobotoMediumFont(Context context) {
		if (robotoMedium == null) {
			robotoMedium = Typeface.createFromAsset(context.getAssets(),
					FONTS_PATH + ROBOTO_MEDIUM_FONT);
		}
		return robotoMedium;
	}

	/**
	 * Same load-once pattern, for Roboto Bold.
	 */
	public static Typeface getRobotoBoldFont(Context context) {
		if (robotoBold == null) {
			robotoBold = Typeface.createFromAsset(context.getAssets(),
					FONTS_PATH + ROBOTO_BOLD_FONT);
		}
		return robotoBold;
	}

	/**
	 * Same load-once pattern, for Roboto Regular.
	 */
	public static Typeface getRobotoRegularFont(Context context) {
		if (robotoRegular == null) {
			robotoRegular = Typeface.createFromAsset(context.getAssets(),
					FONTS_PATH + ROBOTO_REGULAR_FONT);
		}
		return robotoRegular;
	}

	/**
	 * Same load-once pattern, for Roboto Light.
	 */
	public static Typeface getRobotoLightFont(Context context) {
		if (robotoLight == null) {
			robotoLight = Typeface.createFromAsset(context.getAssets(),
					FONTS_PATH + ROBOTO_LIGHT_FONT);
		}
		return robotoLight;
	}

	/**
	 * Same load-once pattern, for the script display font.
	 */
	public static Typeface getThirstyScriptExtraBoldDemoFont(Context context) {
		if (thirstyScriptExtraBoldDemoFont == null) {
			thirstyScriptExtraBoldDemoFont = Typeface.createFromAsset(
					context.getAssets(), FONTS_PATH
							+ THIRSTY_SCRIPT_EXTRA_BOLD_DEMO_FONT);
		}
		return thirstyScriptExtraBoldDemoFont;
	}

	/**
	 * Only the first call parses the stored JSON. Later calls return the same object even if
	 * readNewJson has since stored a new JSON; only getCfgUpdate replaces it.
	 */
	public static Configuration getCfg(final Context context) {
		if (config == null) {
            initializeConfiguration(context);
		}
		return config;
	}

    /**
     * Rebuilds the cached configuration from the current preferences, whether or not one already
     * exists. It returns nothing, so callers read the result through getCfg.
     */
    public static void getCfgUpdate(final Context context) {
        initializeConfiguration(context);
    }

    /**
     * Resolves a resource by its name and type (for example "drawable") in this app's package.
     * Resources.getIdentifier returns 0 when no such resource exists.
     */
    public static int getResId(String name, String defType, Context mContext) {
        Resources r = mContext.getResources();
        return r.getIdentifier(name, defType, mContext.getPackageName());
    }

    /**
     * The JSON is applied before the tablet check, so on tablets tipoInterfaz is always 1,
     * whatever projectType says. Example: projectType "3" on a large-screen device gives
     * tipoInterfaz 1, and every tipoInterfaz-based layout getter then picks its m1 layout.
     */
    private static void initializeConfiguration(final Context context) {
        Configuration.Builder builder = new net.bridario.core.v2.config.Configuration.Builder();
        applySharedPrefJsonToConfigBuilder(context, builder);
        if (isTabletDevice(context)) {
            builder.tipoInterfaz(1);
        }
        // If parsing stopped early, the builder holds only the values set before the failure, and
        // build runs on that partial state.
        config = builder.build();
    }

    /**
     * Fills the builder from the JSON stored by readNewJson. When nothing is stored, the default
     * "" makes the JSONObject constructor throw, the catch swallows it, and no field is set on the
     * builder, not even the category tree.
     */
    private static void applySharedPrefJsonToConfigBuilder(final Context context, Configuration.Builder builder) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String newJson = settings.getString("fullNewJsonConfig", "");
        JSONObject obj;
        // One try covers every section, so a failure such as "style" not being an object skips
        // "info" and the category tree as well, and categoryTree is never set.
        try {
            obj = new JSONObject(newJson);
            // Stays null when there is no "locale" object or the device language has no entry. In
            // that case every located lookup below falls back to the base values.
            JSONObject myLocale = null;
            if (obj.has("locale")) {
                JSONObject objLocale = obj.getJSONObject("locale");
                // The device language code (for example "es") is used directly as the key inside
                // "locale", so a JSON keyed by full locale tags such as "es_ES" would never match.
                String language = context.getResources().getConfiguration().locale.getLanguage();
                if (language != null && !TextUtils.isEmpty(language) && objLocale.has(language)) {
                    myLocale = objLocale.getJSONObject(language);
                }
            } if (obj.has("config")) {
                JSONObject objConfig = obj.getJSONObject("config");
                // Each config field is read with logging on. A missing, empty or unparsable field
                // yields null, and that null is passed to the builder as is.
                builder.caption(getJsonString(objConfig, "caption", true));
                builder.idAdvertiser(parseJsonInteger(objConfig, "idAdvertiser", true));
                builder.idApplication(parseJsonInteger(objConfig, "idApplication", true));
                builder.nombreEmpresa(getJsonString(objConfig, "nameB", true));
                builder.logoEmpresa(getJsonString(objConfig, "logoB", true));
                builder.webEmpresa(getJsonString(objConfig, "webB", true));
                builder.type_bg(getJsonString(objConfig, "bgType", true));
                builder.versionBg(getJsonString(objConfig, "versionBg", true));
                builder.bundleName(getJsonString(objConfig, "bundleName", true));
                builder.marketName(getJsonString(objConfig, "marketName", true));
                builder.xtifyKey(getJsonString(objConfig, "xtifyKey", true));
                builder.appIdIos(getJsonString(objConfig, "appIdiOS", true));
                builder.version(getJsonString(objConfig, "version", true));
                builder.registerWizard(parseJsonBoolean(objConfig, "registerWizard", true));
                builder.expirationDate(parseJsonLong(objConfig, "expirationDate", true));
                // projectType feeds tipoInterfaz here, but initializeConfiguration overrides it to
                // 1 on tablets after this method returns.
                builder.tipoInterfaz(parseJsonInteger(objConfig, "projectType", true));
                builder.idBannerCategory(parseJsonInteger(objConfig, "idBannerCategory", true));
                builder.showMainBanner(parseJsonBoolean(objConfig, "showMainBanner", true));
                builder.geoAlerts(parseJsonBoolean(objConfig, "geoAlerts", true));
                builder.loyalty(parseJsonBoolean(objConfig, "loyalty", true));
                builder.shop(parseJsonBoolean(objConfig, "shop", true));
            } if (obj.has("style")) {
                JSONObject objStyle = obj.getJSONObject("style");
                builder.mainColorHEX(getJsonString(objStyle, "mainColorHEX", true));
                builder.hoverColorHEX(getJsonString(objStyle, "hoverColorHEX", true));
                builder.foregroundHEX(getJsonString(objStyle, "foregroundHEX", true));
            } if (obj.has("info")) {
                JSONObject objInfo = obj.getJSONObject("info");
                JSONObject locatedInfo = null;
                // The located "info" block comes from the language entry, so a translation only
                // has to list the fields it changes.
                if (myLocale != null && myLocale.has("info")) {
                    locatedInfo = myLocale.getJSONObject("info");
                }
                // Each info field is looked up first in the language block, without logging, and
                // then in the base "info" block, with logging.
                builder.title(getLocatedJsonString(locatedInfo, objInfo, "title"));
                builder.description(getLocatedJsonString(locatedInfo, objInfo, "description"));
                builder.phone(getLocatedJsonString(locatedInfo, objInfo, "phone"));
                builder.locationLatitude(getLocatedJsonString(locatedInfo, objInfo, "locationLatitude"));
                builder.locationLongitude(getLocatedJsonString(locatedInfo, objInfo, "locationLongitude"));
                builder.address(getLocatedJsonString(locatedInfo, objInfo, "address"));
                builder.email(getLocatedJsonString(locatedInfo, objInfo, "email"));
                builder.webpage(getLocatedJsonString(locatedInfo, objInfo, "webpage"));
                builder.facebook(getLocatedJsonString(locatedInfo, objInfo, "facebook"));
                builder.twitter(getLocatedJsonString(locatedInfo, objInfo, "twitter"));
                builder.instagram(getLocatedJsonString(locatedInfo, objInfo, "instagram"));
                builder.linkedin(getLocatedJsonString(locatedInfo, objInfo, "linkedin"));
            }
            //Arbol entero de categorías, en memoria.
            Map<String, Tree.Node<Categoria>> nodeMap = new HashMap<String, Tree.Node<Categoria>>();
            // Synthetic root with id 0 and title "ROOT". calculeNodeLevel and isShownInTree both
            // treat it as outside the real hierarchy.
            Tree<Categoria> catTree = new Tree<Categoria>(new Categoria(0, false, "none", "ROOT", "", "", true));
            Tree.Node<Categoria> rootNode = catTree.getRoot();
            nodeMap.put("0", rootNode);
            // Without "categoriesNew" the tree still gets set, holding only the root.
            if (obj.has("categoriesNew")) {
                JSONArray categoriesNew = obj.getJSONArray("categoriesNew");
                procesaSubCategorias(myLocale, categoriesNew, rootNode, builder);
            }
            builder.categoryTree(catTree);
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Only a null from the localized object falls back to the base object, so a localized empty
     * string replaces a non-empty base value. Example: located {"title":""} with base
     * {"title":"Shop"} gives "". A missing located object or key gives "Shop".
     */
    private static String getLocatedJsonString(JSONObject locatedJsonObj, JSONObject jsonObj, String name) {
        String res = getJsonString(locatedJsonObj, name, false);
        if (res == null) {
            res = getJsonString(jsonObj, name, true);
        } return res;
    }

    /**
     * Returns null without logging when the object itself is null; this is how the located
     * variants skip an absent translation quietly. On Android, getString also returns non-string
     * values such as numbers in their string form.
     */
    private static String getJsonString(JSONObject jsonObj, String name, boolean logErrors) {
        String res = null;
        if (jsonObj != null) {
            if (jsonObj.has(name)) {
                try {
                    res = jsonObj.getString(name);
                } catch (JSONException e) {
                    if (logErrors) Log.w(CFG_JSON, "Error en el campo: " + name);
                }
            } else {
                if (logErrors) Log.w(CFG_JSON, "No existe el campo: " + name);
            }
        } return res;
    }

    /**
     * Same fallback rule as getLocatedJsonString. Any non-null list from the localized object
     * wins, even an empty one.
     */
    private static List<String> getLocatedJsonStringList(JSONObject locatedJsonObj, JSONObject jsonObj, String name) {
        List<String> res = getJsonStringList(locatedJsonObj, name, false);
        if (res == null) {
            res = getJsonStringList(jsonObj, name, true);
        } return res;
    }

    /**
     * The list is created before getJSONArray runs. If the field exists but is not an array, or an
     * element read fails partway through, the caught exception leaves that empty or partial list
     * to be returned instead of null.
     */
    private static List<String> getJsonStringList(JSONObject jsonObj, String name, boolean logErrors) {
        List<String> res = null;
        if (jsonObj != null) {
            if (jsonObj.has(name)) {
                try {
                    res = new ArrayList<String>();
                    JSONArray jsonArray = jsonObj.getJSONArray(name);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        res.add(jsonArray.getString(i));
                    } return res;
                } catch (JSONException e) {
                    if (logErrors) Log.w(CFG_JSON, "Error en el campo: " + name);
                }
            } else {
                if (logErrors) Log.w(CFG_JSON, "No existe el campo: " + name);
            }
        }
        return res;
    }

    /**
     * Localized integer lookup. It falls back to the base object only when the localized read
     * gives null.
     */
    private static Integer parseLocatedJsonInteger(JSONObject locatedJsonObj, JSONObject jsonObj, String name) {
        Integer res = parseJsonInteger(locatedJsonObj, name, false);
        if (res == null) {
            res = parseJsonInteger(jsonObj, name, true);
        } return res;
    }

    /**
     * Reads the value as a string and then parses it, so both "12" and 12 give 12, while "12.5" or
     * "abc" raises NumberFormatException and gives null. An empty string also gives null, with a
     * warning.
     */
    private static Integer parseJsonInteger(JSONObject jsonObj, String name, boolean logErrors) {
        Integer res = null;
        if (jsonObj != null) {
            if (jsonObj.has(name)) {
                try {
                    String intStr = jsonObj.getString(name);
                    if (!TextUtils.isEmpty(intStr)) {
                        res = Integer.parseInt(intStr);
                    } else {
                        if (logErrors) Log.w(CFG_JSON, "Campo vacío: " + name);
                    }
                } catch (JSONException e) {
                    if (logErrors) Log.e(CFG_JSON, "Error en el campo: " + name);
                } catch (NumberFormatException e) {
                    if (logErrors) Log.e(CFG_JSON, "Error parseando a entero: " + name);
                }
            } else {
                if (logErrors) Log.w(CFG_JSON, "No existe el campo: " + name);
            }
        } return res;
    }

    /**
     * Same string-then-parse approach as parseJsonInteger, but for longs, so values beyond the int
     * range such as millisecond timestamps parse. Example: "1700000000000" becomes a Long.
     */
    private static Long parseJsonLong(JSONObject jsonObj, String name, boolean logErrors) {
        Long res = null;
        if (jsonObj != null) {
            if (jsonObj.has(name)) {
                try {
                    String longStr = jsonObj.getString(name);
                    if (!TextUtils.isEmpty(longStr)) {
                        res = Long.parseLong(longStr);
                    } else {
                        if (logErrors) Log.w(CFG_JSON, "Campo vacío: " + name);
                    }
                } catch (JSONException e) {
                    if (logErrors) Log.e(CFG_JSON, "Error en el campo: " + name);
                } catch (NumberFormatException e) {
                    if (logErrors) Log.e(CFG_JSON, "Error parseando a long: " + name);
                }
            } else {
                if (logErrors) Log.w(CFG_JSON, "No existe el campo: " + name);
            }
        } return res;
    }

    /**
     * Localized boolean lookup. It falls back to the base object only when the localized read
     * gives null.
     */
    private static Boolean parseLocatedJsonBoolean(JSONObject locatedJsonObj, JSONObject jsonObj, String name) {
        Boolean res = parseJsonBoolean(locatedJsonObj, name, false);
        if (res == null) {
            res = parseJsonBoolean(jsonObj, name, true);
        } return res;
    }

    /**
     * Returns null when the object or key is missing, when the value is empty, or when reading it
     * throws. Callers treat null as "keep the default".
     */
    private static Boolean parseJsonBoolean(JSONObject jsonObj, String name, boolean logErrors) {
        Boolean res = null;
        if (jsonObj != null) {
            if (jsonObj.has(name)) {
                try {
                    String valStr = jsonObj.getString(name);
                    if (!TextUtils.isEmpty(valStr)) {
                        // "enabled" is the only key read with getBoolean, so it must hold a value
                        // getBoolean accepts, such as true or "true". A value like "1" throws,
                        // which yields null, and the caller then keeps its default.
                        if (name.equals("enabled")) {
                            if (jsonObj.getBoolean(name)) {
                                res = true;
                            } else {
                                res = false;
                            }
                        } else {
                            // Every other key uses a string rule: any non-empty value except "0"
                            // is true. "1" and "true" give true, and so does "false". Only "0"
                            // gives false.
                            res = ! "0".equals(valStr);
                        }
                    } else {
                        if (logErrors) Log.w(CFG_JSON, "Campo vacío: " + name);
                    }
                } catch (JSONException e) {
                    if (logErrors) Log.e(CFG_JSON, "Error en el campo: " + name);
                }
            } else {
                if (logErrors) Log.w(CFG_JSON, "No existe el campo: " + name);
            }
        } return res;
    }

    /**
     * Builds one level of the category tree under parentNode and recurses into "none" categories.
     * Along the way it records push and calendar category ids and audio stream stations on the
     * builder, in the order the JSON lists them, depth first.
     */
    private static void procesaSubCategorias(JSONObject myLocale, JSONArray subcategories, Tree.Node<Categoria> parentNode, Configuration.Builder builder) {
		// First pass: collects the entries that are JSON objects. Entries that are not objects are
		// logged and skipped, so they never become nodes.
		List<JSONObject> sortedCatJsonObjects = new ArrayList<>();
		//Montamos una lista
		for (int i = 0; i < subcategories.length(); i++) {
			JSONObject category;
			try {
				category = subcategories.getJSONObject(i);
				sortedCatJsonObjects.add(category);
			} catch (JSONException e) {
				Log.e(CFG_JSON, "Error", e);
			}
		}
        //Nos comemos la lista:
        for (JSONObject catJsonObject : sortedCatJsonObjects) {
			// Defaults used whenever a field is missing or unreadable in both the localized and
			// the base object.
			int id = 0;
			boolean hasBanner = false;
			String type = "none";
			String title = "";
			String protectedStr = "";
			String icon = "";
			boolean enabled = true;
			// A missing or non-numeric id leaves id 0, the same id as the synthetic root.
			Integer parsedId = parseJsonInteger(catJsonObject, "id", true);
			if (parsedId != null) id = parsedId;
            JSONObject locatedCatJsonObject = null;
            // Translations for categories are keyed by the category id as a string in the same
            // language object at every depth. Example: myLocale {"17":{"title":"Tienda"}} renames
            // category 17 wherever it sits in the tree.
            if (myLocale != null && myLocale.has(String.valueOf(id))) {
                try {
                    locatedCatJsonObject = myLocale.getJSONObject(String.valueOf(id));
                } catch (JSONException e) {/**/}
            }
            Boolean parsedHasBanner = parseLocatedJsonBoolean(locatedCatJsonObject, catJsonObject, "banner");
			if (parsedHasBanner != null) hasBanner = parsedHasBanner;
            String readedType = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "type");
			// An empty or missing type keeps "none", which makes the category a container whose
			// subcategories are read below.
			if (readedType != null && !TextUtils.isEmpty(readedType)) type = readedType;
            String readedTitle = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "title");
			if (readedTitle != null && !TextUtils.isEmpty(readedTitle)) title = readedTitle;
            String parsedProtectedStr = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "protected");
			// Any value except "0" is kept as the protection string. Example: "abc" is stored as
			// is, while "0" or a missing field leaves "".
			if (parsedProtectedStr != null && !"0".equals(parsedProtectedStr)) protectedStr = parsedProtectedStr;
            String readedIcon = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "icon");
			if (readedIcon != null && !TextUtils.isEmpty(readedIcon)) icon = readedIcon;
			Boolean parsedEnabled = parseLocatedJsonBoolean(locatedCatJsonObject, catJsonObject, "enabled");
			if (parsedEnabled != null) enabled = parsedEnabled;
			Categoria cat = new Categoria(id, hasBanner, type, title, protectedStr, icon, enabled);
			Tree.Node<Categoria> catNode = new Tree.Node<Categoria>(cat);
			// Children are built into catNode before catNode itself is attached, so the whole
			// subtree is parsed even if this node is dropped by the check at the end.
			if (type.equals("none")) {
				if (catJsonObject.has("subcategories")) {
					try {
						JSONArray subCatJsonArray = catJsonObject.getJSONArray("subcategories");
						// The same language object is passed down, which is why translation keys
						// are ids rather than nested paths.
						procesaSubCategorias(myLocale, subCatJsonArray, catNode, builder);
					} catch (JSONException e) {
						Log.e(CFG_JSON, "Error", e);
					}
				}
			} else if (type.equals("static")) {
				String staticTitle = "";
				String staticDescription = "";
                String readedStaticTitle = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "staticTitle");
                if (readedStaticTitle != null && !TextUtils.isEmpty(readedStaticTitle)) staticTitle = readedStaticTitle;
                String readedStaticDescription = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "staticDescription");
				if (readedStaticDescription != null && !TextUtils.isEmpty(readedStaticDescription)) staticDescription = readedStaticDescription;
                // Static categories always get both keys in extraData, with "" for whatever is
                // missing.
                cat.extraData.put("staticTitle", staticTitle);
				cat.extraData.put("staticDescription", staticDescription);
			} else if (type.equals("push")) {
				Integer idCategory = 0;
				Boolean loyalty = Boolean.FALSE;
				Boolean comments = Boolean.FALSE;
                Integer readedIdCategory = parseLocatedJsonInteger(locatedCatJsonObject, catJsonObject, "idCategory");
				if (readedIdCategory != null) idCategory = readedIdCategory;
				Boolean parsedLoyalty = parseLocatedJsonBoolean(locatedCatJsonObject, catJsonObject, "loyalty");
				if (parsedLoyalty != null) loyalty = parsedLoyalty;
				Boolean parsedComment = parseLocatedJsonBoolean(locatedCatJsonObject, catJsonObject, "comments");
				if (parsedComment != null) comments = parsedComment;
                cat.extraData.put("idCategory", idCategory);
				cat.extraData.put("loyalty", loyalty);
				cat.extraData.put("comments", comments);
				// Password-protected categories stay out of the push id list. A missing idCategory
				// still adds "0". Example: an unprotected push category without idCategory adds
				// "0", and one with idCategory 42 adds "42".
				if (!cat.isPasswordProtected()) builder.addToPushIdCategoriesToList(String.valueOf(idCategory));
			} else if (type.equals("youtube")) {
				String user = "";
                String readedUrl = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "user");
				if (readedUrl != null && !TextUtils.isEmpty(readedUrl)) user = readedUrl;
                cat.extraData.put("user", user);
			} else if (type.equals("quality")) {
				String qaId = "";
				List<String> questions = new ArrayList<>();
                String readedQaId = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "qaId");
				if (readedQaId != null && !TextUtils.isEmpty(readedQaId)) qaId = readedQaId;
                List<String> readedQuestions = getLocatedJsonStringList(locatedCatJsonObject, catJsonObject, "questions");
				if (readedQuestions != null) questions = readedQuestions;
                cat.extraData.put("qaId", qaId);
				cat.extraData.put("questions", questions);
			} else if (type.equals("audio")) {
				String url = "";
                String readedUrl = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "url");
				if (readedUrl != null && !TextUtils.isEmpty(readedUrl)) url = readedUrl;
                cat.extraData.put("url", url);
                // Each audio category calls onlyOneStreamStation with its title and url, so with
                // several audio categories the builder gets one call per category, in tree order.
                builder.onlyOneStreamStation(new StreamStation(cat.title, url)); //Hay una única radio
			} else if (type.equals("video")) {
				String url = "";
                String readedUrl = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "url");
				if (readedUrl != null && !TextUtils.isEmpty(readedUrl)) url = readedUrl;
                cat.extraData.put("url", url);
			} else if (type.equals("rss")) {
				String url = "";
                String readedUrl = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "url");
				if (readedUrl != null && !TextUtils.isEmpty(readedUrl)) url = readedUrl;
                cat.extraData.put("url", url);
			} else if (type.equals("web")) {
				String url = "";
                String readedUrl = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "url");
				if (readedUrl != null && !TextUtils.isEmpty(readedUrl)) url = readedUrl;
                cat.extraData.put("url", url);
			} else if (type.equals("map")) {
				String mapId = "";
                String readedMapId = getLocatedJsonString(locatedCatJsonObject, catJsonObject, "mapId");
				if (readedMapId != null && !TextUtils.isEmpty(readedMapId)) mapId = readedMapId;
                cat.extraData.put("mapId", mapId);
            } else if (type.equals("calendar")) {
                // Calendar categories store the same three extras as push categories and feed the
                // same push id list under the same protection rule.
                Integer idCategory = 0;
                Boolean loyalty = Boolean.FALSE;
                Boolean comments = Boolean.FALSE;
                Integer readedIdCategory = parseLocatedJsonInteger(locatedCatJsonObject, catJsonObject, "idCategory");
                if (readedIdCategory != null) idCategory = readedIdCategory;
                Boolean parsedLoyalty = parseLocatedJsonBoolean(locatedCatJsonObject, catJsonObject, "loyalty");
                if (parsedLoyalty != null) loyalty = parsedLoyalty;
                Boolean parsedComment = parseLocatedJsonBoolean(locatedCatJsonObject, catJsonObject, "comments");
                if (parsedComment != null) comments = parsedComment;
                cat.extraData.put("idCategory", idCategory);
                cat.extraData.put("loyalty", loyalty);
                cat.extraData.put("comments", comments);
                if (!cat.isPasswordProtected()) builder.addToPushIdCategoriesToList(String.valueOf(idCategory));
            } else if (type.equals("gallery")) {
                // Gallery categories store only idCategory and do not add to the push id list.
                Integer idCategory = 0;
                Boolean loyalty = Boolean.FALSE;
                Boolean comments = Boolean.FALSE;
                Integer readedIdCategory = parseLocatedJsonInteger(locatedCatJsonObject, catJsonObject, "idCategory");
                if (readedIdCategory != null) idCategory = readedIdCategory;
                cat.extraData.put("idCategory", idCategory);
            }
            //Se descartan las categorías cuya representación contiene "null"
			if (!cat.toString().contains("null")) {
				parentNode.addChild(catNode);
			}
		}
	}

    /**
     * Maps tipoMenuPrincipal 1 to 10 onto principal_m1 to principal_m10. Any other value, such as
     * 0 or 11, keeps principal_m1. The first getCfg call here builds the configuration if nothing
     * has yet.
     */
    public static int getMainActivityLayoutResId(final Context context) {
        int resId = R.layout.principal_m1;
        if (getCfg(context).tipoMenuPrincipal == 1) {
            resId = R.layout.principal_m1;
        } else if (getCfg(context).tipoMenuPrincipal == 2) {
            resId = R.layout.principal_m2;
        } else if (getCfg(context).tipoMenuPrincipal == 3) {
            resId = R.layout.principal_m3;
        } else if (getCfg(context).tipoMenuPrincipal == 4) {
            resId = R.layout.principal_m4;
        } else if (getCfg(context).tipoMenuPrincipal == 5) {
            resId = R.layout.principal_m5;
        } else if (getCfg(context).tipoMenuPrincipal == 6) {
            resId = R.layout.principal_m6;
        } else if (getCfg(context).tipoMenuPrincipal == 7) {
            resId = R.layout.principal_m7;
        } else if (getCfg(context).tipoMenuPrincipal == 8) {
            resId = R.layout.principal_m8;
        } else if (getCfg(context).tipoMenuPrincipal == 9) {
            resId = R.layout.principal_m9;
        } else if (getCfg(context).tipoMenuPrincipal == 10) {
            resId = R.layout.principal_m10;
        }
        return resId;
	}

    /**
     * The tablet check comes first, so on large screens the tablet list layout is used whatever
     * tipoListaNotificaciones says. Values outside 1 to 4 keep m1.
     */
    public static int getNotificationsListActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_notification_list_m1;

        if(isTabletDevice(context)) {
            resId = R.layout.activity_notification_list_m1_tablet;
        }
        else if (getCfg(context).tipoListaNotificaciones == 1) {
            resId = R.layout.activity_notification_list_m1;
        } else if (getCfg(context).tipoListaNotificaciones == 2) {
            resId = R.layout.activity_notification_list_m2;
        } else if (getCfg(context).tipoListaNotificaciones == 3) {
            resId = R.layout.activity_notification_list_m3;
        } else if (getCfg(context).tipoListaNotificaciones == 4) {
            resId = R.layout.activity_notification_list_m4;
        }
        return resId;
    }

    /**
     * Same selection as the notification list, with gallery_tablet on large screens.
     */
    public static int getNotificationGallerysListActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_gallery_notification_list_m1;
        if(isTabletDevice(context)) {
            resId = R.layout.gallery_tablet;
        }
        else if (getCfg(context).tipoListaNotificaciones == 1) {
            resId = R.layout.activity_gallery_notification_list_m1;
        } else if (getCfg(context).tipoListaNotificaciones == 2) {
            resId = R.layout.activity_gallery_notification_list_m2;
        } else if (getCfg(context).tipoListaNotificaciones == 3) {
            resId = R.layout.activity_gallery_notification_list_m3;
        } else if (getCfg(context).tipoListaNotificaciones == 4) {
            resId = R.layout.activity_gallery_notification_list_m4;
        }
        return resId;
    }

    /**
     * No tablet branch here, so tablets also follow tipoListaNotificaciones 1 to 4, and other
     * values keep m1.
     */
    public static int getCalendarioNotificationsListFragmentLayoutResId(final Context context) {
        int resId = R.layout.activity_calendario_notification_list_m1;
        if (getCfg(context).tipoListaNotificaciones == 1) {
            resId = R.layout.activity_calendario_notification_list_m1;
        } else if (getCfg(context).tipoListaNotificaciones == 2) {
            resId = R.layout.activity_calendario_notification_list_m2;
        } else if (getCfg(context).tipoListaNotificaciones == 3) {
            resId = R.layout.activity_calendario_notification_list_m3;
        } else if (getCfg(context).tipoListaNotificaciones == 4) {
            resId = R.layout.activity_calendario_notification_list_m4;
        }
        return resId;
    }

    /**
     * Tablet item layout first. Otherwise tipoItemListaNotificaciones 1 to 4 picks the matching
     * item layout, and other values keep m1.
     */
    public static int getNotificationHolderLayoutResId(final Context context) {
        int resId = R.layout.notification_list_item_m1;

        if(isTabletDevice(context)) {
            resId = R.layout.notification_list_item_m1_tablet;
        }
        else {
        if (getCfg(context).tipoItemListaNotificaciones == 1) {
            resId = R.layout.notification_list_item_m1;
        } else if (getCfg(context).tipoItemListaNotificaciones == 2) {
            resId = R.layout.notification_list_item_m2;
        } else if (getCfg(context).tipoItemListaNotificaciones == 3) {
            resId = R.layout.notification_list_item_m3;
        } else if (getCfg(context).tipoItemListaNotificaciones == 4) {
            resId = R.layout.notification_list_item_m4;
        }}
        return resId;
	}

    /**
     * On tablets, details open in MainActivityTablet instead of a separate detail activity.
     * Otherwise tipoDetalleNotificaciones 1 to 4 picks the DetailNotificationActivity from the m1
     * to m4 packages, and other values keep m1.
     */
    public static Class<?> getDetailNotificationActivityClass(final Context context) {
        Class<?> res = DetailNotificationActivity.class;

        if (isTabletDevice(context)) {
            res = MainActivityTablet.class;
        }
        else if (getCfg(context).tipoDetalleNotificaciones == 1) {
            res = DetailNotificationActivity.class;
        } else if (getCfg(context).tipoDetalleNotificaciones == 2) {
            res = net.bridario.core.v1.m2.ui.DetailNotificationActivity.class;
        } else if (getCfg(context).tipoDetalleNotificaciones == 3) {
            res = net.bridario.core.v1.m3.ui.DetailNotificationActivity.class;
        } else if (getCfg(context).tipoDetalleNotificaciones == 4) {
            res = net.bridario.core.v1.m4.ui.DetailNotificationActivity.class;
        }
        return res;
	}

    /**
     * Same selection rule as getDetailNotificationActivityClass, for the loyalty detail activity
     * classes.
     */
    public static Class<?> getDetailFidelizacionNotificationActivityClass(final Context context) {
        Class<?> res = DetailFidelizacionNotificationActivity.class;
        if (isTabletDevice(context)) {
            res = MainActivityTablet.class;
        }
        else
        if (getCfg(context).tipoDetalleNotificaciones == 1) {
            res = DetailFidelizacionNotificationActivity.class;
        } else if (getCfg(context).tipoDetalleNotificaciones == 2) {
            res = net.bridario.core.v1.m2.ui.DetailFidelizacionNotificationActivity.class;
        } else if (getCfg(context).tipoDetalleNotificaciones == 3) {
            res = net.bridario.core.v1.m3.ui.DetailFidelizacionNotificationActivity.class;
        } else if (getCfg(context).tipoDetalleNotificaciones == 4) {
            res = net.bridario.core.v1.m4.ui.DetailFidelizacionNotificationActivity.class;
        }
        return res;
    }

    /**
     * No explicit tablet branch, but because tipoInterfaz is forced to 1 on tablets, tablets
     * always get activity_gallery_m1 here. Value 5, like any unknown value, ends on m1.
     */
    public static int getImageGalleryActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_gallery_m1;

        if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_gallery_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_gallery_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_gallery_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_gallery_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            // ARREGLAR
            resId = R.layout.activity_gallery_m1;
        }
        return resId;
    }

	/**
	 * Same tipoInterfaz mapping as the gallery layout. On tablets the forced value 1 selects
	 * activity_info_m1.
	 */
	public static int getInfoActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_info_m1;

		if (getCfg(context).tipoInterfaz == 1) {
			resId = R.layout.activity_info_m1;
		} else if (getCfg(context).tipoInterfaz == 2) {
			resId = R.layout.activity_info_m2;
		} else if (getCfg(context).tipoInterfaz == 3) {
			resId = R.layout.activity_info_m3;
		} else if (getCfg(context).tipoInterfaz == 4) {
			resId = R.layout.activity_info_m4;
		} else if (getCfg(context).tipoInterfaz == 5) {
			// ARREGLAR
			resId = R.layout.activity_info_m1;
		}
        return resId;
    }

	/**
	 * Tablets use the tablet web layout directly. Phones map tipoInterfaz 1 to 4 to m1 to m4, and
	 * 5 or any other value gives m1.
	 */
	public static int getWebActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_web_m1;

        //Si es Tablet, no vamos por Configuration
        if(isTabletDevice(context)) {
        	resId = R.layout.activity_web_tablet_m1;  
		}
        else 
        if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_web_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_web_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_web_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_web_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            // ARREGLAR
            resId = R.layout.activity_web_m1;
        }
        return resId;
    }

	/**
	 * Same shape as the web layout getter, using the rss layouts.
	 */
	public static int getRssActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_rss_m1;
        
      //Si es Tablet, no vamos por Configuration
        if(isTabletDevice(context)) {
        	resId = R.layout.activity_rss_tablet_m1;  
		}
        else 
        if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_rss_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_rss_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_rss_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_rss_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            // ARREGLAR
            resId = R.layout.activity_rss_m1;
        }
        return resId;
    }

    /**
     * No tablet branch, so tablets get activity_maps_m1 through the forced tipoInterfaz 1.
     */
    public static int getMapsActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_maps_m1;

        if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_maps_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_maps_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_maps_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_maps_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            // ARREGLAR
            resId = R.layout.activity_maps_m1;
        }
        return resId;
    }

	/**
	 * Tablet layout first, then tipoInterfaz 1 to 4 for the quality screen. Value 5 and unknown
	 * values give m1.
	 */
	public static int getCalidadActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_quality_m1;

        if(isTabletDevice(context)) {
        	resId = R.layout.activity_quality_tablet_m1;  
		}
        else // ARREGLAR
		if (getCfg(context).tipoInterfaz == 1) {
			resId = R.layout.activity_quality_m1;
		} else if (getCfg(context).tipoInterfaz == 2) {
			resId = R.layout.activity_quality_m2;
		} else if (getCfg(context).tipoInterfaz == 3) {
			resId = R.layout.activity_quality_m3;
		} else if (getCfg(context).tipoInterfaz == 4) {
			resId = R.layout.activity_quality_m4;
		} else if (getCfg(context).tipoInterfaz == 5) {
			resId = R.layout.activity_quality_m1;
		}
        return resId;
    }

	/**
	 * Same rule for the survey list screen.
	 */
	public static int getListEncuestasActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_list_survey_m1;
        // ARREGLAR
        if(isTabletDevice(context)) {
        	resId = R.layout.activity_list_survey_tablet_m1;  
		}
        else 
		if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_list_survey_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_list_survey_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_list_survey_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_list_survey_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            resId = R.layout.activity_list_survey_m1;
        }
        return resId;
    }

	/**
	 * Same rule for a single survey screen.
	 */
	public static int getEncuestasActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_survey_m1;

        if(isTabletDevice(context)) {
        	resId = R.layout.activity_survey_tablet_m1;  
		}
        else 
		if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_survey_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_survey_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_survey_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_survey_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            resId = R.layout.activity_survey_m1;
        }
        return resId;
    }

	/**
	 * Tablets get the loyalty fragment layout. Phones map tipoInterfaz 1 to 4, and other values
	 * give m1.
	 */
	public static int getFidelizacionctivityLayoutResId(final Context context) {
        int resId = R.layout.activity_fidelizacion_m1;

        if (isTabletDevice(context)) {
			resId = R.layout.fidelization_tablet_fragment;
		}
		else if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_fidelizacion_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_fidelizacion_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_fidelizacion_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_fidelizacion_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            // ARREGLAR
            resId = R.layout.activity_fidelizacion_m1;
        }
        return resId;
    }
    
    /**
     * Only screen size decides here: the calendar fragment layout on tablets, activity_calendar
     * otherwise.
     */
    public static int getCalendarioActivityLayoutResId(final Context context) {
        int resId;

        if(isTabletDevice(context)) {
        	resId = R.layout.calendar_fragment;  
		}
        else  
			resId = R.layout.activity_calendar;

        return resId;
    }
    


	/**
	 * Same tablet-then-tipoInterfaz rule for the alerts screen.
	 */
	public static int getAlertasActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_alertas_m1;

        if(isTabletDevice(context)) {
        	resId = R.layout.activity_alertas_tablet_m1;  
		}
        else 
		if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_alertas_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_alertas_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_alertas_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_alertas_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            // ARREGLAR
            resId = R.layout.activity_alertas_m1;
        }
        return resId;
    }

    /**
     * No tablet branch, so tablets get activity_perfil_m1 through the forced tipoInterfaz 1.
     */
    public static int getPerfilActivityLayoutResId(final Context context) {
        int resId = R.layout.activity_perfil_m1;

        if (getCfg(context).tipoInterfaz == 1) {
            resId = R.layout.activity_perfil_m1;
        } else if (getCfg(context).tipoInterfaz == 2) {
            resId = R.layout.activity_perfil_m2;
        } else if (getCfg(context).tipoInterfaz == 3) {
            resId = R.layout.activity_perfil_m3;
        } else if (getCfg(context).tipoInterfaz == 4) {
            resId = R.layout.activity_perfil_m4;
        } else if (getCfg(context).tipoInterfaz == 5) {
            // ARREGLAR
            resId = R.layout.activity_perfil_m1;
        }
        return resId;
    }

    /**
     * StateListDrawable uses the first state set that matches, so the empty set, which matches
     * everything, must be added last, or the pressed and focused drawables would never show. This
     * builds the same drawable as createButtonStateListDrawable.
     */
    public static StateListDrawable createM4ButtonStateListDrawable(Drawable normalDrawable, Drawable pressedOrFocusedDrawable) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedOrFocusedDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, pressedOrFocusedDrawable);
        states.addState(new int[]{}, normalDrawable);
        return states;
    }

    /**
     * Pressed is listed before focused, and both show the same drawable. The empty set added last
     * is the fallback for every other state.
     */
    public static StateListDrawable createButtonStateListDrawable(Drawable normalDrawable, Drawable pressedOrFocusedDrawable) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedOrFocusedDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, pressedOrFocusedDrawable);
        states.addState(new int[]{}, normalDrawable);
        return states;
    }

    /**
     * Both dip values are converted and then truncated to whole pixels. Example: stroke 1dp and
     * radius 7dp at density 2.0 give 2px and 14px. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse, such as one without the leading "#".
     */
    public static GradientDrawable createRoundedStrokeGradientDrawable(Context context, String hexFillColor, String hextStrokeColor, float strokeWidthDipValue, float roundRadiusDipValue) {
        int strokeWidth = (int) dipToPixels(context, strokeWidthDipValue);
        int roundRadius = (int) dipToPixels(context, roundRadiusDipValue);
        int strokeColor = Color.parseColor(hextStrokeColor);
        int fillColor = Color.parseColor(hexFillColor);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }

    /**
     * Construye un GradientDrawable rounded, con borde y color específico.
     * No recomendable para drawables que se usen en StateDrawable.
     * @param hexFillColor
     * @param hextStrokeColor
     * @return
     */
    public static GradientDrawable createRoundedStrokeGradientDrawable(Context context, String hexFillColor, String hextStrokeColor) {
        // Defaults to a 1dp stroke and a 7dp corner radius.
        return createRoundedStrokeGradientDrawable(context, hexFillColor, hextStrokeColor, 1, 7);
    }

    /**
     * Construye un ShapeDrawable circular, relleno de un color. Recomendable para drawables de StateDrawable.
     * @param hexFillColor
     * @return
     */
    public static ShapeDrawable createOvalShapeDrawable(Context context, String hexFillColor) {
        // The oval fills whatever bounds the drawable is given, so its size comes from the view or
        // state list that holds it.
        int fillColor = Color.parseColor(hexFillColor);
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(fillColor);
        return drawable;
    }


	/**
	 * Multiplies by the display density. Example: 7dp at density 3.0 gives 21.0 pixels, left as a
	 * float for callers to round or truncate.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * Divides by densityDpi/160 and truncates. Example: 300px at 480dpi is 300 / 3.0 = 100dp, and
	 * 301px also gives 100.
	 */
	public static int convertPixelsToDp(int px, Context context){
		int dp = 0;
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		dp = (int)(px / (metrics.densityDpi / 160f));
		return dp;
	}

    /**
     * Calcula en una gama de grises, el contraste del color pasado por parámetro, en caso de inferior a un valor, devuelve el color blanco (-1) en caso contrario devulve el color negro (-16777216).
     * @param textColorHEX
     * @return
     */
    public static int getColorToShadowTextContrast(String textColorHEX) {
        // Example: "#808080" has each channel at 128/255 ≈ 0.502, which raised to 2.2 is about
        // 0.22. That is above 0.18, so the result is black. "#000000" gives 0 and therefore white.
        int parsedTextColor = Color.parseColor(textColorHEX);
        int res = -1; //Blanco
        if (getGrayScaleContrastCoeficient(parsedTextColor) > 0.18) {
            res = 0xFF000000; //Negro
        } return res;
    }

    /**
     * Relative Luminance
     * @param parsedColor
     * @return
     */
    private static double getGrayScaleContrastCoeficient(int parsedColor) {
        // Weights each channel by a 2.2 power curve instead of the piecewise sRGB curve. The
        // weights add up to 0.9998, so pure white scores about 1.0 and pure black 0.
        int[] rgb = calculeRGBFromColor(parsedColor);
        return 0.2126 * Math.pow(rgb[0]/255.0, 2.2) + 0.7151 * Math.pow(rgb[1]/255.0, 2.2) + 0.0721 * Math.pow(rgb[2]/255.0, 2.2);
    }

    private static int[] calculeRGBFromColor(int parsedColor) {
        int[] rgb = new int[3];
        // Shifting and masking keeps one byte per channel and drops the alpha byte, so
        // transparency plays no part in the contrast result.
        rgb[0] = (parsedColor >> 16) & 0xFF; //RED
        rgb[1] = (parsedColor >> 8) & 0xFF; //GREEN
        rgb[2] = (parsedColor >> 0) & 0xFF; //BLUE
        return rgb;
    }

    /**
     * Counts parent links up to the root and then subtracts one, so direct children of the
     * synthetic root are level 0. Example: a grandchild of the root has 2 links and is level 1.
     * The root itself is also 0.
     */
    public static int calculeNodeLevel(Tree.Node<Categoria> node) {
        Tree.Node<Categoria> tmpNode = node;
        int contador = 0;
        while (tmpNode.getParent() != null) {
            contador++;
            tmpNode = tmpNode.getParent();
        } if (contador > 0) contador--;
        return contador;
    }

    /**
     * True when the node and every ancestor below the tree root are enabled.
     */
    public static boolean isShownInTree(Tree.Node<Categoria> node) {
        if (!node.getData().enabled) {
            return false;
        }
        // The loop stops at the node whose parent is null, that is the synthetic root, so the
        // root's own enabled flag is never consulted.
        for (Tree.Node<Categoria> p = node.getParent(); p != null && p.getParent() != null; p = p.getParent()) {
            if (!p.getData().enabled) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Writes only when "update" is exactly "yes". A missing "update", "config", "style" or "info"
	 * throws a JSONException partway through, but the puts made before that point are still
	 * applied below. This method does not rebuild the cached configuration; getCfgUpdate does
	 * that.
	 */
	public static void readNewJson(Context context, String json) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		JSONObject obj;
		try {
            obj = new JSONObject(json);
            if (obj.getString("update").equals("yes")) {
                //Guardo el JSON general (el JSON que lo incluye completo)
                editor.putString("fullNewJsonConfig", json);
                //Seguidamente vamos escribiendo los valores vitales de dentro del JSON en SharedPreferences:
                JSONObject objConfig = obj.getJSONObject("config");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "idAdvertiser", "id");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "idApplication", "idApplication");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "version", "version");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "registerWizard", "need_register");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "expirationDate", "exp_date");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "xtifyKey", "xtify");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "appIdiOS", "appIdIos");
                // The returned bundle name is appended to the market link. If bundleName is
                // absent, the value appended is the text "null".
                String appName = putStringJSONFieldToSharedPreferences(editor, objConfig, "bundleName", "bundle");
                editor.putString("market", "http://play.google.com/store/apps/details?id=net.bridario." + appName);
                putStringJSONFieldToSharedPreferences(editor, objConfig, "nameB", "nameB");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "logoB", "logoB");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "webB", "webB");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "bgType", "bgType");
                putStringJSONFieldToSharedPreferences(editor, objConfig, "versionBg", "versionBg");
                JSONObject objStyle = obj.getJSONObject("style");
                putStringJSONFieldToSharedPreferences(editor, objStyle, "mainColorHEX", "colorMain");
                JSONObject objInfo = obj.getJSONObject("info");
                putStringJSONFieldToSharedPreferences(editor, objInfo, "email", "adv_email");
                // Set last, so it is stored only when every earlier section was read without an
                // exception.
                editor.putBoolean("is_app_configured", true);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sits outside the try, so the editor is applied even after a parse failure, keeping
		// whatever was queued before it, and also when nothing was queued at all.
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * Returns the field's string, or null when the field is missing (logged). A null preference
	 * key reads the value without storing it. A getString failure propagates to readNewJson and
	 * ends its writes.
	 */
	private static String putStringJSONFieldToSharedPreferences(SharedPreferences.Editor sharedPreferencesEditor, JSONObject objJSON, String jsonFieldName, String sharedPrefKey) throws JSONException {
		String field = null;
		if (objJSON.has(jsonFieldName)) {
			field = objJSON.getString(jsonFieldName);
            if (sharedPrefKey != null) {
                sharedPreferencesEditor.putString(sharedPrefKey, field);
            }
		} else {
			Log.e("Util", "No se encuentra el campo: " + jsonFieldName);
		}
		return field;
	}

	/**
	 * overridePendingTransition must follow startActivity directly to apply to that transition.
	 * The short vibration then confirms the tap.
	 */
	public static void startActivityWithTransition(Activity act, Intent intent) {
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
		vibrate(act);
	}

	public static void vibrate (Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 30 milliseconds. The app needs the VIBRATE permission for this call.
		vibrator.vibrate(30);
	}

	public static void showToast(Context context, int stringId) {
		// Shows a short toast with the text of a string resource id, not a literal string.
		Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a parenthesized, comma-separated list of "?" placeholders. Example: 3 gives "(?, ?,
	 * ?)", 1 gives "(?)", and 0 or a negative size gives "()".
	 */
	public static String generaCadenaInterrogantes(int tamCadena) {
		String cadena;

		if (tamCadena < 1) {
			cadena = "()";
		} else if (tamCadena == 1) {
			cadena = "(?)";
		} else {
			StringBuilder sb = new StringBuilder("(?");

			for (int i = 1; i < tamCadena; ++i) {
				sb.append(", ?");
			}

			sb.append(")");

			cadena = sb.toString();
		}

		return cadena;
	}

	/**
	 * Hashea una cadena en MD5
	 *
	 * @param s cadena a hashear
	 * @return cadena hasheada
	 */
	public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The string is encoded with the platform default charset (UTF-8 on Android) before
			// hashing.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();

			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF treats the byte as unsigned, so negative bytes don't turn into
				// eight-digit hex. Single digits are padded, so byte 0x0A becomes "0a". The result
				// is always 32 lowercase hex characters.
				String h = Integer.toHexString(0xFF & aMessageDigest);

				while (h.length() < 2) {
					h = "0" + h;
				}

				hexString.append(h);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Reached only when the MD5 algorithm is unavailable, so callers get "" rather than an
		// exception.
		return "";
	}
	/**
	 * Compara una contraseña con una MD5 dada
	 *
	 * @param targetMD5 MD5 con la que se va a comparar la cadena dada
	 * @param password  cadena a comparar
	 * @return true si la comparación es correcta, false en otro caso
	 */
	public static boolean isValidPassword(String targetMD5, String password) {
		// A fixed suffix is appended to the password before hashing, and the result must match
		// targetMD5 exactly, case included, so a stored uppercase hex digest never matches the
		// lowercase output of md5.
		String md5 = Util.md5(password + "PASSWORD_SALT_PLACEHOLDER");
		return targetMD5.equals(md5);
	}

	/**
	 * Decodes the stream as UTF-8 in chunks of bufferSize chars until read returns -1, then closes
	 * it. bufferSize must be positive: a zero-length read returns 0 and never ends the loop. I/O
	 * errors are swallowed, and whatever text was read so far is returned.
	 */
	public static String getStringFromInputS(InputStream is, int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		try {
			final Reader in = new InputStreamReader(is, "utf8");
			try {
				for (;;) {
					int rsz = in.read(buffer, 0, buffer.length);
					if (rsz < 0)
						break;
					out.append(buffer, 0, rsz);
				}
			} finally {
				in.close();
			}
		} catch (UnsupportedEncodingException ex) {
		} catch (IOException ex) {
		}
		return out.toString();
	}
	/**
	 * readLine drops line terminators and lines are appended with no separator, so "a\nb" comes
	 * back as "ab". Decoding uses the platform default charset, and an IOException returns the
	 * text read up to that point.
	 */
	public static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		try {
			String line;
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Computes |(distanceM − (distanceLimit − proximityLevel)) / (distanceLimit −
	 * proximityLevel)|. Example: limit 1000, proximity 200 and distance 500 give 800 and then
	 * |−300/800| = 0.375. When limit equals proximity, the float division gives Infinity, or NaN
	 * when distanceM is also 0.
	 */
	public static float functionNormalize(int distanceLimit, int proximityLevel, int distanceM) {
		float valueToPerformAction = 0.0f;

		int intermediateValue = distanceLimit-proximityLevel;
		int value = distanceM-intermediateValue;

		valueToPerformAction = Math.abs(value / (float) intermediateValue);

		return valueToPerformAction;
	}

	public static String getDensityDevice(Context mContext) {
		String density = "";
		float dens_ = mContext.getResources().getDisplayMetrics().density;

		// Densities up to 0.75 and below 1.5 both give "mdpi", 1.5 up to 2 gives "hdpi", and 2 or
		// more gives "xhdpi". Example: density 3.0 gives "xhdpi".
		if(dens_<=0.75) 			{ density = "mdpi"; }
		else if (dens_ < 1.5) 		{ density = "mdpi"; }
		else if (dens_ < 2) 		{ density = "hdpi"; }
		else if (dens_ >= 2) 		{ density = "xhdpi"; }

		return density;
	}

	public static boolean isTabletDevice(Context activityContext) {
		// True for the large and xlarge screen size buckets, because they are the two highest
		// values under SCREENLAYOUT_SIZE_MASK. An undefined size (0) counts as not a tablet.
		return (activityContext.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

    /**
     * Registers the application with GCM servers asynchronously.
     */
    public static void registerInBackground(Context mContext) {
        // doInBackground runs on a worker thread, because GCM registration is a blocking network
        // call. onPostExecute then runs on the main thread with the result.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String regid = "";
                GoogleCloudMessaging gcm = null;
                int i = 0;
                try {
                    if (i == 0) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    String SENDER_ID = "YOUR_GCM_SENDER_ID";

                    // An IOException from register leaves regid as "", which onPostExecute treats
                    // as failure.
                    regid = gcm.register(SENDER_ID);
                } catch (IOException ex) {
                }
                return regid;
            }

            @Override
            protected void onPostExecute(final String regId) {
                // An empty id means registration failed, so nothing is saved and no backend call
                // is made.
                if (regId.isEmpty()) return;
                Log.d("TAG", "Device registered, registration ID = " + regId);

                sendRegistrationIdToBackend(regId, mContext);
            }
        }.execute(null, null, null);
    }

    /**
     * Returns the token saved by sendRegistrationIdToBackend, or "" when none has been stored.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("pref_registration_id", "");
        if (registrationId.isEmpty()) {
            registrationId = "";
        }
        return registrationId;
    }

    /**
     * Guarda el ID de registro y registra el dispositivo en SNS.
     */
    public static void sendRegistrationIdToBackend(String token, Context context) {
        // Saves the token under "pref_registration_id", the key getRegistrationId reads, then
        // starts RegisterDeviceSNS with that token and context.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_registration_id", token);
        SharedPreferencesCompat.apply(editor);
        RegisterDeviceSNS registerDeviceSNS = new RegisterDeviceSNS();
        registerDeviceSNS.setToken(token);
        registerDeviceSNS.setmContext(context);
        registerDeviceSNS.execute();
    }

}
