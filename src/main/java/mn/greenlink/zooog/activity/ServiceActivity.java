/*
 * Shows a fixed information screen whose text comes from a string resource parsed as HTML. The up
 * button closes the screen.
 */
package mn.greenlink.zooog.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.utils.ActionBarCompat;

public class ServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

        TextView lblInformation = (TextView) findViewById(R.id.lblInformation);
        // Html.fromHtml renders the resource's markup as styled text instead of showing the tags
        // literally.
        lblInformation.setText(Html.fromHtml(getString(R.string.service_information)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        // Up closes the screen. Other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } 
        else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }
}
