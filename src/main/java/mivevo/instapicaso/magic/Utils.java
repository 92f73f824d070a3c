/*
 * Holds app-wide constants and static state that the adapters share: filter ids numbered 1 to 26,
 * the "tp" initials, the thumbnail base URL, the theme map that ImageAdapter compares against, and
 * static fields for a path, an image Uri and a bitmap. Two helpers read a stream into text and
 * resolve a color across API levels.
 */
package mivevo.instapicaso.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class Utils {

    public static final String CONFIG_FILE_NAME = "config.json";

    public static final int FILTER_GRAYSCALE = 1;
    public static final int FILTER_SKETCH = 2;
    public static final int FILTER_INVERT = 3;
    public static final int FILTER_MONOCHROME = 4;
    public static final int FILTER_SEPIA = 5;
    public static final int FILTER_BLUR = 6;
    public static final int FILTER_CONTRAST = 7;
    public static final int FILTER_SHARPEN = 8;
    public static final int FILTER_SOBEL_EDGE_DETECTION = 9;
    public static final int FILTER_EMBOSS = 10;
    public static final int FILTER_POSTERIZE = 11;
    public static final int FILTER_GAMMA = 12;
    public static final int FILTER_HUE = 13;
    public static final int FILTER_VIGNETTE = 14;
    public static final int FILTER_TONE_CURVE = 15;
    public static final int FILTER_LOOKUP_AMATORKA = 16;
    public static final int FILTER_GAUSSIAN_BLUR = 17;
    public static final int FILTER_BOX_BLUR = 18;
    public static final int FILTER_CGA_COLORSPACE = 19;
    public static final int FILTER_DILATION = 20;
    public static final int FILTER_TOON = 21;
    public static final int FILTER_SMOOTH_TOON = 22;
    public static final int FILTER_HAZE = 23;
    public static final int FILTER_FALSE_COLOR = 24;
    public static final int FILTER_LEVELS_FILTER_MIN = 25;
    public static final int FILTER_HALFTONE = 26;


    public static String pth;
    public static Uri selectedImageUri;
    public static Bitmap originalBits;
    public static final String SQUARE_INITIAL = "s";
    public static final String PORTRAIT_INITIAL = "p";
    public static String Url = "http://www.collagemaker.example/iApp/zCode/Magic/";
    /**
     * Theme entries keyed by id. The map may be null, and ImageAdapter checks for that before
     * replacing entries with newer versions.
     */
    public static HashMap<String, JSONObject> storedThemes;



    /**
     * Reads line by line with the platform default charset and appends '\n' after each line. CRLF
     * therefore becomes LF, and the result ends with a newline unless the stream is empty. A read
     * error stops reading and returns what was gathered so far, and the stream is closed in
     * finally either way.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static int getColorWrapper(Context context, int id) {
        // Context.getColor exists from API 23 and resolves the color with the context's theme;
        // older versions fall back to the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

}
