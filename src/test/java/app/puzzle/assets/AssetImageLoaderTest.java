/*
 * Checks that picture names keep ASCII digits under a locale whose digits differ; the After method
 * restores the saved default locale so other tests keep theirs.
 */
package app.puzzle.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetImageLoaderTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void pictureNamesUseAsciiDigitsUnderAnyLocale() {
        Locale.setDefault(new Locale("ar", "EG"));
        assertNotNull(AssetImageLoader.getInstance().loadPackageBitmap(RuntimeEnvironment.getApplication(), 7, "thumbs", false, "Demo"));
        // Both the Arabic-Indic (U+0660 block) and the extended (U+06F0 block) digit forms come
        // back as ASCII digits.
        assertEquals("Demo-007", AssetImageLoader.convertArabicDigits("Demo-\u0660\u0660\u0667"));
        assertEquals("Demo-012", AssetImageLoader.convertArabicDigits("Demo-\u06F0\u06F1\u06F2"));
    }
}
