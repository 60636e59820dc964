/*
 * Collects a username, email and password, validates them on the device, and sends them to a
 * registration call on a background task. attemptData is the only entry point for the register
 * button. It will not start while mDataTask is set, and DataTask clears that field when it
 * finishes or is cancelled, so only one request runs at a time. showProgress swaps the form for a
 * status view during the request and back afterwards. A reply equal to the quoted string "1"
 * counts as success and closes the screen; any other reply, or null, shows an error in the result
 * view.
 */
package mn.greenlink.zooog.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Connectivity;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class RegisterActivity extends BaseActivity {

    /**
     * Log tag used when DataTask logs the server reply.
     */
    private static final String TAG = "RegisterActivity";

    //初始化参数
    private DataTask mDataTask = null;

    //用户信息
    private EditText txtUsername;
    private EditText txtEmail;
    private EditText txtPassword;
    private Button btnRegister;
    private View mStatusView;
    private TextView mStatusMessageView;
    private TextView mResultMessageView;
    private View mFormView;
    //要提交的信息
    private String mUsername;
    private String mEmail;
    private String mPassword;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        mFormView = findViewById(R.id.form_view);
        mStatusView = findViewById(R.id.status_view);
        mStatusMessageView = (TextView) findViewById(R.id.status_message);
        mResultMessageView = (TextView) findViewById(R.id.result_message);

        btnRegister = (Button) findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptData();
            }
        });

        // Tapping this label closes the screen without submitting anything.
        findViewById(R.id.lblAlreadyRegister).setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                System.gc();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Utils.log("---", " onKeyDown " + keyCode + " isTaskRoot() " + isTaskRoot());
        // Ask for confirmation before leaving the app with the back key
        if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
            new AlertDialog.Builder(RegisterActivity.this).setIcon(R.drawable.ic_app_icon_small).setTitle(R.string.quit)
                    .setMessage(R.string.really_quit).setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(R.string.alert_no, null).show();
            // Consuming the key stops the default back handling, so the activity closes only if
            // the Yes button is pressed.
            return true;
        }
        // Any other key, or back when another activity sits below this one in the task, takes the
        // normal path.
        return super.onKeyDown(keyCode, event);
    }

    public void attemptData() {
        // Blocks a second tap while a request runs. Without it, two DataTasks could each post a
        // result and each reset mDataTask.
        if (mDataTask != null) {
            return;
        }
        // Reset errors.
        txtUsername.setError(null);
        txtEmail.setError(null);
        txtPassword.setError(null);

        // Store values at the time of the register attempt.
        mUsername = txtUsername.getText().toString();
        mEmail = txtEmail.getText().toString();
        mPassword = txtPassword.getText().toString();

        // Every check runs even after one fails, so each bad field gets its own error mark, and
        // focusView ends at the last failing field. For example, an empty username and an empty
        // password leave focus on the password field.
        boolean cancel = false;
        View focusView = null;
        //用户名不能为空
        if (TextUtils.isEmpty(mUsername)) {
            txtUsername.setError(getString(R.string.error_field_required));
            focusView = txtUsername;
            cancel = true;
        }
        //邮件不能为空
        if (TextUtils.isEmpty(mEmail)) {
            txtEmail.setError(getString(R.string.error_field_required));
            focusView = txtEmail;
            cancel = true;
        }
        //邮件格式错误
        if (!Utils.isValidEmail(mEmail)) {
            // This check runs even when the email is empty. If Utils.isValidEmail also rejects the
            // empty text, this format message replaces the required-field message set just above.
            txtEmail.setError(getString(R.string.error_email_format));
            focusView = txtEmail;
            cancel = true;
        }

        //密码不能为空
        if (TextUtils.isEmpty(mPassword)) {
            txtPassword.setError(getString(R.string.error_field_required));
            focusView = txtPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // last form field with an error.
            focusView.requestFocus();
        } else {
            //test network connectivity
            if (Connectivity.checkForInternetConnection(getApplicationContext())) {
                // Progress is shown and the task created only after the connectivity check passes.
                // With no connection only a toast appears and mDataTask stays null, so the user
                // can try again.
                mStatusMessageView.setText(R.string.add_progress);
                showProgress(true);
                mDataTask = new DataTask();
                // The argument order must match doInBackground, which reads params[0], [1] and [2]
                // as username, email and password.
                mDataTask.execute(mUsername, mEmail, mPassword);
            } else {
                Connectivity.showErrorToast(getApplicationContext());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen. Other items go to the superclass, and its result
        // is returned.
        boolean flag = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Shows the progress UI and hides the register form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // One duration drives both fades, so the status view and the form cross over together.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The view is made visible before fading so that a fade-in starts from a shown view.
            // The end listener then sets GONE on whichever view faded out, so it no longer takes
            // space or receives touches.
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
     * Runs the registration call off the UI thread. onPostExecute and onCancelled run back on the
     * UI thread and restore the form.
     */
    private class DataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String username = params[0];
            String email = params[1];
            String password = params[2];
            // The returned string goes unchanged to onPostExecute, which treats null as a failure.
            return HttpUtils.userRegisterLocal(username, email, password);
        }

        @Override
        protected void onPostExecute(String data) {
            // Cleared first so that a new attempt is allowed whatever the outcome.
            mDataTask = null;
            showProgress(false);
            if (data != null) {
                Utils.log(TAG, "response data [" + data.toString() + "]");
            }
            if (data != null) {
                mResultMessageView.setVisibility(View.VISIBLE);
                // Success only when the reply is exactly the three characters quote, 1, quote. An
                // unquoted 1 or any other text falls to the error branch.
                if ("\"1\"".equals(data)) {
                    mResultMessageView.setTextColor(getResources().getColor(R.color.result_green));
                    mResultMessageView.setText(getString(R.string.result_register_ok));
                    Toast.makeText(RegisterActivity.this, getString(R.string.result_register_ok), Toast.LENGTH_LONG).show();
                    // The fields are emptied before finish() closes the screen.
                    txtUsername.setText("");
                    txtEmail.setText("");
                    txtPassword.setText("");
                    finish();
                } else {
                    mResultMessageView.setText(getString(R.string.result_register_error));
                    mResultMessageView.setTextColor(getResources().getColor(R.color.result_red));
                }
            } else {
                // A null reply is reported with the same text and red colour as a rejected one.
                mResultMessageView.setText(getString(R.string.result_register_error));
                mResultMessageView.setTextColor(getResources().getColor(R.color.result_red));
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation restores the form and allows a new attempt, with no result message.
            mDataTask = null;
            showProgress(false);
        }
    }
}
