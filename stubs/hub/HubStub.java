/*
 * Stand-in for the aquarium's eLocker content server (the "hub"), which can't be had here.
 *
 * A small HTTP server on 127.0.0.1 that answers the app's calls, as the app's code speaks them, from hub-data.plist
 * beside it: the instance key, the API level, sign-in with a session cookie (401 for a wrong password, and for any
 * later call without a known session), the site beacons, the proximity setting, and the pinned items chosen by
 * topic, map, map location, beacon or exhibit number (this, previous, next), for the selected trail.
 * It reads and writes plists with dd-plist. GET files/NAME answers a blank placeholder PNG for any image.
 *
 * Run alone: java hub.HubStub [port]   (default 18765)
 */
package hub;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HubStub {
    private static final String APP = "/cgi-bin/WebObjects/ELockerMA.woa/";
    private static final String COOKIE = "wosid";

    private final HttpServer server;
    private final NSDictionary data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** the password the hub accepts; a test may change it */
    public volatile String password;

    public HubStub(int port) throws IOException {
        String base = "http://127.0.0.1:" + port + "/";
        try (InputStream in = HubStub.class.getResourceAsStream("hub-data.plist")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            data = (NSDictionary) XMLPropertyListParser.parse(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("can't read hub-data.plist", e);
        }
        password = string(data, "password");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        new HubStub(port);
        System.out.println("hub stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** the hub forgets every session, as when they expire */
    public void forgetSessions() {
        sessions.clear();
    }

    /** removes an item from the hub, as when it is unpinned */
    public void removeItem(int id) {
        NSArray items = (NSArray) data.objectForKey("items");
        for (int i = 0; i < items.count(); i++) {
            if (integer((NSDictionary) items.objectAtIndex(i), "id") == id) {
                items.remove(i);
                return;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/files/")) {
                // each file's picture: a solid colour of its own, from its name
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(Color.getHSBColor((path.hashCode() & 0xFF) / 256f, 0.5f, 0.9f));
                graphics.fillRect(0, 0, 64, 64);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, png.toByteArray(), "image/png");
            } else if (path.equals(APP + "wa/instanceKey")) {
                send(exchange, 200, String.valueOf(integer(data, "instanceKey")));
            } else if (!path.startsWith(APP + integer(data, "instanceKey") + "/hub")) {
                send(exchange, 404, "");
            } else if (path.endsWith("/hub") && query.startsWith("ep=login")) {
                login(exchange, request(body));
            } else if (path.endsWith("/hub") && query.startsWith("ep=elocker")) {
                NSDictionary answer = new NSDictionary();
                answer.put("major", integer(data, "major"));
                send(exchange, 200, plist(answer));
            } else if (!sessions.contains(session(exchange))) {
                send(exchange, 401, "");
            } else if (query.startsWith("ep=public_setting")) {
                NSDictionary answer = new NSDictionary();
                answer.put("value", data.objectForKey(string(request(body), "key")));
                send(exchange, 200, plist(answer));
            } else {
                NSDictionary request = request(body);
                NSDictionary answer = new NSDictionary();
                answer.put("objects", "pinboard_locations".equals(string(request, "request_code"))
                        ? data.objectForKey("beacons") : pinned(request));
                send(exchange, 200, plist(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "");
        }
    }

    private void login(HttpExchange exchange, NSDictionary request) throws IOException {
        if (string(data, "username").equals(string(request, "username")) && password.equals(string(request, "password"))) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
            NSDictionary answer = new NSDictionary();
            answer.put("status", "ok");
            send(exchange, 200, plist(answer));
        } else {
            send(exchange, 401, "");
        }
    }

    private static String session(HttpExchange exchange) {
        for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) {
                    return pair[1].replace("\"", "");
                }
            }
        }
        return "";
    }

    /** the items a "pinned" request chooses, in the wire form */
    private NSArray pinned(NSDictionary request) {
        String trail = string(request, "sel_trail");
        List<NSDictionary> chosen = new ArrayList<>();
        for (NSObject object : ((NSArray) data.objectForKey("items")).getArray()) {
            NSDictionary item = (NSDictionary) object;
            NSArray trails = (NSArray) item.objectForKey("trails");
            if (!trail.isEmpty() && trails != null && !trails.containsObject(trail)) {
                continue;
            }
            if (request.containsKey("lookupPosition") ? !string(item, "appNo").isEmpty()
                    : request.containsKey("topicId") ? string(request, "topicId").equals(string(item, "topic"))
                    : request.containsKey("mapId") ? string(request, "mapId").equals(string(item, "map"))
                    : request.containsKey("locationId") ? string(request, "locationId").equals(string(item, "location"))
                    : request.containsKey("uuid") && pinnedToBeacon(item, request)) {
                chosen.add(item);
            }
        }
        if (request.containsKey("lookupPosition")) {
            chosen = byExhibitNumber(chosen, string(request, "filterId1"), integer(request, "lookupPosition"));
        }
        NSArray objects = new NSArray(chosen.size());
        for (int i = 0; i < chosen.size(); i++) {
            objects.setValue(i, wire(chosen.get(i)));
        }
        return objects;
    }

    private boolean pinnedToBeacon(NSDictionary item, NSDictionary request) {
        NSArray beaconIds = (NSArray) item.objectForKey("beacons");
        for (NSObject object : ((NSArray) data.objectForKey("beacons")).getArray()) {
            NSDictionary beacon = (NSDictionary) object;
            if (string(beacon, "uuid").equalsIgnoreCase(string(request, "uuid"))
                    && string(beacon, "majorId").equals(string(request, "areaMajorId"))
                    && string(beacon, "minorId").equals(string(request, "areaMinorId"))
                    && string(beacon, "typeId").equals(string(request, "typeId"))) {
                return beaconIds != null && beaconIds.containsObject(string(beacon, "internalId"));
            }
        }
        return false;
    }

    /** the items with the exhibit number asked for (position 0), or with the number before (1) or after (2) it */
    private static List<NSDictionary> byExhibitNumber(List<NSDictionary> numbered, String number, long position) {
        TreeSet<Long> numbers = new TreeSet<>();
        for (NSDictionary item : numbered) {
            numbers.add(integer(item, "appNo"));
        }
        Long asked = number.trim().matches("[0-9]+") ? Long.valueOf(number.trim()) : null;
        Long chosen = !numbers.contains(asked) ? null
                : position == 1 ? numbers.lower(asked) : position == 2 ? numbers.higher(asked) : asked;
        List<NSDictionary> items = new ArrayList<>();
        for (NSDictionary item : numbered) {
            if (chosen != null && integer(item, "appNo") == chosen) {
                items.add(item);
            }
        }
        return items;
    }

    /** an item of the data file as the hub sends it: its eLockerItem beside its map locations */
    private NSDictionary wire(NSDictionary item) {
        NSDictionary eLockerItem = new NSDictionary();
        String name = string(item, "name");
        eLockerItem.put("name", name);
        eLockerItem.put("objectReferenceId", integer(item, "id"));
        eLockerItem.put("isFolder", item.containsKey("folder"));
        eLockerItem.put("previewUrl", string(item, "preview"));
        eLockerItem.put("thumbnailUrl", string(item, "preview"));
        eLockerItem.put("fileViewUrl", item.containsKey("folder") ? "" : string(data, "files") + name);
        eLockerItem.put("remoteFilePath", "/" + name);
        List<NSDictionary> templateData = new ArrayList<>();
        for (String meaning : new String[]{"title", "summary", "habitat", "diet", "size", "threats", "appNo", "details"}) {
            if (item.containsKey(meaning)) {
                templateData.add(field(meaning, string(item, meaning)));
            }
        }
        if (item.containsKey("details")) {
            templateData.get(templateData.size() - 1).put("isHtml", true);
        }
        if (item.containsKey("status")) {
            long status = integer(item, "status");
            NSDictionary field = field("conservation_status", ((NSArray) data.objectForKey("statuses")).objectAtIndex((int) status - 1).toString());
            field.put("valueId", status);
            templateData.add(field);
        }
        eLockerItem.put("templateData", templateData);
        if (item.containsKey("folder")) {
            List<NSDictionary> strips = new ArrayList<>();
            for (NSObject object : ((NSArray) item.objectForKey("folder")).getArray()) {
                NSDictionary strip = (NSDictionary) object;
                List<NSDictionary> children = new ArrayList<>();
                for (NSObject child : ((NSArray) strip.objectForKey("items")).getArray()) {
                    children.add(wire((NSDictionary) child));
                }
                NSDictionary wireStrip = new NSDictionary();
                wireStrip.put("name", string(strip, "name"));
                wireStrip.put("childItems", children);
                strips.add(wireStrip);
            }
            eLockerItem.put("childItems", strips);
        }
        NSDictionary wireItem = new NSDictionary();
        wireItem.put("eLockerItem", eLockerItem);
        if (item.containsKey("location")) {
            NSDictionary position = new NSDictionary();
            position.put("mapId", integer(item, "map"));
            position.put("locationId", integer(item, "location"));
            position.put("coordX", integer(item, "x"));
            position.put("coordY", integer(item, "y"));
            position.put("coordsOther", "");
            NSDictionary location = new NSDictionary();
            location.put("mapPositions", new NSArray(position));
            wireItem.put("locations", new NSArray(location));
        }
        return wireItem;
    }

    private static NSDictionary field(String meaning, String value) {
        NSDictionary field = new NSDictionary();
        field.put("meaning", meaning);
        field.put("value", value);
        return field;
    }

    /** the dictionary of a request body */
    private static NSDictionary request(String body) throws Exception {
        int start = body.indexOf("<plist");
        int end = body.lastIndexOf("</plist>");
        if (start < 0 || end < start) {
            return new NSDictionary();
        }
        String plist = body.substring(start, end + 8);
        return (NSDictionary) XMLPropertyListParser.parse(plist.getBytes(StandardCharsets.UTF_8));
    }

    /** a plist as the hub answers it: a bare plist element, without attributes */
    private static String plist(NSDictionary root) {
        String xml = root.toXMLPropertyList();
        return xml.substring(xml.indexOf("<plist")).replaceFirst("<plist[^>]*>", "<plist>");
    }

    private static String string(NSDictionary dictionary, String key) {
        NSObject value = dictionary.objectForKey(key);
        return value == null ? "" : value.toString();
    }

    private static long integer(NSDictionary dictionary, String key) {
        return Long.parseLong(string(dictionary, key).trim());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
