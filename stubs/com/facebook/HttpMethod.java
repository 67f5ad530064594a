// Stand-in for the Facebook SDK (a sign-in service, not served).
package com.facebook;

public enum HttpMethod { GET, POST }
