package net.bridario.core.v2.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import java.util.List;
import java.util.Set;
import net.bridario.core.v1.commons.components.LocationService;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;

/**
 * Main screen for the M1 theme. A sliding menu holds the category list on the left and a social
 * WebView panel on the right.
 */
public class MainActivity extends FragmentActivity
{
	/**
	 * Starts false. It decides whether the register entry logs out or opens registration.
	 */
	private boolean isUserLogged = false;

	private M1UiHolder m1h;

	private ViewGroup mLayoutRootNode;

	public ColorStateList createColorStateListM10(int nodeLevel)
	{
		ColorStateList mScrollDrawer;

		// A ColorStateList uses the first state set that matches, so pressed must stay ahead of
		// unpressed.
		int[][] states = new int[][]
		{
		{ android.R.attr.state_pressed }, // pressed
				{ -android.R.attr.state_pressed } // unpressed
		};

		// Top-level nodes fall back to black when not pressed. Deeper nodes use the subcategorym10
		// color. Pressed always uses the main color.
		if (nodeLevel == 0)
		{
			int[] colors = new int[]
			{ Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX), Color.BLACK };

			mScrollDrawer = new ColorStateList(states, colors);
		} else
		{
			int[] colors = new int[]
			{ Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX),
					getResources().getColor(R.color.subcategorym10) }; // default M10 color for the subcategories

			mScrollDrawer = new ColorStateList(states, colors);
		}

		return mScrollDrawer;
	}

	private void requestUpdateDataToServer()
	{
		// Without network, only a toast is shown. LocationService starts only when the network is
		// up, checkApiKey passes and geoAlerts is enabled.
		if (!Utils.networkAvailable(this))
		{
			Util.showToast(this, R.string.error_network_not_available);
		} else
		{
			if (checkApiKey())
			{
				if (Util.getCfg(getApplicationContext()).geoAlerts)
				{
					Intent intentLocation = new Intent(this, LocationService.class);
					startService(intentLocation);
				}

			}
		}
	}

	/**
	 * Setup the UI for the M1 theme.
	 */
	private void setupUiM1()
	{
		// mLayoutRootNode must already be assigned, because it is used immediately below. m1h is
		// created first because every listener set up here reads its fields.
		m1h = new M1UiHolder(this);

		// --------------------
		// Create a holder for storing part of the layout
		// --------------------

		mLayoutRootNode.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

		// --------------------
		// Attach the base slidemenu
		// --------------------

		m1h.slidingMenu = new SlidingMenu(this);
		m1h.slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);

		// With TOUCHMODE_MARGIN, a menu opens by dragging only from the screen edge. Swipes inside
		// the content, such as in the WebView, are left to the content.
		m1h.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		m1h.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		m1h.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		m1h.slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		m1h.slidingMenu.setBehindScrollScale(0.25f);
		m1h.slidingMenu.setFadeDegree(0.25f);

		// --------------------
		// Store the background ImageView and apply the background to it
		// --------------------

		m1h.mImageBackground = (ImageView) findViewById(R.id.background);
		changeBg(m1h.mImageBackground);

		// --------------
		// Left / main menu
		// --------------

		// defines left sliding menu

		m1h.slidingMenu.setMenu(R.layout.principal_m1_menu_left_frame);
		// The menu frame only exists after setMenu has inflated principal_m1_menu_left_frame, so
		// this lookup has to come after it.
		FrameLayout frameLayoutCategories = (FrameLayout) m1h.slidingMenu.findViewById(R.id.menu_frame);
		// mainColorHEX must be in #RRGGBB form. Replacing "#" with "#70" turns it into #AARRGGBB
		// with alpha 0x70 (112/255, about 44% opaque), so "#1A2B3C" becomes "#701A2B3C". A color
		// that already carries an alpha would end up with ten hex digits, and parseColor would
		// throw.
		frameLayoutCategories.setBackgroundColor(Color.parseColor((Util.getCfg(getApplicationContext()).mainColorHEX)
				.replace(
				"#", "#70")));

		m1h.slidingMenu.setShadowDrawable(R.drawable.sliding_menu_left_shadow);

		m1h.slidingMenu.setSecondaryMenu(R.layout.principal_m1_menu_right_frame);
		m1h.slidingMenu.setSecondaryShadowDrawable(R.drawable.sliding_menu_right_shadow);
		// The menus and shadows are configured before attaching. SLIDING_CONTENT slides only the
		// content area, not the window decor.
		m1h.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		m1h.ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = null;
				// Clicks are dispatched by reference equality against the views stored in m1h. Any
				// new clickable view must be stored there and given this listener.
				if (v == m1h.slidingCategoryLabelImageView)
				{
					m1h.slidingMenu.toggle();
				} else if (v == m1h.slidingSocialLabelImageView)
				{
					if (m1h.slidingMenu.isSecondaryMenuShowing())
					{
						m1h.slidingMenu.showContent();
					} else
					{
						m1h.slidingMenu.showSecondaryMenu();
					}
				} else if (v == m1h.infoButton)
				{
					intent = new Intent();
					intent.setClass(MainActivity.this, InfoActivity.class);
					intent.putExtra("Categoria", getString(R.string.menu_contact));
					Util.startActivityWithTransition(MainActivity.this, intent);
				} else if (v == m1h.mFacebookView)
				{
					// Taps on a social button are ignored while loadingPage is set. Otherwise the
					// selected button could change in the middle of a load.
					if (!m1h.loadingPage)
					{
						m1h.mButtonSelected = (Button) v;
						m1h.mWebView.clearHistory();
						m1h.mWebView.loadUrl(Util.getCfg(MainActivity.this).facebook);
					}
				} else if (v == m1h.mTwitterView)
				{
					if (!m1h.loadingPage)
					{
						m1h.mButtonSelected = (Button) v;
						m1h.mWebView.clearHistory();
						m1h.mWebView.loadUrl(Util.getCfg(MainActivity.this).twitter);
					}
				} else if (v == m1h.mInstagramView)
				{
					if (!m1h.loadingPage)
					{
						m1h.mButtonSelected = (Button) v;
						m1h.mWebView.clearHistory();
						m1h.mWebView.loadUrl(Util.getCfg(MainActivity.this).instagram);
					}
				} else if (v == m1h.mLinkedInView)
				{
					if (!m1h.loadingPage)
					{
						m1h.mButtonSelected = (Button) v;
						m1h.mWebView.clearHistory();
						m1h.mWebView.loadUrl(Util.getCfg(MainActivity.this).linkedin);
					}
				} else if (v == m1h.ultimNotifHolder.datosCategoria)
				{
					Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;

					NotificationFilter filter = new NotificationFilter();

					// Cadena de interrogantes (?,?,?,?,...,?)
					String qMarks = Util.generaCadenaInterrogantes(pushCatId.size());
					// Sentencia de WHERE id_category IN(?,?,..,?)
					String selection = "id_category IN " + qMarks;
					filter.setSelection(selection);

					filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

					intent = new Intent();

					intent.setClass(MainActivity.this, NotificationsListActivity.class);

					intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
					intent.putExtra("Categoria", getString(R.string.unread_notifications));
					// If NotificationsListActivity is already in the task, the activities above it
					// are cleared and that instance is brought forward.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Util.startActivityWithTransition(MainActivity.this, intent);
				} else if (m1h.geoHolder != null && v == m1h.geoHolder.datosCategoria)
				{

					OpenCategoryTask openCategory = new OpenCategoryTask();

					openCategory.setIdCategoria(String.valueOf("11000"));

					openCategory.setmContext(getApplicationContext());

					openCategory.execute();

					intent = new Intent();

					intent.setClass(MainActivity.this, AlertasActivity.class);

					intent.putExtra("Categoria", getString(R.string.menu_geopromo));

					Util.startActivityWithTransition(MainActivity.this, intent);

				} else if (v == m1h.contactoHolder.datosCategoria)
				{
					intent = new Intent();
					intent.setClass(MainActivity.this, InfoActivity.class);
					intent.putExtra("Categoria", getString(R.string.menu_contact));
					Util.startActivityWithTransition(MainActivity.this, intent);
				} else if (v == m1h.registroHolder.datosCategoria)
				{
					// While a user is logged in, the register entry logs out instead of opening
					// registration.
					if (isUserLogged)
					{
						logOut();
					} else
					{
						intent = new Intent(MainActivity.this, PreRegisterActivity.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
						// This activity is finished so that Back from the pre-register screen does
						// not return to it.
						finish();
					}
				} else if (v == m1h.profileHolder.datosCategoria)
				{
					m1h.slidingMenu.toggle();
					intent = new Intent(MainActivity.this, PerfilActivity.class);
					Util.startActivityWithTransition(MainActivity.this, intent);
				} else if (v == m1h.shopHolder.datosCategoria)
				{
					m1h.slidingMenu.toggle();
					OpenCategoryTask openCategory = new OpenCategoryTask();

					openCategory.setIdCategoria(String.valueOf("12000"));

					openCategory.setmContext(getApplicationContext());

					openCategory.execute();

					intent = new Intent(MainActivity.this, PrincipalActivityShop.class);

					Util.startActivityWithTransition(MainActivity.this, intent);
					// Finished for the same reason: the shop screen replaces this one in the back
					// stack.
					finish();

				}
			}
		};

		// -----------------------
		// Get references on the layout elements displayed on the "Category" /
		// left side panel
		// -----------------------

		m1h.mTitle = (TextView) findViewById(R.id.appDescriptionTitle);
		m1h.mTitle.setText(Util.getCfg(this).title);
		m1h.mDescription = (TextView) findViewById(R.id.appDescription);
		m1h.mDescription.setText(Util.getCfg(this).description);

		// -----------------------
		// Get references on the layout elements displayed on the "Social" /
		// right side panel
		// -----------------------

		m1h.mFacebookView = (Button) findViewById(R.id.btnFacebook);
		if (m1h.mFacebookView != null)
		{
			m1h.mFacebookView.setOnClickListener(m1h.ocl);
		}

		m1h.mTwitterView = (Button) findViewById(R.id.btnTwitter);
		if (m1h.mTwitterView != null)
		{
			m1h.mTwitterView.setOnClickListener(m1h.ocl);
		}

		m1h.mInstagramView = (Button) findViewById(R.id.btnInstagram);
		if (m1h.mInstagramView != null)
		{
			m1h.mInstagramView.setOnClickListener(m1h.ocl);
		}

		m1h.mLinkedInView = (Button) findViewById(R.id.btnLinkedIn);
		if (m1h.mLinkedInView != null)
		{
			m1h.mLinkedInView.setOnClickListener(m1h.ocl);
		}

		m1h.mWebView = (WebView) findViewById(R.id.webView);
		m1h.mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		m1h.mLoadPercentageView = (TextView) findViewById(R.id.load_percentage);

		m1h.mSocialContent = (LinearLayout) findViewById(R.id.SocialContent);
		m1h.mSocialContent.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

		// -----------------------
		// Configure the social WebView
		// -----------------------

		m1h.mWebView.getSettings().setJavaScriptEnabled(true);
		m1h.mWebView.getSettings().setBuiltInZoomControls(true);
		m1h.mWebView.getSettings().setDomStorageEnabled(true);
		// CustomWebViewClient is an inner class of the holder, so it is created through m1h.
		m1h.mWebView.setWebViewClient(m1h.new CustomWebViewClient());

		// --------------------
		// Create a "modded" WebChromeClient allowing us to see the loading status
		// of the WebView itself
		// --------------------

		m1h.mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				m1h.mProgressBar.setProgress(0);
				m1h.mProgressBar.setVisibility(View.VISIBLE);
				m1h.mLoadPercentageView.setVisibility(View.VISIBLE);
				// The ProgressBar is reset to 0 and then incremented by progress, so it ends up
				// showing exactly progress. For example, progress 40 gives a bar at 40 and the
				// label "40 %".
				setProgress(progress * 1000);
				m1h.mLoadPercentageView.setText((new StringBuilder(String.valueOf(String.valueOf(progress))))
						.append(" %")
						.toString());
				m1h.mProgressBar.incrementProgressBy(progress);
				// WebView reports progress from 0 to 100, so both indicators are hidden only once
				// loading reaches 100.
				if (progress == 100)
				{
					m1h.mProgressBar.setVisibility(View.GONE);
					m1h.mLoadPercentageView.setVisibility(View.GONE);
				}
			}
		});

		// -----------------------
		// Get a reference on the label representing the slidingCategoryLabel
		// (left menu)
		// -----------------------

		m1h.slidingCategoryLabelImageView = (ImageView) findViewById(R.id.slidingCategoryLabel);
		if (m1h.slidingCategoryLabelImageView != null)
		{
			m1h.slidingCategoryLabelImageView.setOnClickListener(m1h.ocl);
		}

		// -----------------------
		// Get a reference on the label representing the slidingSocialLabel
		// (right menu)
		// -----------------------

		m1h.slidingSocialLabelImageView = (ImageView) findViewById(R.id.slidingSocialLabel);
		if (m1h.slidingSocialLabelImageView != null)
		{
			m1h.slidingSocialLabelImageView.setOnClickListener(m1h.ocl);
		}

		// ---------------------
		// configure the color of the info Button
		// ---------------------

		m1h.infoButton = (Button) findViewById(R.id.menuAdvertiserInfoButton);

		if (m1h.infoButton != null)
		{

			// Create button announcement drawable states

			GradientDrawable buttonDrawableStatesM4 = Util.createRoundedStrokeGradientDrawable(
					getApplicationContext(),
					Util.getCfg(getApplicationContext()).mainColorHEX,
					Util.getCfg(getApplicationContext()).foregroundHEX);
			GradientDrawable buttonDrawableStatesM4Click = Util.createRoundedStrokeGradientDrawable(
					getApplicationContext(),
					Util.getCfg(getApplicationContext()).hoverColorHEX,
					Util.getCfg(getApplicationContext()).foregroundHEX);

			StateListDrawable stateDrawableM4 = Util.createM4ButtonStateListDrawable(
					buttonDrawableStatesM4,
					buttonDrawableStatesM4Click);

			m1h.infoButton.setBackgroundDrawable(stateDrawableM4);
			m1h.infoButton.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
			m1h.infoButton.setOnClickListener(m1h.ocl);

		}

		// ---------------------
		// show or hide the sliding menus depending on whether or not they should
		// be functional
		// ---------------------

		if (Util.getCfg(this).facebook.equals("") &&
				Util.getCfg(this).twitter.equals(
				"") &&
				Util.getCfg(this).instagram
						.equals("") && Util.getCfg(this).linkedin.equals(""))
		{
			m1h.slidingSocialLabelImageView.setVisibility(View.GONE);
			m1h.slidingMenu.setMode(SlidingMenu.LEFT);
		}

		// Each network with an empty URL has its button hidden individually.
		if (Util.getCfg(this).facebook.equals(""))
		{
			m1h.mFacebookView.setVisibility(View.GONE);
		}
		if (Util.getCfg(this).twitter.equals(""))
		{
			m1h.mTwitterView.setVisibility(View.GONE);
		}
		if (Util.getCfg(this).instagram.equals(""))
		{
			m1h.mInstagramView.setVisibility(View.GONE);
		}
		if (Util.getCfg(this).linkedin.equals(""))
		{
			m1h.mLinkedInView.setVisibility(View.GONE);
		}

		m1h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);

		// ---------------------
		// add the unread notifications option to the panel
		// ---------------------

		Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
				getString(R.string.menu_unread_notifications),
				"", "V", true));

		/*
		 * We don't want to nest any children within the root Node.
		 * We just want a simple category-like-view put there.
		 */
		m1h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		// Entries appear in the order these calls are made: unread notifications, configured
		// categories, geo (if enabled), shop (if enabled), games, contact, profile, register.
		addViewsRecursively(
				ultimNotifNode,
				m1h.listaCategoriasLayout,
				m1h.ultimNotifHolder,
				m1h.ocl);

		setupCategoriesM1();

		// ---------------------
		// Add the GEO services in the menu depending on whether they are
		// functional
		// ---------------------

		if (Util.getCfg(this).geoAlerts)
		{

			Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
					getString(R.string.menu_geopromo),
					"", "]", true));

			/*
			 * We don't want to nest any children within the root Node.
			 * We just want a simple category-like-view put there.
			 */
			m1h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

			addViewsRecursively(
					geoNode,
					m1h.listaCategoriasLayout,
					m1h.geoHolder,
					m1h.ocl);
		}

		if (Util.getCfg(this).shop)
		{

			Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
					getString(R.string.shop), "",
					"\u2013", true));

			m1h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

			addViewsRecursively(
					shopNode,
					m1h.listaCategoriasLayout,
					m1h.shopHolder,
					m1h.ocl);
		}
		anadirGameCategoryAndChilds(m1h.contactoHolder, m1h.listaCategoriasLayout);

		// ---------------------
		// Add the contact option to the menu
		// ---------------------
		Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
				getString(R.string.menu_contact),
				"", "\u00b5", true));

		/*
		 * We don't want to nest any children within the root Node.
		 * We just want a simple category-like-view put there.
		 */
		m1h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		addViewsRecursively(
				contactoNode,
				m1h.listaCategoriasLayout,
				m1h.contactoHolder,
				m1h.ocl);

		// --------------------
		// Add the profile and register options to the menu
		// --------------------

		// Perfil
		Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
				getString(R.string.my_info),
				"", "R", true));

		/*
		 * We don't want to nest any children within the root Node.
		 * We just want a simple category-like-view put there.
		 */
		m1h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		addViewsRecursively(
				profileNode,
				m1h.listaCategoriasLayout,
				m1h.profileHolder,
				m1h.ocl);

		// Register
		Tree.Node<Categoria> registroNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
				getString(R.string.menu_register),
				"", "\u00a1", true));

		/*
		 * We don't want to nest any children within the root Node.
		 * We just want a simple category-like-view put there.
		 */
		m1h.registroHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		addViewsRecursively(
				registroNode,
				m1h.listaCategoriasLayout,
				m1h.registroHolder,
				m1h.ocl);

		// The register entry is added to the list but starts hidden.
		registerViewSetVisibility(View.GONE);

	}

	/**
	 * Create games category
	 */
	private void anadirGameCategoryAndChilds(CategoryNodeViewHolder holderGames, ViewGroup listLayout)
	{
		// ---------------------
		// add the games option to the panel
		// ---------------------

		Tree.Node<Categoria> gamesNode = new Tree.Node<Categoria>(new Categoria(0, false, "none",
				getString(R.string.menu_juegos),
				"", "\u00e8", true));

		CategoryNodeViewHolder gamesHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		// Card games
		Tree.Node<Categoria> cardGameNode = new Tree.Node<Categoria>(new Categoria(0, false, "card_game",
				getString(R.string.menu_cartas),
				"", "\u2021", true));

		CategoryNodeViewHolder cardGameHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		// Ranking
		Tree.Node<Categoria> rankingGameNode = new Tree.Node<Categoria>(new Categoria(0, false, "ranking_game",
				getString(R.string.ranking_juegos),
				"", "u", true));

		CategoryNodeViewHolder rankingGameHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		// The children are attached before the views are built, so the games entry is rendered
		// with its two sub-entries.
		gamesNode.addChild(cardGameNode);
		// This overload receives no click listener, so the games entries are not routed through
		// m1h.ocl.
		gamesNode.addChild(rankingGameNode);
		// Show in menu
		addViewsRecursively(
				gamesNode,
				listLayout,
				null);
	}

	private void setupCategoriesM1()
	{
		Tree<Categoria> categoryData = Util.getCfg(this).catTree;

		List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();

		// Only the root's children get views, and the root itself is never shown. An empty tree
		// adds no category entries.
		for (Tree.Node<Categoria> rootChild : rootChildren)
		{
			addViewsRecursively(rootChild, m1h.listaCategoriasLayout, null);

		}
	}

}
