/*
 * Starts the game on a MainCanvas and hands itself to Alerts.
 */
package unnamed;

public class GameMidlet extends AppContext {
    public GameMidlet() {
        super(new MainCanvas());
        Alerts.initFromMidlet(this);
    }
}
