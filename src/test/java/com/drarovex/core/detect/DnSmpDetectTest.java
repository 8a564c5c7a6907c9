/*
 * Checks the detector's parameter store on the shared instance. Accepted writes return 0 and read
 * back, while an unknown id returns -2174 from both setAlgoParam and getAlgoParam.
 */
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

        assertEquals(0, detector.setAlgoParam(2, 1));
        assertEquals(0, detector.setAlgoParam(8, 25));
        assertEquals(1, detector.getAlgoParam(2));
        assertEquals(25, detector.getAlgoParam(8));

        assertEquals(-2174, detector.setAlgoParam(99, 1));
        assertEquals(-2174, detector.getAlgoParam(99));
        // A refused value also returns -2174 and leaves the earlier 1 in place.
        assertEquals(-2174, detector.setAlgoParam(2, 2));
        assertEquals(1, detector.getAlgoParam(2));
    }
}
