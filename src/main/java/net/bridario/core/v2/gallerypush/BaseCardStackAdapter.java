/*
 * Empty abstract BaseAdapter subclass that adds no members of its own.
 */
package net.bridario.core.v2.gallerypush;

import android.widget.BaseAdapter;

public abstract class BaseCardStackAdapter extends BaseAdapter {}
