// Stand-in for Apache Cordova's CordovaWebView: QualaRen names the type and calls nothing on it.
package org.apache.cordova;

public interface CordovaWebView {
}
