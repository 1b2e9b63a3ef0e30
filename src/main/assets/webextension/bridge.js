// Page -> app: window.postMessage({type: "FROM_PAGE_TO_NATIVE", action, args}).
// App -> page: the app's {type: "FROM_NATIVE_TO_PAGE", payload} is posted to the page window.
const port = browser.runtime.connectNative("browser");
port.onMessage.addListener((message) => window.postMessage(message, "*"));
window.addEventListener("message", (event) => {
  const data = event.data;
  if (event.source === window && data && data.type === "FROM_PAGE_TO_NATIVE") {
    port.postMessage({action: data.action, args: data.args || []});
  }
});
