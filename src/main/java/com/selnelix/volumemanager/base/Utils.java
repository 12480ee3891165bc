/*
 * Builds the upgrade prompt: an intent that views the upgrade link, and a full-width, centered,
 * multi-line text banner on a light-to-dark gray diagonal gradient. Tapping the banner starts that
 * intent through the context the banner was built with.
 */
package com.selnelix.volumemanager.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnelix.volumemanager.pro.R;

public class Utils {

	public static final Intent getUpgradeIntent() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Constants.UPGRADE_LINK_ANDROID));
		return i;
	}
	
	public static final TextView getHouseAd(final Context context) {
		TextView houseAd = new TextView(context);
		// Light gray in the top-left corner fading to gray, with the second half of the diagonal
		// solid gray.
		int[] colors = { Color.LTGRAY, Color.GRAY, Color.GRAY };
		Drawable grad = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
		grad.setDither(true);
		// The banner spans its parent's width and wraps its text height, with 10 px side and 15 px
		// vertical padding.
		houseAd.setBackgroundDrawable(grad);
		houseAd.setText(R.string.upgrade_ad);
		houseAd.setTextColor(Color.BLACK);
		houseAd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		houseAd.setPadding(10, 15, 10, 15);
		houseAd.setSingleLine(false);
		houseAd.setGravity(Gravity.CENTER);
		houseAd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A new intent is built on each tap, using the captured context.
				context.startActivity(getUpgradeIntent());
			}
		});
		
		return houseAd;
	}
}
