/*
 * Wraps one navigation row, an icon and a label inside a LinearLayout, and switches it between two
 * looks. Active uses the brick colour and the Avenir-Heavy font, and inactive uses charcoal grey
 * and Avenir-Medium. The font is applied as a CalligraphyTypefaceSpan over the label's text. The
 * constructor sets the starting grey tint and the label text.
 */
package id.co.ixrolia.android.ui.main;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.util.LogUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

class NavigationItem {
	private ImageView navIcon;
	private TextView navText;

	/**
	 * Kept to resolve colours and load font assets on every state change.
	 */
	private Context context;

	NavigationItem(LinearLayout item, String text, int source, Context context) {
		this.context = context;

		navIcon = (ImageView) item.findViewById(R.id.nav_icon);
		navText = (TextView) item.findViewById(R.id.nav_text);
		navIcon.setImageResource(source);
		// The starting tint uses MULTIPLY mode.
		navIcon.setColorFilter(ContextCompat.getColor(context, R.color.charcoal_grey), PorterDuff.Mode.MULTIPLY);
		navText.setText(text);
	}

	void setActive() {
		LogUtil.d(NavigationItem.class.getSimpleName(), "Set active " + navText.getText().toString().trim());
		// The font is loaded from assets on each call. The span covers the whole trimmed label, so
		// " Home " becomes "Home" with a span from 0 to 4, and the label stays trimmed afterwards.
		CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/Avenir-Heavy.ttf"));
		// The single-argument setColorFilter applies the colour in SRC_ATOP mode.
		navIcon.setColorFilter(ContextCompat.getColor(context, R.color.brick));
		navText.setTextColor(ContextCompat.getColor(context, R.color.brick));
		SpannableStringBuilder sBuilder = new SpannableStringBuilder();
		sBuilder.append(navText.getText().toString().trim());
		sBuilder.setSpan(typefaceSpan, 0, navText.getText().toString().trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		navText.setText(sBuilder, TextView.BufferType.SPANNABLE);
	}

	void setInactive() {
		LogUtil.d(NavigationItem.class.getSimpleName(), "Set inactive " + navText.getText().toString().trim());
		CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/Avenir-Medium.ttf"));
		// Mirrors setActive, using the grey colour and the medium font, and likewise trims the
		// label text.
		navIcon.setColorFilter(ContextCompat.getColor(context, R.color.charcoal_grey));
		navText.setTextColor(ContextCompat.getColor(context, R.color.charcoal_grey));
		SpannableStringBuilder sBuilder = new SpannableStringBuilder();
		sBuilder.append(navText.getText().toString().trim());
		sBuilder.setSpan(typefaceSpan, 0, navText.getText().toString().trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		navText.setText(sBuilder, TextView.BufferType.SPANNABLE);
	}
}
