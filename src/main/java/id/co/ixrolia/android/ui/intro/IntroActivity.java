/*
 * Shows a four-page swipeable introduction in a ViewPager linked to a CircleIndicator, then hands
 * over to MainActivity. On Lollipop and later the content is laid out behind a transparent status
 * bar. Scrolling onto the last page reveals the start button with a zoom animation. Tapping start,
 * or tapping next on the last page, stores "first_open" as true, opens MainActivity and finishes
 * this activity.
 */
package id.co.ixrolia.android.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.ui.main.MainActivity;

import me.relex.circleindicator.CircleIndicator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener {
	private CircleIndicator indicator;
	private ViewPager viewPager;
	private Button btnStart;
	private TextView nextButton;
	/**
	 * Number of intro pages; the last page index is INTRO_LENGTH - 1 = 3, and the next button
	 * checks its target position against this value.
	 */
	private int INTRO_LENGTH = 4;
	/**
	 * Set the first time the start button is revealed and never reset, so the button stays visible
	 * after swiping back and the zoom animation plays only once.
	 */
	private boolean isNextButtonShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		//lay the content out behind the status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		indicator = (CircleIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.pager);
		btnStart = (Button) findViewById(R.id.btn_start);
		nextButton = (TextView) findViewById(R.id.next_button);


		btnStart.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		initializeSlider();
	}

	private void initializeSlider() {
		changeStatusBarColor();
		IntroFragmentPagerAdapter introFragmentPagerAdapter = new IntroFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(introFragmentPagerAdapter);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		indicator.setViewPager(viewPager);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// The position is the page at the left edge, so position 3 means the last page is
			// showing or being dragged; this fires many times while scrolling, which is why the
			// flag guards it.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//check indeks slide berapa
				if (position == INTRO_LENGTH - 1 && !isNextButtonShow) {
					isNextButtonShow = true;
					btnStart.setVisibility(View.VISIBLE);
					YoYo.with(Techniques.ZoomIn).duration(250).playOn(btnStart);
				}
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void changeStatusBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply custom fonts to the views inflated in
		// this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_start:
				// The flag is stored before MainActivity starts; finish() removes the intro from
				// the back stack, so Back from the main screen does not return here.
				StoragePreference.getInstance(IntroActivity.this).storeBoolean("first_open", true);
				startActivity(new Intent(this, MainActivity.class));
				finish();
				break;
			case R.id.next_button:
				// On page 2 the target is 3, which is not 4, so the pager moves forward. On page 3
				// the target is 4, which equals INTRO_LENGTH, so the intro ends the same way the
				// start button ends it.
				int position = viewPager.getCurrentItem() + 1;

				//check jika posisi adalah intro terakhir
				if(position != INTRO_LENGTH) {
					viewPager.setCurrentItem(position);
				}else {
					StoragePreference.getInstance(IntroActivity.this).storeBoolean("first_open", true);
					startActivity(new Intent(this, MainActivity.class));
					finish();
				}
				break;
			default:
		}
	}
}
