/*
 * A Volley request that sends a prepared JSON string as its body instead of form parameters,
 * keeping the Gson parsing of GsonRequest4Normal.
 */
package unnamed;

import com.android.volley.Response;
import com.galrovia.main.framework.GsonRequest4Normal;

import java.nio.charset.Charset;

/** POSTs a JSON body (the text AppContext.sign makes) and parses the reply with Gson. */
public class JsonRequest<T> extends GsonRequest4Normal<T> {
    private final String body;

    public JsonRequest(String url, String body, Class<T> responseClass,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The parameter map is null because getBody supplies the whole body.
        super(url, null, responseClass, listener, errorListener);
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the charset named in getBodyContentType.
        return body.getBytes(Charset.forName("UTF-8"));
    }
}
