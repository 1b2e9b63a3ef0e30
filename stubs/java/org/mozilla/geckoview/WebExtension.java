/* Stand-in for GeckoView (org.mozilla.geckoview), a browser engine that cannot run here: an extension, its message delegates and
 * the port a page connects through. */
package org.mozilla.geckoview;

import java.util.HashMap;
import java.util.Map;

public class WebExtension {
    public final String id;
    public final String location;

    public WebExtension(String location, String id) {
        this.location = location;
        this.id = id;
    }

    public interface MessageDelegate {
        default void onConnect(Port port) {
        }

        default GeckoResult<Object> onMessage(String nativeApp, Object message, MessageSender sender) {
            return null;
        }
    }

    public interface PortDelegate {
        default void onPortMessage(Object message, Port port) {
        }

        default void onDisconnect(Port port) {
        }
    }

    public static class MessageSender {
    }

    /** The page's end of a connection; what native code posts is handed to the listener. */
    public static class Port {
        public interface Listener {
            void onPosted(org.json.JSONObject message);
        }

        private PortDelegate delegate;
        private final Listener listener;

        public Port(Listener listener) {
            this.listener = listener;
        }

        /**
         * The message goes straight to the Listener given at construction because no extension
         * script runs here, whereas GeckoView delivers it to the extension's end of the port.
         */
        public void postMessage(org.json.JSONObject message) {
            if (listener != null) listener.onPosted(message);
        }

        public void setDelegate(PortDelegate delegate) {
            this.delegate = delegate;
        }

        public PortDelegate getDelegate() {
            return delegate;
        }

        public void disconnect() {
            if (delegate != null) delegate.onDisconnect(this);
        }
    }

    public static class SessionController {
        private final Map<String, MessageDelegate> delegates = new HashMap<>();

        public void setMessageDelegate(WebExtension extension, MessageDelegate delegate, String nativeApp) {
            delegates.put(extension.id + "/" + nativeApp, delegate);
        }

        public MessageDelegate getMessageDelegate(WebExtension extension, String nativeApp) {
            return delegates.get(extension.id + "/" + nativeApp);
        }
    }
}
