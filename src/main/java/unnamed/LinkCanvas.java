package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class LinkCanvas extends KeyState {
    public final void openLink(String url) {
        try {
            if (((MIDlet) AppContext.getInstance()).platformRequest(url)) {
                requestStop();
            }
        } catch (Exception e) {
        }
    }
}
