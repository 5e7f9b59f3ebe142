/*
 * Stands in for the workgroup server's preview service /nxn/preview (the previewuri of its service
 * description), which serves the previews an object's ServerPreviewPath names: with
 * "flags=2&format=xml" the picture's information as an XML command list (its width, height and
 * preview type), else the picture in the format and size the client asks for.
 */
package workgroupserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbHandle;
import net.lorrerel.JXDK.connection.CommandInfo;
import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;

final class PreviewHandler implements HttpHandler {

	private final Store store;

	PreviewHandler(Store store) {
		this.store = store;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = TransferHandler.query(ex);
			File f = q.get("path") == null ? null : preview(new File(q.get("path")).getCanonicalFile());
			BufferedImage image = f == null ? null : ImageIO.read(f);
			if (image == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if ("xml".equals(q.get("format"))) {
				PropertyList info = new PropertyList();
				info.put(PropertyKey.get("Width", PropertyKey.DIRECT), Integer.toString(image.getWidth()));
				info.put(PropertyKey.get("Height", PropertyKey.DIRECT), Integer.toString(image.getHeight()));
				info.put(PropertyKey.get("PreviewType", PropertyKey.DIRECT), "image");
				ParamObjectList objects = new ParamObjectList();
				objects.add(new ParamObject(AbHandle.valueOf("0"), info));
				CommandList list = new CommandList(1);
				list.add(new CommandInfo("GetPreviewInfo", new ParamList().set("ObjectList", objects)));
				Xml.write(list, buf);
			} else {
				// the picture at the size asked for, in the format asked for
				int w = q.containsKey("width") ? Integer.parseInt(q.get("width")) : image.getWidth();
				int h = q.containsKey("height") ? Integer.parseInt(q.get("height")) : image.getHeight();
				BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				scaled.createGraphics().drawImage(image, 0, 0, w, h, null);
				ImageIO.write(scaled, q.getOrDefault("format", "png"), buf);
			}
			ex.sendResponseHeaders(200, buf.size());
			try (OutputStream out = ex.getResponseBody()) {
				buf.writeTo(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The stored preview (an object's head frame, or its or one of its versions' content) at path, or null. */
	private File preview(File path) throws IOException {
		for (Store.Obj o : store.objects.values()) {
			File f = o.streams.get(Ops.HEADFRAME);
			if (f != null && f.getCanonicalFile().equals(path)) {
				return f;
			}
			if (o.content != null && o.content.getCanonicalFile().equals(path)) {
				return o.content;
			}
			for (Store.Obj v : o.versions) {
				if (v.content != null && v.content.getCanonicalFile().equals(path)) {
					return v.content;
				}
			}
		}
		return null;
	}
}
