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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Connectivity;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

/**
 * Login screen: validates the entered credentials in a background task, stores the returned user
 * on the application and opens MainActivity on success.
 */
public class LocalLoginActivity extends BaseActivity 
{
	// Values for username and password at the time of the login attempt.
	private String mUsername;
	private String mPassword;

	// UI references.
	private EditText txtUsername, txtPassword;
	private View mFormView, mStatusView;
	private TextView mStatusMessageView, mResultMessageView;
	private static final String TAG = "LocalLoginActivity";
	private Zooog application;
	private DataTask mDataTask = null;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_login);

		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

		this.application = (Zooog) this.getApplication();
		this.txtUsername = (EditText) findViewById(R.id.txtUsername);
		this.txtPassword = (EditText) findViewById(R.id.txtPassword);

		this.mFormView = findViewById(R.id.form_view);
		this.mStatusView = findViewById(R.id.status_view);
		this.mStatusMessageView = (TextView) findViewById(R.id.status_message);
		this.mResultMessageView = (TextView) findViewById(R.id.result_message);

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				attemptData();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Utils.log("---", " onKeyDown " + keyCode + " isTaskRoot() " + isTaskRoot());
		boolean result = false;
		// Back on the task root asks before quitting, and finish() runs only on Yes. Returning
		// true consumes the key so the default back handling does not close the screen first.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot())
		{
			new AlertDialog.Builder(this).setIcon(R.drawable.ic_app_icon_small).setTitle(R.string.quit)
					.setMessage(R.string.really_quit)
					.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).setNegativeButton(R.string.alert_no, null).show();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (missing fields), the errors are presented
	 * and no actual login attempt is made.
	 */
	public void attemptData()
	{

		// Only one login task at a time. A tap while one runs is ignored until onPostExecute or
		// onCancelled clears mDataTask.
		if (this.mDataTask != null)
		{
			return;
		}

		// Reset errors.
		txtUsername.setError(null);
		txtPassword.setError(null);

		// Store values at the time of the login attempt.
		this.mUsername = txtUsername.getText().toString();
		this.mPassword = txtPassword.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid username.
		if (TextUtils.isEmpty(this.mUsername))
		{
			txtUsername.setError(getString(R.string.error_field_required));
			focusView = txtUsername;
			cancel = true;
		}

		// Check for a valid password.
		if (TextUtils.isEmpty(this.mPassword))
		{
			txtPassword.setError(getString(R.string.error_field_required));
			// This check runs after the username check, so when both fields are empty both show
			// errors and the password field gets focus.
			focusView = txtPassword;
			cancel = true;
		}

		if (cancel)
		{
			// There was an error; don't attempt login and focus a
			// form field with an error.
			focusView.requestFocus();
		}
		else
		{
			if (Connectivity.checkForInternetConnection(getApplicationContext()))
			{
				// Show a progress spinner, and kick off a background task to
				// perform the user login attempt.
				mStatusMessageView.setText(R.string.add_progress);
				showProgress(true);
				this.mDataTask = new DataTask();
				// The order matters: doInBackground reads params[0] as the username and params[1]
				// as the password.
				this.mDataTask.execute(this.mUsername, this.mPassword);
			}
			else
			{
				Connectivity.showErrorToast(getApplicationContext());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		int id = item.getItemId();
		// The Up button only closes this screen.
		if (id == android.R.id.home)
		{
			finish();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which
			// allow
			// for very easy animations. If available, use these APIs to fade-in
			// the progress spinner.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Both views are made visible before fading so the outgoing one stays on screen during
			// the animation. Each listener sets the final visibility when its fade ends.
			mStatusView.setVisibility(View.VISIBLE);
			mStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});

			mFormView.setVisibility(View.VISIBLE);
			mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		}
		else
		{
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Represents an asynchronous task that validates the user's credentials.
	 */
	private class DataTask extends AsyncTask<String, Void, User>
	{
		@Override
		protected User doInBackground(String... params)
		{
			String username = params[0];
			String password = params[1];

			return HttpUtils.userValidate(username, password);
		}

		@Override
		protected void onPostExecute(final User m_data)
		{
			// Cleared first so a failed attempt does not block the next tap.
			mDataTask = null;
			showProgress(false);

			if (m_data != null)
			{
				Utils.log(TAG, "response data [" + m_data.toString() + "]");
			}

			mResultMessageView.setVisibility(View.VISIBLE);
			if (m_data != null)
			{
				mResultMessageView.setVisibility(View.VISIBLE);
				// Success means a non-empty Username. A null user or an empty Username shows the
				// error text. The local username is set from Email.
				if (!Utils.isStringEmpty(m_data.Username))
				{
					application.setLocalUsername(m_data.Email);
					application.user = m_data;
					application.Login(1);
					
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					// Finishing keeps Back in MainActivity from returning to this form.
					finish();
				}
				else
				{
					mResultMessageView.setText(getString(R.string.result_login_error));
					mResultMessageView.setTextColor(getResources().getColor(R.color.result_red));
				}
			}
			else
			{
				mResultMessageView.setText(getString(R.string.result_login_error));
				mResultMessageView.setTextColor(getResources().getColor(R.color.result_red));
			}
		}

		@Override
		protected void onCancelled()
		{
			mDataTask = null;
			showProgress(false);
		}
	}
}
