/*
 * Shows a short-lived sync screen with a logo built from an embedded Base64 image and four dots
 * lit one at a time in a loop. onCreate registers a receiver for a sync-result broadcast and
 * builds the views. onResume starts the dot loop on a Handler and a 3750 ms timer that stops the
 * loop and finishes the activity. The receiver only sets a flag that the loop reads, so a result
 * makes the dots stop at the last one but does not close the screen early. onPause stops both the
 * loop and the timer, and onDestroy unregisters the receiver.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class SyncDialog extends Activity {

	/**
	 * Milliseconds between dot steps, so one full pass over the four dots takes 4 × 400 = 1600 ms.
	 */
	private final long SWAP_IMG_DELAY = 400;
	private ViewGroup mLayoutRootNode;
	private ImageView mImageLogo;
	/**
	 * Filled in setupWidgets, so the dot loop must not run before onCreate has finished.
	 */
	private ImageView[] dots = new ImageView[4];
	/**
	 * Position of the lit dot, from 0 to 3.
	 */
	private int index_dot = 0;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so a broadcast can set the flag at any
	 * point while the activity exists, including while it is paused.
	 */
	private ContentSyncReceiver mContentSyncReceiver;

	/**
	 * Created when the activity is constructed on the main thread, so posted Runnables run on the
	 * UI thread, where the dot images may be changed.
	 */
	private Handler mHandler = new Handler();
	/**
	 * A new timer is made on each onResume; onPause cancels it and clears the field.
	 */
	private CountDownTimer mCloseTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait; tablets keep free rotation.
		isTablet = Util.isTabletDevice(this);
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.dialog_sync);
		overridePendingTransition(android.R.anim.fade_in, 0);

		mContentSyncReceiver = new ContentSyncReceiver();
		registerReceiver(mContentSyncReceiver, new IntentFilter("com.bridario.puublix2.action.ACTION_SYNC_RESULT"));

		setupWidgets();
	}

	private boolean isTablet = false;
	/**
	 * Set by the receiver and read by swapDots; both run on the main thread, because a receiver
	 * registered this way gets onReceive there by default.
	 */
	private boolean receivedResponse = false;

	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		dots[0] = (ImageView) findViewById(R.id.dot1);
		dots[1] = (ImageView) findViewById(R.id.dot2);
		dots[2] = (ImageView) findViewById(R.id.dot3);
		dots[3] = (ImageView) findViewById(R.id.dot4);

		mImageLogo = (ImageView) findViewById(R.id.imageLogo);
		// The embedded string is decoded to bytes and then to a bitmap for the logo; if
		// BitmapFactory cannot decode the bytes it returns null and the ImageView shows no image.
		byte[] decodedString = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAKAAAAA6CAYAAAA3MlIIAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAADslJREFUeNrsXQmUFcUV7UEIIBhcGAUhLriBghNjAAUXkoNxQaMiokYUiUJA5SRG0ZhEQ+LBaFyCG4himKhEQAGjiAtuaDQiKIgCaogZEAUcVtlBIfcyt848i+7+f+YPM3+Seue8qf7V1dVVr1+9pepVTcG2bduiAAFqCuoEEgSoSajLPwUFBYESSQTqdMWeSPbzsjcBP//qzftW/4/2uQuSV4AL0McDEsq8iuRE4Nko82Rl3kPtWzewWEb4MXBUHP3wEaYiHYAP8GEgUw4SMEBW8BFwjK4bA7sIXwcjHgEm/CKQKDDgzoQPwWSDjQraBck/gMcA+wBvNff2QnIwcI2e26r8+kgaAjcjb73yaId/G7gBeZuU9y0kuwK3IG+dqZd1su4S5C81+a78JuFRUp/LdL8ekray+ecif0OMSm0mU+OTSqhstr8NcDHqXui1aSvyvjRl62oAE1YFJ6SSAKJ+jeQl/TzYER04EpeUhm8B55ARkHeqyp0CXAl83lR1pvL+ZPJ+q7ybVW8r4DRc/kv1LsHvh/WRCT9R+Yc0KGYAT9WzrH8R8F3llyLvMsMQBcDbadMCpym9ogKkOAf4mdrFvo5Xu76rNi2XHe1ggPKnBS84d2itdInSe4GX8kMAbwAWA1sCn8RHOFKGPRn3aEkCZ2PalNBe6fMoR4n5HLCD0t/LHLhIjGrhArWJzDYXz34f6XggGWAY8HZ98wdwz73jYuDVHFPA4cD7NVCyhfNkmrDuVcDubCMG6NuU/tKytm9nK30kqOCKQXN8tLN0zRH+Q43+LcDHcG9fpD+lc8IPiA/wsSTMBo36Qci7CL/fxPXxwCNxPQvpaarzAPxuhzLv45qMsxlIT7Mn8BBJ025U5yg3EdezpPpvNG0k4xc57xzlJiChqXAL8q5X3hoxMZ+dDuyvZ8k0Q1TmDWPvZoJf4bk79dw/xfD9cP0bpH8F/lF0KpYkPFHPjQ4SsGJACTRROBb4M+AKSh18gLlIj9XHnumYTzBW6XFKpyjtKPtxb+BkJwWpbpE2pSqVndhZ93h9I+7TDu2hvJb43cC8q8SbGjrOlBusZ9tas0HMTnjcPLe0AnSxNuPTGpBkNPbjUQ3Irnh3Y0nCOurbf4IErBjMBN7tpmBkV71pDPrdlPresPuYezi1CvyDmO87yrtGapcfaL4pRyg0arl9TLsapLR5d6W9Yu7RXm1ieGBxFdjFW1BnKS6pDRrj93z8pp3cVZLeaZBHgxdccVgIghan3F+pdF8v3/0uVTpDkrOj7K55qHee1GU/4Okq94L33J0od3WCF5rUJr5nH6o9PPtazHN1NZgKxKxrcppSgUMj6RfJhIikhsmA5wJPVv4490xQwVUHb0j90LYrMvl9lE6VlNgq7/kw4BHACbr/pBjhQknR95T/uvM2Ue+u5mM3AO6ToU1TjaNhGYUquQ7awgHwgbLPNUUOrEC/jzDXp0kir5XHHslkWSs7kPeewXtXBglY9dMyy/BRaYxfB3wR109IxXYDrpMx7uA588EnKn1JXiQl0Quob5uxIQcB29G7Rb0vaB6Nniql2vkpzRqiaZ5L8VwLec/7iVEukaNxD71izmOiTAcNgrMq0HXaljQnlonJCA9SHYsu6zg1g8ve1vsNEjB7oMpYLSbKBPT8aOjXk3fZTSq3Cz7Ev025KaqT6vcdZz8heUL5kw1jb5YKmyDDfqCk6jLDvK6Na71BMVvPzhTD/lwq/iUj+UaKUb/SlMpJ8uY5ofxlSl/XyuygQ3S0GJpTRn+hZ+yVfcSYKZPtjQIuCIdghKoF2VZUj+utuqmCehuo3pV2dSHLZ/eQ5PzCrbh49+vLI1/ipFcF6qb331ztWhdz/0pJ2hG476Z9tgcjBAYMsDMHIpf3iuT1cmqpAxhwumXAoIID7Ey4QfYumW+UZb5vOCGaoKwuoIi/Pw9HK1VDs8AzOUMxvm+JrukkcZ6UqzgPx9Jd6e+qsYGcXrg/DwnXX+oiQG7wKrBETtDYqHwlKBaCCg5Qs5onRjr9IqEs1w4f1DXnde5NKMf1x5t0fZ+mFnz3Pd/hjAztnARsFJUts51fC7/7GHnThB9Ucd2zcmHAVRCbrybYSKvMz0Up5XY3P+cnlctz4GL5qhR78StdbqyN/UP7N7rrmm5/UMEBosCAAQIDBggQGDBAYMAAAarVIcoTr4xBjAzc5KL0YredsBL1cEAxBIoL7wxhL1E0SXX0gd4/925wYZ5bIhdXsh5uu2wu4VCaQz2WFvR6OXOxtpJ1sU/7R9o+CvzUbSuttQyorXt9hUXePe6x4A6tEdlEZqA8Cc0QIM7J2S2AGxU/d0dcRHAV9eNkvfsEq1GQz+Wnu4APuX3BKXXUFR24eamdd68kKttuOTQbBkqhxde4x115t1agb4ci4Wam7mI+B1sUan9rrtM4dWqI+TipzUnve6P45a/Do7Lwnekoe0CGukhofuzLPYITGL7EfRZTUe5BbdD2n+eWSUYj2yjg0S5f9ScBgzu52N4lhpaMFGag5yuoozCl/dy2yT21w3zmE7D/nNifw11zGWjRI4UWlGKMDZwS7XjWTVxd3B7AeMJLPOYjkI6nqG/DJSFrhwRUiA5HYkuTzSiJebpmqHpHXZM5efRFe4y0JTF1cUP2aJNFCcERuVzMx1WZFrrHzdiMebvYq+bMmGaeZq7TZvZtHBvbz03hnKRmhPBRyqdkfAptPV4h8Lb9u4khWpvs2UJKTZ420N4w+2vc6+sFt7q6yBBjzUDYJFqQbgzl54pH05h2Rwl0HWGyqG5fFl0bacC5uvqLufvVFhV8t2E+bs07X5uYLQEYGv5YVBYBzLJc0jvHK1PoEYnlL7crGFJtDIa8Qx+G+3InVPY0pwTgRp5LUefjXvt4MsHforIQ+2P0ofzlyyGG+Wj3XoR6nvPq6axBtr/qKo7K9hXbMoxEHmWY70Vgb9T1uSnDYNTbovJ9wEnMt7dH1+37fFHXCu993Fs8SFl9kfd3lHkmr1UwGslRfK4ZVV195iMo7yQZvITuUlUWGJbe2BC8l798RokDHGoIRfB3lh0onGfyikz+0Azd6uczn979bFR2ZIaDvh4tGhupwf0fZ/jMp3q42YmbuV3fjjOnGjigmdDMSNDTLfOpnrXAAbKt06CvoSvtvJ6W+VQXz7G5NtLRIYJf1gYb8EQrsdCJxINwdM+q12O9Ip3M9c0ZDP17ovLggs7mWAy+p0Txa9ZbXujy09aEo7I9E+NS+kAm/FQ/29r3SrXW1/WzKPtWSj0L5NA46OwVOcFc3xIXcm9gkGHmOLDS9aYMdL0pKt/K2bk2MKCVYm9lUd5G0B7k3bO/Z6RVIk96hrF/mldRf1Zm8nCjsr25jtaNE9o/PYt3WVvU33vcylxPy0AL7tlIO1jz4Gzbhbo4vTNXP+unOVv5YgPaBu6KBh+keb+kOSUrIf1oZedcLMXza1LUfqHea6VCUyOZagpamOuPsyi/yFzv7d1zJyxQii/IsV0uTOvzLOf6SozTyHaV5jMDWnf+LqdWdIAPJ1y/UAeWyiivb8rv5tXljibj8WLXi8n2EXMVimELE/rYJKp5aOCp8kywIoUWro/rdWxcLuCk9PIsy69L6FNeMmDS+xpKjbRKedafa2pkRt3NUe2Dht70USbYmkILN7BzOrNaqycOsmXkNSkDI+8YcJwk3V7CpkL3uyLt2eRJSB/WS4ou02h2SAk7Pw8YcHMukiNGCjWpDAN4Nt1Wc85MQSUG0oa8ZkB0kLviJ6eMwCZSm3uKIek1X5cwujeKATkCL5OKKnUMJwM5n2F9jNpLA2s2+LTYEsMMlYWNGhDZmimNvGfzWgJaZtvFt1d0tt1qU8Z6e/4JA6Vm1D8TtyM/0/tqGJYneLHZOC0+A3K1gxPVDTlfin4uyqFdyzRbwQOM6mWxFt/S+yb5Ow3DxW2uRADp3T6SxSNFCR6x/7tthvdSwvCsYh7uMzRPGNAup7XLonwbc/1ZSl1FGWhRkEHlf2KEU+ssbMY2xkZdmtcMKCnGk5e4wtADHWiTYfrkQpM10yvyrrnONAt/laQl12cPyxMGtO0/G/1tnkILOhn2EMD3vCJ2TnWgmCwJLjdTLXFg6TwgQx/6mCmhDyqjYaqVAdFAiuhJ+smIiqdBrENiCN5C5VxExzs6O9kCJag7wqwnnhkSF5WBPJ70NNhkjcoH7lNwxfPGjpqkfvvtbyZauGgdzl++7BUbbdQyw8MesGcJOmkF5Jbbu738Rl5dxZYBcf+qOIZWwMKwXOlaEzYgnYquMpg5ET0bnWEUx/tiKErFC4xxuzluJPJcZjzHxfVrlfXrqOwQx/GyRfgBGNVil4gYE/hElp7dqmqgBRliupyQ7wE/Qvs5UzAnKo+GucA4KaRPfz/Ilmu1eI4S0h19S6fsTOTR4Vsk6f8j4KExbWCkTnd3tjTSWfjNpcuBus8zD3sj7yk5eu5sQktXrjINrxUMqONoe2pKpqHskd4pUy094w61MUxXGJWfQnqY8uKADN4jZelstrGfxqKN/B9oy3cyLT7EexivOFFM0sj0ZYfiUVngw+SEukbrxNTbpNkKU+g6R8zNcjztnwEiI839a6R9LjR2ZVGKKXF6hvXnvLEBHbEmyfAeJ8LGEZv32qLsUyn1fA2kimUgZlLcHldX+P80OsgESILBRuodn/LxqpoWr4gWxdE3lwsjI/VIg6NQdlSGuiitjpHKjrPH5suWJDOdI7XNw4RGevXwPzn1kvR9P+F1NCEYed3J/temnSkB7TrjiiogPD238zT3x/i/ZqZjb1fkP1GiLNXueEVa0yNm3NwGeYczszGOGX2joE5GsDBI9M8pxa/XHGQ2S2i3ReVr4BsS3k27rg/eT7XXUbTYRYPnbT8cKkM/qC3OkOd/uEwR9n+B+zdaAkZ7t412PNXf1sUjPMaIru0kpdeLrrOqYlpr+wGV9Tpf6Yz5qai0S45TLWdF5UfHXqV4vFoDWQRIBKgiCP+uNVkyB6gmCPuCAwQGDBAYMECAwIABAgMGCFCtsH0aJkCAIAED/F/CfwUYAH6HUNBX75jXAAAAAElFTkSuQmCC", Base64.DEFAULT);
		Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		mImageLogo.setImageBitmap(logoEmpresaBitmap);

		FontUtils.setTypeFace(this, mLayoutRootNode, FontUtils.Font.ANOMOLY_REGULAR, true, false);
	}

	/**
	 * Each run lights only the dot at index_dot and then advances it: 0, 1, 2, 3, then back to 0.
	 * Once receivedResponse is true and the index reaches 3, it stays there, so the fourth dot
	 * stays lit. The Runnable still keeps posting itself until removeCallbacks stops it.
	 */
	private Runnable swapDots = new Runnable() {

		public void run() {
			dots[0].setImageResource((index_dot == 0) ? R.drawable.loader_dot_on : R.drawable.loader_dot_off);
			dots[1].setImageResource((index_dot == 1) ? R.drawable.loader_dot_on : R.drawable.loader_dot_off);
			dots[2].setImageResource((index_dot == 2) ? R.drawable.loader_dot_on : R.drawable.loader_dot_off);
			// The condition is written the other way round, but the result matches the other three
			// lines: the dot is on only when index_dot is 3.
			dots[3].setImageResource((index_dot != 3) ? R.drawable.loader_dot_off : R.drawable.loader_dot_on);

			if (index_dot == 3) {
				if (!receivedResponse) {
					index_dot = 0;
				}
			} else {
				index_dot++;
			}
			// Rescheduling itself makes this a loop that only removeCallbacks can end.
			mHandler.postDelayed(swapDots, SWAP_IMG_DELAY);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the loop at once from the current index_dot, so after a pause the dots go on from
		// where they stopped.
		mHandler.post(swapDots);
		// The screen closes 3750 ms after each resume, about nine dot steps, whether or not a
		// result arrived. The 1000 ms ticks do nothing.
		mCloseTimer = new CountDownTimer(3750, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				try {
					// Stops the loop before finishing, so no further dot updates are posted to the
					// closing activity.
					mHandler.removeCallbacks(swapDots);
				} catch (Exception e) {

				}
				closeActivity();
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Stops the loop while the screen is not in front; onResume posts it again.
			mHandler.removeCallbacks(swapDots);
		} catch (Exception e) {
		}
		if (mCloseTimer != null) {
			// Cancelling the timer stops a paused screen from closing itself; onResume starts a
			// new timer with the full 3750 ms.
			mCloseTimer.cancel();
			mCloseTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler = null;
		// Matches the registration made in onCreate.
		unregisterReceiver(mContentSyncReceiver);
	}

	private void closeActivity() {
		finish();
		// Called after finish so the screen fades out with no entry animation for the screen
		// below.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	/**
	 * Any broadcast that matches the filter sets the flag; the Intent's contents are not read.
	 */
	public class ContentSyncReceiver extends BroadcastReceiver {
		public ContentSyncReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent data) {
			receivedResponse = true;
		}
	}
}
