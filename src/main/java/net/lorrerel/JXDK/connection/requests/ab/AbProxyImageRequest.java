/*
 * Builds the URL for fetching a scaled proxy image by appending size, format and thumbnail
 * parameters to the info URL supplied by the base request; no network call is made.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.net.MalformedURLException;
import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ProxyImageRequest;
import net.lorrerel.JXDK.connection.requests.ProxyImageResponse;

public class AbProxyImageRequest extends ProxyImageRequest {
    
    private AbRequestFactory requests;
	
    public AbProxyImageRequest(AbRequestFactory requests) {
        this.requests = requests;
    }
    
	@Override
	public ProxyImageResponse execute() throws CommandFailedException {
		final URL infoUrl = infoUrl();
		URL retrieveURL = null;
        // Without an info URL, the response carries a null URL.
        if (infoUrl != null) {
        	try {
				retrieveURL = toProxyURL(infoUrl, format(), width(), height(), thumbnail());
			} catch (MalformedURLException e) {
				throw new CommandFailedException(e);
			}
        }
        return new AbProxyImageResponse(retrieveURL);
	}

    private URL toProxyURL(URL url, String format, int width, int height, boolean thumbnail)
            throws MalformedURLException {
        // For example, "...?path=x" with format "jpg", width 100, height 50 and thumbnail true
        // gives "...?path=x&width=100&height=50&format=jpg&thumbnail=true". The format is appended
        // without encoding.
        return new URL(url.toString() + "&width=" + width + "&height=" + height 
                + "&format=" + format + "&thumbnail=" + thumbnail);
    }
}
