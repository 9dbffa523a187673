/*
 * Unit-tests three helpers of MyApp under Robolectric with no server: age from a birth date
 * string, the round trip of encodeEmoji and decodeEmoji, and turning a photo name into a link.
 */
package com.free.datingapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    private final MyApp app = MyApp.instance;

    /**
     * Today moved back by years and then by days, as yyyy-MM-dd; for example (30, 1) is one day
     * short of a 30th birthday.
     */
    private String yearsAgo(int years, int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        date.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
    }

    @Test
    public void ageCountsWholeYearsOnly() {
        // A birthday exactly 30 years ago gives 30; one day later it has not yet come, so 29; one
        // day earlier it gives 30. An empty date gives 0.
        assertEquals(30, app.getAge(yearsAgo(30, 0)));
        assertEquals(29, app.getAge(yearsAgo(30, 1)));
        assertEquals(30, app.getAge(yearsAgo(30, -1)));
        assertEquals(0, app.getAge(""));
    }

    @Test
    public void anyTextSurvivesEncodingAndDecoding() {
        // Mixes a surrogate-pair emoji with %, +, &, = and an accented letter, all of which URL or
        // form encoding would change.
        String text = "Hi \uD83D\uDE00 100% + a&b=c \u00e9";
        assertEquals(text, app.decodeEmoji(app.encodeEmoji(text)));
    }

    @Test
    public void photoNamesBecomeLinksAndFullLinksStay() {
        // The base comes from a system property, cleared in finally so that other tests keep the
        // default. A bare name goes under images/profile/, while a full https link is returned
        // unchanged.
        System.setProperty(MyApp.SERVER_PROPERTY, "http://127.0.0.1:9/");
        try {
            assertEquals("http://127.0.0.1:9/images/profile/1_0_2.jpg", app.confirmPhotoLink("1_0_2.jpg"));
            assertEquals("https://example.com/a.jpg", app.confirmPhotoLink("https://example.com/a.jpg"));
        } finally {
            System.clearProperty(MyApp.SERVER_PROPERTY);
        }
    }
}
