package com.drarovex.core.detect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DnSmpDetectTest {

    @Test
    public void parametersAreReadBackAndUnknownOnesRefused() {
        DnSmpDetect detector = DnSmpDetect.getInstance(RuntimeEnvironment.getApplication());

        assertEquals(0, detector.ISAP(2, 1));
        assertEquals(0, detector.ISAP(8, 25));
        assertEquals(1, detector.gAP(2));
        assertEquals(25, detector.gAP(8));

        assertEquals(-2174, detector.ISAP(99, 1));
        assertEquals(-2174, detector.gAP(99));
        assertEquals(-2174, detector.ISAP(2, 2));
        assertEquals(1, detector.gAP(2));
    }
}
