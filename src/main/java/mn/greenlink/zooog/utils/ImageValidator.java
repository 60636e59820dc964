/*
 * Checks by extension alone whether a whole name or path looks like an image; at least one
 * character must come before the dot.
 */
package mn.greenlink.zooog.utils;

import java.util.regex.Pattern;

/**
 * Accepts file names and paths of images: jpg, jpeg, png, gif or bmp, in any letter case.
 */
public class ImageValidator {

	private static final Pattern IMAGE = Pattern.compile("(?i).+\\.(jpg|jpeg|png|gif|bmp)");

	public static boolean validate(String image) {
		return IMAGE.matcher(image).matches();
	}
}
