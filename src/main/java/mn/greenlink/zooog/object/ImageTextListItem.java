/*
 * Holds a drawer entry's icon and text resource ids, which DrawerListAdapter shows, and an int
 * command code. All three are set in the constructor and never change.
 */
package mn.greenlink.zooog.object;

/**
 * A drawer entry: icon and text resource ids, and the command it runs.
 */
public class ImageTextListItem {

	private int imageResId;
	private int textResId;
	private int command;

	public ImageTextListItem(int imageResId, int textResId, int command) {
		this.imageResId = imageResId;
		this.textResId = textResId;
		this.command = command;
	}

	public int getImageResId() {
		return imageResId;
	}

	public int getTextResId() {
		return textResId;
	}

	public int getCommand() {
		return command;
	}
}
