// Stand-in for the app's backend server: a small working replacement (JDK HttpServer) for the
// handler, bucket, remote and push-ack URLs that the app's string resources name, plus the
// YouTube Data API call, serving the plain sample content in stubs/server/content/.
//
//   strDefaultHandler      = http://127.0.0.1:8765/handler
//   strS3BucketURL         = http://127.0.0.1:8765/bucket
//   strRemoteServerAddress = http://127.0.0.1:8765/remote/
//   gcm_ack_url            = http://127.0.0.1:8765/gcmack
//   strPurchaseURL         = http://127.0.0.1:8765/purchase?course={0}   (opened in a browser; not served)
//   strDailyGames          = content/mobileapp/dailygames/
//   YouTube                = http://127.0.0.1:8765/youtube/v3/playlistItems
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {

    private final HttpServer oServer;
    private final ExecutorService oExecutor;
    private final Store oStore;
    private final ContentFiles oContent;
    private final HandlerCalls oHandler;

    private BackendServer(int iPort, File oContentDir) throws IOException {
        if (!new File(oContentDir, "users.json").exists()) {
            throw new IOException("no server content in " + oContentDir.getAbsolutePath()
                    + " (set -Dbackend.content=<folder>)");
        }
        oContent = new ContentFiles(oContentDir);
        oStore = new Store(Json.obj(oContent.json("users.json")));
        oHandler = new HandlerCalls(oStore, oContent, new Settings(new File(oContentDir, "settings.properties")));
        oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
        oExecutor = Executors.newFixedThreadPool(4);
        oServer.setExecutor(oExecutor);
        oServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange oExchange) throws IOException {
                serve(oExchange);
            }
        });
    }

    /**
     * Starts the server on 127.0.0.1 at the port of system property "backend.port" (default 8765)
     * with the content folder of "backend.content" (default stubs/server/content under the
     * working directory). Throws UncheckedIOException when the port is taken or the content is
     * missing.
     */
    public static BackendServer start() {
        int iPort = Integer.parseInt(System.getProperty("backend.port", "8765"));
        File oContentDir = new File(System.getProperty("backend.content", "stubs/server/content"));
        try {
            BackendServer oBackend = new BackendServer(iPort, oContentDir);
            oBackend.oServer.start();
            return oBackend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        oServer.stop(0);
        oExecutor.shutdownNow();
    }

    public int getPort() {
        return oServer.getAddress().getPort();
    }

    /**
     * Gives the user a web purchase of the product (an epx.json strProductID) until the given
     * time; the purchase call (21) then returns it. The store starts with none.
     */
    public void addPurchase(String strUserName, String strProductID, Date oExpiresOn) {
        Store.User u = oStore.findByName(strUserName);
        if (u == null) {
            throw new IllegalArgumentException("no user " + strUserName);
        }
        oStore.addPurchase(u, strProductID, oExpiresOn);
    }

    /**
     * Stores an attempt the user synced from another device: strSyncItem is one item of the
     * attempt sync's upload, {"dtAttemptStartTime",...,"attempt":{...}}.
     */
    public void addAttempt(String strUserName, String strVariantGUID, String strSchedGUID, String strSyncItem) {
        Store.User u = oStore.findByName(strUserName);
        if (u == null) {
            throw new IllegalArgumentException("no user " + strUserName);
        }
        Store.Attempt a = new Store.Attempt();
        a.strUserGUID = u.strUserGUID;
        a.strVariantGUID = strVariantGUID;
        a.strSchedGUID = strSchedGUID;
        a.strExamID = "";
        a.oSyncItem = Json.obj(Json.parse(strSyncItem));
        a.oAttempt = Json.obj(a.oSyncItem.get("attempt"));
        oStore.putAttempt(a);
    }

    /** The push acknowledgements received on /gcmack, in order. */
    public List<String> getPushAcks() {
        return oStore.acks();
    }

    public static void main(String[] args) {
        BackendServer oBackend = start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + oBackend.getPort() + "/ (Ctrl+C stops it)");
    }

    private void serve(HttpExchange oExchange) throws IOException {
        try {
            // the app lower-cases most of its URLs, and some have a doubled "/"
            String strPath = oExchange.getRequestURI().getPath().toLowerCase().replaceAll("/+", "/");
            String strBody = new String(Codec.readAll(oExchange.getRequestBody()), StandardCharsets.UTF_8);
            if (strPath.equals("/handler")) {
                send(oExchange, 200, "application/json", Codec.utf8(oHandler.handle(Codec.form(strBody))));
            } else if (strPath.equals("/gcmack")) {
                send(oExchange, 200, "application/json", Codec.utf8(oHandler.pushAck(Codec.form(strBody))));
            } else if (strPath.equals("/remote/examprep/.assess")) {
                send(oExchange, 200, "application/json", Codec.utf8(oHandler.cutOffs(Codec.form(strBody))));
            } else if (strPath.startsWith("/bucket/")) {
                sendFile(oExchange, strPath, oContent.bucket(strPath.substring("/bucket/".length())));
            } else if (strPath.startsWith("/remote/")) {
                sendFile(oExchange, strPath, oContent.remote(strPath.substring("/remote/".length())));
            } else if (strPath.equals("/youtube/v3/playlistitems")) {
                Map<String, String> oQuery = Codec.form(oExchange.getRequestURI().getRawQuery());
                byte[] arrBody = oContent.youtubePlaylistItems(oQuery);
                if (arrBody == null) {
                    send(oExchange, 404, "application/json", Codec.utf8("{\"error\":{\"code\":404,\"message\":\"playlistNotFound\"}}"));
                } else {
                    send(oExchange, 200, "application/json", arrBody);
                }
            } else {
                send(oExchange, 404, "text/plain", Codec.utf8("Not found"));
            }
        } catch (RuntimeException e) {
            send(oExchange, 500, "text/plain", Codec.utf8(String.valueOf(e)));
        } finally {
            oExchange.close();
        }
    }

    private static void sendFile(HttpExchange oExchange, String strPath, byte[] arrBody) throws IOException {
        if (arrBody == null) {
            send(oExchange, 404, "text/plain", Codec.utf8("Not found"));
            return;
        }
        String strType = "application/octet-stream";
        if (strPath.endsWith(".zip")) {
            strType = "application/zip";
        } else if (strPath.endsWith(".xml") || strPath.startsWith("/remote/examdetails/")) {
            strType = "text/xml; charset=utf-8";
        } else if (strPath.endsWith(".txt")) {
            strType = "text/plain; charset=utf-8";
        } else if (strPath.endsWith("/termsofuse")) {
            strType = "text/html; charset=utf-8";
        } else if (strPath.endsWith(".json") && !strPath.endsWith("/wordlist.json")) {
            strType = "application/json";
        }
        send(oExchange, 200, strType, arrBody);
    }

    /** Always with a Content-Length: the app's downloader divides its progress by it. */
    private static void send(HttpExchange oExchange, int iStatus, String strType, byte[] arrBody) throws IOException {
        oExchange.getResponseHeaders().set("Content-Type", strType);
        oExchange.sendResponseHeaders(iStatus, arrBody.length == 0 ? -1 : arrBody.length);
        OutputStream oOut = oExchange.getResponseBody();
        oOut.write(arrBody);
        oOut.close();
    }
}
