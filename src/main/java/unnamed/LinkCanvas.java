/*
 * Opens a URL through the platform and stops when it says the application must exit first.
 */
package unnamed;

public abstract class LinkCanvas extends KeyState {
    public final void openLink(String url) {
        try {
            if (AppContext.getInstance().platformRequest(url)) {
                requestStop();
            }
        } catch (Exception e) {
        }
    }
}
