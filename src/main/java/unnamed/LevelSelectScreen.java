/*
 * Drives a two-level track menu: sections cycle with left and right, rows inside the selected
 * section cycle with up and down, and confirming a row opens its track. handleInput reads key
 * presses and pending touch commands, while paintItems draws the menu and hit-tests its arrows and
 * rows, writing pendingCommand and pendingArg for handleInput to act on. Both share selectedIndex2
 * and scrollOffset2, and resetSelection derives them from currentIndex. scrollOffset2 must stay
 * below the selected section's row count, since paintItems indexes its height table with it.
 * loadBackgrounds fills the optional images that paintStatusBar draws, and releaseBackgrounds
 * drops them again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract because subclasses supply refresh, which handleInput calls after opening a track.
 */
public abstract class LevelSelectScreen extends MessageRenderer
{
    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    /** Index of the selected section. */
    private int selectedIndex2;

    /** Index of the selected row within the selected section. */
    private int   scrollOffset2;

    /**
     * Read only by hasSelection and written only by setBusy within this class.
     */
    public boolean dirty;

    /**
     * Read only by isReady and written only by setLoading within this class.
     */
    private boolean active;

    /** Background images: index 0 for a locked section, then one per section. */
    public ImageAsset[] backgrounds;

    /** Score thresholds, one per star. */
    private int[] thresholds   = { 0, 65, 80, 90, 95 };

    // -------------------------------------------------------------------------
    // Abstract methods
    // -------------------------------------------------------------------------

    public abstract void refresh(boolean allTracks);

    // -------------------------------------------------------------------------
    // Selection
    // -------------------------------------------------------------------------

    /** Selects the section and row of the current track. */
    public final void resetSelection()
    {
        // The row is the distance from the section's first global index, e.g. a section starting
        // at 6 with currentIndex 8 selects row 2.
        selectedIndex2 = trackForIndex(currentIndex);
        scrollOffset2 = currentIndex - getTimeOffset(selectedIndex2);

        this.leftLabel = getSelectLabel();
        this.rightLabel = getBackLabel();
    }

    // -------------------------------------------------------------------------
    // Input handling
    // -------------------------------------------------------------------------

    /** Processes input for the level select scene. */
    public final void handleInput()
    {
        // Back
        if (isPressedOnce(22) || getPendingCommand() == -2)
        {
            // Each branch resets pending input and returns, so one call handles at most one
            // action.
            DjGameScreen.resetPending(true);
            changeScene(2);
            return;
        }

        // Open the selected row
        if ((isPressedOnce(5) || isPressedOnce(14) || isPressedOnce(21) ||
            getPendingCommand() == -1 || getPendingCommand() == 4)
            && !isTrackOpen(getTimeOffset(selectedIndex2) + scrollOffset2))
        {
            // Runs only when isTrackOpen is false for the row's global index, which is the section
            // start plus the row.
            DjGameScreen.resetPending(true);
            currentIndex = getTimeOffset(selectedIndex2) + scrollOffset2;
            // getTrackCount maps the global index to the song number that getSong expects.
            ContentPackage track = getSong(getTrackCount(currentIndex));
            currentSong = track;
            currentLevel = getTrackFlag(currentIndex);
            playerMode = getTrackType(currentIndex);
            // Offline tracks go straight to scene 9; any other track first starts a connection to
            // its path and shows scene 16.
            if (track.offline)
            {
                changeScene(9);
            }
            else
            {
                connectTo(track.getPath(), callback);
                changeScene(16);
            }
            refresh(true);
            return;
        }

        // Next section
        if (isPressedOnce(6) || isPressedOnce(18) || getPendingCommand() == 1)
        {
            DjGameScreen.resetPending(true);
            // Wraps to section 0 after the last one, e.g. 3 sections: 2 becomes 0. The row is
            // reset only when the section really changes, so with a single section the row is
            // kept.
            if (selectedIndex2 != (selectedIndex2 + 1) % countTracks(true))
            {
                scrollOffset2 = 0;
            }
            selectedIndex2 = (selectedIndex2 + 1) % countTracks(true);
            // isTrackDone sections get no select label, the same test that makes paintStatusBar
            // show the locked background.
            if (isTrackDone(selectedIndex2))
                this.leftLabel = null;
            else
                this.leftLabel = getSelectLabel();
            return;
        }

        // Previous section
        if (isPressedOnce(4) || isPressedOnce(17) || getPendingCommand() == 0)
        {
            DjGameScreen.resetPending(true);
            // Adding the count before the modulo keeps the result non-negative: with 3 sections, 0
            // becomes (0 - 1 + 3) % 3 = 2.
            if (selectedIndex2 != (selectedIndex2 - 1 + countTracks(true)) % countTracks(true))
            {
                scrollOffset2 = 0;
            }
            selectedIndex2 = (selectedIndex2 - 1 + countTracks(true)) % countTracks(true);
            if (isTrackDone(selectedIndex2))
                this.leftLabel = null;
            else
                this.leftLabel = getSelectLabel();
            return;
        }

        // Previous row, or the row picked by touch
        if (isPressedOnce(2) || isPressedOnce(15) || getPendingCommand() == 2 || getPendingArg() != -1)
        {
            // A row picked by touch (pendingArg other than -1) takes precedence over stepping up
            // one row.
            int offset = getPendingArg() != -1 ? getPendingArg() : scrollOffset2 - 1;

            // Adding the row count before the modulo wraps -1 to the last row, e.g. 4 rows: -1
            // becomes 3; an in-range touch row passes through unchanged.
            scrollOffset2 = (offset + countRemaining(selectedIndex2)) % countRemaining(selectedIndex2);
            DjGameScreen.resetPending(true);
            return;
        }

        // Next row
        if (isPressedOnce(8) || isPressedOnce(16) || getPendingCommand() == 3)
        {
            // Wraps from the last row back to row 0.
            scrollOffset2 = (scrollOffset2 + 1) % countRemaining(selectedIndex2);
            DjGameScreen.resetPending(true);
            return;
        }
    }

    /** Renders the selected section's background image and the header frame. */
    public final int paintStatusBar(Graphics g, int trackIndex)
    {
        int y = 0;

        // backgrounds stays null until loadBackgrounds runs; when present, the image height pushes
        // the header frame down.
        if (backgrounds != null)
        {
            // Slot 0 holds the locked image, otherwise section i uses slot i + 1, matching the
            // layout loadBackgrounds builds.
            ImageAsset bg = backgrounds[isTrackDone(trackIndex) ? 0 : trackIndex + 1];
            bg.draw(g, 0, 0);
            y += bg.getHeight();
        }

        this.fillBackground(g, y);

        keyPadSprites.drawFrame(g, 0, -1, 0, y);

        // The 2-pixel white separator is drawn only when background images are loaded.
        if (backgrounds != null)
        {
            g.setColor(0xffffff);
            g.fillRect(0, y, screenWidth, 2);
        }
        
        // Returns the top of the header frame, which drawHeader then advances.
        return y;
    }

    /** Renders the section header, the visible rows with their scroll arrows, and the footer. */
    public final void paintItems(Graphics g)
    {
        int[] r;

        int y = paintStatusBar(g, selectedIndex2);
        
        y = drawHeader(g, selectedIndex2, true, y);
        y -= 20;

        int timeOffset = getTimeOffset(selectedIndex2);

        int viewHeight = screenHeight - this.getCurrentState() - y - 21;
        
        // One height per open row; measureIndexed gives 0 for hidden rows, which the layout then
        // skips without a gap.
        int[] heights = new int[countOpenTracks(selectedIndex2, true)];
        for (int i = 0; i < heights.length; i++)
        {
            heights[i] = measureIndexed(i);
        }

        int contentTop = y;

        // Finds the first start row from which rows up to the selected one fit, so the list
        // scrolls only as far as needed. Example: viewHeight 100 and three 40-pixel rows with row
        // 2 selected: from row 0 the sum is 3 * 47 - 7 = 134, too tall; from row 1 it is 2 * 47 -
        // 7 = 87, so rows start at 1.
        for (int startIndx = 0 ; ; startIndx++)
        {
            // Height of the rows from startIndx up to the selected one
            int itemHeight = 0;
            for (int indx = startIndx; indx <= scrollOffset2; indx++)
            {
                if (heights[indx] > 0)
                {
                    itemHeight += heights[indx];
                    itemHeight += 7;
                }
            }
            if (itemHeight - 7 < viewHeight)
            {
                // Rows from startIndx on that fit into the view
                itemHeight = 0;
                // Greedily adds rows from startIndx until the next one would overflow; lastIndx
                // ends as the exclusive end of the visible rows.
                int lastIndx = startIndx;
                do
                {
                    if (heights[lastIndx] > 0)
                    {
                        int rowHeight = heights[lastIndx] + 7;
                        if (itemHeight + rowHeight - 7 > viewHeight)
                            break;
                        itemHeight += rowHeight;
                    }
                    lastIndx++;
                }
                while (lastIndx < heights.length);

                // Centres the block in the view: viewHeight 100 and itemHeight 94 put the first
                // row at contentTop + 3 + 7.
                y = contentTop + (viewHeight - itemHeight) / 2 + 7;

                // Up arrow sits 7 pixels above the first visible row, centred horizontally.
                keyPadSprites.drawFrame(g, 20, -1, screenWidth / 2, y - 7);
                
                r = keyPadSprites.getFrameRect(20);
                
                this.touchRect[0] = r[0] + screenWidth / 2 - r[2];
                this.touchRect[1] = r[1] + y - 7 - r[3];
                // The touch area is three times the frame size, placed from the frame rectangle
                // values and the arrow's screen position.
                this.touchRect[2] = keyPadSprites.getFrameWidth(20) * 3;
                this.touchRect[3] = keyPadSprites.getFrameHeight(20) * 3;

                if (getNoteDuration(this.touchRect))
                {
                    // Command 2 is the one handleInput treats as the previous row.
                    pendingCommand = 2;
                }

                // Clips drawing to the visible rows, leaving out the trailing 7-pixel gap.
                g.setClip(0, y, screenWidth, itemHeight - 7);

                boolean done = this.isTrackDone(selectedIndex2);
                for (int i = startIndx; i < lastIndx; i++)
                {
                    int rowTop = y;

                    ContentPackage track = this.getSong(this.getTrackCount(getTimeOffset(selectedIndex2)
                                + i));

                    char[][] titleLines = splitTitle(track);
                    char[][] detailLines = splitDetail(track);

                    int height = getFont().getHeight()
                            * ((titleLines == null ? 1 : titleLines.length)
                                    + (detailLines == null ? 1 : detailLines.length));
                    
                    this.touchRect[0] = 0;
                    this.touchRect[1] = rowTop;
                    this.touchRect[2] = screenWidth;
                    // A row's touch area spans the screen width and one font height per title and
                    // detail line.
                    this.touchRect[3] = height;

                    if (getNoteDuration(this.touchRect))
                    {
                        // A row tap never overrides an arrow hit from the same paint. Tapping the
                        // selected row sets command 4, which handleInput opens; tapping another
                        // row stores it in pendingArg for the row branch of handleInput.
                        if (pendingCommand != 2 && pendingCommand != 3)
                        {
                            if (i == scrollOffset2)
                            {
                                pendingCommand = 4;
                            }
                            else
                            {
                                pendingCommand = 5;
                                pendingArg = i;
                            }
                        }
                    }

                    // Zero-height rows draw nothing and take no gap.
                    if (heights[i] > 0)
                    {
                        if (!done)
                        {
                            track = this.getSong(this.getTrackCount(getTimeOffset(selectedIndex2) + i));
                            y = drawRow(g, splitTitle(track), splitDetail(track), y, 3, i == scrollOffset2, timeOffset + i, done, false, !track.offline);
                        }
                        else
                        {
                            // Done sections draw rows without text; partial set to true makes
                            // drawRow show the locked message instead.
                            y = drawRow(g, null, null, y, 3, i == scrollOffset2, timeOffset + i, done, false, false);
                        }
        
                        y += 7;
                    }
                }
        
                // Clip is restored so the down arrow and footer are not cut off.
                g.setClip(0, 0, screenWidth, screenHeight);
                
                keyPadSprites.drawFrame(g, 21, -1, screenWidth / 2, y);

                r = keyPadSprites.getFrameRect(21);

                this.touchRect[0] = r[0] + screenWidth / 2 - r[2];
                this.touchRect[1] = r[1] + y - r[3];
                this.touchRect[2] = keyPadSprites.getFrameWidth(21) * 3;
                this.touchRect[3] = keyPadSprites.getFrameHeight(21) * 3;

                if (getNoteDuration(this.touchRect))
                {
                    pendingCommand = 3;
                    // Clearing pendingArg keeps an earlier row tap from winning over the down
                    // arrow, since handleInput checks the touched-row case before next-row.
                    pendingArg = -1;
                }
                
                drawHeaderFooter(g, this.leftLabel, this.rightLabel);
                return;
            }
        }
    }

    /** Returns the drawn height of the given row of the selected section. */
    private int measureIndexed(int i)
    {
        int index = getTimeOffset(selectedIndex2) + i;

        // Open rows of type 1 are hidden (height 0); other open rows take two lines.
        if (isTrackOpen(index))
        {
            if (getTrackType(index) == 1)
            {
                return 0;
            }
            // Each line is font height plus the 3-pixel spacing drawRow uses, minus the trailing
            // gap: a 12-pixel font gives 15 * 2 - 3 = 27.
            return (getFont().getHeight() + 3) * 2 - 3;
        }

        ContentPackage track = getSong(getTrackCount(getTimeOffset(selectedIndex2) + i));

        char[][] text = splitTitle(track);
        char[][] textx = splitDetail(track);

        // Otherwise the height follows the wrapped title and detail line counts.
        return (text.length + textx.length) * (getFont().getHeight() + 3) - 3;
    }

    /** Draws a single track row with its title, detail text, and star/score display. */
    public final int drawRow(Graphics g, char[][] tlines, char[][] dlines, int offset,
            int spacing, boolean selected, int record, boolean partial,
            boolean counter, boolean focused)
    {
        boolean c = false;

        Font font = getFont();

        int by = offset;
        int end;

        char[] chars = "O".toCharArray();

        font.charsWidth(chars, 0, chars.length);

        if (selected)
        {
            // Frame height counts a null line array as one line, matching the locked rows drawn
            // without text.
            drawFrame(g, offset,
                    (font.getHeight() + spacing)
                            * ((tlines != null ? tlines.length : 1) + (dlines != null
                                    ? dlines.length : 1)),
                    partial);
        }

        // Partial rows, and demo-locked rows other than record 0, show text 71 in place of the
        // details; end adds one extra line height below it.
        if (partial || isDemoLocked() && record != 0)
        {
            char[][] lines = TextResources.buildText(getFont(),
                    TextResources.getText(71), screenWidth, (char[][]) null);
            for (int i = 0; i < lines.length; i++)
            {
                font.drawChars(g, lines[i], 0, lines[i].length, 20, offset, Graphics.LEFT);
                offset += font.getHeight() + spacing;
            }
            end = offset + (font.getHeight() + spacing);
        }
        else
        {
            // In counter mode record is used directly as the level and the current level as the
            // flag; otherwise both are looked up from the track index.
            int level = counter ? record : getTrackCount(record) - 1;
            int flag = counter ? this.currentLevel : getTrackFlag(record);
            
            if (counter)
            {
                if (counter && record != -1)
                    drawStars(g, offset, getFlag(level, flag));
            }
            else
            {
                // Type 1 rows show no stars; c chooses icon 29 over icon 30 when the track state
                // is 2.
                if (getTrackType(record) == 1)
                {
                    c = trackStates[record] == 2;
                }
                else
                {
                    drawStars(g, offset, getCount2(level, flag));
                }
            }
            
            // The score is shown as four zero-padded digits, e.g. 75 becomes "0075"; clamping to
            // 9999 keeps it within the four slots.
            char[] nums = new char[4];
            for (int i = 0; i < nums.length; i++)
            {
                nums[i] = '0';
            }
            
            if (counter && record != -1 || !counter && getTrackType(record) != 1)
            {
                // Counter mode shows the larger of getCount and getId.
                int i = (counter)
                        ? Math.max(Math.min(getCount(level, flag), 9999),
                                Math.min(getId(level, flag), 9999))
                        : Math.min(getCount(level, flag), 9999);

                chars = (new StringBuffer().append("").append(i)).toString().toCharArray();
                for (i = 0; i < chars.length; i++)
                {
                    nums[nums.length - chars.length + i] = chars[i];
                }
                
                font.drawChars(g, nums, 0, nums.length, screenWidth - 5,
                        offset + font.getHeight() + spacing, Graphics.RIGHT);
            }

            // Detail lines are drawn at x 20 and title lines at x 30, the insets splitDetail and
            // splitTitle subtract from their wrap widths.
            for (int i = 0; i < dlines.length; i++)
            {
                font.drawChars(g, dlines[i], 0, dlines[i].length, 20, offset, Graphics.LEFT);
                
                offset += font.getHeight() + spacing;
            }
            for (int i = 0; i < tlines.length; i++)
            {
                font.drawChars(g, tlines[i], 0, tlines[i].length, 30, offset, Graphics.LEFT);
                
                offset += font.getHeight() + spacing;
            }
            
            // end leaves out the spacing after the last line.
            end = offset - spacing;

            int height = end - by;
            
            // Frame 27 marks focused rows (paintItems passes true for tracks that are not
            // offline), frame 28 the others; the marker is centred in the 20-pixel left margin and
            // vertically in the row.
            int id = focused ? 27 : 28;
            
            int x = (20 - keyPadSprites.getFrameWidth(id)) / 2;
            int y = (by + (height - keyPadSprites.getFrameHeight(id)) / 2);
            keyPadSprites.drawFrame(g, id, -1, x, y);
        }

        // The right-hand icon is centred vertically on the row's drawn height.
        if (c)
        {
            keyPadSprites.drawFrame(g, 29, -1, screenWidth - 5 - keyPadSprites.getFrameWidth(29),
                    by + ((end - by) - keyPadSprites.getFrameHeight(29)) / 2);
        }
        else if (!counter && getTrackType(record) == 1)
        {
            keyPadSprites.drawFrame(g, 30, -1, screenWidth - 5 - keyPadSprites.getFrameWidth(30),
                    by + ((end - by) - keyPadSprites.getFrameHeight(30)) / 2);
        }

        return end;
    }

    public final boolean hasSelection()
    {
        return dirty;
    }

    public final void setBusy(boolean dirty)
    {
        this.dirty = dirty;
    }

    public final void loadBackgrounds()
    {
        // One slot per section plus slot 0 for the locked image, files /background1.png onward.
        backgrounds = new ImageAsset[countTracks(true) + 1];
        
        // An exception stops loading; any slots not yet filled stay null.
        try
        {
            backgrounds[0] = new ImageAsset("/location_locked.png");
            for (int i = 1; i < backgrounds.length; i++)
            {
                backgrounds[0 + i] = new ImageAsset("/background" + i + ".png");
            }
        }
        catch (Exception _ex)
        {
        }
    }

    public final void releaseBackgrounds()
    {
        // Dropping the array makes paintStatusBar skip images and the separator line.
        if (backgrounds != null)
        {
            for (int i = 0; i < backgrounds.length; i++)
            {
                backgrounds[i] = null;
            }
            backgrounds = null;
        }
    }

    /** Draws a bordered frame around the selected row. */
    private void drawFrame(Graphics g, int y, int height, boolean partial)
    {
        // Widens the frame by 2 pixels above and below the row.
        y -= 2;
        height += 4;

        int head;
        int body;
        // Partial rows use frames 6 and 7, others frames 4 and 5.
        if (partial)
        {
            head = 6;
            body = 7;
        }
        else
        {
            head = 4;
            body = 5;
        }

        // Tiles rows of head-frame height until the height is covered; each row draws the head
        // frame at the right edge and repeats body frames leftwards until past x 0.
        for (int rowY = y; rowY <= y + height; rowY += keyPadSprites.getFrameHeight(head))
        {
            keyPadSprites.drawFrame(g, head, -1, screenWidth, rowY);
            for (int bx = screenWidth - keyPadSprites.getFrameWidth(head) - keyPadSprites.getFrameWidth(body); bx
                    + keyPadSprites.getFrameWidth(body) >= 0; bx = bx - keyPadSprites.getFrameWidth(body))
            {
                keyPadSprites.drawFrame(g, body, -1, bx, rowY);
            }
        }
    }

    public final int getLevel(int score)
    {
        // Counts thresholds at or below the score: 85 passes 0, 65 and 80, giving 3 stars; any
        // score from 0 up earns at least one, a negative score none.
        int stars = 0;
        for (int i = 0; i < 5; i++)
        {
            if (thresholds[i] <= score)
                stars++;
        }
        return stars;
    }

    /** Draws the 5-star rating display for a track. */
    public final void drawStars(Graphics g, int y, int score)
    {
        int stars = getLevel(score);
        y += 2;
        for (int i = 0; i < 5; i++)
        {
            // Star i is placed from the right edge; filled frame 3 goes to the stars where 5 - i
            // is at most the count, so 3 stars fill the three leftmost. Neighbours are spaced 6
            // pixels less than a star frame's width.
            keyPadSprites.drawFrame(g, (5 - i) <= stars ? 3 : 2, -1, screenWidth - i
                    * (keyPadSprites.getFrameWidth(2) - 6) - 5, y);
        }
    }

    public final int drawHeader(Graphics g, int index, boolean drawControls, int offset)
    {
        // Title and subtitle texts use ids offset by the section index from two bases five apart.
        char[][] text = TextResources.buildText(this.getFont(),
                TextResources.getText(65775 + index), screenWidth, (char[][]) null);
        
        int by = (offset + 2 + 3);
        // Despite their names textX and textY are vertical positions: the title top and the
        // arrows' y.
        int textX = by + (getFont().getHeight() / 3);
        int textY = textX + (getFont().getHeight() / 2);
        by = drawLines(g, getFont(), text, screenWidth / 2, textX, 0, Graphics.HCENTER | Graphics.TOP);
        int width = getFont().charsWidth(text[0], 0, text[0].length);

        char[][] subtitleLines = TextResources.buildText(this.getFont(),
                TextResources.getText(65780 + index), screenWidth, (char[][]) null);

        if (drawControls)
        {
            // Section arrows sit 25 pixels beyond each side of the title's first line.
            keyPadSprites.drawFrame(g, 18, -1, screenWidth / 2 - width / 2 - 25, textY);
            keyPadSprites.drawFrame(g, 19, -1, screenWidth / 2 + width / 2 + 25, textY);
            
            int[] rect = keyPadSprites.getFrameRect(18);
            
            this.touchRect[0] = rect[0] + screenWidth / 2 - width / 2 - 25 - rect[2];
            this.touchRect[1] = rect[1] + by - rect[3];
            this.touchRect[2] = keyPadSprites.getFrameWidth(18) * 3;
            this.touchRect[3] = keyPadSprites.getFrameHeight(18) * 3;
    
            if (getNoteDuration(this.touchRect))
            {
                // Command 0 is the one handleInput treats as the previous section, and 1 below as
                // the next section.
                pendingCommand = 0;
            }
            
            rect = keyPadSprites.getFrameRect(19);
            
            this.touchRect[0] = rect[0] + screenWidth / 2 + width / 2 + 25 - rect[2];
            this.touchRect[1] = rect[1] + by - rect[3];
            this.touchRect[2] = keyPadSprites.getFrameWidth(19) * 3;
            this.touchRect[3] = keyPadSprites.getFrameHeight(19) * 3;
    
            if (getNoteDuration(this.touchRect))
            {
                pendingCommand = 1;
            }
        }
        
        // The subtitle starts where drawLines reports the title ended.
        drawLines(g, getFont(), subtitleLines, screenWidth / 2, by,	0, Graphics.HCENTER | Graphics.TOP);
        
        // The returned offset grows by header frame 0's height, whatever text was drawn.
        offset += keyPadSprites.getFrameHeight(0);
        
        return offset;
    }

    /** Word-wraps the track's version text to fit beside the star icons. */
    public final char[][] splitTitle(ContentPackage item)
    {
        // m is the width of the star strip: five steps of frame width minus 6, plus 5 and 3 pixels
        // of margin; wrapping also leaves 30 pixels for the x inset drawRow uses.
        int m = (5 * (keyPadSprites.getFrameWidth(2) - 6) + 5) + 3;
        String name = (new StringBuffer().append("").append(item.getVersion())).toString();
        return TextResources.buildText(getFont(), name.toCharArray(), screenWidth
                - m - 30, (char[][]) null);
    }

    /** Word-wraps the track's quoted name to fit beside the star icons. */
    public final char[][] splitDetail(ContentPackage item)
    {
        // Same star-strip width, but wrapped with the 20-pixel inset drawRow uses for detail
        // lines.
        int m = (5 * (keyPadSprites.getFrameWidth(2) - 6) + 5) + 3;
        String name = "\"" + item.getName();
        name = name + "\"";
        return TextResources.buildText(getFont(), name.toCharArray(), screenWidth - m
                - 20, (char[][]) null);
    }

    public final boolean isReady()
    {
        return active;
    }

    public final void setLoading(boolean active)
    {
        this.active = active;
    }
}
