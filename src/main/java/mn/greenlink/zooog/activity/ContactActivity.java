package mn.greenlink.zooog.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.utils.ActionBarCompat;

public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

        TextView lblInformation = (TextView) findViewById(R.id.lblInformation);
        // Parsed as HTML like the service text, so the string may carry markup.
        lblInformation.setText(Html.fromHtml(getString(R.string.contact_information)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }
}
