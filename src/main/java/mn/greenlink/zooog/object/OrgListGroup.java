/*
 * Group header for a list of detail items.
 */
package mn.greenlink.zooog.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class OrgListGroup {
    public String string;
    public final List<DetailListItem> children = new ArrayList<DetailListItem>();

    public OrgListGroup(String string) {
        if (!TextUtils.isEmpty(string)) {
            // Splits on runs of "|" and keeps the second part, so "A||B|C" becomes "B"; text
            // without "|" stays whole.
            String[] list = string.split("[|]+");

            if (list.length > 1) {
                string = list[1];
            }
        }

        this.string = string;
    }
}
