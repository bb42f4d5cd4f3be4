/*
 * Shows a list of Encuesta surveys, one row per item with a title, a description and a validity
 * period, and opens EncuestasActivity for the tapped survey. getView inflates list_item_encuesta
 * for each new row, caches its child views in an EncuestaHolder tag and rebinds them on reuse. The
 * category id, udid and device value given to the constructor are forwarded unchanged to every
 * screen it launches.
 */
package net.bridario.core.v2.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Encuesta;
import net.bridario.core.v2.ui.EncuestasActivity;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class EncuestasAdapter extends ArrayAdapter<Encuesta>
{
  private final Activity       mContext;
  private final List<Encuesta> mEncuestas;
  private int                  catId;
  private String               udid;
  private String               userDevice;
  private Handler              mHandler = new Handler();
  boolean                      editModeActivated;
  public boolean               isScrolling;

  public EncuestasAdapter( Activity context, List<Encuesta> encuestas, int catId, String udid, String userDevice )
  {
    // R.id.title is the text view that ArrayAdapter's own row builder would fill; getView is
    // overridden, so binding happens there instead.
    super( context, R.layout.list_item_encuesta, R.id.title, encuestas );
    mContext = context;
    mEncuestas = encuestas;
    this.catId = catId;
    this.udid = udid;
    this.userDevice = userDevice;
  }

  @Override
  public Filter getFilter()
  {
    return super.getFilter();
  }

  @Override
  public int getItemViewType( int position )
  {
    return super.getItemViewType( position );
  }

  @Override
  public View getView( final int position, View convertView, ViewGroup parent )
  {
    final Encuesta encuesta = getItem( position );
    View view;
    // A recycled row is reused only if its tag is an EncuestaHolder, so the cast below always
    // matches.
    if( convertView == null || !( convertView.getTag() instanceof EncuestaHolder ) )
    {
      final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
      view = inflater.inflate( R.layout.list_item_encuesta, parent, false );

      final EncuestaHolder viewHolder = new EncuestaHolder();
      ViewGroup mLayoutRootNode = (ViewGroup) view.findViewById( R.id.rootNode );
      viewHolder.layoutContainer = (RelativeLayout) view.findViewById( R.id.layoutContainer );
      viewHolder.title = (TextView) view.findViewById( R.id.title );
      viewHolder.description = (TextView) view.findViewById( R.id.description );
      viewHolder.expirationdate = (TextView) view.findViewById( R.id.expirationdate );
      viewHolder.imageAux = (ImageView) view.findViewById( R.id.imgAux );
      // The icon tint depends only on configuration, so it is set once at inflation and carries
      // over when the row is recycled.
      viewHolder.imageAux.setColorFilter( Color.parseColor( Util.getCfg( mContext ).mainColorHEX ) );
      view.setTag( viewHolder );
      // Interface type 3 gets the light Roboto face and the other listed types get the regular
      // one; unlisted types keep the layout's typeface.
      switch( Util.getCfg( mContext ).tipoInterfaz )
      {
        case 1:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
        case 2:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
        case 3:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false );
          break;
        case 4:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
        case 7:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
        case 9:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
      }

    }
    else
    {
      view = convertView;
    }
    final EncuestaHolder holder = (EncuestaHolder) view.getTag();
    holder.title.setText( encuesta.getmTitle() );
    holder.description.setText( encuesta.getmDescription() );
    // Joins the valido text, the formatted start, the hasta text and the formatted end with no
    // separators, so any spacing must come from the string resources.
    holder.expirationdate.setText( mContext.getResources().getString(R.string.valido)+ Utils.formatTimeString4( encuesta.getmStart() )
        + mContext.getResources().getString(R.string.hasta) + Utils.formatTimeString4( encuesta.getmEnd() ) );
    // A new listener is set on every bind, so a recycled row launches the survey of its current
    // item rather than the one it was first inflated for.
    holder.layoutContainer.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        Intent intent = new Intent();
        intent.setClass( mContext, EncuestasActivity.class );
        // These extra keys must match the ones the receiving screen reads; the category id uses a
        // fully qualified key while the others use short names.
        intent.putExtra( "idSurvey", encuesta.getmIdSurvey() );
        intent.putExtra( "com.bridario.puublix2.extra.category_id", catId );
        intent.putExtra( "udid", udid );
        intent.putExtra( "id_device", userDevice );
        Util.startActivityWithTransition( mContext, intent );
      }
    } );

    return view;
  }

  /**
   * Holds the looked-up child views of one row; keeping it in the view tag lets getView skip
   * findViewById on reuse.
   */
  class EncuestaHolder
  {
    RelativeLayout layoutContainer;
    TextView       title;
    TextView       description;
    TextView       expirationdate;
    ImageView      imageAux;
  }

}
