/*
 * Builds the community pages by id and reacts to them. buildMenuPage fills a PageSet through
 * buildPage, addEntry and takePendingPage. handleMenuItem and handleMenuAction turn a choice into
 * a queued session request, then call openDialog, which records the page awaiting the reply and
 * shows page 27. Message pages share one layout whose single entry leads back to a given page. A
 * chosen download becomes a ContentPackage, and processPackage adds it to the extra songs with a
 * new row in the id and flag tables.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// The community pages (27-55) on RequestQueue, reached from the high-score table (5/fire on page 15),
// "new hits" and the downloads, and the soft-key font helpers
public abstract class MenuBase extends DjGameScreen {
    public boolean nameEntered;
    private int replyPageId;

    public abstract char[] getPlayerName();

    public abstract boolean hasSelection();

    public abstract void resetGame(boolean reset);

    public final int getReplyPageId() {
        return replyPageId;
    }

    // shows the "connecting" page until the reply changes to pageId
    public final void openDialog(int pageId) {
        // The awaited page is kept for getReplyPageId before the connecting page is shown.
        replyPageId = pageId;
        changePage(27);
    }

    // ask for the language when the JAD presets none
    public boolean needsLanguageChoice() {
        return Alerts.language.length() == 0;
    }

    public final boolean hasSavedData() {
        return getState() != 16;
    }

    // a downloaded song becomes the song to play and joins the extra songs
    public final void processPackage(ContentPackage pkg) {
        try {
            // A header that fails to read leaves pkg as it was, and it is still added below.
            pkg.readHeader(new DataInputStream(new ByteArrayInputStream(savedData)));
        } catch (Exception e) {
        }
        // Only a package not already listed is added; ids and flags each grow by one zeroed row
        // before slot A is saved.
        if (findPackageIndex(pkg) == -1) {
            extraSongs.addElement(pkg);
            ids = addRow(ids);
            flags = addRow(flags);
            saveSlotA(-1);
        }
        setBusy(true);
    }

    /**
     * Copies the row references into a table one row longer; the new last row is {0, 0, 0}.
     */
    private static int[][] addRow(int[][] table) {
        int[][] grown = new int[table.length + 1][3];
        System.arraycopy(table, 0, grown, 0, table.length);
        return grown;
    }

    public final PageSet buildMenuPage(int id, int echoId) {
        switch (id) {
            case 27:
                buildPage(27, 512, TextResources.getText(65916), null, -3, getBackLabel(), -1);
                addEntry(27, 0, TextResources.getText(65921), null, -3);
                return takePendingPage();
            case 30:
                buildPage(30, 1, TextResources.getText(65916), getSelectLabel(), -2, getBackLabel(), 15);
                for (int i = 0; i < 4; i++) {
                    addEntry(30, i, TextResources.getText(65917 + i), null, -1);
                }
                return takePendingPage();
            case 31:
                // The entered text plus one cursor cell, '*' while the cursor is visible and a
                // space otherwise.
                char[] title = new char[text.length + 1];
                System.arraycopy(text, 0, title, 0, text.length);
                title[text.length] = cursorVisible ? '*' : ' ';
                // With text entered the keys are select and clear; with none, there is no select
                // key and the right key is back.
                buildPage(31, 4, TextResources.getText(65922), text.length != 0 ? getSelectLabel() : null,
                        text.length != 0 ? -1 : -3, text.length != 0 ? getClearLabel() : getBackLabel(), -1);
                addEntry(31, 0, title, null, -3);
                return takePendingPage();
            case 35:
                buildPage(35, 1, TextResources.getText(65917), null, -3, getBackLabel(), 30);
                for (int i = 0; i < buddyData.size; i++) {
                    addEntry(35, i, (buddyData.ids[i] + ". " + buddyData.names[i] + " " + buddyData.values[i]).toCharArray(), null, -3);
                }
                return takePendingPage();
            case 42:
                buildPage(42, 1, TextResources.getText(65920), getSelectLabel(), -2, getBackLabel(), 30);
                for (int i = 0; i < options.length; i++) {
                    addEntry(42, i, options[i].toCharArray(), null, -1);
                }
                return takePendingPage();
            case 52:
                buildPage(52, 1, TextResources.getText(65740), getSelectLabel(), -2, getBackLabel(), 6);
                for (int i = 0; i < contentList.count; i++) {
                    addEntry(52, i, contentList.names[i].toCharArray(), null, -1);
                }
                return takePendingPage();
            case 32:
            case 34:
            case 51:
                return buildMessage(id, messageChars, 30);
            case 36:
            case 37:
            case 38:
            case 41:
            case 43:
            case 50:
                // The text id follows from the page id, e.g. page 36 shows text 65923 and page 50
                // text 65937.
                return buildMessage(id, TextResources.getText(65887 + id), 30);
            case 53:
            case 55:
                // These two messages return to page 6 instead of page 30.
                return buildMessage(id, TextResources.getText(65887 + id), 6);
            default:
                return null;
        }
    }

    private PageSet buildMessage(int id, char[] message, int next) {
        // Every message page has the same title and select key; its single entry leads to next.
        buildPage(id, 2, TextResources.getText(65916), getSelectLabel(), -2, null, -3);
        addEntry(id, 0, message, null, next);
        return takePendingPage();
    }

    public final void handleMenuItem(int echoId, int selectedItem) {
        switch (echoId) {
            case 15:
                changePage(30);
                break;
            case 30:
                // On page 30, entry 0 loads the score list, 1 sends the summed track counts, 2
                // starts name entry on an empty buffer, and any other entry asks for
                // recommendations.
                if (selectedItem == 0) {
                    session.enqueueLoad("", 0, callback);
                    openDialog(35);
                } else if (selectedItem == 1) {
                    setPendingRequest(sumTrackCounts());
                    openDialog(51);
                } else if (selectedItem == 2) {
                    clearBuffer();
                    changePage(31);
                } else {
                    session.enqueueRecommend(callback);
                    openDialog(42);
                }
                break;
            case 42:
                // Both the selected index and its option text go into the query.
                session.enqueueQueryInt(selectedItem, options[selectedItem], callback);
                openDialog(36);
                break;
            case 52:
                ContentPackage song = new ContentPackage(false);
                // The chosen catalogue row gives the title, author and content id of the new song,
                // which becomes currentSong before the download starts.
                song.setName(extractSongTitle(contentList.names[selectedItem], true));
                song.setVersion(extractSongAuthor(contentList.names[selectedItem], true));
                song.path = contentList.ids[selectedItem];
                setLoading(true);
                playerMode = 0;
                currentSong = song;
                connectTo(song.path, callback);
                openDialog(56);
                break;
        }
    }

    public final void handleMenuAction(PageSet page, int echoId, Object softKey) {
        // Leaving the connecting page drops the connection and returns to page 6.
        if (echoId == 27) {
            resetConnection();
            changePage(6);
        } else if (echoId == 31) {
            // Soft keys are compared by identity with the label objects getSelectLabel and
            // getClearLabel return.
            if (softKey == getSelectLabel()) {
                // The typed name is sent as the "nickname" field, and page 34 waits for the
                // answer.
                session.enqueueLookupPair("nickname", new String(text), callback);
                openDialog(34);
            } else if (softKey == getClearLabel()) {
                deleteChar();
            } else {
                changePage(30);
            }
        }
    }

    public final void navigateTo(int echoId) {
    }

    public final void handleEvent(int echoId) {
    }

    /**
     * Each of these helpers builds a Font for id 432 per call, so they draw with whatever load
     * registered for that id.
     */
    public static int lineHeight() {
        return new Font(432).getHeight();
    }

    public static int measureText(char[] text, int off, int len) {
        return new Font(432).charsWidth(text, off, len);
    }

    public static void drawText(Graphics g, char[] text, int off, int len, int x, int y, int anchor) {
        new Font(432).drawChars(g, text, off, len, x, y, anchor);
    }
}
