// Stand-in for the ad and image hosts: ad-content.example/banner/<cmd> (the four banner lists of
// TaxiApp.mViewPager) and /advertical/ (the vertical ads), the icon menu (querydynamicicondata at
// https://ad.taxi.example/dynamicicon/ and ad-content.example/dynamicicon/), the Facebook share
// image (fbimg), banner.example (the banners' images and pages) and icons.example:8086 (fleet and
// menu icons). Images are small PNGs made here, one colour per name.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonArray;

import standin.Http.Reply;
import standin.Http.Request;
import standin.Model.Banner;

final class Ads {
	private final World w;

	Ads(World w) {
		this.w = w;
	}

	/** GET /banner/<cmd>, /advertical//<cmd>: {status, banner:[{id, type, img, link, alink, astore, openWindows, phone, gps}]}. */
	Reply banner(Request r) {
		List<Banner> list = w.banners.get(r.rest.replaceFirst("^/+", ""));
		return list == null ? Reply.notFound(r.path) : Reply.json(Http.ok("banner", list(list)));
	}

	/**
	 * querydynamicicondata (form: chgDateTime, phoneNum, type, version): the icon menu and when it
	 * last changed; the menu is empty when the app's copy, of chgDateTime, is no older than that.
	 */
	Reply icons(Request r) {
		if (!r.rest.replaceFirst("^/+", "").equals("querydynamicicondata")) return Reply.notFound(r.path);
		String at = Http.time(w.iconsAt), since = r.q("chgDateTime");
		return Reply.json(Http.ok("chgDateTime", at, "MainPage", since.compareTo(at) >= 0 ? new JsonArray() : list(w.icons)));
	}

	/** GET fbimg: the picture a Facebook share shows, as banner[0].img. */
	Reply fbimg(Request r) {
		if (!r.rest.equals("fbimg")) return Reply.notFound(r.path);
		return Reply.json(Http.ok("banner", Http.arr(Http.obj("img", "http://banner.example/img/fbimg.png"))));
	}

	private static JsonArray list(List<Banner> list) {
		JsonArray a = new JsonArray();
		for (Banner b : list)
			a.add(Http.obj("id", b.id, "type", b.type, "img", b.img, "link", b.link, "alink", b.alink, "astore", b.astore,
					"openWindows", b.openWindows, "phone", b.phone, "gps", b.gps));
		return a;
	}

	Reply image(Request r) throws IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (!name.endsWith(".png")) return Reply.notFound(r.path);
		return Reply.png(png(120, 40, name.hashCode() & 0xffffff));
	}

	Reply page(Request r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
				+ name + "</h1></body></html>");
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				z.write(0);
				for (int x = 0; x < width; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(head);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", head.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
