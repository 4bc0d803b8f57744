/*
 * Tests adding a device from a scanned QR code. Each test encodes a text into a PNG with ZXing and
 * puts its path in the "zxing.scan.image" system property before any screen opens. It then opens
 * the detail screen from the add-by-QR button and walks the QR and scanner activities it starts,
 * handing each result back to its caller. A text of MAC, UUID and PORT fields fills the form and
 * is saved as a device reached by its UUID. Any other text ends in the not-supported dialog, and
 * nothing is saved.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class QrCodeAddTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void scannedCodeFillsFormAndDeviceIsAddedByUuid() throws Exception {
		DeviceServer d = AppHost.device("ipcam");
		// The UUID ends in the device's MAC without colons, so a MAC of 00:11:22:33:44:55 gives
		// one ending "-001122334455".
		String uuid = "a9c0de00-0000-4000-8000-" + d.mac().replace(":", "");
		// The cloud maps this UUID to the device's port, so a connection by UUID reaches this
		// device.
		AppHost.cloud().mapDevice(uuid, d.port());
		System.setProperty("zxing.scan.image", qr("MAC=" + d.mac().replace(":", "") + "&UUID=" + uuid + "&PORT=80").getAbsolutePath());
		// Both permissions are granted up front, so no permission prompt stops the scan.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Activity detail = s.press(s.open(), R.id.btnAddQRCode);
		Activity qr = s.next();
		Activity scanner = s.next();
		// Results go back in the reverse order of opening: the scanner's to the QR screen, then
		// the QR screen's to the detail.
		s.result(qr, scanner);
		s.result(detail, qr);
		// The address box holds the UUID from the code, not an IP address.
		assertEquals(uuid, ((TextView) detail.findViewById(R.id.ip_edit)).getText().toString());
		assertEquals("80", ((TextView) detail.findViewById(R.id.port_edit)).getText().toString());

		DeviceScreens.type(detail, R.id.username_edit, "super");
		DeviceScreens.type(detail, R.id.password_edit, "super1234");
		detail.findViewById(R.id.btnGetType).performClick();
		TextView type = detail.findViewById(R.id.tvGetType);
		// Saving comes only after type detection, which must log in with these credentials and
		// show a type starting with "IP".
		assertTrue(AppHost.await(() -> type.getText().toString().startsWith("IP"), 20000));
		detail.findViewById(R.id.btnSave).performClick();
		assertTrue(AppHost.await(detail::isFinishing, 10000));
		// Index 0 is the empty text before the first record marker, so index 1 is the first stored
		// record; its field 3 is the UUID and field 5 the MAC with colons.
		String[] f = DeviceScreens.records().split("###ROWAN###")[1].split("@@@ROWAN@@@");
		assertEquals(uuid, f[3]);
		assertEquals(d.mac(), f[5]);
	}

	/** A picture of the QR code of this text, as the camera would see it. */
	private static File qr(String text) throws Exception {
		// The file name comes from the text's hash, so a repeated text reuses one file.
		File png = new File("target/qr-" + Integer.toHexString(text.hashCode()) + ".png");
		// The matrix and the bitmap are both 240 pixels square, so each pixel copies one matrix
		// cell.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	@Test
	public void codeOfSomethingElseIsNotSupported() throws Exception {
		System.setProperty("zxing.scan.image", qr("https://shop.example/item?42").getAbsolutePath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity detail = s.press(s.open(), R.id.btnAddQRCode);
		Activity qr = s.next();
		s.result(qr, s.next());
		s.result(detail, qr);
		assertEquals(DeviceScreens.string(R.string.notSupport), shadowOf(DeviceScreens.dialog()).getMessage().toString());
		DeviceScreens.yes();
		assertTrue(detail.isFinishing());
		// An empty record list shows that the rejected code stored no device.
		assertEquals("", DeviceScreens.records());
	}
}
