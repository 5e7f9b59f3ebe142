/*
 * Assembles a broker connection URL of the form failover:(host,...)?params, from hosts added one
 * at a time or parsed from a comma-separated string. Alternatively it takes a caller-supplied base
 * URL and inserts any reconnect parameters that URL lacks. Every setter and addHost variant
 * recomputes url at once through buildUrl, so getUrl normally just returns the cached string. Once
 * setBaseUrl has been given a non-null value, it takes precedence over the host list.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class MIUrlBuilder {

	private List<String> hosts = new ArrayList<>();
	/**
	 * Group 1 is the optional protocol, group 3 the host and group 4 the optional port, as read by
	 * addStaticUrls.
	 */
	private Pattern pattern = Pattern.compile(
			"(nio|tcp)?(\\://)?([a-zA-Z_0-9\\-\\~@$&.\\#]*){1}\\:?(\\d*)?"
	);

	private String url;
	private int maxReconnectAttempts = 5;
	private int reconnectDelay = 1000;
	private int initialReconnectDelayDelay = 1000;
	private int port = 61717;
	private String baseUrl;

	public MIUrlBuilder addHost(String hostName) {
		hosts.add("nio://" + hostName + ":" + port);
		buildUrl();
		return this;
	}

	private void buildUrl() {
		if (baseUrl != null) {
			url = getTweakedBaseUrl();
			return;
		}
		if (!hosts.isEmpty()) {
			url = "failover:(" + StringUtils.join(hosts, ",") + ")" + buildQueryParams();
		}
	}

	private String buildQueryParams() {
		return "?maxReconnectAttempts=" + maxReconnectAttempts +
						"&reconnectDelay=" + reconnectDelay +
						"&initialReconnectDelay=" + initialReconnectDelayDelay;
	}

	public String getUrl() {
		// With neither hosts nor a base URL, url is never assigned and null is returned.
		if (StringUtils.isBlank(url)) {
			buildUrl();
		}
		return url;
	}

	public MIUrlBuilder addHost(String hostName, int port) {
		hosts.add("nio://" + hostName + ":" + port);
		buildUrl();
		return this;
	}

	public MIUrlBuilder addHost(String hostName, String protocol) {
		hosts.add(protocol + "://" + hostName + ":" + port);
		buildUrl();
		return this;
	}

	public void addHost(String hostName, String protocol, int port) {
		hosts.add(protocol + "://" + hostName + ":" + port);
		buildUrl();
	}

	public MIUrlBuilder setMaxReconnectAttempts(int maxReconnectAttempts) {
		this.maxReconnectAttempts = maxReconnectAttempts;
		buildUrl();
		return this;
	}

	public MIUrlBuilder setReconnectDelay(int reconnectDelay) {
		this.reconnectDelay = reconnectDelay;
		buildUrl();
		return this;
	}

	public MIUrlBuilder setInitialReconnectDelayDelay(int initialReconnectDelayDelay) {
		this.initialReconnectDelayDelay = initialReconnectDelayDelay;
		buildUrl();
		return this;
	}

	public MIUrlBuilder setDefaultPort(int port) {
		this.port = port;
		buildUrl();
		return this;
	}

	public MIUrlBuilder addStaticUrls(String urls) {
		String[] urlSplit = urls.split(",");
		for (String currentUrl : urlSplit) {
			Matcher matcher = pattern.matcher(currentUrl.trim());
			if (matcher.find()) {
				String protocol = matcher.group(1);
				if (StringUtils.isBlank(protocol)) {
					protocol = "nio";
				}
				String host = matcher.group(3);
				String port = matcher.group(4);
				if (StringUtils.isBlank(port)) {
					port = "" + this.port;
				}
				addHost(host, protocol, Integer.parseInt(port));
			}
		}
		buildUrl();
		return this;
	}

	public MIUrlBuilder setBaseUrl(String url) {
		baseUrl = url;
		buildUrl();
		return this;
	}

	/**
	 * base url can have query params. Or need to add to the params.
	 */
	private String getTweakedBaseUrl() {
		// failover is searched before discovery; a base URL containing neither is returned as is.
		int startParamsIdx = findStartParamsIdxOfProtocol("failover");
		if (startParamsIdx < 0) {
			startParamsIdx = findStartParamsIdxOfProtocol("discovery");
			if (startParamsIdx < 0) {
				return baseUrl;
			}
		}
		String urlToTweak = tweakInParamValue(baseUrl, startParamsIdx, "maxReconnectAttempts", maxReconnectAttempts);
		urlToTweak = tweakInParamValue(urlToTweak, startParamsIdx, "reconnectDelay", reconnectDelay);
		urlToTweak = tweakInParamValue(urlToTweak, startParamsIdx, "initialReconnectDelay", initialReconnectDelayDelay);
		return urlToTweak;
	}

	private String tweakInParamValue(String urlToTweak, int startParamsIdx, String paramName, int paramValue) {
		// startParamsIdx was computed on baseUrl but stays valid here, because each insertion
		// happens at or after it.
		int endParamsIdx = findEndParamsIdxOfFailover(startParamsIdx, urlToTweak);
		String existingParams = urlToTweak.substring(startParamsIdx, endParamsIdx);
		// This is a plain substring test: a name already present anywhere in the parameter text is
		// left alone.
		if (existingParams.contains(paramName)) {
			return urlToTweak;
		}
		String concatenator = "&";
		if (StringUtils.isBlank(existingParams)) {
			concatenator = "?";
		}
		return urlToTweak.substring(0, startParamsIdx) + existingParams + concatenator + paramName + "=" + paramValue + urlToTweak.substring(endParamsIdx, urlToTweak.length());
	}

	private int findEndParamsIdxOfFailover(int startParamsIdx, String urlToTweak) {
		int endParamsIdx;
		// Parameters end at the next ')' or at the end of the string, so parameters inside an
		// enclosing group stop at its closing parenthesis.
		for (endParamsIdx = startParamsIdx; endParamsIdx < urlToTweak.length() && urlToTweak.charAt(endParamsIdx) != ')'; endParamsIdx++) ;
		return endParamsIdx;
	}

	private int findStartParamsIdxOfProtocol(String protocol) {
		// lastIndexOf takes the last occurrence, then the loop counts nested parentheses to find
		// the matching close; the returned index is just past that ')', where query parameters
		// begin.
		int startParamsIdx = baseUrl.lastIndexOf(protocol + ":(");
		if (startParamsIdx < 0) {
			return startParamsIdx;
		}
		startParamsIdx += (protocol + ":(").length();
		int openBr = 1;
		for (; startParamsIdx < baseUrl.length(); startParamsIdx++) {
			char c = baseUrl.charAt(startParamsIdx);
			if (c == '(') {
				openBr++;
			}
			if (c == ')') {
				openBr--;
			}
			if (openBr == 0) {
				break;
			}
		}
		if (baseUrl.charAt(startParamsIdx) == ')') {
			startParamsIdx++;
		}
		return startParamsIdx;
	}
}
