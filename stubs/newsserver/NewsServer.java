// Stand-in for the app's news server: the TCP protocol that net/NettyClient and net/ClientHandler
// speak, the HTTP files the news point at, the update XML at the upgrade URL's path, and the
// backup port's pages (news JSON for assets/news/newspaper.html, the share page). Everything is
// kept in memory, seeded from a data file such as stubs/news-data.json:
//   "update"   the update XML's elements, and "path", the upgrade URL's path it is served at;
//   "users"    User JSON (keyed by account, npwd = what the client sends: DeviceUtil.encrypt's hash);
//   "news"     News JSON; ntid bits pick the lists (ProtocolCodec's types), npid 0 = a headline of
//              2 and 5, ngroup = the nid of the group (35) it belongs to, images nrurl/thumbnail;
//   "comments" Comment JSON with criticsid = nid and user {nuid}.
// In its text "{http}" and "{backup}" become this server's base URLs, "{today}" and "{today-N}"
// dates (yyyy-MM-dd). Files under /files/ come from the data file's folder's files/.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvilor.news.bean.User;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.util.AttributeKey;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsServer {
    private static final int PAGE_SIZE = 10;
    private static final String HOST = "127.0.0.1";
    private static final AttributeKey<String> ACCOUNT = AttributeKey.valueOf("newsserver.account");
    /** List protocol -> the news type bit its items carry (util/ProtocolCodec backwards). */
    private static final Map<Integer, Integer> LIST_TYPES = new HashMap<>();

    static {
        int[][] pairs = {{2, 1}, {7, 2}, {3, 4}, {5, 32}, {6, 16}, {4, 8}, {10, 64}, {9, 256},
                {8, 128}, {19, 1024}, {34, 8192}};
        for (int[] pair : pairs) {
            LIST_TYPES.put(pair[0], pair[1]);
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final List<JsonObject> news = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<String>> collections = new HashMap<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> updateInformation = new ArrayList<>();
    private final Map<String, Channel> sessions = new HashMap<>();
    private JsonObject update;
    private File filesDir;
    private File uploadDir;
    private int nextId = 1;

    private HttpServer http;
    private HttpServer backup;
    private EventLoopGroup group;
    private Channel serverChannel;
    private int tcpPort;

    public static NewsServer start(File dataFile, int tcpPort, int httpPort, int backupPort)
            throws IOException, InterruptedException {
        NewsServer server = new NewsServer();
        server.http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        server.http.createContext("/", server::serveFile);
        server.http.start();
        server.backup = HttpServer.create(new InetSocketAddress(HOST, backupPort), 0);
        server.backup.createContext("/", server::serveBackup);
        server.backup.start();
        server.load(dataFile);
        server.group = new NioEventLoopGroup(2);
        server.serverChannel = new ServerBootstrap()
                .group(server.group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4),
                                new LengthFieldPrepender(4), server.new FrameHandler());
                    }
                })
                .bind(HOST, tcpPort).sync().channel();
        server.tcpPort = ((InetSocketAddress) server.serverChannel.localAddress()).getPort();
        return server;
    }

    public void stop() {
        serverChannel.close().syncUninterruptibly();
        group.shutdownGracefully();
        http.stop(0);
        backup.stop(0);
        for (File file : uploadDir.listFiles()) {
            file.delete();
        }
        uploadDir.delete();
    }

    public static void main(String[] args) throws Exception {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : 9188;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        int backupPort = args.length > 2 ? Integer.parseInt(args[2]) : 9999;
        NewsServer server = start(new File("stubs/news-data.json"), tcp, httpPort, backupPort);
        System.out.println("news server: tcp " + HOST + ":" + server.getTcpPort()
                + ", http " + server.getHttpBase() + ", update XML " + server.getUpgradeUrl()
                + ", backup " + server.getBackupBase());
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getBackupPort() {
        return backup.getAddress().getPort();
    }

    public String getHttpBase() {
        return "http://" + HOST + ":" + getHttpPort();
    }

    public String getBackupBase() {
        return "http://" + HOST + ":" + getBackupPort();
    }

    public synchronized String getUpgradeUrl() {
        return getHttpBase() + update.get("path").getAsString();
    }

    /** The Count JSON of each statistic (protocol 20), in arrival order. */
    public synchronized List<JsonObject> getStatistics() {
        return new ArrayList<>(statistics);
    }

    /** The Advice JSON of each feedback (protocol 21), in arrival order. */
    public synchronized List<JsonObject> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** The UpdateHistory JSON of each update information entry (protocol 32/3), in arrival order. */
    public synchronized List<JsonObject> getUpdateInformation() {
        return new ArrayList<>(updateInformation);
    }

    public synchronized List<User> getUsers() {
        List<User> result = new ArrayList<>();
        for (JsonObject user : users.values()) {
            result.add(gson.fromJson(user, User.class));
        }
        return result;
    }

    /** The last code made for this phone number (protocol 11), or null once used. */
    public synchronized String getIdentifyCode(String phone) {
        return codes.get(phone);
    }

    public synchronized JsonObject getNews(String nid) {
        return findNews(nid);
    }

    /** The comments on one news, oldest first. */
    public synchronized List<JsonObject> getComments(String nid) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (str(comment, "criticsid").equals(nid)) {
                result.add(comment);
            }
        }
        return result;
    }

    /** The nids a user collected, oldest first. */
    public synchronized List<String> getCollection(String nuid) {
        List<String> nids = collections.get(nuid);
        return nids == null ? new ArrayList<String>() : new ArrayList<>(nids);
    }

    private void load(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                .replace("{http}", getHttpBase()).replace("{backup}", getBackupBase());
        Matcher today = Pattern.compile("\\{today(?:-(\\d+))?\\}").matcher(text);
        StringBuffer resolved = new StringBuffer();
        while (today.find()) {
            long days = today.group(1) == null ? 0 : Long.parseLong(today.group(1));
            today.appendReplacement(resolved, LocalDate.now().minusDays(days).toString());
        }
        today.appendTail(resolved);
        JsonObject data = new JsonParser().parse(resolved.toString()).getAsJsonObject();
        update = data.getAsJsonObject("update");
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(str(user.getAsJsonObject(), "account"), user.getAsJsonObject());
        }
        for (JsonElement item : data.getAsJsonArray("news")) {
            news.add(withDefaults(item.getAsJsonObject()));
        }
        for (JsonElement comment : data.getAsJsonArray("comments")) {
            comments.add(comment.getAsJsonObject());
        }
        for (JsonObject item : news) {
            item.addProperty("subItems", getComments(str(item, "nid")).size());
        }
        filesDir = new File(dataFile.getParentFile(), "files");
        uploadDir = Files.createTempDirectory("newsserver").toFile();
    }

    /** Every news carries an image list (the client copies it) and a page to open (nurl). */
    private JsonObject withDefaults(JsonObject item) {
        if (!item.has("images")) {
            item.add("images", new JsonArray());
        }
        if (!item.has("nurl")) {
            item.addProperty("nurl", getBackupBase() + "/?protocol=38&param1=3&param2=0&data=" + str(item, "nid"));
        }
        return item;
    }

    private class FrameHandler extends SimpleChannelInboundHandler<ByteBuf> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
            if (frame.readableBytes() < 3) {
                // the heartbeat [1]
                reply(ctx.channel(), 1, 0, 0, null);
                return;
            }
            int protocol = frame.readByte();
            int pa1 = frame.readByte();
            frame.readByte(); // pa2, 0 in every request
            String payload = frame.toString(StandardCharsets.UTF_8).replaceFirst("^android:\\d*&", "");
            handle(ctx.channel(), protocol, pa1, payload);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (NewsServer.this) {
                String account = ctx.channel().attr(ACCOUNT).get();
                if (account != null) {
                    sessions.remove(account, ctx.channel());
                }
            }
        }
    }

    private synchronized void handle(Channel ch, int protocol, int pa1, String payload) {
        switch (protocol) {
            case 9:
                if (pa1 == 3) {
                    upload(ch, payload);
                    break;
                }
                // other pa1: the contribute list, as below
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 19:
            case 34:
                reply(ch, protocol, pa1, 1, newsList(protocol, pa1, firstOf(payload)));
                break;
            case 11:
                identifyCode(ch, pa1, payload.trim());
                break;
            case 12:
                register(ch, pa1, parse(payload));
                break;
            case 13:
                login(ch, pa1, parse(payload));
                break;
            case 15:
                collection(ch, pa1, payload);
                break;
            case 16:
                if (pa1 == 1) {
                    postComment(ch, parse(payload));
                }
                break;
            case 17:
                like(ch, pa1, parse(payload));
                break;
            case 18:
                reviseUser(ch, pa1, parse(payload));
                break;
            case 20:
                recordStatistic(pa1, parse(payload));
                break;
            case 21:
                feedback.add(parse(payload));
                reply(ch, 21, pa1, 1, null);
                break;
            case 32:
                // stored from a connection with a logged-in account only
                boolean stored = pa1 == 3 && userOf(ch, null) != null && updateInformation.add(parse(payload));
                reply(ch, 32, pa1, stored ? 1 : 2, null);
                break;
            case 25:
                userComments(ch, pa1, payload);
                break;
            case 33:
            case 39:
                JsonObject item = findNews(payload.trim());
                reply(ch, protocol, pa1, item != null ? 1 : 2, item);
                break;
            case 35:
                groupNews(ch, pa1, payload);
                break;
            case 36:
                commentList(ch, pa1, parse(payload));
                break;
            default:
                break;
        }
    }

    /**
     * Lists of one news type, newest first. 2 and 5 put their headlines (npid 0) in front of a
     * first page. A paper request (4) whose News carries a yyyyMMdd date lists that day's papers.
     */
    private JsonArray newsList(int protocol, int pa1, JsonObject request) {
        int type = LIST_TYPES.get(protocol);
        String date = protocol == 4 ? findDate(request) : null;
        String boundary = str(request, "nid");
        JsonArray result = new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : sortedNews()) {
            if ((item.get("ntid").getAsInt() & type) == 0
                    || date != null && !date.equals(str(item, "nrtime").substring(0, 10).replace("-", ""))) {
                continue;
            }
            if ((protocol == 2 || protocol == 5) && item.get("npid").getAsInt() == 0) {
                if (pa1 == 1 || boundary == null) {
                    result.add(item);
                }
            } else {
                items.add(item);
            }
        }
        page(items, "nid", boundary, pa1, result);
        return result;
    }

    private String findDate(JsonObject request) {
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            if (field.getValue().isJsonPrimitive() && field.getValue().getAsString().matches("\\d{8}")) {
                return field.getValue().getAsString();
            }
        }
        return null;
    }

    /**
     * Adds to result the page of a newest-first list next to the boundary id: mode 1 the newer
     * items, other modes the older ones. No boundary, or an unknown one on mode 1, gives the
     * first page.
     */
    private void page(List<JsonObject> list, String idKey, String boundary, int mode, JsonArray result) {
        int at = -1;
        for (int i = 0; i < list.size(); i++) {
            if (str(list.get(i), idKey).equals(boundary)) {
                at = i;
            }
        }
        int from = 0;
        int to;
        if (at < 0) {
            to = boundary == null || boundary.isEmpty() || mode == 1 ? Math.min(PAGE_SIZE, list.size()) : 0;
        } else if (mode == 1) {
            to = Math.min(at, PAGE_SIZE);
        } else {
            from = at + 1;
            to = Math.min(from + PAGE_SIZE, list.size());
        }
        for (int i = from; i < to; i++) {
            result.add(list.get(i));
        }
    }

    private void upload(Channel ch, String payload) {
        JsonObject item = firstOf(payload);
        JsonObject user = userOf(ch, item.getAsJsonObject("user"));
        if (user == null) {
            reply(ch, 9, 3, 2, null);
            return;
        }
        item.addProperty("nid", "nu" + nextId++);
        item.addProperty("nrtime", now());
        item.addProperty("nsrtime", now());
        item.add("user", publicUser(user));
        JsonArray images = item.getAsJsonArray("images");
        for (int i = 0; images != null && i < images.size(); i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            String url = saveUpload(str(item, "nid") + "-" + i + ".jpg", str(image, "nrurl"));
            image.addProperty("nrurl", url);
            image.addProperty("thumbnail", url);
        }
        news.add(withDefaults(item));
        reply(ch, 9, 3, 1, null);
    }

    private String saveUpload(String name, String base64) {
        try {
            Files.write(new File(uploadDir, name).toPath(), Base64.getMimeDecoder().decode(base64));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return getHttpBase() + "/uploads/" + name;
    }

    /** 11/1 register: refused (3) for a registered number; 11/2 reset: refused (2) for an unknown one. */
    private void identifyCode(Channel ch, int pa1, String phone) {
        boolean registered = users.containsKey(phone);
        if (pa1 == 1 && registered) {
            reply(ch, 11, pa1, 3, null);
        } else if (pa1 == 2 && !registered) {
            reply(ch, 11, pa1, 2, null);
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            reply(ch, 11, pa1, 1, code);
        }
    }

    /** Needs a code made for the number; the new user's nuid is its account. */
    private void register(Channel ch, int pa1, JsonObject user) {
        String account = str(user, "account");
        if (users.containsKey(account)) {
            reply(ch, 12, pa1, 3, null);
        } else if (codes.remove(account) == null) {
            reply(ch, 12, pa1, 2, null);
        } else {
            user.addProperty("nuid", account);
            users.put(account, user);
            reply(ch, 12, pa1, 1, null);
        }
    }

    /** A second connection logging in to an account gets it; the older one is told 14/3. */
    private void login(Channel ch, int pa1, JsonObject request) {
        JsonObject user = users.get(str(request, "account"));
        if (user == null || !str(user, "npwd").equals(str(request, "npwd"))) {
            reply(ch, 13, pa1, 2, null);
            return;
        }
        String account = str(user, "account");
        String previous = ch.attr(ACCOUNT).getAndSet(account);
        if (previous != null) {
            sessions.remove(previous, ch);
        }
        Channel older = sessions.put(account, ch);
        if (older != null && older != ch && older.isActive()) {
            older.attr(ACCOUNT).set(null);
            reply(older, 14, 3, 1, null);
        }
        reply(ch, 13, pa1, 1, user);
    }

    /**
     * 15 with a News array is the collection list (type 512) of the connection's user (the News
     * is a copy of the boundary news, whose user is its author). Otherwise the text names a nid
     * (and maybe a nuid or account): 1 add, 3 remove, 4 query (pa2 1 collected, 2 not).
     */
    private void collection(Channel ch, int pa1, String payload) {
        if (payload.startsWith("[")) {
            JsonObject request = firstOf(payload);
            JsonObject user = userOf(ch, null);
            List<JsonObject> items = new ArrayList<>();
            if (user != null) {
                List<String> nids = getCollection(str(user, "nuid"));
                Collections.reverse(nids);
                for (String nid : nids) {
                    items.add(findNews(nid));
                }
            }
            JsonArray result = new JsonArray();
            page(items, "nid", str(request, "nid"), pa1, result);
            reply(ch, 15, pa1, 1, result);
            return;
        }
        String nid = null;
        JsonObject user = null;
        for (String part : payload.split(",")) {
            if (findNews(part.trim()) != null) {
                nid = part.trim();
            } else if (findUser(part.trim()) != null) {
                user = findUser(part.trim());
            }
        }
        if (user == null) {
            user = userOf(ch, null);
        }
        if (nid == null || user == null) {
            reply(ch, 15, pa1, 2, null);
            return;
        }
        List<String> nids = collections.get(str(user, "nuid"));
        if (nids == null) {
            nids = new ArrayList<>();
            collections.put(str(user, "nuid"), nids);
        }
        boolean collected = nids.contains(nid);
        if (pa1 == 1 && !collected) {
            nids.add(nid);
        } else if (pa1 == 3) {
            nids.remove(nid);
        }
        reply(ch, 15, pa1, pa1 == 4 && !collected ? 2 : 1, null);
    }

    /**
     * 16/1 adds the comment: 16/4 "nid,count" gives the news's new comment count, then 16/1 pa2 1
     * (the client closes its comment form on 16/1).
     */
    private void postComment(Channel ch, JsonObject comment) {
        JsonObject item = findNews(str(comment, "criticsid"));
        JsonObject user = userOf(ch, comment.getAsJsonObject("user"));
        if (item == null || user == null) {
            reply(ch, 16, 1, 2, null);
            return;
        }
        comment.addProperty("ncid", "nc" + nextId++);
        comment.addProperty("nctime", now());
        comment.add("user", publicUser(user));
        comments.add(comment);
        int count = getComments(str(item, "nid")).size();
        item.addProperty("subItems", count);
        reply(ch, 16, 4, 1, str(item, "nid") + "," + count);
        reply(ch, 16, 1, 1, null);
    }

    /** A Raise {id: ncid, objectid: User}: pa2 1 liked, 3 liked before, 2 unknown comment or user. */
    private void like(Channel ch, int pa1, JsonObject raise) {
        JsonObject comment = findComment(str(raise, "id"));
        JsonObject user = userOf(ch, raise.getAsJsonObject("objectid"));
        int status;
        if (comment == null || user == null) {
            status = 2;
        } else if (likers(comment).contains(str(user, "nuid"))) {
            status = 3;
        } else {
            JsonObject like = new JsonObject();
            like.addProperty("id", str(comment, "ncid"));
            like.add("objectid", publicUser(user));
            JsonArray raises = comment.getAsJsonArray("raises");
            if (raises == null) {
                raises = new JsonArray();
                comment.add("raises", raises);
            }
            raises.add(like);
            status = 1;
        }
        reply(ch, 17, pa1, status, null);
    }

    private List<String> likers(JsonObject comment) {
        List<String> result = new ArrayList<>();
        JsonArray raises = comment.getAsJsonArray("raises");
        for (int i = 0; raises != null && i < raises.size(); i++) {
            result.add(str(raises.get(i).getAsJsonObject().getAsJsonObject("objectid"), "nuid"));
        }
        return result;
    }

    /** 18/1 avatar (resource.nrurl Base64), 18/2 nickname, 18/3 new password after an 11/2 code. */
    private void reviseUser(Channel ch, int pa1, JsonObject request) {
        JsonObject user = pa1 == 3 ? users.get(str(request, "account")) : userOf(ch, request);
        if (user == null || pa1 == 3 && codes.remove(str(user, "account")) == null) {
            reply(ch, 18, pa1, 2, null);
            return;
        }
        if (pa1 == 1) {
            JsonObject resource = new JsonObject();
            resource.addProperty("ntype", 1);
            resource.addProperty("nrurl", saveUpload("avatar-" + str(user, "nuid") + "-" + nextId++ + ".jpg",
                    str(request.getAsJsonObject("resource"), "nrurl")));
            user.add("resource", resource);
        } else if (pa1 == 2) {
            user.addProperty("nnickname", str(request, "nnickname"));
        } else if (pa1 == 3) {
            user.addProperty("npwd", str(request, "npwd"));
        }
        reply(ch, 18, pa1, 1, user);
    }

    /** Recorded as sent; a read (pa1 7) also counts on the news. No reply. */
    private void recordStatistic(int pa1, JsonObject count) {
        statistics.add(count);
        JsonObject item = findNews(str(count, "newsid"));
        if (item != null && pa1 == 7) {
            item.addProperty("readcount", (item.has("readcount") ? item.get("readcount").getAsInt() : 0) + 1);
        }
    }

    /** "nuid,ncid": the user's comments, newest first, each with who, when and what (the news title). */
    private void userComments(Channel ch, int pa1, String payload) {
        String[] parts = payload.split(",", -1);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject comment : comments) {
            JsonObject out = commentOut(comment);
            if (parts[0].equals(str(out.getAsJsonObject("user"), "nuid"))) {
                out.add("who", out.get("user"));
                out.addProperty("when", str(out, "nctime"));
                JsonObject item = findNews(str(out, "criticsid"));
                out.addProperty("what", item == null ? "" : str(item, "ntitle"));
                items.add(0, out);
            }
        }
        JsonArray result = new JsonArray();
        page(items, "ncid", parts.length > 1 ? parts[1] : null, pa1, result);
        reply(ch, 25, pa1, 1, result);
    }

    /** "ngroup,nid": the news whose ngroup is the group's nid, paged by nid. */
    private void groupNews(Channel ch, int pa1, String payload) {
        String[] parts = payload.split(",", -1);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : sortedNews()) {
            if (parts[0].equals(str(item, "ngroup"))) {
                items.add(item);
            }
        }
        JsonArray result = new JsonArray();
        page(items, "nid", parts.length > 1 ? parts[1] : null, pa1, result);
        reply(ch, 35, pa1, 1, result);
    }

    /** A Comment {ncid boundary, criticsid nid}: that news's comments, newest first. */
    private void commentList(Channel ch, int pa1, JsonObject request) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject comment : getComments(str(request, "criticsid"))) {
            items.add(0, commentOut(comment));
        }
        JsonArray result = new JsonArray();
        page(items, "ncid", str(request, "ncid"), pa1, result);
        reply(ch, 36, pa1, 1, result);
    }

    /** A comment as sent: its floor, like count, likes and the author's current public data. */
    private JsonObject commentOut(JsonObject comment) {
        JsonObject out = comment.deepCopy();
        List<JsonObject> siblings = getComments(str(comment, "criticsid"));
        out.addProperty("floor", siblings.indexOf(comment) + 1);
        out.addProperty("praisecount", likers(comment).size());
        if (!out.has("raises")) {
            out.add("raises", new JsonArray());
        }
        JsonObject author = findUser(str(comment.getAsJsonObject("user"), "nuid"));
        if (author != null) {
            out.add("user", publicUser(author));
        }
        return out;
    }

    private void reply(Channel ch, int protocol, int pa1, int pa2, Object payload) {
        byte[] data = payload == null ? new byte[0]
                : (payload instanceof String ? (String) payload : gson.toJson(payload)).getBytes(StandardCharsets.UTF_8);
        ByteBuf frame = ch.alloc().buffer(3 + data.length);
        frame.writeByte(protocol).writeByte(pa1).writeByte(pa2).writeBytes(data);
        ch.writeAndFlush(frame);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = new File(path).getName();
        synchronized (this) {
            if (path.equals(update.get("path").getAsString())) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n");
                for (String element : new String[]{"app-name", "update-time", "version", "version-name", "description", "url"}) {
                    xml.append("  <").append(element).append('>').append(escape(str(update, element)))
                            .append("</").append(element).append(">\n");
                }
                send(exchange, 200, "text/xml; charset=utf-8", xml.append("</update>\n").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        File file = path.startsWith("/files/") ? new File(filesDir, name)
                : path.startsWith("/uploads/") ? new File(uploadDir, name) : null;
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** /?protocol=38&param1=1&data=nid: the News JSON; param1=3: the news as a small HTML page. */
    private void serveBackup(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject item;
        synchronized (this) {
            item = findNews(query.get("data"));
            item = item == null ? null : item.deepCopy();
        }
        if (item == null || !"38".equals(query.get("protocol"))) {
            send(exchange, 404, "text/plain", "no such news".getBytes(StandardCharsets.UTF_8));
        } else if ("3".equals(query.get("param1"))) {
            StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                    .append(escape(str(item, "ntitle"))).append("</title></head><body>\n<h1>")
                    .append(escape(str(item, "ntitle"))).append("</h1>\n<p>")
                    .append(escape(str(item, "nrtime"))).append("</p>\n");
            for (JsonElement image : item.getAsJsonArray("images")) {
                String url = str(image.getAsJsonObject(), "nrurl");
                if (url.endsWith(".png") || url.endsWith(".jpg")) {
                    html.append("<p><img src=\"").append(escape(url)).append("\" style=\"max-width:100%\"></p>\n");
                }
            }
            html.append("<p>").append(escape(str(item, "ncontent"))).append("</p>\n</body></html>\n");
            send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(item).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // the bundled page newspaper.html is a file:// page fetching from the backup port
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<JsonObject> sortedNews() {
        List<JsonObject> sorted = new ArrayList<>(news);
        Collections.sort(sorted, (a, b) -> str(b, "nrtime").compareTo(str(a, "nrtime")));
        return sorted;
    }

    private JsonObject findNews(String nid) {
        for (JsonObject item : news) {
            if (str(item, "nid").equals(nid)) {
                return item;
            }
        }
        return null;
    }

    private JsonObject findComment(String ncid) {
        for (JsonObject comment : comments) {
            if (str(comment, "ncid").equals(ncid)) {
                return comment;
            }
        }
        return null;
    }

    private JsonObject findUser(String id) {
        for (JsonObject user : users.values()) {
            if (str(user, "nuid").equals(id) || str(user, "account").equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The user a request names (nuid or account), or else the one logged in on the connection. */
    private JsonObject userOf(Channel ch, JsonObject named) {
        JsonObject user = named == null ? null : findUser(str(named, "nuid"));
        if (user == null && named != null) {
            user = findUser(str(named, "account"));
        }
        return user != null ? user : users.get(ch.attr(ACCOUNT).get());
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("npwd");
        return copy;
    }

    private JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private JsonObject firstOf(String jsonArray) {
        return new JsonParser().parse(jsonArray).getAsJsonArray().get(0).getAsJsonObject();
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
