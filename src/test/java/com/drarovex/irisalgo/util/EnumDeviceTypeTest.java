/*
 * Checks how EnumDeviceType maps a USB device's vendor and product ids to a model name and records
 * the result as the current device. It also checks how setIrisParam resolves overlapping parameter
 * blocks for a pair of arguments. usbDevice builds a platform UsbDevice through its builder,
 * varying only the two ids. Because creating a device from USB changes the global current device,
 * tearDown clears it after every test.
 */
package com.drarovex.irisalgo.util;

import static org.junit.Assert.assertEquals;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnumDeviceTypeTest {

    @After
    public void tearDown() {
        EnumDeviceType.setCurrentDevice(null);
    }

    private static UsbDevice usbDevice(int vendorId, int productId) {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0xEF, 2, 1,
                "maker", "camera", "1.0", new UsbConfiguration[0], "1", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    @Test
    public void usbVendorAndProductIdsPickTheModel() {
        UsbDevice known = usbDevice(7119, 11432);
        assertEquals("21B", EnumDeviceType.getUsbDeviceModelName(known));
        assertEquals(EnumDeviceType.USB_21B, EnumDeviceType.createEnumDeviceFromUsbDevice(known));
        assertEquals(EnumDeviceType.USB_21B, EnumDeviceType.getCurrentDevice());

        // The same vendor with an unmatched product gives an empty model name and falls back to
        // DEFAULT, which also replaces USB_21B as the current device.
        UsbDevice unknown = usbDevice(7119, 1);
        assertEquals("", EnumDeviceType.getUsbDeviceModelName(unknown));
        assertEquals(EnumDeviceType.DEFAULT, EnumDeviceType.createEnumDeviceFromUsbDevice(unknown));
        assertEquals(EnumDeviceType.DEFAULT, EnumDeviceType.getCurrentDevice());
    }

    @Test
    public void overlappingIrisParamBlocksLetTheLaterOneWin() {
        // setIrisParam is called on DEFAULT and returns the resulting IrisParam, whose fields are
        // read one by one below.
        EnumDeviceType.IrisParam param = EnumDeviceType.DEFAULT.setIrisParam(0, 1);
        // (0,1) runs the (0,!=0) block, then (!=1,1) replaces the D4ID and self-position values.
        assertEquals(10, param.minIrisD4ID);
        assertEquals(50, param.maxSelfPosDist);
        assertEquals(40, param.suitablePosDist);
        assertEquals(20, param.minIrisDist);
        assertEquals(35, param.maxIrisDist);

        param = EnumDeviceType.DEFAULT.setIrisParam(1, 0);
        // (1,0) runs (!=0,0), then (1,!=1), which wins.
        assertEquals(22, param.minIrisD4ID);
        assertEquals(40, param.maxSelfPosDist);
        assertEquals(30, param.suitablePosDist);
        assertEquals(40, param.maxIrisDist);
    }
}
