/*
 * Collects Wish items under one type string. children starts empty and can be added to but never
 * replaced.
 */
package mn.greenlink.zooog.object;

import java.util.ArrayList;
import java.util.List;

public class WishGroup {
	
	public String type;
	public final List<Wish> children = new ArrayList<Wish>();
	
	public WishGroup(String type) {
		this.type = type;
	}
}
