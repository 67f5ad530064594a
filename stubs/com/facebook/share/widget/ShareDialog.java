// Stand-in for the Facebook SDK (a sign-in service, not served): only the type is used.
package com.facebook.share.widget;

public class ShareDialog {}
