/*
 * Static helpers that keep no state between calls. The date helpers build a formatter on each call
 * and read hour and minute in the device's default time zone. The snapshot path runs getBitmap
 * into saveImageFile, which names its file through getOutputMediaFile, and saveImage turns the
 * result into a file Uri. fastblur works through blurRows and add, transposing the pixels between
 * passes.
 */
package mn.greenlink.zooog.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: logging, string, number and date formatting, and view snapshots for sharing.
 */
public class Utils {

	// "/Date(1420070400000)/" or "/Date(1420070400000+0800)/"; the number is UTC milliseconds.
	private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** True for null, "" and blank text. */
	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Reads the server's "/Date(ms)/" form; anything else gives null. */
	public static Date JsonDateToDate(String jsonDate) {
		Matcher m = JSON_DATE.matcher(jsonDate);
		// Only the millisecond group is used, and any zone suffix is matched but ignored. Because
		// find() is used, the form is also accepted when it sits inside a longer string.
		return m.find() ? new Date(Long.parseLong(m.group(1))) : null;
	}

	/** "yyyy-MM-dd"; null gives "". */
	public static String DateToStr(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** "HH:mm"; null gives "". */
	public static String TimeToHourMinutStr(Date date) {
		return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}

	/** Same hour and minute of the day. */
	public static boolean compareEqualTime(Date a, Date b) {
		// A null side maps to -1, so two nulls compare equal, while a null and any date never do.
		return minuteOfDay(a) == minuteOfDay(b);
	}

	/** True when the current time of day lies between start and end; an end at or before the start runs past midnight. */
	public static boolean openTime(Date start, Date end) {
		if (start == null || end == null)
			return false;
		int now = minuteOfDay(new Date());
		int from = minuteOfDay(start);
		int to = minuteOfDay(end);
		// Example: 22:00 to 02:00 gives from 1320 and to 120, so 23:30 (1410) and 01:00 (60) both
		// count as open. Equal start and end make every minute open.
		return from < to ? now >= from && now < to : now >= from || now < to;
	}

	private static int minuteOfDay(Date date) {
		if (date == null)
			return -1;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Seconds are dropped, so 09:15:59 and 09:15:00 both give 555.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** Joins day names with ", ", e.g. ("Mon", "Tue") -> "Mon, Tue". */
	public static String appenderDay(String days, String day) {
		return isStringEmpty(days) ? day : days + ", " + day;
	}

	/** Parses "3.5" or "3,5"; null or bad text gives 0. */
	public static double StrPointToDouble(String str) {
		try {
			// Commas become points, so either separator works. Text with both, such as 1,234.5,
			// becomes 1.234.5 and falls to 0.
			return Double.parseDouble(str.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	/** Up to two decimals, e.g. 3.5 -> "3.5", 15000.0 -> "15000"; null gives "". */
	public static String DoubleToStr(Double value) {
		// US symbols keep the point as the decimal separator whatever the device locale.
		return value == null ? "" : new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** Whole part only, e.g. 3.5 -> "3"; null gives "". */
	public static String DoubleToNoFloatStr(Double value) {
		return value == null ? "" : String.valueOf(value.intValue());
	}

	/** Metres as "850 m" below a kilometre, else "1.2 km". */
	public static String getDistanceStr(float distance) {
		if (distance < 1000)
			return Math.round(distance) + " m";
		// Example: 1234 gives 1.2 km, and the US locale keeps the point.
		return String.format(Locale.US, "%.1f km", distance / 1000);
	}

	/** Screen height in pixels. */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String ClientVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Joins the elements with the separator, e.g. "1,5,7". */
	public static String enumerationToString(Enumeration<?> e, String separator) {
		StringBuilder result = new StringBuilder();
		while (e.hasMoreElements()) {
			// The separator goes in only once the buffer holds text, so an empty Enumeration gives
			// an empty string.
			if (result.length() > 0)
				result.append(separator);
			result.append(e.nextElement());
		}
		return result.toString();
	}

	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		return superset.containsAll(subset);
	}

	/** Largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// Doubling stops before either half-size would drop below the request. Example: 4000 x
		// 3000 with a 1000 x 750 request goes 1, 2, 4 and stops at 4 (500 < 1000), so it decodes
		// to 1000 x 750.
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	/** A new, not yet existing JPEG file in Pictures/Zooog on external storage. */
	public static File getOutputMediaFile() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zooog");
		// Creates the folder on first use. The file itself is only named here, not created, and
		// its name comes from the current time in milliseconds.
		dir.mkdirs();
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** The view as drawn now. */
	public static Bitmap getBitmap(View view) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes a snapshot of the view to a new JPEG file; null if writing fails. */
	public static File saveImageFile(View view) {
		File file = getOutputMediaFile();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			getBitmap(view).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		return file;
	}

	public static Uri saveImage(View view) {
		File file = saveImageFile(view);
		return file == null ? null : Uri.fromFile(file);
	}

	/** Box blur of the given radius (two passes per axis); returns a new bitmap. */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		int w = sentBitmap.getWidth();
		int h = sentBitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		// pix holds the image row by row, w values per row; tmp has the same size and receives the
		// transposed output.
		sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < 2; i++) {
			blurRows(pix, tmp, w, h, radius);
			// Each blurRows call blurs one axis and transposes, so the second call blurs the
			// original columns and writes them back in row order.
			blurRows(tmp, pix, h, w, radius);
		}
		return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
	}

	// Averages each row of src (w x h) over a sliding window and writes the result transposed to dst.
	private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
		// Example with r = 1: div is 3, and each output is the mean of a pixel and its two
		// neighbours, channel by channel.
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int[] sum = new int[4];
			for (int i = -r; i <= r; i++)
				add(sum, src[row + Math.min(w - 1, Math.max(i, 0))], 1);
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
				// Slides the window one step: it adds the pixel entering at x + r + 1 and drops
				// the one leaving at x - r, both clamped to the row.
				add(sum, src[row + Math.min(x + r + 1, w - 1)], 1);
				add(sum, src[row + Math.max(x - r, 0)], -1);
			}
		}
	}

	private static void add(int[] sum, int p, int sign) {
		// The unsigned shift keeps alpha in 0..255 even when the top bit is set.
		sum[0] += sign * (p >>> 24);
		sum[1] += sign * (p >> 16 & 0xff);
		sum[2] += sign * (p >> 8 & 0xff);
		sum[3] += sign * (p & 0xff);
	}
}
