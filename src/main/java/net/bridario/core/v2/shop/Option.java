/*
 * Holds one product option: an id, two attribute values, a stock string and a sequence number used
 * for ordering. The context, set through either setContext or setmContext, is only handed back by
 * getmContext.
 */
package net.bridario.core.v2.shop;

import android.content.Context;

public class Option{

	private String mId;
	private String mAtributo1;
	private String mAtributo2;
	private String stock;
	private long sequence;
	
	private Context mContext;
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmAtributo1() {
		return mAtributo1;
	}

	public void setmAtributo1(String mAtributo1) {
		this.mAtributo1 = mAtributo1;
	}

	public String getmAtributo2() {
		return mAtributo2;
	}

	public void setmAtributo2(String mAtributo2) {
		this.mAtributo2 = mAtributo2;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
	/**
	 * Orders by descending sequence. For sequences 5 and 3, calling on 5 gives signum(3 - 5) = -1,
	 * so the higher sequence sorts first. Option does not implement Comparable, so this must be
	 * called directly.
	 */
	public int compareTo(Option another) {
		       long cmp = (another).getSequence() - this.getSequence();
		       return Long.signum(cmp);
		}
	
	@Override
	public String toString() {
	  return getmId()+","+getmAtributo1()+","+getmAtributo2();
	}
	
}
