/*
 * Shows the contact details on the inherited service screen: after the parent's setup, the
 * contact_information string is parsed as HTML and set on the lblInformation label, so its markup
 * shows as styled text.
 */
package mn.greenlink.zooog.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import mn.greenlink.zooog.R;

/**
 * The contact text, shown on the service screen's layout.
 */
public class ContactActivity extends ServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView lblInformation = (TextView) findViewById(R.id.lblInformation);
        lblInformation.setText(Html.fromHtml(getString(R.string.contact_information)));
    }
}
