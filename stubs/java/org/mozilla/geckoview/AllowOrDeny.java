/* Stand-in for GeckoView (org.mozilla.geckoview), a browser engine that cannot run here: a delegate's answer to a request. */
package org.mozilla.geckoview;

public enum AllowOrDeny {
    ALLOW,
    DENY
}
