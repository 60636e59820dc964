/*
 * Lets a logged-in user rate an organisation and write a review, then posts it on a background
 * task. The user comes from the application object and the organisation from the "org_data" intent
 * extra. Without a user the form is disabled, and the confirm menu item offers to go to login
 * instead. The add button and the confirm item both go through attemptData. It checks for
 * non-empty text, an organisation and a connection before starting DataTask, and mDataTask blocks
 * a second submit until the task ends. A reply equal to the quoted string "1" closes the screen;
 * anything else shows an error.
 */
package mn.greenlink.zooog.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Connectivity;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class ReviewAddActivity extends BaseActivity {

    private static final String TAG = "ReviewAddActivity";

    //初始化参数
    private DataTask mDataTask = null;

    private EditText txtReview;
    private RatingBar rateBar;
    private View mStatusView;
    private TextView mStatusMessageView;
    private TextView mResultMessageView;
    private View mFormView;
    //要提交的信息
    private String mReview;

    /**
     * Read once in onCreate and not refreshed, so the later checks use that snapshot.
     */
    private User user;
    /**
     * Null when the starting intent has no "org_data" extra; attemptData then reports the
     * organisation as not found.
     */
    private Org org;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_add);
        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
        txtReview = (EditText) findViewById(R.id.txtReview);
        rateBar = (RatingBar) findViewById(R.id.rate);
        mFormView = findViewById(R.id.form_view);
        mStatusView = findViewById(R.id.status_view);
        mStatusMessageView = (TextView) findViewById(R.id.status_message);
        mResultMessageView = (TextView) findViewById(R.id.result_message);

        View btnAddReview = findViewById(R.id.btnAddReview);

        // Takes the current user from the application object; null means nobody is logged in.
        user = ((Zooog) this.getApplication()).user;
        if (user == null) {
            // Only the button and the text field are disabled here. The confirm menu item stays
            // active and is checked again in onOptionsItemSelected.
            btnAddReview.setEnabled(false);
            txtReview.setEnabled(false);
            mResultMessageView.setText(R.string.error_user_login_require);
            mResultMessageView.setVisibility(View.VISIBLE);
        }

        org = (Org) getIntent().getSerializableExtra("org_data");

        btnAddReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptData();
            }
        });
    }

    public void attemptData() {
        if (mDataTask != null) {
            return;
        }

        txtReview.setError(null);

        mReview = txtReview.getText().toString();

        boolean cancel = false;
        View focusView = null;
        //评论不能为空
        if (TextUtils.isEmpty(mReview)) {
            txtReview.setError(getString(R.string.error_field_required));
            focusView = txtReview;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't submit the review and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Checked after the text, so an empty review is flagged first even when no
            // organisation was passed.
            if (org == null) {
                mResultMessageView.setText(getString(R.string.result_not_found_org));
                mResultMessageView.setTextColor(getResources().getColor(R.color.result_red));
            } else {
                //test network connectivity
                if (Connectivity.checkForInternetConnection(getApplicationContext())) {
                    mStatusMessageView.setText(R.string.add_progress);
                    showProgress(true);
                    mDataTask = new DataTask();
                    // DataTask takes no arguments. It reads the rating, text, user and
                    // organisation from this activity when it runs.
                    mDataTask.execute((Void) null);
                } else {
                    Connectivity.showErrorToast(getApplicationContext());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the confirm action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.confirm, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Utils.log(TAG, "Load onPrepareOptionsMenu");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_confirm) {
            // The menu path checks login itself because disabling the button does not disable this
            // item.
            if (user != null) {
                attemptData();
            } else {
                loginRequired();
            }
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void loginRequired() {
        // Offers to go to login. The No button just closes the dialog.
        new AlertDialog.Builder(ReviewAddActivity.this).setTitle(getString(R.string.login)).setMessage(getString(R.string.error_user_login_require))
                .setIcon(R.drawable.ic_app_icon_small).setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Zooog) ReviewAddActivity.this.getApplication()).Logout();
                // The user has already been logged out here. LoginActivity opens with NEW_TASK and
                // CLEAR_TOP, and with NO_HISTORY so it is not kept on the back stack once left.
                // This screen then finishes.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                finish();
            }
        }).setNegativeButton(R.string.alert_no, null).show();
    }

    /**
     * Shows the progress UI and hides the review form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Cross-fades the status view and the form over the platform's short animation time,
            // hiding the faded-out view when its animation ends.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mFormView.setVisibility(View.VISIBLE);
            mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Posts the review off the UI thread; the result comes back on the UI thread.
     */
    private class DataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // The cast truncates the rating toward zero, so 3.5 stars sends 3 and 0.5 sends 0.
            int rate = (int) rateBar.getRating();
            String userId = user.Id;
            // org is non-null here because attemptData starts the task only when it is set.
            String orgId = org.Id;
            // The text is read again from the field rather than taken from mReview.
            String body = txtReview.getText().toString();
            return HttpUtils.addReview(userId, orgId, body, rate);
        }

        @Override
        protected void onPostExecute(String data) {
            // Cleared first so that a new submit is allowed whatever the outcome.
            mDataTask = null;
            showProgress(false);
            if (data != null) {
                Utils.log(TAG, "response data [" + data.toString() + "]");
            }
            if (data != null) {
                mResultMessageView.setVisibility(View.VISIBLE);
                // Success is the same exact quoted-"1" reply. On success the screen closes right
                // after the green message is set.
                if ("\"1\"".equals(data)) {
                    mResultMessageView.setTextColor(getResources().getColor(R.color.result_green));
                    mResultMessageView.setText(getString(R.string.result_register_ok));
                    finish();
                } else {
                    mResultMessageView.setText(getString(R.string.result_add_review_error));
                    mResultMessageView.setTextColor(getResources().getColor(R.color.result_red));
                }
            } else {
                // A null reply is reported with the same error as a rejected one.
                mResultMessageView.setText(getString(R.string.result_add_review_error));
                mResultMessageView.setTextColor(getResources().getColor(R.color.result_red));
            }
        }

        @Override
        protected void onCancelled() {
            // Restores the form and allows a new submit after cancellation.
            mDataTask = null;
            showProgress(false);
        }
    }
}
