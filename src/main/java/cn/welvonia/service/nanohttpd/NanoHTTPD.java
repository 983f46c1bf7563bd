/*
 * Parses one HTTP request per accepted socket on a single daemon thread. handle reads the request
 * line and headers, splits the query parameters off the URI and reads exactly content-length bytes
 * of body. It decodes that body either as multipart parts, writing files to disk and storing
 * fields, or as URL-encoded pairs. It then calls serve, which a subclass can override, and writes
 * the Response back with Content-Length and Connection: close. uploadedFileName is instance state
 * that is reset per request and set during decoding, so serve reads the value for the current
 * request.
 */
package cn.welvonia.service.nanohttpd;

import android.os.Environment;

import cn.welvonia.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * A small HTTP/1.1 server for the Wi-Fi song upload page. It answers one connection at a time on
 * its own thread. A GET gets the upload page (index.html under the root folder, else a built-in
 * form); a multipart/form-data POST saves each uploaded file into UPLOAD_DIR under its bare file
 * name, and the name of the last one is in {@link #uploadedFileName} while serve runs.
 */
public class NanoHTTPD {

    public static final String HTTP_OK = "200 OK";
    public static final String HTTP_BADREQUEST = "400 Bad Request";
    public static final String MIME_HTML = "text/html; charset=utf-8";

    /** Where uploaded songs go; the song dialogs read the same folder. */
    public static final String UPLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/sheng/pcsongs/";

    private static final String UPLOAD_PAGE = "<html><head><meta charset=\"utf-8\"><title>上传歌曲</title></head><body>"
            + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"/\">"
            + "<input type=\"file\" name=\"file\"/><input type=\"submit\" value=\"上传\"/></form></body></html>";

    /** The bare name of the file uploaded by the request being served, or null. */
    protected String uploadedFileName;

    private final File rootDir;
    private final ServerSocket serverSocket;

    /**
     * The constructor binds the port at once, so a port in use throws IOException here; the accept
     * loop runs until stop closes the socket, which makes accept throw and lets isClosed end the
     * loop.
     */
    public NanoHTTPD(int port, File rootDir) throws IOException {
        this.rootDir = rootDir;
        serverSocket = new ServerSocket(port);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    // try-with-resources closes each connection after its response, and an
                    // IOException from one client is logged before the loop takes the next.
                    try (Socket socket = serverSocket.accept()) {
                        handle(socket);
                    } catch (IOException e) {
                        Log.debug("NanoHTTPD", "connection: " + e.getMessage());
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.e("NanoHTTPD stop: " + e.getMessage());
        }
    }

    /** Answers a request whose form fields and uploads are already in parms and files. */
    public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
        // A POST whose body held no file part gets 400 with the form shown again.
        if ("POST".equals(method) && files.isEmpty()) {
            return new Response(HTTP_BADREQUEST, MIME_HTML, "没有收到文件<br/>" + UPLOAD_PAGE);
        }
        File index = new File(rootDir, "index.html");
        // If the root folder holds index.html, it is returned whole for a GET and for a successful
        // POST alike; a read error falls through to the built-in page.
        if (index.isFile()) {
            try (InputStream in = new FileInputStream(index)) {
                return new Response(HTTP_OK, MIME_HTML, new String(readAll(in, (int) index.length()), "UTF-8"));
            } catch (IOException e) {
                Log.e("NanoHTTPD index: " + e.getMessage());
            }
        }
        return new Response(HTTP_OK, MIME_HTML, ("POST".equals(method) ? "上传成功<br/>" : "") + UPLOAD_PAGE);
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        // The request line is method, URI and version separated by spaces; with fewer than two
        // tokens the connection ends with no response.
        String[] request = readLine(in).split(" ");
        if (request.length < 2) {
            return;
        }
        Properties header = new Properties();
        // Header names are trimmed and lowercased so that lookups such as content-length match any
        // case; a blank line ends the headers, and so does end of stream, since readLine then
        // returns empty.
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                header.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String uri = request[1];
        Properties parms = new Properties();
        Properties files = new Properties();
        int query = uri.indexOf('?');
        if (query >= 0) {
            decodeParms(uri.substring(query + 1), parms);
            uri = uri.substring(0, query);
        }
        uploadedFileName = null;
        int length = Integer.parseInt(header.getProperty("content-length", "0"));
        String contentType = header.getProperty("content-type", "");
        if (length > 0) {
            byte[] body = readAll(in, length);
            // The boundary is the text after "boundary=" with its quotes removed, prefixed with
            // "--" as it appears in the body: boundary=abc gives the separator --abc.
            int boundaryIndex = contentType.indexOf("boundary=");
            if (contentType.startsWith("multipart/form-data") && boundaryIndex > 0) {
                decodeMultipart(body, ("--" + contentType.substring(boundaryIndex + 9).replace("\"", "")).getBytes("UTF-8"), parms, files);
            } else {
                decodeParms(new String(body, "UTF-8"), parms);
            }
        }
        Response response = serve(uri, request[0], header, parms, files);
        byte[] data = response.text.getBytes("UTF-8");
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + response.status + "\r\nContent-Type: " + response.mimeType
                + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.flush();
    }

    private void decodeMultipart(byte[] body, byte[] boundary, Properties parms, Properties files) throws IOException {
        // Each part sits between two separators: after a separator come CRLF and the part's
        // headers up to a blank line, then the data up to the CRLF before the next separator.
        byte[] headEnd = "\r\n\r\n".getBytes("UTF-8");
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            // The +2 skips the CRLF after the separator; the final separator --abc-- has no later
            // separator, so the loop returns there.
            int partStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, partStart);
            int dataStart = indexOf(body, headEnd, partStart);
            // Stops at the closing separator or at a malformed part, which is one where the header
            // end is missing or lies beyond the next separator.
            if (next < 0 || dataStart < 0 || dataStart > next) {
                return;
            }
            String partHeader = new String(body, partStart, dataStart - partStart, "UTF-8");
            dataStart += headEnd.length;
            int dataEnd = next - 2; // the CRLF before the boundary
            String name = attribute(partHeader, "name");
            String fileName = attribute(partHeader, "filename");
            if (fileName != null) {
                // Backslashes become slashes so that File.getName drops any client folder path,
                // e.g. C:\music\a.mp3 becomes a.mp3; an empty name, from a file input left blank,
                // saves nothing.
                fileName = new File(fileName.replace('\\', '/')).getName();
                if (fileName.length() > 0) {
                    File dir = new File(UPLOAD_DIR);
                    dir.mkdirs();
                    File saved = new File(dir, fileName);
                    try (OutputStream out = new FileOutputStream(saved)) {
                        out.write(body, dataStart, dataEnd - dataStart);
                    }
                    // files maps the field name to the saved path and parms maps it to the bare
                    // name; with several files, uploadedFileName ends up with the last one.
                    files.put(name, saved.getAbsolutePath());
                    parms.put(name, fileName);
                    uploadedFileName = fileName;
                }
            } else if (name != null) {
                parms.put(name, new String(body, dataStart, dataEnd - dataStart, "UTF-8"));
            }
            start = next;
        }
    }

    private static String attribute(String partHeader, String key) {
        // Looks for key=" after a space, then after a semicolon, so " name=" doesn't match inside
        // filename="..."; the value runs to the next double quote.
        String token = " " + key + "=\"";
        int i = partHeader.indexOf(token);
        if (i < 0) {
            token = ";" + key + "=\"";
            i = partHeader.indexOf(token);
        }
        if (i < 0) {
            return null;
        }
        int from = i + token.length();
        return partHeader.substring(from, partHeader.indexOf('"', from));
    }

    private static void decodeParms(String query, Properties parms) throws IOException {
        // Pairs without = or with an empty key are skipped; keys and values are URL-decoded as
        // UTF-8, so a+b%21 becomes "a b!".
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parms.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads one byte at a time up to LF and drops CR, so the bytes after the line stay in the
        // stream for the body read.
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static byte[] readAll(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        // Loops because read can return fewer bytes than asked; a stream that ends early throws.
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("body ended after " + read + " of " + length + " bytes");
            }
            read += n;
        }
        return data;
    }

    /** A status line, a content type and a text body. */
    public static class Response {
        public final String status;
        public final String mimeType;
        public final String text;

        public Response(String status, String mimeType, String text) {
            this.status = status;
            this.mimeType = mimeType;
            this.text = text;
        }
    }
}
