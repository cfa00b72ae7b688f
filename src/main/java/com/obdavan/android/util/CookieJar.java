package com.obdavan.android.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.Header;

/**
 * A simple Cookie container for HTTP connections
 * Cookies will not be expired immediately when invalid.
 * They will be removed after a restart only.
 *
 */
public class CookieJar
{
	// The cookie date, as Set-Cookie sends it in "expires": "Wed, 09 Jun 2021 10:18:14 GMT", or the
	// Netscape form "Wed, 09-Jun-2021 10:18:14 GMT", read with its dashes as spaces.
	private DateFormat dateFormat = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US);
	
	/**
	 * Domain, then cookie name, then parameters. Each parameter map holds the cookie's own name
	 * with its value, beside attribute names in lower case such as path and expires.
	 */
	private HashMap<String, Map<String, Map<String, String>>> cookies =
			new HashMap<String, Map<String, Map<String, String>>>();
	
	private String normalizeDomain(String urlDomain)
	{
		return (urlDomain.toLowerCase().startsWith("www") && urlDomain.indexOf('.') != urlDomain.lastIndexOf('.')) ?
				urlDomain.substring(urlDomain.indexOf('.') + 1) : urlDomain;
	}
	
	private String buildCookieHeader(String domain, String path)
	{
		Map<String, Map<String, String>> domainCookies = cookies.get(domain);
		
		if(domainCookies == null)
		{
			// A domain never seen gives null. A known domain with no matching cookie gives an
			// empty string, and both leave the request headers untouched.
			return null;
		}
		else
		{
			StringBuilder cookieHeader = new StringBuilder();
			
			Iterator<String> cookieIterator = domainCookies.keySet().iterator();
			
			while(cookieIterator.hasNext())
			{
				String cookieKey = cookieIterator.next();
				
				Map<String, String> cookieParams = domainCookies.get(cookieKey); 
				
				if(isPathMatch(cookieParams.get("path"), path) && isNotExpired(cookieParams.get("expires")))
				{
					if(cookieHeader.length() > 0)
					{
						cookieHeader.append("; ");
					}
					cookieHeader.append(cookieKey);
					cookieHeader.append("=");
					// The value is stored under the cookie's own name in its parameter map.
					cookieHeader.append(cookieParams.get(cookieKey));
				}
			}
			
			return cookieHeader.toString();
		}
	}
	
	private boolean isNotExpired(String expirationDate)
	{
		boolean result = true;

		if(expirationDate != null)
		{
			Date now = new Date();
			try
			{
				// A cookie stays valid up to and including the exact expiry instant. A date that
				// fails to parse counts as expired, so the cookie stays stored but is left out of
				// headers.
				if(now.compareTo(dateFormat.parse(expirationDate.replace('-', ' '))) > 0)
				{
					result = false;
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}
	
	private boolean isPathMatch(String cookiePath, String requestPath)
	{
		// The cookie path must be a leading part of the request path: "/docs" matches "/docs/a". A
		// missing path or "/" matches any request, including the empty path of a URL with no path.
		return cookiePath == null || cookiePath.equals("/") ||
				requestPath.regionMatches(0, cookiePath, 0, cookiePath.length());
	}
	
	public Map<String, String> addCookieHeader(String requestUrl, Map<String, String> requestHeaders)
			throws MalformedURLException
	{
		URL formattedURL = new URL(requestUrl);
	
		// getPath excludes the query string, so "?q=1" does not affect path matching.
		String cookieHeader = buildCookieHeader(normalizeDomain(formattedURL.getHost()), formattedURL.getPath());
		
		if(cookieHeader != null && cookieHeader.length() > 0)
		{
			// A new map is created only when there is a header to add; otherwise the argument
			// comes back unchanged, even if it is null.
			if(requestHeaders == null)
			{
				requestHeaders = new HashMap<String, String>();
			}
			
			// This replaces any Cookie entry already in the map.
			requestHeaders.put("Cookie", cookieHeader);
		}
		
		return requestHeaders;
	}
	
	/**
	 * Stores the cookies of all Set-Cookie headers for the given domain.
	 * @param urlDomain the domain the headers were received from
	 * @param headers the response headers
	 */
	public void storeCookies(String urlDomain, Header[] headers)
	{
		if(urlDomain != null && headers != null && headers.length != 0)
		{
			String normalizedDomain = normalizeDomain(urlDomain);
			
			Map<String, Map<String, String>> domainCookies;
						
			if(cookies.containsKey(normalizedDomain))
			{
				domainCookies = cookies.get(normalizedDomain);
			}
			else
			{
				domainCookies = new HashMap<String, Map<String,String>>();
				cookies.put(normalizedDomain, domainCookies);
			}
			
			for(Header headerToken : headers)
			{
				if(headerToken.getName().equalsIgnoreCase("Set-Cookie"))
				{
					// new cookie
					Map<String, String> cookieParameters = new HashMap<String, String>();
															
					// StringTokenizer skips empty pieces, so ";;" between attributes yields no
					// token.
					StringTokenizer tokenizer = new StringTokenizer(headerToken.getValue(), ";");
					
					if(tokenizer.hasMoreTokens())
					{
						// The first piece is the cookie's name=value, kept untrimmed. "id=42;
						// Path=/a" stores domainCookies["id"] as {id: "42", path: "/a"}.
						String token = tokenizer.nextToken();
						
						int separatorIndex = token.indexOf('=');
						if(separatorIndex >= 0)
						{
							String parameterName = token.substring(0, separatorIndex);
							String parameterValue = token.substring(separatorIndex+1);
							// A cookie sent again under the same name replaces the earlier one
							// with a fresh parameter map, so attributes from the old header are
							// lost. The map is registered before it is filled; because it is the
							// same object, the attributes added below still appear.
							domainCookies.put(parameterName, cookieParameters);
				
							cookieParameters.put(parameterName, parameterValue);
						}
					}
					
					// The remaining attributes are stored with trimmed, lower-cased names.
					// Attributes without '=' are dropped.
					while(tokenizer.hasMoreTokens())
					{
						String token = tokenizer.nextToken();
						int separatorIndex = token.indexOf('=');
						
						if(separatorIndex >= 0)
						{
							String parameterName = token.substring(0, separatorIndex).trim().toLowerCase();
							String parameterValue = token.substring(separatorIndex + 1);
							
							cookieParameters.put(parameterName, parameterValue);
						}
					}					
				}
			}
		}
	}
}
