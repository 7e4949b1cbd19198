/*
 * Unit checks for the shared helpers, run under Robolectric without any server. They cover NV12 to
 * I420 frame conversion, location permission checks and requests, time formatting, and route names
 * written in Chinese numerals. The time test changes the JVM default zone and restores it in a
 * finally block, so later tests keep the original zone.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.zalnobex.common.utils.format.StringFormatUtils;
import com.zalnobex.common.utils.format.VideoFormatUtils;
import com.zalnobex.common.utils.permission.PermissionConst;
import com.zalnobex.common.utils.permission.PermissionUtils;
import com.zalnobex.common.utils.time.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** The shared utilities: video frames, permissions, times and route names. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void anNv12FrameKeepsUInTheUPlaneAndVInTheVPlane() {
        // A 2x2 frame has 4 Y bytes and one interleaved UV pair (U=10, V=20). I420 puts the U byte
        // and then the V byte after Y, so with a single chroma sample the output equals the input.
        byte[] frame = {1, 2, 3, 4, 10, 20};
        assertArrayEquals(new byte[]{1, 2, 3, 4, 10, 20}, VideoFormatUtils.NV12ToI420(frame, 2, 2));
    }

    @Test
    public void locationPermissionsAreCheckedAndAskedForOneAtATime() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // isHaveFindLocationPermission is false with only coarse location granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(PermissionUtils.isHaveFindLocationPermission(activity));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine location has not been granted here either, yet the request made holds coarse
        // location alone.
        assertFalse(PermissionUtils.checkBlePermission(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Even once fine location is granted and a rationale is due for coarse, the check still
        // fails. Coarse is requested again with its own request code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_COARSE_LOCATION, true);
        assertFalse(PermissionUtils.checkBlePermission(activity));
        request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertEquals(PermissionConst.REQUEST_COARSE_LOCATION, request.requestCode);
    }

    @Test
    public void timesShowTheGivenTimeAndAfternoonHoursAsSuch() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // 3723000 ms is 3723 s, that is 1 h 2 min 3 s, formatted in UTC.
            assertEquals("01:02:03", TimeUtils.getTime(3723000L));
            // a zone where it is now 15 o'clock
            int offset = (15 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 24) % 24;
            // Offsets above 14 are moved back by 24 so they stay a valid GMT offset. So 19 becomes
            // -5, and GMT-05:00 turns 20 into 15.
            offset = offset > 14 ? offset - 24 : offset;
            // %+03d writes the sign and two digits, as in GMT-05:00 or GMT+12:00.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
            String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
            assertTrue(hour.endsWith("15"));
            // The current date-time begins with the 24-hour stamp ending in 15, so an afternoon
            // hour is not written as 03.
            assertTrue(TimeUtils.getCurrentDateTime().startsWith(hour));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void chineseRouteNumbersKeepTheirTensAndUnits() {
        // Tens with units, tens alone (a zero is added), a leading ten with no digit before it,
        // and a hundred each become Arabic digits before 路.
        assertEquals("23路", StringFormatUtils.getNumRouteName("二十三路"));
        assertEquals("20路", StringFormatUtils.getNumRouteName("二十路"));
        assertEquals("13路", StringFormatUtils.getNumRouteName("十三路"));
        assertEquals("100路", StringFormatUtils.getNumRouteName("一百路"));
    }
}
