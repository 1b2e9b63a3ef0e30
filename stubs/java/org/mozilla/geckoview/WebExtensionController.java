/* Stand-in for GeckoView (org.mozilla.geckoview), a browser engine that cannot run here: installs a built-in extension by
 * answering with its id; nothing runs. */
package org.mozilla.geckoview;

public class WebExtensionController {
    public GeckoResult<WebExtension> ensureBuiltIn(String uri, String id) {
        return GeckoResult.fromValue(new WebExtension(uri, id));
    }
}
