/* Part of the HTTP client SDK replacement (see HttpClient.java): a request is xUtils' RequestParams. */
package network.http.request;

import org.xutils.http.RequestParams;

public class HttpRequest extends RequestParams {

    public HttpRequest(String url) {
        super(url);
    }

    /** without a redirect handler the connection follows redirects itself; one that gives no target stops there */
    public void setFollowRedirect(boolean follow) {
        setRedirectHandler(follow ? null : request -> null);
    }

    public void setRetryCount(int count) {
        setMaxRetryCount(count);
    }

    public void setTimeout(int timeout) {
        setConnectTimeout(timeout);
    }

    public void setSavePath(String path) {
        setSaveFilePath(path);
    }

    public void setResumable(boolean resumable) {
        setAutoResume(resumable);
    }

    public void setCacheable(boolean cacheable) {
        if (!cacheable) {
            setCacheMaxAge(0);
        }
    }

    public void setOverwrite(boolean overwrite) {
        setAutoRename(!overwrite);
    }
}
