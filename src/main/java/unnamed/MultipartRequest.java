/*
 * A Volley request that builds a multipart/form-data body from text fields and files, keeping the
 * inherited Gson reply parsing. One constructor turns a params object into form fields and its
 * fileParams into file parts; the other takes a ready file list and sends no fields. getBody
 * writes every field part, then every file part read from disk, then the closing delimiter, all
 * using the one boundary that getBodyContentType names.
 */
package unnamed;

import com.android.volley.Response;
import com.galrovia.main.framework.GsonRequest4Normal;
import com.galrovia.main.utils.API;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** POSTs files as multipart/form-data and parses the reply with Gson. */
public class MultipartRequest<T> extends GsonRequest4Normal<T> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * A fresh UUID per request; the content-type header and every part delimiter must use this
     * same value.
     */
    private final String boundary = UUID.randomUUID().toString();
    private final Map<String, String> fields;
    private final List<UploadFile> files = new ArrayList<UploadFile>();

    /** Sends params.fileParams as files and the signed params as the form fields. */
    public MultipartRequest(ApiParams.Params params, String url, String extra, Class<T> responseClass,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, null, responseClass, listener, errorListener);
        // The params go to JSON and through API.getParamsV25, whose map becomes the form fields.
        fields = API.getParamsV25(new Gson().toJson(params));
        for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
            UploadFile file = new UploadFile();
            file.setFormName(entry.getKey());
            file.setFilePath(entry.getValue().getPath());
            files.add(file);
        }
    }

    public MultipartRequest(String url, List<UploadFile> files, Class<T> responseClass,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, null, responseClass, listener, errorListener);
        // No form fields, so the body holds only the file parts.
        fields = new HashMap<String, String>();
        this.files.addAll(files);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Each part is --boundary, its headers, a blank line, the value, then CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(UTF8));
            }
            for (UploadFile file : files) {
                File f = new File(file.getFilePath());
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFormName()
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(UTF8));
                // Files are read when the body is built; an IOException here is rethrown below as
                // IllegalStateException.
                InputStream in = new FileInputStream(f);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(UTF8));
            }
            // The closing delimiter adds -- after the boundary to end the body.
            out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
