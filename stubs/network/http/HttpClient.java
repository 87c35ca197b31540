/* Replacement for an HTTP client SDK that no registry serves: it hands each request on to xUtils. */
package network.http;

import network.http.request.HttpRequest;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    /** GET; the answer is saved to the request's save path */
    public Callback.Cancelable send(HttpRequest request, Callback.CommonCallback<File> callback) {
        return x.http().get(request, callback);
    }

    public Callback.Cancelable download(HttpRequest request, Callback.CommonCallback<File> callback) {
        return send(request, callback);
    }
}
