/*
 * Builds the game's menu pages and reacts to input on them, and keeps a high-score table. The
 * int-argument handleSoftKey turns a page id into a PageSet in three steps: buildPage starts a
 * page, addEntry adds each line, and takePendingPage collects the result. handleAction, the
 * three-argument handleSoftKey and handlePageClose react to a chosen line, a pressed soft key or a
 * closed page by calling changePage, changeScene or navigateTo. The names and scores arrays are
 * parallel and sorted. insertScore shifts them and buildScorePage lists them. loadResources loads
 * text group 1 and the sprite sheets, and releaseResources frees them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public abstract class GameMenuScreen extends MenuBase {
	/**
	 * Scores in descending order, parallel to names. insertScore keeps the order and setScores
	 * replaces the whole array.
	 */
	public int[] scores;
	/**
	 * names[i] is the player who holds scores[i]. countEntries treats the first null as the end of
	 * the table.
	 */
	public char[][] names;
	/**
	 * setScores resets this to 0.
	 */
	public int selectedIndex;
	public Image logoImage;
	public Image backgroundImage;
	/**
	 * toggleFlag flips this, but only for id 5.
	 */
	public boolean isEnabled = true;
	/**
	 * initCatalogFlag sets this, and it decides whether page 6 shows the catalog entry.
	 */
	private boolean catalogAvailable;
	/**
	 * Four slots, one per character index. loadResources leaves the slot of the current character
	 * null, and releaseResources drops the whole array.
	 */
	private ImageAsset[] characterImages;
	public SpriteSheet achievementsSheet;

	/**
	 * The flag is true only when the application property exists. Call this before page 6 is
	 * built, or the catalog entry stays hidden.
	 */
	public final void initCatalogFlag() {
		/*gamecatalog specific
		 * FOR INITIALIZE THE CATALOG LINK FLAG*/
		catalogAvailable = AppContext.getInstance().getAppProperty("UNITYGAMECATALOGURL") != null;
	}

	/**
	 * Loads text group 1, the other characters' images, the menu sheet with its cursor, the
	 * current character's sheet and the achievement sheet. It returns true even if an image fails
	 * to load.
	 */
	public final boolean loadResources() {

		TextResources.loadText(1);

		// load character sprites, except the one of the current character
		characterImages = new ImageAsset[4];
		// All four loads share one try block, so if one constructor throws, the images after it
		// stay null and only a stack trace is printed.
		try {
			if(0 != characterIndex)
				characterImages[0] = new ImageAsset("/character1.png");
			if(1 != characterIndex)
				characterImages[1] = new ImageAsset("/character2.png");
			if(2 != characterIndex)
				characterImages[2] = new ImageAsset("/character3.png");
			if(3 != characterIndex)
				characterImages[3] = new ImageAsset("/character4.png");
		} catch(Exception e) {
			e.printStackTrace();
		}

		// The menu sheet must load before the cursor, because MenuRenderer is built on it.
		keyPadSprites = SpriteSheet.load("/menu.uspac", "/headers.png,/selection.png,/background.png", null, 0, null);
		cursor = new MenuRenderer(keyPadSprites, 0, true);

		// pairs of package and image list, one pair per character
		String[] files = new String[] {
			"/character1.uspac",
			"/character1.png,/items1.png,/table.png,/bubble.png,/bigitems11.png,/bigitems12.png,/bigitems13.png,/bigitems14.png,/bigitems15.png",
			"/character2.uspac",
			"/character2.png,/items1.png,/table.png,/bubble.png,/bigitems11.png,/bigitems12.png,/bigitems13.png,/bigitems14.png,/bigitems15.png",
			"/character3.uspac",
			"/character3.png,/items2.png,/table.png,/bubble.png,/bigitems21.png,/bigitems22.png,/bigitems23.png,/bigitems24.png,/bigitems25.png",
			"/character4.uspac",
			"/character4.png,/items1.png,/table.png,/bubble.png,/bigitems11.png,/bigitems12.png,/bigitems13.png,/bigitems14.png,/bigitems15.png",
		};

		// Even indexes hold packages and odd indexes hold their image lists. For example,
		// characterIndex 2 picks files[4] "/character3.uspac" and files[5]. Any characterIndex
		// outside 0..3 would index past the array.
		bubbleSprites = SpriteSheet.load(
				files[2 * characterIndex], files[2 * characterIndex + 1],
				null, 0, null);

		loadAchievements();

		return true;
	}

	public final void loadAchievements() {
		System.out.println("load achievements ...");

		achievementsSheet =  SpriteSheet.load(
				"/achievements.uspac",
				"/achievements.png",
				null, 0, null);
	}

	/**
	 * id is the page to build and echoId is the page that asked for it; id equal to echoId means
	 * the page is rebuilt in place. The last addEntry argument is -1 or a page id such as 57 or
	 * 24. Ids with no case of their own (3, 4, 12, 22) return currentPage unchanged.
	 */
	public final PageSet handleSoftKey(int id, int echoId) {
		// reset the cursor unless pages 25, 30 or 31 are rebuilt in place
		if(cursor != null) {
			// For example, id 25 with echoId 25 keeps the cursor while a name is typed, but id 25
			// with echoId 6 resets it.
			if(((id != 25) || (id == 25 && echoId != 25)) &&
					((id != 30) || (id == 30 && echoId != 30)) &&
					((id != 31) || (id == 31 && echoId != 31))) {
				cursor.start(0, 0, 0, true);
			}
		}

		PageSet page = currentPage;

		switch(id) {
		case 0:
			// With a single text set the language page is skipped and currentPage is returned.
			if(TextResources.hasMultipleTexts()) {
				buildPage(0, 1, null, getSelectLabel(), -2, null, -3);

				for(int i = 0; i < TextResources.getLanguageCount(); i++) {
					addEntry(0, i, TextResources.getLanguageName(i), null, -1);
				}

				page = takePendingPage();
			}

			break;

		case 1:
			buildPage(1, 1, null, getSelectLabel(), -2, null, -3);

			addEntry(1, 0, TextResources.getText(5), null, -1);
			addEntry(1, 1, TextResources.getText(6), null, -1);

			page = takePendingPage();
			// The intro text is wrapped to the screen width before it becomes the page's labels.
			page.setLabels(TextResources.buildText(getFont(), TextResources.getText(65675), screenWidth, null));
			page.setPageIndex(0);
			page.setLimit(1000);
			break;

		case 3:
		case 4:
		case 12:
		case 22:

			break;

		case 5:
			buildPage(5, 6208, null, null, -3, null, -3);
			addEntry(5, 0, TextResources.getText(132), null, -1);

			page = takePendingPage();
			page.setLimit(600);

			// When the page comes from page 2, the anchor is 10000 minus elapsedTime, never below
			// 1. For example, 3000 gives 7000 and 12000 gives 1. From anywhere else the anchor is
			// 8000 and the timer restarts.
			if(echoId != 2) {
				page.setAnchor(8000);
				elapsedTime = 0;
			} else {
				page.setAnchor((int) Math.max(1, 10000 - elapsedTime));
			}

			break;

		case 6:
			setBackground((Image)null);

			buildPage(6, 1,
					TextResources.getText(65678), getSelectLabel(),
					-2, getExitLabel(),
					21);

			{
				// If currentIndex has run past the track total, the song is reset and treated as
				// unlocked. In that case entry 0 is hidden and entry 2 skips the page 24
				// confirmation.
				boolean songLocked = hasMoreItems();
				if (currentIndex >= getTrackTotal()){
					resetSong();
					songLocked = false;
				}

				if (songLocked) {
					addEntry(6, 0, TextResources.getText(65689), null, -1);
				}

				addEntry(6, 1, TextResources.getText(65737), null, 57);
				addEntry(6, 2, TextResources.getText(65736), null, (songLocked) ? 24 : -1);

				// handleAction answers this line (id 3) by queueing a request and opening dialog
				// 52.
				if (needsUpgrade() && isDemoLocked()) {
					addEntry(6, 3, TextResources.getText(65740), null, -1);
				}

				addEntry(6, 6, TextResources.getText(65755), null, 9);
				// The options entry appears if any one of the three conditions holds.
				if (hasFlag(1) || !isDemoLocked() || TextResources.hasMultipleTexts()) {
					addEntry(6, 5, TextResources.getText(65688), null, 7);
				}

				/*gamecatalog specific*/
				if ( catalogAvailable )
					addEntry(6, 7, TextResources.getText(65690), null, 14);

				addEntry(6, 10, TextResources.getText(22), null, 15);
				addEntry(6, 9, TextResources.getText(14), null, 17);
				addEntry(6, 11, TextResources.getText(15), null, 21);
				page = takePendingPage();
			}

			break;
		case 7:
			buildPage(7, 1,
					TextResources.getText(65688), getSelectLabel(),
					-2, getBackLabel(),
					6);

			if(TextResources.hasMultipleTexts()) {
				addEntry(7, 0, TextResources.getText(65685), null, -1);
			}

			// Each label shows the state the setting has at build time, so handleAction rebuilds
			// this page after every toggle.
			addEntry(7, 1, TextResources.getText(((isPaused()) ? 16 : 17)), null, -1);
			addEntry(7, 4, TextResources.getText(((paused) ? 18 : 19)), null, -1);
			addEntry(7, 5, TextResources.getText(((enabled) ? 20 : 21)), null, -1);
			if (!isDemoLocked())
			{
				addEntry(7, 2, TextResources.getText(65751), null, 13);
			}

			{
				PageSet infoPage = takePendingPage();

				// When the page is rebuilt from itself after a toggle, it keeps the page index of
				// the page on screen so the list does not jump back.
				if(echoId == 7) {
					infoPage.setPageIndex(page.getPageIndex());
				}

				page = infoPage;
			}

			break;

		case 8: {
			// The six entries are blank, and the texts travel as user data. Row 0 holds texts 115
			// to 120 and row 1 holds texts 121 to 126.
			char[][][] labels = new char[2][6][];

			buildPage(8, 1,
					TextResources.getText(65753), null,
					-1, getBackLabel(),
					9);

			for (int i = 0; i < 6; i++) {
				addEntry(8, i, "".toCharArray(), null, -1);

				labels[0][i] = TextResources.getText(115 + i);
				labels[1][i] = TextResources.getText(121 + i);
			}

			page = takePendingPage();
			page.setUserData(labels);
			break;
		}

		case 9:
			buildPage(9, 1,
					TextResources.getText(65755), getSelectLabel(),
					-2, getBackLabel(),
					6);

			addEntry(9, 0, TextResources.getText(65754), null, -1);
			addEntry(9, 1, TextResources.getText(65753), null, -1);

			page = takePendingPage();
			break;

		case 10: {
			buildPage(10, 1,
					TextResources.getText(65754), null,
					-3, getBackLabel(),
					9);

			// Entry i shows unlocked text 51 or locked text 61, plus 5 per item set, plus i. For
			// example, with characterIndex 2 (item set 1) and unlockedCount 3, i=1 gives 51+5+1=57
			// and i=4 gives 61+5+4=70.
			int unlockedCount = firstFreeBit();
			char[][] labels = new char[5][];

			for (int i = 0; i < 5; i++) {
				addEntry(10, i, "".toCharArray(), null, -1);

				// the third character uses the second item set, all others the first
				int itemSet = characterIndex;
				if (itemSet == 2) {
					itemSet = 1;
				} else if (itemSet == 0 || itemSet == 3 || itemSet == 1) {
					itemSet = 0;
				}

				labels[i] = TextResources.getText((i < unlockedCount ? 51 : 61) + 5 * itemSet + i);
			}

			page = takePendingPage();
			page.setUserData(labels);
			// Achievement 28 is unlocked every time this page is built.
			Achievements.unlock(28);
			break;
		}

		case 11: {
			setLoading(false);

			buildPage(11, 1,
					TextResources.getText(65805), getSelectLabel(),
					-1, getBackLabel(),
					6);

			// Row 0 takes texts 72 to 75 and row 1 takes texts 65806 to 65809, one per character.
			// The page index starts at the current character.
			char[][][] labels = new char[2][4][];

			for (int i = 0; i < 4; i++) {
				addEntry(11, i, "".toCharArray(), null, -1);

				labels[0][i] = TextResources.getText(72 + i);
				labels[1][i] = TextResources.getText(65806 + i);
			}

			page = takePendingPage();
			page.setUserData(labels);
			page.setPageIndex(characterIndex);
			break;
		}

		case 13:
			buildPage(13, 2,
					TextResources.getText(65751), getConfirmLabel(),
					-2, getNoLabel(),
					7);

			addEntry(13, 0, TextResources.getText(65752), null, -1);

			page = takePendingPage();
			break;

		case 14:
			buildPage(14, 2,
					TextResources.getText(65690), getConfirmLabel(),
					-1, getNoLabel(),
					6);

			addEntry(14, 0, TextResources.getText(65676), null, -1);

			page = takePendingPage();
			break;

		case 15:
			// A rebuild in place only clears the first soft key of the page on screen.
			if(echoId == id) {
				page = currentPage;
				page.setFirstName(null, -3);
			} else {
				page = buildScorePage(15, getOkLabel(), -2, getBackLabel(), 6);
				page.setFirstName(null, -3);
			}
			break;

		case 17:
			// Page 17 always goes back to 6, while 18 and 19 pass echoId through so that
			// buildSimplePage can tell whether it is rebuilding.
			page = buildOptionsPage(id, 6);
			break;

		case 18:
		case 19:
			page = buildOptionsPage(id, echoId);
			break;

		case 20: {
			// The three strings from the abstract getters travel as user data. Placeholder 65686
			// makes buildTextPage use the generated credits text.
			char[][] userData = new char[3][];

			userData[0] = getTitleText().toCharArray();
			userData[1] = getSubtitleText().toCharArray();
			userData[2] = getFooterText().toCharArray();

			page = buildTextPage(20,
					256, 65687,
					65686, userData, echoId);
			page.setFirstName(null, -3);

			break;
		}

		case 21:
			buildPage(21, 2,
					TextResources.getText(15), getConfirmLabel(),
					-1, getNoLabel(),
					6);

			addEntry(21, 0, TextResources.getText(65684), null, -1);

			page = takePendingPage();
			break;

		case 23:
			buildPage(23, 1,
					TextResources.getText(65685), getSelectLabel(),
					-2, getBackLabel(),
					7);

			for(int i = 0; i < TextResources.getLanguageCount(); i++) {
				addEntry(23, i, TextResources.getLanguageName(i), null, -1);
			}

			page = takePendingPage();
			break;

		case 24:
			buildPage(24, 2,
					TextResources.getText(65736), getConfirmLabel(),
					-1, getNoLabel(),
					6);

			addEntry(24, 0, TextResources.getText(65749), null, -1);

			page = takePendingPage();
			break;

		case 25: {
			// While another character fits, one extra character is shown after the text: '*' or '
			// ' depending on cursorVisible. For example, "AB" becomes "AB*".
			char[] title = text;

			if(canAddChar()) {

				char[] newtitle = new char[title.length + 1];
				System.arraycopy(title, 0, newtitle, 0, title.length);
				newtitle[title.length] = (cursorVisible) ? '*' : ' ';

				title = newtitle;
			}

			// With empty text the page has no select key and offers Back; once text exists it
			// offers Select and Clear instead.
			buildPage(25,
					4,
					TextResources.getText(127),
					(text.length != 0) ? getSelectLabel() : null,
							(text.length != 0) ? -1 : -3,
									(text.length != 0) ? getClearLabel() : getBackLabel(),
											-1);

			addEntry(25, 0, title, null,
					-3);

			page = takePendingPage();
			page.setPageIndex(0);
			break;
		}

		case 26:
			buildPage(26, 2,
					TextResources.getText(65768), getSelectLabel(),
					-2, null,
					-3);

			addEntry(26, 0, TextResources.getText(65683), null, -1);

			page = takePendingPage();
			break;

		// Both ids build page 56, so the handlers only ever see echoId 56.
		case 54:
		case 56:
			buildPage(56, 1,
					TextResources.getText(65679), getSelectLabel(),
					-1, getBackLabel(),
					-1);

			addEntry(56, 0, TextResources.getText(65680), null, -1);
			addEntry(56, 1, TextResources.getText(65681), null, -1);
			addEntry(56, 2, TextResources.getText(65682), null, -1);

			page = takePendingPage();
			break;

		case 57: {
			buildPage(57, 1,
					TextResources.getText(65737), getSelectLabel(),
					-2, getBackLabel(),
					6);

			// v keeps the shown packages in list order as user data. Entry ids are i for built-in
			// songs and packages.length+i for extras, which handleAction maps back to the song.
			Vector v = new Vector();

			for(int i=0;i < packages.length; i++) {
				ContentPackage selectedItem = getSong(i + 1);
				if (selectedItem == null) {
					continue;
				}
				// A song is listed if it is not ready, or for every song once the secret is
				// unlocked.
				if (!selectedItem.ready || isSecretUnlocked()){
					String name = selectedItem.getName();
					String version = selectedItem.getVersion();

					// An empty or missing version shows as "xxx" on the second line under the
					// name.
					if(version == null || version.equals("")) {
						version = "xxx";
					}

					addEntry(57, i,
							(name + "\n" + version).toCharArray(), null, -1);

					v.addElement(selectedItem);
				}
			} 

			if (extraSongs != null) {
				for (int i=0; i<extraSongs.size(); i++){
					// For example, with 5 built-in packages the first extra song gets entry id 5.
					int n = i + packages.length;
					ContentPackage selectedItem = (ContentPackage)extraSongs.elementAt(i);
					if(selectedItem == null) {
						continue;
					}
					String name = selectedItem.getName();
					String version = selectedItem.getVersion();

					if(version == null || version.equals("")) {
						version = "xxx";
					}

					addEntry(57, n,
							(name + "\n" + version).toCharArray(), null, -1);

					v.addElement(selectedItem);
				}				
			}

			page = takePendingPage();
			page.setUserData(v);
			break;
		}

		case 58:
			
			buildPage(58, 1,
					TextResources.getText(65738), getSelectLabel(),
					-2, getBackLabel(),
					57);

			// Every non-null package is listed under its own array index, and handleAction case 58
			// uses that index directly.
			for(int i=0;i < packages.length; i++) {
				if (packages[i] == null) {
					continue;
				}

				String name = packages[i].getName();
				String version = packages[i].getVersion();

				if(version == null || version.equals("")) {
					version = "xxx";
				}
				
				addEntry(58, i,
						(name + "\n" + version).toCharArray(), null, -1);
			} 

			page = takePendingPage();
			break;

		default:
			// Any other id goes to buildMenuPage only when needsUpgrade is true; otherwise the
			// current page stays.
			if(needsUpgrade()) {
				page = buildMenuPage(id, echoId);
			}

			break;
		}

		return page;
	}

	/**
	 * Closing pages 15, 18, 19 or 20 goes through changePage; any other id uses navigateTo.
	 */
	public final void handlePageClose(PageSet page, int echoId) {
		switch(echoId) {
		case 19:
		case 18:
		case 20:
		case 15:
			changePage(echoId);
			break;

		default:
			navigateTo(echoId);
			break;
		}
	}

	/**
	 * Texts 25 to 27 are joined, plus text 28 when demo-locked. Each line ends with '\n', so the
	 * result does too.
	 */
	public final char[] buildHelpText() {
		String helpText = "";
		helpText += new String(TextResources.getText(25)) + "\n";
		helpText += new String(TextResources.getText(26)) + "\n";
		helpText += new String(TextResources.getText(27)) + "\n";

		if(isDemoLocked()) {
			helpText += new String(TextResources.getText(28)) + "\n";
		}

		char[] t = helpText.toCharArray();

		return t;
	}

	/**
	 * Texts 30 and 34 are filled in with keyGlyphs; texts 133, 31 and 35 are used as they are.
	 */
	public final char[] buildAboutText() {
		char[] t;
		String aboutText = "";

		aboutText += new String(TextResources.getText(133)) + "\n";
		aboutText += new String(TextResources.formatText(30, keyGlyphs)) + "\n";
		aboutText += new String(TextResources.getText(31)) + "\n";
		aboutText += new String(TextResources.formatText(34, keyGlyphs)) + "\n";
		aboutText += new String(TextResources.getText(35)) + "\n";

		t = aboutText.toCharArray();

		return t;
	}

	/**
	 * Ids 17 and 48 build a list that leads to pages 18 and 19, and only 17 adds the credits entry
	 * leading to 20. Ids 18 and 19 build text pages whose first soft key is then cleared. Any
	 * other id returns null.
	 */
	public final PageSet buildOptionsPage(int id, int echoId) {
		PageSet p = null;

		switch(id) {
		case 17:
		case 48:
			buildPage(id, 1, TextResources.getText(14),
					getSelectLabel(), 
					-2, 
					getBackLabel(), echoId);

			addEntry(id, 0, TextResources.getText(24), null, 18);
			addEntry(id, 1, TextResources.getText(23), null, 19);

			if(id == 17) {
				addEntry(id, 2, TextResources.getText(65687), null, 20);
			}

			return takePendingPage();

		case 18:
			p = buildSimplePage(id, 256, 24, buildHelpText(), null, echoId);
			break;

		case 19:
			p = buildFramePage(id, echoId);
			break;

		default:
			return p;
		}

		p.setFirstName(null, -3);

		return p;
	}

	public final PageSet buildFramePage(int id, int echoId) {
		char[][] userData = new char[2][];

		// Only the first user-data slot is filled; the second stays null.
		userData[0] = (char[]) getPauseLabel();

		return buildSimplePage(id, 256, 23,
				buildAboutText(), userData, echoId);
	}

	/**
	 * On a rebuild in place, only the first soft key changes: it is cleared once isDone is true
	 * and shows OK otherwise. Otherwise a new page is built with one entry holding t.
	 */
	public final PageSet buildSimplePage(int id, int type, int title, char[] t, char[][] userData, int echoId) {
		PageSet p;

		if(echoId == id) {
			p = currentPage;

			if(isDone()) {
				p.setFirstName(null, -3);
			} else {
				p.setFirstName(getOkLabel(), -2);
			}
		} else {
			buildPage(id, type, TextResources.getText(title), getOkLabel(), -2, getBackLabel(), echoId);
			addEntry(id, 0, t, userData, -1);
			p = takePendingPage();
		}

		return p;
	}

	/**
	 * Each of the 12 entries reads four text slots from 65814 on: slot 0 is the quoted title, slot
	 * 1 follows prefix 65862 and slot 3 follows prefix 65864. For example, i=2 reads 65822 to
	 * 65825. A slot holding "NA" drops its line.
	 */
	public final char[] buildCreditsText() {
		String creditsText = new String(TextResources.getText(65686));

		creditsText += "\n";

		// each credits entry takes four text slots
		for (int i = 0; i < 12; i++) {
			creditsText += "\n\"" + new String(TextResources.getText(65814 + i * 4 + 0)) + "\"";

			String tmpString = new String(TextResources.getText(65814 + i * 4 + 1));
			if (tmpString.compareTo("NA") != 0) {
				creditsText += "\n" + new String(TextResources.getText(65862)) +  " " + tmpString;
			}

			tmpString = new String(TextResources.getText(65814 + i * 4 + 3));
			if (tmpString.compareTo("NA") != 0) {
				creditsText += "\n" + new String(TextResources.getText(65864)) +  " " + tmpString;
			}

			creditsText += "\n";
		}

		return creditsText.toCharArray();
	}

	public final PageSet buildTextPage(int id, int type, int title,
			int placeholderId, char[][] userData, int echoId) {
		PageSet p;

		// Only this placeholder id builds text at run time; any other id is looked up as one text.
		if(placeholderId == 65686) {
			p = buildSimplePage(id, type, title,
					buildCreditsText(), userData, echoId);
		} else {
			p = buildSimplePage(id, type, title,
					TextResources.getText(placeholderId), userData, echoId);
		}

		return p;
	}

	/**
	 * Lines are numbered from 1, so entry 1 shows names[0] with scores[0]. Both arrays need at
	 * least countEntries items.
	 */
	public final PageSet buildScorePage(int id, char[] next, int prev, char[] placeholder, int echoId) {
		buildPage(id, 128,
				TextResources.getText(22),
				next, prev, placeholder, echoId);

		int entryCount = countEntries();

		for (int i = 0; i < entryCount; i++) {
			addEntry(id, i + 1, formatScoreLine(i + 1, names[i], scores[i]),
					null, -1);
		}

		return takePendingPage();
	}

	/**
	 * Frees text group 1 and drops the character images and sheet, so loadResources must run again
	 * before those are used.
	 */
	public final void releaseResources() {
		TextResources.freeText(1);
		reset();
		setBackground((Image)null);
		characterImages = null;
		bubbleSprites = null;
	}

	/**
	 * Frees only the text and the backgrounds; the sprite sheets stay loaded.
	 */
	public final void releaseAndReturn() {
		TextResources.freeText(1);
		setBackground((Image)null);
		releaseBackgrounds();
	}

	/**
	 * echoId is the page the line was chosen on, and selectedItem is its current line.
	 */
	public final void handleAction(PageSet page, int echoId) {
		int selectedItem = page.getCurrentLine();

		switch (echoId) {
			case 0:
				if(TextResources.hasMultipleTexts()) {
					TextResources.setLanguage(selectedItem);
					saveSlotB(-1);
					changeScene(11);
					return;
				}
				break;

			case 1:
				setPausedFlag(selectedItem == 0);

				// Slot B is saved only if saving slot A succeeded. If either fails, page 26
				// appears, and choosing on it goes on to page 5 anyway.
				if(saveSlotA(-1) && saveSlotB(-1)) {
					changePage(5);
					return;
				}

				changePage(26);
				return;

			case 3:
			case 4:
			case 5:
				handleCommand(echoId);
				return;

			case 6:
				if(selectedItem == 0) {
					changeScene(3);
					setLoading(false);
					return;
				}
				// A name is taken from the display text only if none was entered yet. Then the
				// game state is saved and the character choice opens.
				if(selectedItem == 2) {
					if(needsUpgrade() && !nameEntered) {
						setPlayerName(getDisplayText(false));
					}
					setPackages(true);
					saveSlotA(-1);
					changePage(11);
					setLoading(false);
					return;
				}
				if(selectedItem == 1) {
					changeScene(3);
					setLoading(true);
					return;
				}
				if(selectedItem == 3) {
					// Queues a request keyed by "NEWHITS_" and the game id, then opens dialog 52.
					session.enqueueRange(0, 0, "NEWHITS_" + Alerts.getGameId(), callback);
					openDialog(52);
					return;
				}
				break;

			case 7:
				if(TextResources.hasMultipleTexts() && selectedItem == 0) {
					changePage(23);
					return;
				}
				if (selectedItem == 1) {
					setPausedFlag(!isPaused());

					// After the toggle, resource 3 is played if loaded, otherwise resource 6.
					if (isPaused()) {
						if (isLoaded(3)) {
							play(3, 0);
						} else if (isLoaded(6)) {
							play(6, 0);
						}
					}

					changePage(7);
					return;
				}
				if (selectedItem == 4) {
					// Each toggle is saved to slot B at once. Page 7 is then rebuilt, keeping its
					// scroll position.
					paused = !paused;
					saveSlotB(-1);
					changePage(7);
					return;
				}
				if (selectedItem == 5) {
					enabled = !enabled;
					saveSlotB(-1);
					changePage(7);
					return;
				}
				break;

			case 8:
				return;

			case 9:
				if(selectedItem == 0) {
					changePage(10);
				} else if(selectedItem == 1) {
					changePage(8);
				}
				return;

			case 11:
				// A new character starts with four zeroed item amounts and reward index 0.
				characterIndex = selectedItem;
				itemAmounts = new int[4];
				rewardIndex = 0;
				refresh(true);
				changeScene(3);
				return;

			case 13:
				resetGame(false);
				changePage(6);
				return;

			case 23:
				if(TextResources.hasMultipleTexts()) {
					TextResources.setLanguage(selectedItem);
					changeScene(10);
					saveSlotB(-1);
					return;
				}
				break;

			case 26:
				changePage(5);
				return;

			case 56:
				System.out.println("main menu item pressed SELECT_DIFFICULTY - selected item: " + selectedItem);
				currentLevel = selectedItem;
				// Without a selection the song list opens; with one the game scene starts. Either
				// way the busy flag is cleared.
				if(!hasSelection()) {
					changePage(57);
				} else {
					changeScene(9);
				}
				setBusy(false);
				return;

			case 57: {
				System.out.println("main menu item pressed quick play - selectedItemId: " + selectedItem);
				// While demo-locked, only the first entry can start a song.
				if(isDemoLocked() && selectedItem != 0) {
					return;
				}

				setLoading(true);
				playerMode = 0;

				// For example, with 5 packages, selectedItem 7 picks extraSongs element 2.
				ContentPackage song = selectedItem < packages.length ? packages[selectedItem]
						: (ContentPackage) extraSongs.elementAt(selectedItem - packages.length);

				System.out.println("item pressed quick play - selected item: " + selectedItem);

				// Offline songs start at once. Others are fetched by path, and the result reaches
				// callback while dialog 56 waits.
				if(song.offline) {
					currentSong = song;
					changeScene(9);
					return;
				}

				currentSong = song;
				System.out.println("getting content id: " + song.getPath());
				connectTo(song.getPath(), callback);
				openDialog(56);
				return;
			}

			case 58:
				System.out.println("main menu item pressed quick play - selected item: " + selectedItem);

				// Here an offline song goes to difficulty page 56 instead of starting.
				if(packages[selectedItem].offline) {
					currentSong = packages[selectedItem];
					changePage(56);
					return;
				}

				currentSong = packages[selectedItem];
				System.out.println("getting content id: " + packages[selectedItem].getPath());
				connectTo(packages[selectedItem].getPath(), callback);
				openDialog(56);
				return;

			default:
				if(needsUpgrade()) {
					handleMenuItem(echoId, selectedItem);
				}
				break;
		}
	}

	public final void handleCommand(int echoId) {
		switch(echoId) {
		case 3:
			return;

		case 4:
			return;

		// When demo-locked, the game starts at once on the song that getTrackCount(0) points to.
		// Otherwise the main menu opens and resource 3 is played if loaded.
		case 5:
			if(isDemoLocked()) {
				setLoading(true);

				playerMode = 0;
				currentSong = getSong(getTrackCount(0));

				changeScene(9);
				return;
			}

			changePage(6);

			if(isLoaded(3)) {
				play(3, 0);
				return;
			}

			break;

		case 22:
			return;

		default:
			if(needsUpgrade()) {
				handleEvent(echoId);
			}

			break;
		}
	}

	public final void toggleFlag(int echoId) {
		if(echoId == 5) {
			isEnabled = !isEnabled;
		}
	}

	/**
	 * sk is compared by reference, so a key matches only when the label getters return the same
	 * array used to build the page.
	 */
	public final void handleSoftKey(PageSet page, int echoId, Object sk) {
		switch(echoId) {
		case 11:
			refresh(true);
			characterIndex = page.getCurrentLine();
			changeScene(3);
			return;

		case 12:
			changePage(7);
			return;

		/*gamecatalog specific*/
		case 14:
			if (sk == getConfirmLabel()) {
				openLink(AppContext.getInstance().getAppProperty("UNITYGAMECATALOGURL"));
				changePage(6);
				return;
			}
			break;

		case 21:
			if (sk == getConfirmLabel()) {
				requestStop();
				return;
			}
			break;

		case 24:
			if (sk == getConfirmLabel()) {
				if (needsUpgrade() && !nameEntered) {
					setPlayerName(getDisplayText(false));
				}
				changePage(11);
				setPackages(true);
				return;
			}
			if (sk == getNoLabel()) {
				changePage(6);
				return;
			}
			break;

		case 25:

			// An empty name does nothing. A non-empty one is stored and scored with
			// sumTrackCounts, then scene 2 opens if no more items remain, scene 3 otherwise.
			if (sk == getSelectLabel()) {
				if(text.length > 0) {
					setPlayerName(text);
					insertScore(getPlayerName(), sumTrackCounts());

					if (!hasMoreItems()) {
						changeScene(2);
						return;
					}
					changeScene(3);
					return;
				}
				break;
			}
			if (sk == getClearLabel()) {
				deleteChar();
				return;
			}
			if(sk == getBackLabel()) {
				changePage(6);
				return;
			}
			break;

		case 56:
			if (sk == getSelectLabel()) {
				System.out.println("main menu sk pressed SELECT_DIFFICULTY - selected item: " + page.getCurrentLine());
				currentLevel = page.getCurrentLine();
				if(!hasSelection()) {
					changePage(57);
				} else {
					changeScene(9);
				}
				setBusy(false);
				return;
			}
			if (sk == getBackLabel()) {
				changePage(6);
				setBusy(false);
				return;
			}
			break;

		default:
			if(needsUpgrade()) {
				handleMenuAction(page, echoId, sk);
			}

			break;
		}
	}

	/**
	 * Rebuilds the page of the current state, for example name page 25 after each change to its
	 * text.
	 */
	public final void onTextChanged() {
		changePage(state);
	}

	/**
	 * The new score goes into the first slot whose score is strictly lower, and everything below
	 * shifts down by one, dropping the last entry. For example, scores {50,30,10} with value 30
	 * become {50,30,30} and the method returns 3. A value no higher than any score returns -1.
	 */
	public final int insertScore(char[] name, int value) {

		int place = -1;

		for(int i = 0; i < scores.length; i++) {
			if(value > scores[i]) {

				int length = names.length - i - 1;
				System.arraycopy(names, i, names, i + 1, length);
				System.arraycopy(scores, i, scores, i + 1, scores.length - i - 1);

				names[i] = name;
				scores[i] = value;

				place = i + 1;

				break;
			}
		}

		return place;
	}

	public final int countEntries() {
		int entryCount = 0;

		// Counts the leading non-null names, stopping at 10.
		for(entryCount = 0; (entryCount < 10) && (names[entryCount] != null); entryCount++);

		return entryCount;
	}

	public final int[] getHitZones() {
		// Hands out the scores array itself, so a caller's writes change the table.
		return scores;
	}

	public final void setScores(int[] array) {
		scores = array;
		selectedIndex = 0;
	}

	/**
	 * For example, place 3 gives "3", text 65743, a space, the name cut to 6 characters, a space,
	 * text 65742, a space and the score.
	 */
	public final char[] formatScoreLine(int i, char[] player, int score) {
		StringBuffer b = new StringBuffer();

		b.append(i);
		b.append(TextResources.getText(65743));
		b.append(" ");
		b.append(truncateName(player, 6));
		b.append(" ");
		b.append(TextResources.getText(65742));
		b.append(" ");
		b.append(score);

		return (b.toString()).toCharArray();
	}

	private char[] truncateName(char[] player, final int MAX_NAME_LEN) {

		StringBuffer sb = new StringBuffer();

		// For example, an 8-character name keeps its first 6 characters followed by text 29. An
		// empty name gives an empty array.
		if(player.length > MAX_NAME_LEN) {
			char[] dots = TextResources.getText(29);
			sb.append(player, 0, MAX_NAME_LEN);
			sb.append(dots);
		} else if(player.length != 0) {
			sb.append(player, 0, player.length);
		}

		return sb.toString().toCharArray();
	}

	public abstract String getTitleText();

	public abstract String getSubtitleText();

	public abstract String getFooterText();

	public abstract void setPlayerName(char[] name);

	public abstract void releaseBackgrounds();

	public abstract boolean hasMoreItems();

	public abstract void setBackground(Image image);

	public abstract boolean isSecretUnlocked();

	/**
	 * Returns the current character's sheet from loadResources, or null after releaseResources.
	 */
	public final SpriteSheet getCharacterSheet() {
		return bubbleSprites;
	}

	public final SpriteSheet getSpriteSheet2() {
		return keyPadSprites;
	}

	/**
	 * index must be 0..3. The current character's slot, and any image that failed to load, is
	 * null.
	 */
	public final ImageAsset getCharacterImage(int index) {
		return characterImages[index];
	}
	
	public final SpriteSheet getMedalSprites() {
	  return achievementsSheet;
	}
}
