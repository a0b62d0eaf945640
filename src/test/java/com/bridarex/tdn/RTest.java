/*
 * Checks under Robolectric that each generated resource id resolves to a packaged resource. Every
 * id must match its type and entry name, strings must be non-empty, layouts must inflate and
 * together hold every view id, and drawables and the throbber animation must load. The preferences
 * XML must list three top-level preferences whose defaults PreferenceManager writes into shared
 * preferences. Most tests get their ids from the ids helper.
 */
package com.bridarex.tdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /**
     * Reads every public field of an R nested class with a null receiver, so each field must be a
     * static int, or getInt throws.
     */
    private static List<Integer> ids(Class<?> type) throws IllegalAccessException {
        List<Integer> ids = new ArrayList<>();
        for (Field field : type.getFields()) ids.add(field.getInt(null));
        return ids;
    }

    @Test
    public void everyIdNamesThePackagedResourceOfItsTypeAndName() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                // The nested class's simple name, such as string, must equal the resource type
                // name; the field name serves as the failure message.
                assertEquals(field.getName(), type.getSimpleName(), resources.getResourceTypeName(id));
                assertEquals(field.getName(), resources.getResourceEntryName(id));
            }
        }
    }

    @Test
    public void everyStringHasText() throws Exception {
        for (int id : ids(R.string.class)) assertFalse(context.getString(id).isEmpty());
    }

    @Test
    public void everyLayoutInflatesAndEveryViewIdIsInOne() throws Exception {
        // Starts from every declared view id and drops each one found in any inflated layout, so
        // what remains was declared but appears in no layout.
        Set<Integer> missing = new HashSet<>(ids(R.id.class));
        for (int layout : ids(R.layout.class)) {
            View root = LayoutInflater.from(context).inflate(layout, null);
            missing.removeIf(id -> root.findViewById(id) != null);
        }
        assertEquals(Collections.emptySet(), missing);
    }

    @Test
    public void everyDrawableAndTheThrobberLoad() throws Exception {
        for (int id : ids(R.drawable.class)) assertNotNull(resources.getDrawable(id));
        assertTrue(AnimationUtils.loadAnimation(context, R.anim.new_throbber) instanceof RotateAnimation);
    }

    @Test
    public void settingsScreenHoldsItsThreePreferencesWithTitlesAndDefaults() throws Exception {
        List<String> keys = new ArrayList<>();
        List<Integer> titles = new ArrayList<>();
        XmlResourceParser parser = resources.getXml(R.xml.preferences);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Depth 1 is the root screen, so depth 2 selects only its direct children; deeper
            // nested preferences are skipped.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                keys.add(parser.getAttributeValue(ANDROID, "key"));
                // A missing title, or a literal string instead of a resource reference, yields 0
                // and fails the comparison below.
                titles.add(parser.getAttributeResourceValue(ANDROID, "title", 0));
            }
        }
        assertEquals(Arrays.asList("auto_start", "default_save_to", "default_threads"), keys);
        assertEquals(Arrays.asList(R.string.preferences_auto_start, R.string.preferences_default_save_to,
                R.string.preferences_default_threads), titles);

        // With false, defaults are written only if this method has not already applied them for
        // the app, as in a fresh test context.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The null fallback makes a preference that declares no default fail the check.
        assertEquals(context.getString(R.string.default_save_to), preferences.getString("default_save_to", null));
        assertEquals(context.getString(R.string.default_threads), preferences.getString("default_threads", null));
    }
}
