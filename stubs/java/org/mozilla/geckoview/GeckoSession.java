/* Stand-in for GeckoView (org.mozilla.geckoview), a browser engine that cannot run here: a session keeps its delegates and the
 * URIs it is asked to load; no page is run. */
package org.mozilla.geckoview;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class GeckoSession {
    private boolean open;
    private NavigationDelegate navigationDelegate;
    private ProgressDelegate progressDelegate;
    private PromptDelegate promptDelegate;
    private final WebExtension.SessionController webExtensionController = new WebExtension.SessionController();
    private final List<String> loadedUris = new ArrayList<>();

    /**
     * Opening only sets the flag and ignores the runtime, unlike GeckoView, where open starts a
     * content session in the given runtime.
     */
    public void open(GeckoRuntime runtime) {
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    /**
     * The URI is only appended to loadedUris, so no page loads and no navigation or progress
     * delegate is called, unlike GeckoView, where a load drives onLoadRequest, onPageStart and
     * onPageStop.
     */
    public void loadUri(String uri) {
        loadedUris.add(uri);
    }

    public List<String> getLoadedUris() {
        return loadedUris;
    }

    public void setNavigationDelegate(NavigationDelegate delegate) {
        navigationDelegate = delegate;
    }

    public NavigationDelegate getNavigationDelegate() {
        return navigationDelegate;
    }

    public void setProgressDelegate(ProgressDelegate delegate) {
        progressDelegate = delegate;
    }

    public ProgressDelegate getProgressDelegate() {
        return progressDelegate;
    }

    public void setPromptDelegate(PromptDelegate delegate) {
        promptDelegate = delegate;
    }

    public PromptDelegate getPromptDelegate() {
        return promptDelegate;
    }

    public WebExtension.SessionController getWebExtensionController() {
        return webExtensionController;
    }

    public interface NavigationDelegate {
        default void onLocationChange(GeckoSession session, String url,
                                      List<PermissionDelegate.ContentPermission> perms, Boolean hasUserGesture) {
        }

        /** A top-level page load; null lets the engine go on with it. */
        default GeckoResult<AllowOrDeny> onLoadRequest(GeckoSession session, LoadRequest request) {
            return null;
        }

        class LoadRequest {
            public final String uri;

            public LoadRequest(String uri) {
                this.uri = uri;
            }
        }
    }

    public interface ProgressDelegate {
        default void onPageStart(GeckoSession session, String url) {
        }

        default void onPageStop(GeckoSession session, boolean success) {
        }
    }

    public interface PermissionDelegate {
        class ContentPermission {
        }
    }

    public interface PromptDelegate {
        /** What a prompt was answered with. */
        class PromptResponse {
            public final Object value;

            PromptResponse(Object value) {
                this.value = value;
            }
        }

        class AlertPrompt {
            public final String title;
            public final String message;

            public AlertPrompt(String title, String message) {
                this.title = title;
                this.message = message;
            }

            public PromptResponse dismiss() {
                return new PromptResponse(null);
            }
        }

        class FilePrompt {
            public final String[] mimeTypes;

            public FilePrompt(String[] mimeTypes) {
                this.mimeTypes = mimeTypes;
            }

            public PromptResponse dismiss() {
                return new PromptResponse(null);
            }

            public PromptResponse confirm(Context context, Uri[] uris) {
                return new PromptResponse(uris);
            }
        }

        default GeckoResult<PromptResponse> onFilePrompt(GeckoSession session, FilePrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onAlertPrompt(GeckoSession session, AlertPrompt prompt) {
            return null;
        }
    }
}
