/*
 * Shows one review passed in the "data_obj" intent extra, which ReviewListActivity fills with the
 * tapped item. The up button closes the screen, and the favourite item is consumed but does
 * nothing.
 */
package mn.greenlink.zooog.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.object.Review;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Utils;

public class ReviewDetailActivity extends BaseActivity {
	private static final String TAG = "ReviewDetailActivity";
	/**
	 * Kept for the screen's lifetime; it is null if the extra is missing.
	 */
	private Review review;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_detail);
		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
		review = (Review) this.getIntent().getSerializableExtra("data_obj");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (item.getItemId() == R.id.action_favourite) {
			// Consumed without further action.
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Utils.log(TAG, "Load onPrepareOptionsMenu");
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater();
		return true;
	}
	

	
}
