// Stand-in for Apache Cordova's CallbackContext: FBPlugin names the type and calls nothing on it.
package org.apache.cordova;

public class CallbackContext {
}
