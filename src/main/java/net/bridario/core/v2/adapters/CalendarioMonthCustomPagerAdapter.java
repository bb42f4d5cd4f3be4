/*
 * Pages a fixed set of four CalendarioDateCustomGridFragment instances, which are created lazily
 * on the first getFragments call and returned by position from getItem.
 */
package net.bridario.core.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.bridario.core.v2.ui.CalendarioDateCustomGridFragment;

public class CalendarioMonthCustomPagerAdapter extends FragmentPagerAdapter
{

  private ArrayList<CalendarioDateCustomGridFragment> fragments;

  public ArrayList<CalendarioDateCustomGridFragment> getFragments()
  {
    if( fragments == null )
    {
      fragments = new ArrayList<CalendarioDateCustomGridFragment>();
      for( int i = 0; i < getCount(); i++ )
      {
        fragments.add( new CalendarioDateCustomGridFragment() );
      }
    }
    return fragments;
  }

  /**
   * A replacement list needs at least getCount entries, or getItem throws for the missing
   * positions.
   */
  public void setFragments( ArrayList<CalendarioDateCustomGridFragment> fragments )
  {
    this.fragments = fragments;
  }

  public CalendarioMonthCustomPagerAdapter( FragmentManager fm )
  {
    super( fm );
  }

  @Override
  public Fragment getItem( int position )
  {
    return getFragments().get( position );
  }

  @Override
  public int getCount()
  {
    // Fixed page count, which getFragments also uses to size its default list.
    return 4;
  }

}
