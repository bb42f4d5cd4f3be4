/*
 * Builds one immutable snapshot of the application settings through Configuration.Builder. The
 * builder starts every string as "", every number as 0, every flag as false and every interface
 * type code as 1; its setters skip null, so a missing value keeps its default. categoryTree must
 * be called before build, because the constructor walks catTree from its root and would throw
 * NullPointerException on a null tree. The walk fills two lookup maps from the tree: one maps
 * category id to category, the other maps the idCategory extra to the category id. The built
 * object keeps the builder's own stream station map and push id set, so later builder calls still
 * change them.
 */
package net.bridario.core.v2.config;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.bridario.core.v1.commons.streaming.StreamStation;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.menu.base.Tree;

/**
 * Clase con la configuración completa de la aplicación. Es inmutable.
 * Para crear un objeto será necesario hacerlo mediante Builder (Patrón de diseño).
 */

public class Configuration {
	public static final String TAG = "Configuration";

	//**** config
	public final String caption;
	public final int idAdvertiser;
	public final int idApplication;
	public final String bundleName;
	public final String marketName;
	public final String xtifyKey;
	public final String appIdIos;
	public final String version;
	public final String nombreEmpresa;
	public final String logoEmpresa;
	public final String webEmpresa;
	public final String type_bg;
	public final String versionBg;

	public final boolean registerWizard;
	/**
	 * Stored exactly as given; 0 when no value was set.
	 */
	public final long expirationDate;                //entero largo
	public final int idBannerCategory;
	public final boolean showMainBanner;
	public final boolean geoAlerts;
	public final boolean loyalty;
	public final boolean shop;

	//**** styles
	public final String mainColorHEX;
	public final String hoverColorHEX;
	public final String foregroundHEX;

	//**** info
	public final String title;
	public final String description;
	public final String phone;
	public final String locationLatitude;
	public final String locationLongitude;
	public final String address;
	public final String email;
	public final String webpage;
	public final String facebook;
	public final String twitter;
	public final String instagram;
	public final String linkedin;

	public final Tree<Categoria> catTree;                    //árbol de categorías
	/**
	 * Holds every category except the root, keyed by its id. When two categories share an id, the
	 * one visited later in the depth-first walk replaces the earlier one.
	 */
	public final Map<Integer, Categoria> categoryMapById;
	/**
	 * Maps the "idCategory" extra value of each push, calendar and gallery category to that
	 * category's own id.
	 */
	public final Map<Integer, Integer> categoryIdMapFormPushId;

	//******* tipo Interfaz
	public final int tipoInterfaz;
	public final int tipoMenuPrincipal;
	public final int tipoListaNotificaciones;
	public final int tipoItemListaNotificaciones;
	public final int tipoDetalleNotificaciones;

	/**
	 * Stays null unless onlyOneStreamStation was called on the builder.
	 */
	public final StreamStation onlyOneStreamStation;
	/**
	 * Maps each station label to its URL. This is the same HashMap instance the builder filled.
	 */
	public final HashMap<String, String> hashMapLabelStreamStationsUrl;

	public final Set<String> pushIdCategoriesToList;

	/**
	 * Copies each builder value, then fills the two category maps; the build call is the only
	 * caller.
	 */
	private Configuration(Builder builder) {
		caption = builder.caption;
		idAdvertiser = builder.idAdvertiser;
		idApplication = builder.idApplication;
		bundleName = builder.bundleName;
		marketName = builder.marketName;
		nombreEmpresa = builder.nombreEmpresa;
		logoEmpresa = builder.logoEmpresa;
		webEmpresa = builder.webEmpresa;
		type_bg = builder.type_bg;
		versionBg = builder.versionBg;

		xtifyKey = builder.xtifyKey;
		appIdIos = builder.appIdIos;
		version = builder.version;

		registerWizard = builder.registerWizard;
		expirationDate = builder.expirationDate;
		idBannerCategory = builder.idBannerCategory;
		showMainBanner = builder.showMainBanner;
		geoAlerts = builder.geoAlerts;
		loyalty = builder.loyalty;
		shop = builder.shop;
		mainColorHEX = builder.mainColorHEX;
		hoverColorHEX = builder.hoverColorHEX;
		foregroundHEX = builder.foregroundHEX;
		title = builder.title;
		description = builder.description;
		phone = builder.phone;
		locationLatitude = builder.locationLatitude;
		locationLongitude = builder.locationLongitude;
		address = builder.address;
		email = builder.email;
		webpage = builder.webpage;
		facebook = builder.facebook;
		twitter = builder.twitter;
		instagram = builder.instagram;
		linkedin = builder.linkedin;
		catTree = builder.catTree;
		// Both maps must exist before the walk below, since addCategoryToMapByIdRecursively writes
		// into them.
		categoryMapById = new HashMap<>();
		categoryIdMapFormPushId = new HashMap<>();

		// The walk starts at the root's children, so the root category itself never enters either
		// map.
		for (Tree.Node<Categoria> n : catTree.getRoot().getChildren()) {
			addCategoryToMapByIdRecursively(n);
		}

		tipoInterfaz = builder.tipoInterfaz;
		tipoMenuPrincipal = builder.tipoMenuPrincipal;
		tipoListaNotificaciones = builder.tipoListaNotificaciones;
		tipoItemListaNotificaciones = builder.tipoItemListaNotificaciones;
		tipoDetalleNotificaciones = builder.tipoDetalleNotificaciones;

		onlyOneStreamStation = builder.onlyOneStreamStation;
		hashMapLabelStreamStationsUrl = builder.hashMaplabelStreamStationUrl;

		pushIdCategoriesToList = builder.pushIdCategoriesToList;
	}

	/**
	 * Visits nodes in pre-order: each node is recorded before its children. For example, root with
	 * child A (id 3, type push, idCategory 17) which has child B (id 5, static) gives
	 * categoryMapById {3:A, 5:B} and categoryIdMapFormPushId {17:3}. A missing idCategory becomes
	 * a null key, and a value that is not an Integer throws ClassCastException. When two
	 * categories share an idCategory, the later one wins.
	 */
	private void addCategoryToMapByIdRecursively(Tree.Node<Categoria> node) {
		categoryMapById.put(node.getData().id, node.getData());

		if ("push".equals(node.getData().type))
			categoryIdMapFormPushId.put((Integer) node.getData().extraData.get("idCategory"), node.getData().id);
		else if ("calendar".equals(node.getData().type))
			categoryIdMapFormPushId.put((Integer) node.getData().extraData.get("idCategory"), node.getData().id);
		else if ("gallery".equals(node.getData().type))
			categoryIdMapFormPushId.put((Integer) node.getData().extraData.get("idCategory"), node.getData().id);

		// Recursion goes as deep as the category tree.
		for (Tree.Node<Categoria> n : node.getChildren()) {
			addCategoryToMapByIdRecursively(n);
		}
	}

	/**
	 * Collects values through chained setters; each setter returns this. tipoInterfaz overwrites
	 * the four screen type codes, so any individual screen code must be set after it.
	 */
	public static class Builder {
		// ******************************************************** config
		private String caption;
		private int idAdvertiser;
		private int idApplication;
		private String bundleName;
		private String marketName;
		private String xtifyKey;
		private String appIdIos;
		private String version;
		private String nombreEmpresa;
		private String logoEmpresa;
		private String webEmpresa;
		private String type_bg;
		private String versionBg;
		private boolean registerWizard;
		private long expirationDate;
		private int idBannerCategory;
		private boolean showMainBanner;
		private boolean geoAlerts;
		private boolean loyalty;
		private boolean shop;

		// ******************************************************** styles
		private String mainColorHEX;
		private String hoverColorHEX;
		private String foregroundHEX;

		// ******************************************************** info
		private String title;
		private String description;

		private String phone;
		private String locationLatitude;
		private String locationLongitude;
		private String address;
		private String email;

		private String webpage;

		private String facebook;
		private String twitter;
		private String instagram;
		private String linkedin;

		// ******************* tree
		private Tree<Categoria> catTree;

		//***** tipos de interfaz
		private int tipoInterfaz;
		private int tipoMenuPrincipal;
		private int tipoListaNotificaciones;
		private int tipoItemListaNotificaciones;
		private int tipoDetalleNotificaciones;

		private StreamStation onlyOneStreamStation;
		private HashMap<String, String> hashMaplabelStreamStationUrl;

		private Set<String> pushIdCategoriesToList;

		/**
		 * The tipoInterfaz(1) call already sets the four screen codes to type 1; the four
		 * assignments after it write the same values again. catTree stays null until categoryTree
		 * is called.
		 */
		public Builder() {
			caption = "";
			idAdvertiser = 0;
			idApplication = 0;
			bundleName = "";
			marketName = "";
			xtifyKey = "";
			appIdIos = "";
			version = "";
			nombreEmpresa = "";
			logoEmpresa = "";
			webEmpresa = "";
			type_bg = "";
			versionBg = "";
			registerWizard = false;
			expirationDate = 0;
			idBannerCategory = 0;
			showMainBanner = false;
			geoAlerts = false;
			loyalty = false;
			shop = false;
			mainColorHEX = "";
			hoverColorHEX = "";
			foregroundHEX = "";
			title = "";
			description = "";
			phone = "";
			locationLatitude = "";
			locationLongitude = "";
			address = "";
			email = "";
			webpage = "";
			facebook = "";
			twitter = "";
			instagram = "";
			linkedin = "";

			//catTree se pedirá con el método
			//map de categorías válidas se créara automáticamente
			tipoInterfaz(CfgConst.INTERFAZ_TIPO_1);
			tipoMenuPrincipal = CfgConst.MENU_PRINCIPAL_TIPO_1;
			tipoListaNotificaciones = CfgConst.LISTA_NOTIFICACIONES_TIPO_1;
			tipoItemListaNotificaciones = CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_1;
			tipoDetalleNotificaciones = CfgConst.DETALLE_NOTIFICACIONES_TIPO_1;

			onlyOneStreamStation = null;
			hashMaplabelStreamStationUrl = new HashMap<>();

			pushIdCategoriesToList = new HashSet<>();
		}

		/**
		 * Like most setters here, a null argument leaves the current value in place, so an absent
		 * source value keeps the "" default or an earlier setting.
		 */
		public Builder caption(String val) {
			if (val != null)
				caption = val;
			return this;
		}

		/**
		 * Boxed parameter, so null can be skipped; a non-null value is unboxed into the int field.
		 */
		public Builder idAdvertiser(Integer val) {
			if (val != null)
				idAdvertiser = val;
			return this;
		}

		public Builder idApplication(Integer val) {
			if (val != null)
				idApplication = val;
			return this;
		}

		public Builder bundleName(String val) {
			if (val != null)
				bundleName = val;
			return this;
		}

		public Builder marketName(String val) {
			if (val != null)
				marketName = val;
			return this;
		}

		public Builder xtifyKey(String val) {
			if (val != null)
				xtifyKey = val;
			return this;
		}

		public Builder appIdIos(String val) {
			if (val != null)
				appIdIos = val;
			return this;
		}

		public Builder version(String val) {
			if (val != null)
				version = val;
			return this;
		}

		public Builder nombreEmpresa(String val) {
			if (val != null)
				nombreEmpresa = val;
			return this;
		}

		public Builder logoEmpresa(String val) {
			if (val != null)
				logoEmpresa = val;
			return this;
		}

		public Builder webEmpresa(String val) {
			if (val != null)
				webEmpresa = val;
			return this;
		}

		public Builder type_bg(String val) {
			if (val != null)
				type_bg = val;
			return this;
		}

		public Builder versionBg(String val) {
			if (val != null)
				versionBg = val;
			return this;
		}

		public Builder registerWizard(Boolean val) {
			if (val != null)
				registerWizard = val;
			return this;
		}

		public Builder geoAlerts(Boolean val) {
			if (val != null)
				geoAlerts = val;
			return this;
		}

		public Builder loyalty(Boolean val) {
			if (val != null)
				loyalty = val;
			return this;
		}

		public Builder shop(Boolean val) {
			if (val != null)
				shop = val;
			return this;
		}

		public Builder expirationDate(Long val) {
			if (val != null)
				expirationDate = val;
			return this;
		}

		/**
		 * Uses 0 rather than null as the "no value" case, so passing 0 never replaces an earlier
		 * non-zero id.
		 */
		public Builder idBannerCategory(int val) {
			if (val != 0)
				idBannerCategory = val;
			return this;
		}

		public Builder showMainBanner(Boolean val) {
			if (val != null)
				showMainBanner = val;
			return this;
		}

		public Builder mainColorHEX(String val) {
			if (val != null)
				mainColorHEX = val;
			return this;
		}

		public Builder hoverColorHEX(String val) {
			if (val != null)
				hoverColorHEX = val;
			return this;
		}

		public Builder foregroundHEX(String val) {
			if (val != null)
				foregroundHEX = val;
			return this;
		}

		public Builder title(String val) {
			if (val != null)
				title = val;
			return this;
		}

		public Builder description(String val) {
			if (val != null)
				description = val;
			return this;
		}

		public Builder phone(String val) {
			if (val != null)
				phone = val;
			return this;
		}

		public Builder locationLatitude(String val) {
			if (val != null)
				locationLatitude = val;
			return this;
		}

		public Builder locationLongitude(String val) {
			if (val != null)
				locationLongitude = val;
			return this;
		}

		public Builder address(String val) {
			if (val != null)
				address = val;
			return this;
		}

		public Builder email(String val) {
			if (val != null)
				email = val;
			return this;
		}

		public Builder webpage(String val) {
			if (val != null)
				webpage = val;
			return this;
		}

		public Builder facebook(String val) {
			if (val != null)
				facebook = val;
			return this;
		}

		public Builder twitter(String val) {
			if (val != null)
				twitter = val;
			return this;
		}

		public Builder instagram(String val) {
			if (val != null)
				instagram = val;
			return this;
		}

		public Builder linkedin(String val) {
			if (val != null)
				linkedin = val;
			return this;
		}

		/**
		 * On null it logs an error and uses a tree holding only a root category with type "none";
		 * because the constructor skips the root, both category maps then end up empty.
		 */
		public Builder categoryTree(Tree<Categoria> val) {
			if (val == null) {
				Log.e(TAG, "El árbol de categorías es nulo");
				catTree = new Tree<>(new Categoria(0, false, "none", "ROOT", "", "", false));
			}
			else
				catTree = val;
			return this;
		}

		/**
		 * Stores val and sets the four screen codes from it. For example, 3 gives menu, list, item
		 * and detail all equal to 3; 7 gives menu 7 with the other three at 1; 11 is stored as
		 * tipoInterfaz but leaves the four codes as they were.
		 */
		public Builder tipoInterfaz(int val) {
			tipoInterfaz = val;
			if (val == CfgConst.INTERFAZ_TIPO_1) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_1);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_1);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_1);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_1);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_2) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_2);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_2);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_2);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_2);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_3) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_3);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_3);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_3);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_3);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_4) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_4);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_4);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_4);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_4);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_5) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_5);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_1);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_1);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_1);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_6) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_6);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_1);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_1);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_1);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_7) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_7);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_1);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_1);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_1);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_8) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_8);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_1);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_1);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_1);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_9) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_9);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_1);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_1);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_1);
			}
			else if (val == CfgConst.INTERFAZ_TIPO_10) {
				tipoMenuPrincipal(CfgConst.MENU_PRINCIPAL_TIPO_10);
				tipoListaNotificaciones(CfgConst.LISTA_NOTIFICACIONES_TIPO_1);
				tipoItemListaNotificaciones(CfgConst.ITEM_LISTA_NOTIFICACIONES_TIPO_1);
				tipoDetalleNotificaciones(CfgConst.DETALLE_NOTIFICACIONES_TIPO_1);
			}
			return this;
		}

		/**
		 * The screen code setters skip null; the int constants passed by tipoInterfaz are
		 * auto-boxed, so they are never null.
		 */
		public Builder tipoMenuPrincipal(Integer val) {
			if (val != null)
				tipoMenuPrincipal = val;
			return this;
		}

		public Builder tipoListaNotificaciones(Integer val) {
			if (val != null)
				tipoListaNotificaciones = val;
			return this;
		}

		public Builder tipoItemListaNotificaciones(Integer val) {
			if (val != null)
				tipoItemListaNotificaciones = val;
			return this;
		}

		public Builder tipoDetalleNotificaciones(Integer val) {
			if (val != null)
				tipoDetalleNotificaciones = val;
			return this;
		}

		/**
		 * Also records the station in the label-to-URL map. val must not be null, because
		 * addHashMapStreamStations calls methods on it.
		 */
		public Builder onlyOneStreamStation(StreamStation val) {
			onlyOneStreamStation = val;
			addHashMapStreamStations(val);
			return this;
		}

		/**
		 * Keyed by the station label, so adding a second station with the same label replaces the
		 * earlier URL.
		 */
		public Builder addHashMapStreamStations(StreamStation val) {
			hashMaplabelStreamStationUrl.put(val.getStationLabel(), val.getStationUrl());
			return this;
		}

		/**
		 * A HashSet, so adding the same id twice keeps only one copy.
		 */
		public Builder addToPushIdCategoriesToList(String val) {
			pushIdCategoriesToList.add(val);
			return this;
		}

		/**
		 * Each call creates a new Configuration. Every one of them shares this builder's category
		 * tree, stream station map and push id set.
		 */
		public Configuration build() {
			return new Configuration(this);
		}
	}


}
