package net.bridario.core.v2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.List;
import java.util.Set;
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

public class MainActivity extends FragmentActivity{

	/**
	 * Only the holder for the layout that was set up gets assigned. Each listener reads only its
	 * own holder.
	 */
	private M2UiHolder m2h;
	private M3UiHolder m3h;
	private boolean isUserLogged = false;
	
	/**
	 * Views for the M2 layout: Button social links and a title TextView.
	 */
	private static class M2UiHolder {
		private Button btnFacebook, btnTwitter, btnInstagram, btnLinkedIn;
		private Context mContext;
		private View.OnClickListener ocl;
		private ViewGroup listaCategoriasLayout;
		private CategoryNodeViewHolder contactoHolder, registroHolder, profileHolder, shopHolder, geoHolder, ultimNotifHolder;
		private TextView tituloApp;
		private ImageView mImageBackground;
		
		public M2UiHolder(Context mContext){
			this.mContext=mContext;
		}
	}
	/**
	 * Views for the M3 layout: ImageView social links and no title.
	 */
	private static class M3UiHolder{
		private ImageView mTwitterView, mFacebookView, mInstagramView, mLinkedInView, mImageBackground;
		private Context mContext;
		private View.OnClickListener ocl;
		private ViewGroup listaCategoriasLayout;
		private CategoryNodeViewHolder contactoHolder, registroHolder, profileHolder, shopHolder, geoHolder, ultimNotifHolder;

		public M3UiHolder(Context mContext){
			this.mContext=mContext;
		}
	}
	
	/**
	 * Looks up views by id, so the content view holding these ids must already be set. Builds the
	 * menu in a fixed order: unread notifications, the configured tree, geo and shop when enabled,
	 * game categories, contact, profile, then register.
	 */
	private void setupUiM2(){
		m2h = new M2UiHolder(this);

		// A single listener serves every fixed entry. It picks the action by comparing view
		// identity against the views stored in m2h, so those fields must be set before any click
		// can arrive.
		m2h.ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				// Any exception thrown by a branch is swallowed here, including a failed
				// startActivity for a social URL. The vibrate at the end is then skipped.
				try{
					if(view==m2h.btnTwitter)
					{
						Intent twitterIntent= new Intent(Intent.ACTION_VIEW);
						twitterIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
						startActivity(twitterIntent);
					}
					else if(view==m2h.btnFacebook)
					{
						Intent facebookIntent=new Intent(Intent.ACTION_VIEW);
						facebookIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
						startActivity(facebookIntent);
					}
					else if(view==m2h.btnInstagram)
					{
						Intent instagramIntent=new Intent(Intent.ACTION_VIEW);
						instagramIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
						startActivity(instagramIntent);
					}
					else if(view==m2h.btnLinkedIn)
					{
						Intent linkedinIntent=new Intent(Intent.ACTION_VIEW);
						linkedinIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
						startActivity(linkedinIntent);
					}
					else if(view==m2h.ultimNotifHolder.datosCategoria){
						// notificaciones por categoria de push
						Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;
						NotificationFilter filter = new NotificationFilter();
						// The number of "?" placeholders comes from the set size, and the args
						// array below is built from the same set, so the two counts always match.
						// IN does not depend on order, so the set's iteration order does not
						// matter.
						filter.setSelection("id_category IN "+Util.generaCadenaInterrogantes(pushCatId.size()));
						filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, NotificationsListActivity.class);
						intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
						intent.putExtra("Categoria", getString(R.string.unread_notifications));
						// CLEAR_TOP reuses an instance of the notifications list already in the
						// task and drops any activities above it, instead of stacking a second
						// copy.
						intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if(m2h.geoHolder!=null&&view==m2h.geoHolder.datosCategoria){
						OpenCategoryTask openCategory = new OpenCategoryTask();
						openCategory.setIdCategoria(String.valueOf("11000"));
						// The application context is passed so the task holds no reference to this
						// activity, which the shop branch ends with finish() right after.
						openCategory.setmContext(MainActivity.this.getApplicationContext());
						openCategory.execute();
										
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, AlertasActivity.class);
						intent.putExtra("Categoria", getString(R.string.menu_geopromo));
						Util.startActivityWithTransition(MainActivity.this, intent);
					}

					else if(view==m2h.contactoHolder.datosCategoria){
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, InfoActivity.class);
						intent.putExtra("Categoria", getString(R.string.menu_contact));
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if(view==m2h.registroHolder.datosCategoria){
						// The same entry acts as log-out when a user is logged in and as
						// registration otherwise.
						if(isUserLogged)
							logOut();
						else{
							Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
							Util.startActivityWithTransition(MainActivity.this, intent);
							// Ends this activity, so Back from the pre-register screen does not
							// come back to this menu.
							finish();
						}
					}
					else if(view==m2h.profileHolder.datosCategoria){
						Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if (view==m2h.shopHolder.datosCategoria){
						OpenCategoryTask openCategory = new OpenCategoryTask();
						openCategory.setIdCategoria(String.valueOf("12000"));
						openCategory.setmContext(MainActivity.this.getApplicationContext());
						openCategory.execute();
						
						Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
						// Ends this activity, so the shop becomes the screen Back leaves from,
						// rather than this menu.
						finish();
					}
					
					// Also runs when the clicked view matched none of the branches.
					Utils.vibrate(MainActivity.this);
				}catch(Exception e){}
			}
		};
		
		//// INICIO construir view principal ////
		m2h.tituloApp=(TextView)findViewById(R.id.tituloApp);
		m2h.tituloApp.setText(Util.getCfg(this).title);
		
		m2h.mImageBackground = (ImageView)findViewById(R.id.background);
		changeBg(m2h.mImageBackground);

		m2h.btnTwitter = (Button)findViewById(R.id.btnTw);
		m2h.btnFacebook = (Button)findViewById(R.id.btnFb);
		m2h.btnInstagram = (Button)findViewById(R.id.btnInstagram);
		m2h.btnLinkedIn = (Button)findViewById(R.id.btnLinkedIn);
		
		m2h.btnFacebook.setOnClickListener(m2h.ocl);
		m2h.btnTwitter.setOnClickListener(m2h.ocl);
		m2h.btnInstagram.setOnClickListener(m2h.ocl);
		m2h.btnLinkedIn.setOnClickListener(m2h.ocl);

		// Only an exact empty string hides the button. Any other value keeps it visible and is
		// used as the URL on click.
		if("".equals(Util.getCfg(this).twitter)){
			m2h.btnTwitter.setVisibility(View.GONE);
		}else{
			m2h.btnTwitter.setVisibility(View.VISIBLE);
		}

		if("".equals(Util.getCfg(this).facebook)){
			m2h.btnFacebook.setVisibility(View.GONE);
		}else{
			m2h.btnFacebook.setVisibility(View.VISIBLE);
		}

		if("".equals(Util.getCfg(this).instagram)){
			m2h.btnInstagram.setVisibility(View.GONE);
		}else{
			m2h.btnInstagram.setVisibility(View.VISIBLE);
		}
		
		if("".equals(Util.getCfg(this).linkedin)){
			m2h.btnLinkedIn.setVisibility(View.GONE);
		}else{
			m2h.btnLinkedIn.setVisibility(View.VISIBLE);
		}

		m2h.listaCategoriasLayout = (ViewGroup)findViewById(R.id.listaCategoriasLayout);
		
		// Unread notifications is added first, so it always heads the list, ahead of the
		// configured category tree.
		Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
		m2h.ultimNotifHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(ultimNotifNode,m2h.listaCategoriasLayout,m2h.ultimNotifHolder,m2h.ocl);
		
		setupCategoriesM2();

		if(Util.getCfg(this).geoAlerts){
			Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
			m2h.geoHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
			addViewsRecursively(geoNode,m2h.listaCategoriasLayout,m2h.geoHolder,m2h.ocl);
		}
		
		if(Util.getCfg(this).shop){
			Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "\u2013", true));
			m2h.shopHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
			addViewsRecursively(shopNode,m2h.listaCategoriasLayout,m2h.shopHolder,m2h.ocl);			
		}
		// Entries are appended in call order. Game categories therefore appear after shop and
		// before contact, profile and register.
		anadirGameCategoryAndChilds(m2h.contactoHolder,m2h.listaCategoriasLayout);
		
		Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "\u00b5", true));

		m2h.contactoHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		
		addViewsRecursively(contactoNode,m2h.listaCategoriasLayout,m2h.contactoHolder,m2h.ocl);
		
		
		Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));

		m2h.profileHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);

		addViewsRecursively(profileNode,m2h.listaCategoriasLayout,m2h.profileHolder,m2h.ocl);

		Tree.Node<Categoria> registroNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_register), "", "\u00a1", true));
		
		m2h.registroHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);

		addViewsRecursively(registroNode,m2h.listaCategoriasLayout,m2h.registroHolder,m2h.ocl);
		
		
				
		// Called after registroHolder has been built, so the register entry exists before its
		// visibility is changed.
		registerViewSetVisibility(View.GONE);
		//// FIN construir view principal ////

	}

	/**
	 * Adds only the root's children. The root node itself never gets a view.
	 */
	private void setupCategoriesM2(){
		
		Tree<Categoria> categoryData=Util.getCfg(this).catTree;
		List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();

	    // Add the children of the root.
		for(Tree.Node<Categoria> rootChild : rootChildren) {
			// Tree nodes are added without ocl or a holder. The listener's branches only match the
			// fixed entries stored in m2h.
			addViewsRecursively(rootChild,m2h.listaCategoriasLayout,null);
		}



	}

	/**
	 * Like setupUiM2, but it also tints the category frame and the scroll view with the
	 * translucent main color.
	 */
	private void setupUiM3(){
		m3h = new M3UiHolder(this);
		// Turns "#RRGGBB" into "#70RRGGBB", which Color.parseColor reads as ARGB with alpha 0x70
		// (112 of 255, about 44% opacity). For example "#1A2B3C" becomes "#701A2B3C". This only
		// works while mainColorHEX is the six-digit form with a single leading '#'.
		String colorMainTrans=Util.getCfg(getApplicationContext()).mainColorHEX.replace("#", "#70");
		FrameLayout frameLayoutCategories=(FrameLayout)findViewById(R.id.frameFragment);
		// The frame and the scroll view get the same translucent color, so the background image
		// stays partly visible behind both.
		frameLayoutCategories.setBackgroundColor(Color.parseColor(colorMainTrans));
		ScrollView scroll=(ScrollView)findViewById(R.id.scrollView);
		scroll.setBackgroundColor(Color.parseColor(colorMainTrans));

		// Same dispatch as the M2 listener, but it matches against the ImageViews and holders
		// stored in m3h.
		m3h.ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				try{
					if(view==m3h.mTwitterView)
					{
						Intent twitterIntent= new Intent(Intent.ACTION_VIEW);
						twitterIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
						startActivity(twitterIntent);
					}
					else if(view==m3h.mFacebookView)
					{
						Intent facebookIntent=new Intent(Intent.ACTION_VIEW);
						facebookIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
						startActivity(facebookIntent);
					}
					else if(view==m3h.mInstagramView)
					{
						Intent instagramIntent=new Intent(Intent.ACTION_VIEW);
						instagramIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
						startActivity(instagramIntent);
					}
					else if(view==m3h.mLinkedInView)
					{
						Intent linkedinIntent=new Intent(Intent.ACTION_VIEW);
						linkedinIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
						startActivity(linkedinIntent);
					}
					else if(m3h.geoHolder!=null&&view==m3h.geoHolder.datosCategoria){
						OpenCategoryTask openCategory = new OpenCategoryTask();
						openCategory.setIdCategoria(String.valueOf("11000"));
						openCategory.setmContext(MainActivity.this.getApplicationContext());
						openCategory.execute();
										
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, AlertasActivity.class);
						intent.putExtra("Categoria", getString(R.string.menu_geopromo));
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					
					else if(view==m3h.ultimNotifHolder.datosCategoria){
						// notificaciones por categoria de push
						Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;
						NotificationFilter filter = new NotificationFilter();
						filter.setSelection("id_category IN "+Util.generaCadenaInterrogantes(pushCatId.size()));
						filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, NotificationsListActivity.class);
						intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
						intent.putExtra("Categoria", getString(R.string.unread_notifications));
						intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if(view==m3h.contactoHolder.datosCategoria){
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, InfoActivity.class);
						intent.putExtra("Categoria", getString(R.string.menu_contact));
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if(view==m3h.registroHolder.datosCategoria){
						if(isUserLogged)
							logOut();
						else{
							Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
							Util.startActivityWithTransition(MainActivity.this, intent);
							finish();
						}
					}
					else if(view==m3h.profileHolder.datosCategoria){
						Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if (view==m3h.shopHolder.datosCategoria){
						OpenCategoryTask openCategory = new OpenCategoryTask();
						openCategory.setIdCategoria(String.valueOf("12000"));
						openCategory.setmContext(MainActivity.this.getApplicationContext());
						openCategory.execute();
						
						Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
						finish();
					}
					Utils.vibrate(MainActivity.this);
				}catch(Exception e){}
			}
		};

		m3h.mTwitterView = (ImageView)findViewById(R.id.btnTwitter);
		m3h.mFacebookView = (ImageView)findViewById(R.id.btnFacebook);
		m3h.mInstagramView = (ImageView)findViewById(R.id.btnInstagram);
		m3h.mLinkedInView = (ImageView)findViewById(R.id.btnLinkedIn);
		m3h.mFacebookView.setOnClickListener(m3h.ocl);
		m3h.mTwitterView.setOnClickListener(m3h.ocl);
		m3h.mInstagramView.setOnClickListener(m3h.ocl);
		m3h.mLinkedInView.setOnClickListener(m3h.ocl);

		m3h.mImageBackground = (ImageView)findViewById(R.id.background);
		changeBg(m3h.mImageBackground);

		// Only an exact empty string hides the icon. Any other value keeps it visible and is used
		// as the URL on click.
		if("".equals(Util.getCfg(this).twitter)){
			m3h.mTwitterView.setVisibility(View.GONE);
		}else{
			m3h.mTwitterView.setVisibility(View.VISIBLE);
		}

		if("".equals(Util.getCfg(this).facebook)){
			m3h.mFacebookView.setVisibility(View.GONE);
		}else{
			m3h.mFacebookView.setVisibility(View.VISIBLE);
		}

		if("".equals(Util.getCfg(this).instagram)){
			m3h.mInstagramView.setVisibility(View.GONE);
		}else{
			m3h.mInstagramView.setVisibility(View.VISIBLE);
		}
		
		if("".equals(Util.getCfg(this).linkedin)){
			m3h.mLinkedInView.setVisibility(View.GONE);
		}else{
			m3h.mLinkedInView.setVisibility(View.VISIBLE);
		}

		m3h.listaCategoriasLayout = (ViewGroup)findViewById(R.id.listaCategoriasLayout);

		Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
		m3h.ultimNotifHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(ultimNotifNode,m3h.listaCategoriasLayout,m3h.ultimNotifHolder,m3h.ocl);

		setupCategoriesM3();

		if(Util.getCfg(this).geoAlerts){
			Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
			m3h.geoHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
			addViewsRecursively(geoNode,m3h.listaCategoriasLayout,m3h.geoHolder,m3h.ocl);
		}
		if(Util.getCfg(this).shop){
			Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "\u2013", true));
			m3h.shopHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
			addViewsRecursively(shopNode,m3h.listaCategoriasLayout,m3h.shopHolder,m3h.ocl);			
		}

		anadirGameCategoryAndChilds(m3h.contactoHolder,m3h.listaCategoriasLayout);
		Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "\u00b5", true));
		m3h.contactoHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(contactoNode,m3h.listaCategoriasLayout,m3h.contactoHolder,m3h.ocl);

		Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
		m3h.profileHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(profileNode,m3h.listaCategoriasLayout,m3h.profileHolder,m3h.ocl);

		Tree.Node<Categoria> registroNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_register), "", "\u00a1", true));
		m3h.registroHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(registroNode,m3h.listaCategoriasLayout,m3h.registroHolder,m3h.ocl);

		// Called after registroHolder has been built, so the register entry exists before its
		// visibility is changed.
		registerViewSetVisibility(View.GONE);
		//// FIN construir view principal ////
	}


	private void setupCategoriesM3(){

		Tree<Categoria> categoryData=Util.getCfg(this).catTree;
		List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();

	    // Add the children of the root.
		for(Tree.Node<Categoria> rootChild : rootChildren) {
			// Tree nodes are added without ocl or a holder. The listener's branches only match the
			// fixed entries stored in m3h.
			addViewsRecursively(rootChild,m3h.listaCategoriasLayout,null);
		}
	}

}
