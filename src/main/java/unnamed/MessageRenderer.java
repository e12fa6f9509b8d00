/*
 * Lays out and paints the message and menu pages described by a PageSet, with touch handling
 * folded into the painting. updateLayout sets contentHeight, the body height, and pushes or pops a
 * scroll region when the page capacity changes. renderPage reads contentHeight, so updateLayout
 * must run first. renderPage clears the background, then picks a painter from the page kind and
 * capacity: label headers, scrolling entry lists, item lists, full-screen images, the medal, item
 * and DJ-select pages, or a loading indicator. Each painter fills the shared touchRect and passes
 * it to getNoteDuration; when that returns true, it writes pendingCommand (and pendingArg for row
 * picks). Subclasses supply row drawing, title and detail splitting, and the image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MessageRenderer extends GameMenuScreen {
    /**
     * Body height computed by updateLayout; renderPage centres the body on it and hands it to
     * paintEntries as the visible height.
     */
    public int contentHeight;
    private int scrollOffset;
    /**
     * Refreshed from getFont() at the start of updateLayout and renderPage, so later painting uses
     * the current main font.
     */
    public Font font;

    /**
     * Loading animation counter, wrapped into 0..8 by paintLoading; each call advances it one
     * step.
     */
    private int animFrame;

    public final void resetScroll()  {
        scrollOffset = 0;
    }

    /**
     * Height left after the header sprite, one small-font row, one main-font row and a 10 px
     * margin. Example: screenHeight 320, header 40, small 14, main 18 gives 320-40-32-10 = 238.
     */
    public final void updateLayout(PageSet ms, PageSet prev)  {
        font = getFont();
        int bodyY = 0;

        // The header sprite's height is reserved only when the page has labels; otherwise the body
        // starts at 0.
        if (ms.getLabels() != null) {
            bodyY = keyPadSprites.getFrameHeight(0);
        }

        int authorH = getSmallFont().getHeight();
        int titleH = getFont().getHeight();
        int viewH = screenHeight - bodyY - (authorH + titleH) - 0 - 10 - 0;

        // Kind 128 gets 20 extra pixels; renderPage moves that kind's body up by the same 20 to
        // match.
        if (ms.getKind() == 128) {
            viewH += 20;
        }

        viewH += 0;
        contentHeight = viewH;

        // Regions change only when the capacity differs, so laying out the same page again does
        // not push a second region.
        if (ms.getCapacity() != prev.getCapacity()) {
            int i;
            // The previous page's region is popped before the new one is pushed; kinds 0, 1, 4 and
            // 8 never push, so they are not popped either.
            if ((i = prev.getKind()) != 0 && i != 1 && i != 4 && i != 8) {
                pop();
            }

            if ((i = ms.getKind()) != 0 && i != 1 && i != 4 && i != 8) {
                // Pushes the view height plus the 3 px row gap, the page's total count and the
                // small-font row step (height + 3).
                push(contentHeight + 3, ms.getTotalChars(), getSmallFont().getHeight() + 3, 0, false);
            }
        }
    }

    /**
     * commandType picks variants: 1 changes the label style, 6 and 44 lift the body, 57 and 52
     * switch to a scroll list.
     */
    public final void renderPage(Graphics g, PageSet ms, int commandType)  {
        font = getFont();
        g.setClip(0, 0, screenWidth, screenHeight);
        int kind = ms.getKind();

        // Flag bit 32768 skips the background fill, so whatever is already on screen stays
        // underneath.
        if (!BitTest.hasFlag(ms.getFlags(), 32768)) {
            // Capacities 10 and 11 (items and DJ select) fill only below the height of character
            // frame 22, and draw the bottom keypad frame 3 px higher.
            if (ms.getCapacity() != 10 && ms.getCapacity() != 11) {
                fillBackground(g, 0);
            } else {
                fillBackgroundFrom(g, getCharacterSheet().getFrameHeight(22) - 0,
                        getCharacterSheet().getFrameHeight(22) - 0 - 3);
            }
        }

        int bodyY = 5;
        switch (kind) {
            case 1:
            case 4:
            case 8:
            case 128: {
                if (ms.getLabels() != null) {
                    g.setColor(0);
                    // Under commandType 1, the first label uses the main font just below the top,
                    // and the rest use the small font below the header sprite. Otherwise every
                    // label uses the main font, stacked from y = 5.
                    if (commandType == 1) {
                        keyPadSprites.drawFrame(g, 0, -1, 0, 0);
                        font.drawChars(g, ms.getLabels()[0], 0, ms.getLabels()[0].length, screenWidth / 2, 5, 1041);
                        bodyY = 5 + (keyPadSprites.getFrameHeight(0) + 5);
                        for (int k = 1; k < ms.getLabels().length; k++) {
                            getSmallFont().drawChars(g, ms.getLabels()[k], 0, ms.getLabels()[k].length,
                                    screenWidth / 2, bodyY, 17);
                            bodyY += getSmallFont().getHeight() + 3;
                        }
                    } else {
                        keyPadSprites.drawFrame(g, 0, -1, 0, 0);
                        for (int k = 0; k < ms.getLabels().length; k++) {
                            font.drawChars(g, ms.getLabels()[k], 0, ms.getLabels()[k].length, screenWidth / 2, bodyY,
                                    1041);
                            bodyY += font.getHeight() + 3;
                        }
                    }
                }

                // Centres the contentHeight body between the header and the bottom area of height
                // getCurrentState(). Example: screenHeight 320, topY 40, reserve 30, contentHeight
                // 200 gives 40 + 50/2 = 65.
                int topY = Math.max(keyPadSprites.getFrameHeight(0), bodyY);
                bodyY = topY + (screenHeight - getCurrentState() - topY - contentHeight) / 2;
                if (ms.getKind() == 128) {
                    bodyY -= 20;
                }

                // Capacities 8, 10 and 11 have their own painters and ignore bodyY; other pages
                // need a page array.
                if (ms.getCapacity() == 8) {
                    paintMedalsPage(g, ms);
                } else if (ms.getCapacity() == 10) {
                    paintItemsPage(g, ms);
                } else if (ms.getCapacity() == 11) {
                    paintDjSelectPage(g, ms);
                } else if (ms.getPages() != null) {
                    if (commandType == 6 || commandType == 44) {
                        bodyY -= 15;
                    }

                    if (commandType == 23 || commandType == 7) {
                        bodyY += 0;
                    }

                    // Command 52 shows the file list and 57 shows the item list with a header.
                    // listY starts half a main-font row below the header sprite, less 17 px.
                    if (commandType == 57 || commandType == 52) {
                        int listY = keyPadSprites.getFrameHeight(0) - 20 + 3 + getFont().getHeight() / 2;
                        if (commandType == 57) {
                            listY += 0;
                            char[] titleText = TextResources.getText(65680);
                            int w0 = getFont().charsWidth(titleText, 0, titleText.length);
                            char[] titleText2 = TextResources.getText(65681);
                            int w1 = getFont().charsWidth(titleText2, 0, titleText2.length);
                            char[] confirmText = TextResources.getText(65682);
                            int w2 = getFont().charsWidth(confirmText, 0, confirmText.length);
                            // The buttons straddle a gap as wide as the widest of the three texts.
                            // Example: screenWidth 240, widest 100 gives left 70 and right 170, so
                            // the label fits between them.
                            int buttonW = Math.max(w0, w1);
                            buttonW = Math.max(buttonW, w2);
                            int centerX = screenWidth >> 1;
                            int left1 = screenWidth - buttonW >> 1;
                            int left2 = buttonW + (screenWidth - buttonW >> 1);
                            drawHoldButton(g, left1, listY, 0);
                            drawHoldButton(g, left2, listY, 1);
                            // The centred label is the text for the current selection, picked by
                            // offset from the first of the three.
                            char[] labelText = TextResources.getText(65680 + selected);
                            int labelY = listY - getFont().getHeight() / 2;
                            getFont().drawChars(g, labelText, 0, labelText.length, centerX, labelY, 17);
                            int listStartY = labelY + getFont().getHeight() / 2;
                            // The list starts two 7 px gaps and one main-font row below the
                            // label's centre.
                            listY = listStartY + (getFont().getHeight() + 7 + 7);
                        }

                        // List height runs to the bottom reserve, less 21 px; true only for
                        // command 52, which selects the file-list source.
                        paintScrollList(g, ms, listY, screenHeight - listY - getCurrentState() - 21,
                                commandType == 52);
                    } else {
                        paintEntries(g, ms, bodyY, contentHeight);
                    }
                }
                break;
            }

            case 2:
            case 256: {
                g.setColor(0);
                char[][] lines = ms.getLabels();
                if (lines != null) {
                    keyPadSprites.drawFrame(g, 0, -1, 0, 0);
                    for (int i2 = 0; i2 < lines.length; i2++) {
                        font.drawChars(g, lines[i2], 0, lines[i2].length, screenWidth / 2, bodyY, 1041);
                        bodyY += font.getHeight() + 3;
                    }
                }

                int topY = Math.max(keyPadSprites.getFrameHeight(0), bodyY);
                // Arrows show only when the scroll position can still move that way.
                boolean prevEnabled = !isAtStart();
                boolean nextEnabled = !isDone();

                // Nothing to scroll: a tap anywhere continues
                if (!prevEnabled && !nextEnabled && leftLabel == null && rightLabel == null) {
                    touchRect[0] = 0;
                    touchRect[1] = 0;
                    touchRect[2] = screenWidth;
                    touchRect[3] = screenHeight;
                    // Command 6 is raised by a tap anywhere once the tap test passes.
                    if (getNoteDuration(touchRect)) {
                        pendingCommand = 6;
                    }
                }

                // Shows at most getRate() lines of the first page, starting at getCurrent();
                // paintLines also clips the end to the array length.
                int len = Math.min(ms.getPages()[0].length, getRate());
                int textW = screenWidth - 10;
                int freeH = screenHeight - getCurrentState() - topY;
                int textY = topY + freeH / 2;
                // rowTop centres a contentHeight-tall band in the free space, so the up and down
                // buttons sit at its top and bottom edges.
                int rowTop = topY + (freeH - contentHeight) / 2;
                int first = getCurrent();

                // Flags 3 centre the block both ways on textY; x is the middle of the text area
                // inside 5 px margins.
                paintLines(g, ms.getPages()[0], first, first + len, getSmallFont(), 5 + textW / 2, textY, 3, 3);
                paintScrollButtons(g, screenWidth / 2, rowTop, contentHeight, prevEnabled, nextEnabled);
                break;
            }

            case 16:
            case 32: {
                int bgColor;
                Image bg;
                // Kind 32 shows backgroundImage on black, and kind 16 shows logoImage on white
                // (16777215 is 0xFFFFFF).
                if (kind == 32) {
                    bgColor = 0;
                    bg = backgroundImage;
                } else {
                    bgColor = 16777215;
                    bg = logoImage;
                }

                g.setColor(bgColor);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (bg != null) {
                    g.drawImage(bg, screenWidth / 2, screenHeight / 2, 3);
                }

                // Captions start one small-font height plus 1 px per line above the screen bottom,
                // centred horizontally.
                if (isEnabled) {
                    g.setColor(0);
                    int captionY = screenHeight - (getSmallFont().getHeight() + 1) * ms.getPages()[0].length;
                    int first = getCurrent();
                    paintLines(g, ms.getPages()[0], first, first + getRate(), getSmallFont(), screenWidth / 2,
                            captionY, 3, 17);
                }

                // The whole screen is the touch area, so any tap raises command 6.
                System.arraycopy(RectUtils.makeRect(0, 0, screenWidth, screenHeight), 0, touchRect, 0,
                        touchRect.length);
                if (getNoteDuration(touchRect)) {
                    pendingCommand = 6;
                }
                break;
            }

            case 64: {
                // The subclass supplies the image; when it is null, the screen is not cleared
                // here.
                if (getImage() != null) {
                    g.setColor(16777215);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(getImage(), screenWidth >> 1, screenHeight >> 1, 3);
                }

                if (isEnabled) {
                    g.setColor(0);
                    int captionY = screenHeight - (getSmallFont().getHeight() + 1) * ms.getPages()[0].length + 0;
                    int first = getCurrent();
                    paintLines(g, ms.getPages()[0], first, first + getRate(), getSmallFont(), screenWidth / 2,
                            captionY, 3, 17);
                }

                System.arraycopy(RectUtils.makeRect(0, 0, screenWidth, screenHeight), 0, touchRect, 0,
                        touchRect.length);
                if (getNoteDuration(touchRect)) {
                    pendingCommand = 6;
                }
                break;
            }

            case 512:
                paintLoading(g);
                break;

            default:
                break;
        }

        // Header and footer are painted last, so they overlay every page kind.
        drawHeaderFooter(g, leftLabel, rightLabel);
    }

    /**
     * User data is a char[][][]: index 0 holds the question texts and index 1 the answer texts,
     * both indexed by page.
     */
    private final void paintMedalsPage(Graphics g, PageSet ms)  {
        int sel = ms.getPageIndex();
        Font menuFont = getFont();

        char[][] qLines = TextResources.buildText(menuFont, ((char[][][]) ms.getUserData())[0][sel], screenWidth,
                null);
        int qH = qLines.length * menuFont.getHeight();

        char[] answer = ((char[][][]) ms.getUserData())[1][sel];
        Font textFont = getSmallFont();
        char[][] aLines = TextResources.buildText(textFont, answer, screenWidth, null);
        int answerH = aLines.length * textFont.getHeight();

        int ctrlY = getSpriteSheet2().getFrameHeight(0);
        int freeH = screenHeight - ctrlY;
        ctrlY += 0;

        SpriteSheet sheet = getMedalSprites();
        int cursorOffset = 0;
        // Page 4 shifts its sprite frame by characterIndex + 2, so that page's sprite depends on
        // the chosen character.
        if (sel == 4) {
            cursorOffset = characterIndex + 6 - 4;
        }

        int triIdx;
        int triHeightIdx;
        // Bit sel of the reward mask picks that page's own sprite frame; without it, frame 10 is
        // used for both drawing and height.
        if (hasReward(1 << sel)) {
            triIdx = 0 + sel + cursorOffset;
            triHeightIdx = 0 + sel;
        } else {
            triIdx = 10;
            triHeightIdx = 10;
        }

        int triH = sheet.getFrameHeight(triHeightIdx);
        // Leftover vertical space, never negative. Example: freeH 280, qH 36, answerH 56, triH 60,
        // font 18 gives 110.
        int blockY = Math.max(0, freeH - qH - answerH - triH - getFont().getHeight());

        sheet.drawFrame(g, triIdx, -1, screenWidth / 2, ctrlY + 0 - 0);

        int btnY = ctrlY + (triH >> 1) + 0;
        // The hold buttons sit 10 px outside the sprite's left and right edges, level with its
        // middle.
        drawHoldButton(g, screenWidth / 2 + sheet.getFrameX(triIdx) - 10, btnY, 0);
        drawHoldButton(g, screenWidth / 2 + sheet.getFrameX(triIdx) + 10 + sheet.getFrameWidth(triIdx), btnY, 1);

        ctrlY += triH;
        // 67% of the leftover space goes above the question and 33% between question and answer.
        // Example: 110 gives 73 and 36.
        ctrlY += blockY * 67 / 100;
        ctrlY += 0 - 0;
        drawLines(g, getFont(), qLines, screenWidth / 2, ctrlY, 0, 1);

        ctrlY += qH;
        ctrlY += blockY * 33 / 100;
        drawLines(g, getSmallFont(), aLines, screenWidth / 2, ctrlY, 0, 1);
    }

    /**
     * User data is a char[][][] like the medals page: [0] holds the text inside the arrows and [1]
     * the caption, both indexed by page.
     */
    private final void paintDjSelectPage(Graphics g, PageSet ms)  {
        Font font = getFont();
        int listIndex = ms.getPageIndex();

        SpriteSheet frameSheet = getCharacterSheet();
        SpriteSheet mainSheet = getSpriteSheet2();

        // Bottom edge of the free area: screenHeight plus character frame 0's y offset. The arrows
        // are centred halfway between it and the height of sheet-2 frame 0.
        int belowFrameY = 0 + screenHeight + frameSheet.getFrameY(0);
        int freeH = belowFrameY - mainSheet.getFrameHeight(0);
        int centerX = screenWidth >> 1;
        int frameMidY = belowFrameY - (freeH >> 1);

        // The text is wrapped to the screen width less the widths of sheet-2 frames 8 and 10.
        int windowW = screenWidth - mainSheet.getFrameWidth(8) - mainSheet.getFrameWidth(10);
        char[][] qLines = TextResources.buildText(font,
                ((char[][][]) ms.getUserData())[0][listIndex], windowW, null);

        int maxLine = 0;
        for (int i = 0; i < qLines.length; i++) {
            int width = font.charsWidth(qLines[i], 0, qLines[i].length);
            if (maxLine < width) {
                maxLine = width;
            }
        }
        int questionH = 0 + mainSheet.getFrameHeight(0) + qLines.length * font.getHeight();

        int windowWOffset = Math.min(maxLine, windowW);
        // Arrow wobble from the clock: blink rises 0..6 over the first 500 ms of each second, then
        // falls back. Example: phase 250 gives 3, phase 750 gives 12 - 9 = 3.
        int phase = (int) (Watchdog.now() % 1000L);
        int blink = 6 * phase / 500;
        if (phase >= 500) {
            blink = 12 - blink;
        }

        frameMidY += 0;
        // Each arrow sits just outside the widest wrapped line, which is capped at the wrap width,
        // and moves outward by blink.
        drawHoldButton(g, (screenWidth - windowWOffset >> 1) - blink, frameMidY, 0);
        drawHoldButton(g, (screenWidth + windowWOffset >> 1) + blink, frameMidY, 1);

        paintLines(g, qLines, 0, qLines.length, font, centerX, frameMidY, 0, 3);

        char[] captionText = ((char[][][]) ms.getUserData())[1][listIndex];
        paintDjPortrait(g, listIndex);
        paintCaption(g, captionText, questionH);
    }

    /**
     * Centres wrapped text in a right-hand column that is half the screen less character frame 1's
     * x offset. Vertically, it is centred between startY and frame 1's bottom edge. A negative gap
     * is clamped to 0, so the text never starts above startY.
     */
    private final void paintCaption(Graphics g, char[] text, int startY)  {
        SpriteSheet frameSheet = getCharacterSheet();
        int halfWidth = (screenWidth >> 1) - frameSheet.getFrameX(1);
        int centerX = screenWidth - halfWidth / 2;
        Font font = getSmallFont();
        char[][] lines = TextResources.buildText(font, text, halfWidth, null);
        int bottomSlop = screenHeight + frameSheet.getFrameHeight(1) + frameSheet.getFrameY(1) - startY
                - lines.length * font.getHeight();
        int offsetY = startY + (Math.max(0, bottomSlop >> 1) + 0);
        paintLines(g, lines, 0, lines.length, font, centerX, offsetY, 0, 17);
    }

    /**
     * kind is the list index. The current character gets frame 0 alone; every other index gets
     * frame 22 with that character's image at frame 23's offset.
     */
    private final void paintDjPortrait(Graphics g, int kind)  {
        SpriteSheet frameSheet = getCharacterSheet();
        int centerX = screenWidth >> 1;
        int rowY = screenHeight - getCurrentState() + 0;
        switch (kind) {
            case 0:
                rowY += 0;
                break;
            case 1:
                rowY += 0;
                break;
            case 2:
                rowY += 0;
                break;
            case 3:
                rowY += 0;
                break;
            default:
                break;
        }

        if (kind == characterIndex) {
            frameSheet.drawFrame(g, 0, -1, centerX, rowY);
        } else {
            frameSheet.drawFrame(g, 22, -1, centerX, rowY);
            int iconX = centerX + frameSheet.getFrameX(23);
            int iconY = rowY + frameSheet.getFrameY(23);
            getCharacterImage(kind).draw(g, iconX, iconY);
        }
    }

    /**
     * The base frame sits at the screen bottom centre. unlocked counts how many of overlays 2..6
     * are added. Example: 3 adds frames 3, 2 and 4.
     */
    private final void paintItemsPage(Graphics g, PageSet ms)  {
        int centerX = screenWidth >> 1;
        int palY = screenHeight + 0;
        SpriteSheet frameSheet = getCharacterSheet();
        frameSheet.drawFrame(g, 0, -1, centerX, palY);

        int unlocked = firstFreeBit();
        if (unlocked > 1) {
            frameSheet.drawFrame(g, 3, -1, centerX, palY);
        }
        if (unlocked > 0) {
            frameSheet.drawFrame(g, 2, -1, centerX, palY);
        }
        if (unlocked > 2) {
            frameSheet.drawFrame(g, 4, -1, centerX, palY);
        }
        if (unlocked > 3) {
            frameSheet.drawFrame(g, 5, -1, centerX, palY);
        }
        if (unlocked > 4) {
            frameSheet.drawFrame(g, 6, -1, centerX, palY);
        }

        int index = ms.getPageIndex();
        // User data here is a plain char[][]: one description per page index.
        char[][] lines = (char[][]) ms.getUserData();
        char[] messageChars = lines[index];

        int buttonsLeft = centerX + frameSheet.getFrameX(1);
        int headerY = palY + frameSheet.getFrameY(1);
        int headerH = frameSheet.getFrameHeight(1);
        int buttonsRight = screenWidth;
        // Midpoint between buttonsLeft and the right screen edge. Example: screenWidth 240,
        // buttonsLeft 150 gives (90 >> 1) + 150 = 195.
        buttonsRight -= buttonsLeft;
        buttonsRight >>= 1;
        buttonsRight += buttonsLeft;
        int innerX = buttonsRight;

        SpriteSheet buttonSheet = getSpriteSheet2();
        int leftH = frameSheet.getFrameHeight(21);
        int centerH = buttonSheet.getFrameHeight(16);
        int rightH = frameSheet.getFrameHeight(7 + index);
        // The row is as tall as the tallest of the lock, the slot and the item frame, and is
        // centred in the band of character frame 1.
        int rowH = Math.max(Math.max(rightH, centerH), leftH);
        int rowY = headerY + (headerH - rowH >> 1);

        // The up button sits left of the slot, shifted by the difference of sheet-2 frames 16 and
        // 12. The down button sits at the row's bottom, aligned so frame 14 ends where the slot
        // ends, capped at the screen edge.
        drawHoldButton(g, innerX + buttonSheet.getFrameX(16) - buttonSheet.getFrameX(12), rowY, 2);

        buttonSheet.drawFrame(g, 16, -1, innerX, rowY + (rowH - centerH >> 1));

        int rightX = Math.min(innerX + buttonSheet.getFrameX(16) + buttonSheet.getFrameWidth(16), screenWidth);
        rightX = rightX - buttonSheet.getFrameWidth(14) - buttonSheet.getFrameX(14);
        drawHoldButton(g, rightX, rowY + rowH, 3);

        frameSheet.drawFrame(g, 7 + index, -1, innerX, rowY + (rowH >> 1));

        // Items at or past the unlocked count get lock frame 21 drawn over them.
        if (index >= unlocked) {
            frameSheet.drawFrame(g, 21, -1, innerX, rowY + (rowH >> 1));
        }

        paintFooter(g, messageChars);
    }

    /**
     * Builds a bordered box for text: corner frames 12..15, top and bottom edges 16 and 17, side
     * edges 18 and 19. The box is anchored so its bottom stays clear of the bottom reserve,
     * measured from frame 20's offset.
     */
    private final void paintFooter(Graphics g, char[] text)  {
        SpriteSheet frameSheet = getCharacterSheet();
        int windowX = Math.max(0, (screenWidth >> 1) + frameSheet.getFrameX(0));
        Font font = getSmallFont();
        int panelW = screenWidth * 100 / 100 - windowX;
        // Text width is the panel width less both side-edge frame widths, so the wrapped lines fit
        // between the borders.
        int textW = panelW - frameSheet.getFrameWidth(18) - frameSheet.getFrameWidth(19) - 0;

        char[][] lines = TextResources.buildText(font, text, textW, null);
        int linesH = lines.length * (font.getHeight() + 0);
        int boxH = linesH + frameSheet.getFrameHeight(16) + frameSheet.getFrameHeight(17);
        int panelY = screenHeight + frameSheet.getFrameY(20) - getCurrentState() - boxH + 5 + 0;
        int textY = panelY + frameSheet.getFrameHeight(16);
        int textX = windowX + frameSheet.getFrameWidth(18) + (textW >> 1) + 0;

        frameSheet.drawFrame(g, 12, -1, windowX, panelY);
        frameSheet.drawFrame(g, 13, -1, windowX + panelW, panelY);
        frameSheet.drawFrame(g, 15, -1, windowX + panelW, panelY + boxH);
        frameSheet.drawFrame(g, 14, -1, windowX, panelY + boxH);

        // Tile the top and bottom borders across the text width
        int tileX = textX - (textW >> 1);
        // The clip stops the last edge tile from running past the text width when it is not a
        // whole multiple of the tile width.
        g.setClip(tileX, 0, textW, screenHeight);
        int tileEndX = tileX + textW;
        while (tileX < tileEndX) {
            frameSheet.drawFrame(g, 16, -1, tileX, panelY);
            frameSheet.drawFrame(g, 17, -1, tileX, panelY + boxH);
            tileX += frameSheet.getFrameWidth(16);
        }

        // Tile the left and right borders down the text height
        int tileY = textY;
        // The clip limits vertical overhang in the same way; the full clip is restored before the
        // white fill and the text.
        g.setClip(0, tileY, screenWidth, linesH);
        int tileEndY = tileY + linesH;
        while (tileY < tileEndY) {
            frameSheet.drawFrame(g, 18, -1, windowX, tileY);
            frameSheet.drawFrame(g, 19, -1, windowX + panelW, tileY);
            tileY += frameSheet.getFrameHeight(18);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        // The white fill covers only the inner text rectangle, so it leaves the borders drawn
        // above intact.
        g.fillRect(textX - (textW >> 1), textY, textW, linesH);

        frameSheet.drawFrame(g, 20, -1, screenWidth / 2, screenHeight - getCurrentState() + 5 - 5);
        paintLines(g, lines, 0, lines.length, font, textX, textY, 0, 17);
    }

    public final void fillBackground(Graphics g, int fromY)  {
        fillBackgroundFrom(g, fromY, 0);
    }

    /**
     * Fills with a fixed colour from fromY to the bottom, then anchors keypad frame 17 doneLine
     * pixels above the screen bottom.
     */
    public final void fillBackgroundFrom(Graphics g, int fromY, int doneLine)  {
        g.setColor(5919);
        g.fillRect(0, fromY, screenWidth, screenHeight - fromY);
        keyPadSprites.drawFrame(g, 17, -1, 0, screenHeight - doneLine);
    }

    public final void paintEntries(Graphics g, PageSet ms, int topY, int height)  {
        Font font = getFont();
        // Capacities 15 and 39 use the small font for their entries.
        if (ms.getCapacity() == 15 || ms.getCapacity() == 39) {
            font = getSmallFont();
        }

        int lineH = font.getHeight();
        int lineStep = lineH + 3 + 0;
        // The last row has no trailing 3 px gap, so 3 is added before dividing. Example: height
        // 200, lineH 18 gives 203/21 = 9 lines and totalH 186.
        int maxLines = (height + 3 + 0);
        maxLines = maxLines / (lineH + 3 + 0 + 0);

        int total = ms.getTotalChars();
        int totalH = lineStep * maxLines - 3 - 0;

        int baseY = topY;
        boolean canUp = false;
        boolean canDown = false;

        int kind = ms.getKind();
        char[][][] pages = ms.getPages();

        if (kind != 128) {
            // Only overflowing lists scroll. Once the selected row's offset passes half the
            // height, the list shifts to centre it, capped at limit so the last line ends at the
            // window's bottom. Example: scroll 12, step 21, maxLines 9, total 20 gives 168 (limit
            // 231).
            if (total > maxLines) {
                int scroll = ms.getScroll();
                int maxScroll = lineStep * scroll;
                canDown = true;
                canUp = true;
                if (maxScroll > height / 2) {
                    int firstRow = scroll - maxLines / 2;
                    Math.min(firstRow, total - maxLines);
                    int scrollPx = lineStep * firstRow + (pages[ms.getPageIndex()].length - 1) * lineStep / 2;
                    int limit = (total - maxLines) * lineStep;
                    if (scrollPx < limit) {
                        baseY -= scrollPx;
                    } else {
                        baseY -= limit;
                    }
                }
            }
        } else {
            // Kind 128 takes its offset and arrow state from the pushed scroll region rather than
            // the selection.
            baseY -= getValue();
            canUp = !isAtStart();
            canDown = !isDone();
        }

        int visibleW = screenWidth - 10;
        int visibleH;
        // With no arrows, the exact height of all lines is centred; otherwise the full window
        // height is used.
        if (!canUp && !canDown) {
            visibleH = total * lineStep - 3 - 0;
        } else {
            visibleH = totalH;
        }

        int startY = (height - visibleH) / 2;
        int rowY = baseY + startY;

        // clipRect narrows the current clip to the window, so rows scrolled outside it are not
        // drawn.
        g.clipRect(0, topY + startY, screenWidth, totalH);

        int centerX = 5 + visibleW / 2;
        for (int row = 0; row < pages.length; row++) {
            boolean paintRaised = ms.getPageIndex() == row && (kind == 1 || kind == 4 || kind == 8);
            if (!paintRaised) {
                touchRect[0] = 0;
                touchRect[1] = rowY;
                touchRect[2] = screenWidth;
                // A row whose top lies outside the window gets a zero-height box, and the extra >
                // 0 check stops such rows from reacting. A tap on a visible row raises command 5
                // with the row index.
                touchRect[3] = rowY >= topY + startY && rowY < topY + startY + totalH ? lineH : 0;

                if (getNoteDuration(touchRect) && touchRect[3] > 0) {
                    pendingCommand = 5;
                    pendingArg = row;
                }
            }

            if (kind == 128) {
                // For kind 128, the raised row is selectedIndex - 1, overriding the page-index
                // test.
                paintRaised = row == selectedIndex - 1;
            }

            // Capacity 25 draws two extra text blocks above each row with the clip lifted, then
            // restores the previous clip.
            if (ms.getCapacity() == 25) {
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                g.setClip(0, 0, screenWidth, screenHeight);
                char[][] lines = TextResources.buildText(getSmallFont(), TextResources.getText(129), screenWidth, null);
                drawLines(g, getSmallFont(), lines, screenWidth / 2, rowY - 40, 0, 17);
                lines = TextResources.buildText(getSmallFont(), TextResources.getText(128), screenWidth, null);
                drawLines(g, getSmallFont(), lines, screenWidth / 2,
                        rowY - 40 - lines.length * (getSmallFont().getHeight() + 3 + 0), 0, 17);
                g.setClip(clipX, clipY, clipW, clipH);
            }

            if (paintRaised) {
                int sepY = rowY;
                g.setColor(16777215);
                // One highlight per line of the raised entry, centred on the line, with the clip
                // lifted so the cursor can reach past the window.
                for (int ln = 0; ln < pages[row].length; ln++) {
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();
                    g.setClip(0, 0, screenWidth, screenHeight);
                    paintHighlight(g, sepY + font.getHeight() / 2);
                    g.setClip(clipX, clipY, clipW, clipH);
                    sepY += lineH;
                }
            }

            g.setColor(0);
            int textY = rowY;
            for (int ln = 0; ln < pages[row].length; ln++) {
                font.drawChars(g, pages[row][ln], 0, pages[row][ln].length, centerX, textY, 17);
                textY += lineH;
            }

            // Lines inside an entry are packed at lineH, but the row advances by lineH + 3 per
            // line, leaving the gap after the entry.
            rowY += pages[row].length * (lineH + 3 + 0);
        }

        // The clip is reset before the arrows so they can be drawn outside the window.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        paintScrollArrows(g, screenWidth / 2, topY, height, canUp, canDown);
    }

    /**
     * Item heights come from measureIndexed for the file list, or measureItem for the Vector in
     * user data. Its wrap widths match what is drawn, so the measured heights match the painted
     * rows.
     */
    private final void paintScrollList(Graphics g, PageSet ms, int startY, int height, boolean fileList)  {
        Vector items = fileList ? null : (Vector) ms.getUserData();
        int totalItems;
        if (fileList) {
            totalItems = ((BaseGameScreen) this).contentList.count;
        } else {
            totalItems = items.size();
        }

        int[] texts = new int[totalItems];
        for (int i = 0; i < texts.length; i++) {
            if (fileList) {
                texts[i] = measureIndexed(ms.getLineIndex(i));
            } else {
                texts[i] = measureItem((ContentPackage) items.elementAt(i));
            }
        }

        boolean entriesPartial = false;
        int usedH = 0;
        int firstIndex = 0;
        int lastIndex = ms.getPageIndex();
        boolean allFit = true;

        // Walks back from the selected item, adding each height plus a 7 px gap, until one no
        // longer fits. Example: height 200, items 40 tall, selected 5 gives items 2..5 and 188 px
        // used.
        for (int i = ms.getPageIndex(); i >= 0; i--) {
            int blockH = texts[i];
            if (usedH + blockH >= height) {
                firstIndex = i + 1;
                allFit = false;
                break;
            }

            usedH += blockH + 7;
        }

        // Only when every earlier item fit are later items added to fill the remaining space.
        if (allFit && ms.getPageIndex() + 1 < totalItems) {
            for (int i = ms.getPageIndex() + 1; i < totalItems; i++) {
                int blockH = texts[i];
                if (usedH + blockH >= height) {
                    break;
                }

                usedH += blockH + 7;
                lastIndex = i;
            }
        }

        // Both arrows appear whenever any item is left off screen.
        if (lastIndex + 1 - firstIndex < totalItems) {
            entriesPartial = true;
        }

        int rowY = startY + (height - usedH) / 2;
        for (int i = firstIndex; i <= lastIndex; i++) {
            int itemIndex = ms.getLineIndex(i);
            boolean focused = i == ms.getPageIndex();
            ContentPackage meta = null;
            char[][] subLines;
            char[][] detailLines;

            if (fileList) {
                String text = ((BaseGameScreen) this).contentList.names[itemIndex];
                subLines = TextResources.buildText(getSmallFont(),
                        DjGameScreen.extractSongAuthor(text, true).toCharArray(), screenWidth - 5 - 30, null);
                detailLines = TextResources.buildText(getSmallFont(),
                        DjGameScreen.extractSongTitle(text, true).toCharArray(), screenWidth - 5 - 20, null);
            } else {
                meta = (ContentPackage) items.elementAt(i);
                subLines = splitTitle(meta);
                detailLines = splitDetail(meta);
            }

            int rowTop = rowY;
            // drawRow returns the y where the next row starts; a Vector item draws disabled when
            // its offline flag is set.
            rowY = drawRow(g, subLines, detailLines, rowY, 0, focused, itemIndex, false, true,
                    fileList || !meta.offline);

            // Same height formula as the measurement, with a null line array counted as one line.
            int rowH = (getSmallFont().getHeight() + 3)
                    * ((subLines == null ? 1 : subLines.length) + (detailLines == null ? 1 : detailLines.length)) - 3;

            touchRect[0] = 0;
            touchRect[1] = rowTop;
            touchRect[2] = screenWidth;
            touchRect[3] = rowH;

            // Tapping the focused row raises command 4; tapping another raises 5 with its list
            // position as the argument.
            if (getNoteDuration(touchRect)) {
                if (focused) {
                    pendingCommand = 4;
                } else {
                    pendingCommand = 5;
                    pendingArg = i;
                }
            }

            rowY += 7;
        }

        rowY += 7;
        // Arrows go 7 px above the first row and just below the last drawn row.
        paintScrollArrows(g, screenWidth / 2, startY - 7, rowY - startY, entriesPartial, entriesPartial);
    }

    /**
     * Hold-button variants 2 and 3 mark the top and bottom of a span starting at topY with height
     * h.
     */
    public final void paintScrollArrows(Graphics g, int centerX, int topY, int h, boolean paintUp, boolean paintDown)  {
        if (paintUp) {
            drawHoldButton(g, centerX, topY, 2);
        }

        if (paintDown) {
            drawHoldButton(g, centerX, topY + h, 3);
        }
    }

    public final void paintScrollButtons(Graphics g, int centerX, int topY, int height, boolean paintUp, boolean paintDown)  {
        if (paintUp) {
            keyPadSprites.drawFrame(g, 20, -1, centerX, topY);
            // The touch box is three times the frame size, centred on it. Example: rect
            // (-8,-8,16,16) at x 120 gives x 96, width 48.
            int[] bounds = keyPadSprites.getFrameRect(20);
            touchRect[0] = bounds[0] + centerX - bounds[2];
            touchRect[1] = bounds[1] + topY - bounds[3];
            touchRect[2] = bounds[2] * 3;
            touchRect[3] = bounds[3] * 3;
            if (getNoteDuration(touchRect)) {
                pendingCommand = 2;
            }
        }

        if (paintDown) {
            keyPadSprites.drawFrame(g, 21, -1, centerX, topY + height);
            int[] bounds = keyPadSprites.getFrameRect(21);
            touchRect[0] = bounds[0] + centerX - bounds[2];
            touchRect[1] = bounds[1] + topY + height - bounds[3];
            touchRect[2] = bounds[2] * 3;
            touchRect[3] = bounds[3] * 3;
            if (getNoteDuration(touchRect)) {
                pendingCommand = 3;
            }
        }

        // Swipes are checked after the buttons and override them: an upward drag raises 3 (same as
        // down), a downward drag raises 2.
        if (isTouchGesture()) {
            if (getTouchDeltaY() < 0) {
                pendingCommand = 3;
            }

            if (getTouchDeltaY() > 0) {
                pendingCommand = 2;
            }
        }
    }

    public final char[][] layoutText(char[] text, Font font, char[][] allocBuf)  {
        // Wraps to the screen width less 10, matching the 5 px side margins used when the lines
        // are painted.
        return TextResources.buildText(font, text, screenWidth - 10, allocBuf);
    }

    public final int paintLines(Graphics g, char[][] lines, int startIndex, int endIndex, Font font, int x, int y, int yOffset, int flags)  {
        if (endIndex > lines.length) {
            endIndex = lines.length;
        }

        // Horizontal bits (1, 4, 8) are passed to each line. Vertical bits choose block alignment:
        // 32 puts the block's bottom at y, 2 centres it on y, and anything else puts its top at y.
        int paintFlags = flags & 0xD;
        int layoutFlags = flags & 0x32;
        int lineStep = font.getHeight() + yOffset;
        // Returned block height. Example: 4 lines, font 14, yOffset 3 gives a step of 17 and 65
        // px; with flags 3 the first line starts at y - 32.
        int totalH = (endIndex - startIndex) * lineStep - yOffset;
        int lineY = y;
        if (layoutFlags == 32) {
            lineY -= totalH;
        } else if (layoutFlags == 2) {
            lineY -= totalH / 2;
        }

        for (int i = startIndex; i < endIndex; i++) {
            font.drawChars(g, lines[i], 0, lines[i].length, x, lineY, paintFlags | 0x10);
            lineY += lineStep;
        }

        return totalH;
    }

    /**
     * Draws one list row and returns the y where the next row begins.
     */
    public abstract int drawRow(Graphics g, char[][] titleLines, char[][] detailLines, int y, int x, boolean selected, int index, boolean compact, boolean showIcon, boolean enabled);

    public abstract char[][] splitDetail(ContentPackage item);

    public abstract char[][] splitTitle(ContentPackage item);

    public abstract Image getImage();

    /**
     * With a cursor sprite, draws it centred at y and makes its current frame a touch box that
     * raises command 4. Without one, fills a bar one small-font row tall.
     */
    private void paintHighlight(Graphics g, int y)  {
        if (cursor != null) {
            cursor.draw(g, screenWidth / 2, y);
            int frame = cursor.frame;
            int[] touchBox = cursor.sheet.getFrameRect(frame);
            touchRect[0] = touchBox[0] + screenWidth / 2;
            touchRect[1] = touchBox[1] + y;
            touchRect[2] = touchBox[2];
            touchRect[3] = touchBox[3];
            if (getNoteDuration(touchRect)) {
                pendingCommand = 4;
            }
            return;
        }

        g.setColor(11865614);
        int h = getSmallFont().getHeight();
        g.fillRect(0, y - h / 2, screenWidth, h);
    }

    public final void paintLoading(Graphics g)  {
        String msg = new String(TextResources.getText(65720));

        // Nine frames, three per dot count, so the dots grow every three paints.
        animFrame = animFrame % 9;
        String dots;
        if (animFrame < 3) {
            dots = " .";
        } else if (animFrame < 6) {
            dots = " . .";
        } else {
            dots = " . . .";
        }

        animFrame++;

        // The message is shifted left by the width of "..." to leave room for the dots after its
        // last line.
        int dotWidth = getSmallFont().charsWidth("...".toCharArray(), 0, 3);
        char[][] lines = TextResources.buildText(getSmallFont(), msg.toCharArray(), screenWidth - 6, null);

        int belowMsg = DjGameScreen.drawLines(g, getSmallFont(), lines, screenWidth / 2 - dotWidth, screenHeight / 2,
                0, 3);
        int msgY = belowMsg - getSmallFont().getHeight();

        int lastLineWidth = getSmallFont().charsWidth(lines[lines.length - 1], 0, lines[lines.length - 1].length);
        // Right edge of the last line, centred at screenWidth / 2 - dotWidth, plus 1 px; the dots
        // start there.
        int msgWidth = (screenWidth + lastLineWidth) / 2 + 1 - dotWidth;

        getSmallFont().drawString(g, dots, msgWidth, msgY, 6);
    }

    /**
     * Same height formula as paintScrollList's rows: title and detail lines at small-font height +
     * 3, less the final gap.
     */
    private int measureItem(ContentPackage item)  {
        char[][] title = splitTitle(item);
        char[][] detail = splitDetail(item);
        return (title.length + detail.length) * (getSmallFont().getHeight() + 3) - 3;
    }

    /**
     * Wraps the author and title to the same widths paintScrollList uses, so the file-list heights
     * match the drawn rows.
     */
    private int measureIndexed(int idx)  {
        String content = ((BaseGameScreen) this).contentList.names[idx];
        char[][] lines = TextResources.buildText(getSmallFont(),
                DjGameScreen.extractSongAuthor(content, true).toCharArray(), screenWidth - 5 - 30, null);
        char[][] title = TextResources.buildText(getSmallFont(),
                DjGameScreen.extractSongTitle(content, true).toCharArray(), screenWidth - 5 - 20, null);
        return (lines.length + title.length) * (getSmallFont().getHeight() + 3) - 3;
    }
}
