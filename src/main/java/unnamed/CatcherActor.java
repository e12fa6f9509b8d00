/*
 * Animates and draws a catcher figure: a base sprite, three pads placed at the x of sprite frames
 * 12-14, and an arm that either swings or spins. update2 turns lane input into per-lane hit timers
 * 6-8 and streak resets, derives phase from how recently any pad was hit, and advances the part
 * animations. draw reads phase, those timers and the shake arrays to choose pad frames.
 * loadSprites must run before drawing or updating, loadSineTable before sin or cos, and release
 * undoes loadSprites.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class CatcherActor extends GameRound
{

  public SpriteSheet spriteSheet;
  private MenuRenderer parts[];
  /**
   * Base angle in degrees that the arm rises from while isAnimated() is true.
   */
  public int horizontalAngle;
  public int angle;
  private int shakeOffsets[];
  private int shakeTargets[];
  private int sineTable[];
  /**
   * Per-lane flags set through setFlag; while a lane's flag is set, input on that lane leaves the
   * streak and pending command alone.
   */
  private boolean kicked[] = new boolean[3];
  private boolean animated[] = new boolean[3];
  public int mode;
  private int lastSelected;
  /**
   * Set to 0 while any pad was hit within 160 ms, then to 1 and 2 on the next two quiet updates;
   * draw also forces it to 0 while shaking.
   */
  public int phase;

  public abstract SpriteSheet getSpriteSheet();

  public abstract boolean isAnimated();

  public abstract void setTouchMarksEnabled(boolean paused);

  public abstract boolean rollOpponentHit();

  public abstract boolean isVisible();

  public CatcherActor()
  {
    shakeOffsets = new int[3];
    shakeTargets = new int[3];
  }

  /**
   * In mode 0, lanes are keyed 1/4/7, 2/5/8 and 3/6/9; in mode 1 the animated flags stand in.
   * Holding restarts that lane's timer, which draw treats as a hit for 160 ms.
   */
  public final void update2(int i)
  {
    if((isHeldNow(1) || isHeldNow(4) || isHeldNow(7)) && mode == 0 || mode == 1 && animated[0])
    {
      ProfileTimer.resetTimer(6);
    }
    if((isHeldNow(2) || isHeldNow(5) || isHeldNow(8)) && mode == 0 || mode == 1 && animated[1])
    {
      ProfileTimer.resetTimer(7);
    }
    if((isHeldNow(3) || isHeldNow(6) || isHeldNow(9)) && mode == 0 || mode == 1 && animated[2])
    {
      ProfileTimer.resetTimer(8);
    }
    // A press or the lane's pending command (7, 8 or 9) calls resetPending; only a real key press
    // drops the multiplier to 1 and the streak to 0.
    if((isPressedOnce(1) || isPressedOnce(4) || isPressedOnce(7) || DjGameScreen.getPendingCommand() == 7) && mode == 0 || mode == 1 && animated[0])
    {
      if(!kicked[0])
      {
        if(DjGameScreen.getPendingCommand() != 7)
        {
          super.multiplierLevel = 1;
          super.streak = 0;
        }
        DjGameScreen.resetPending(true);
      }
    }
    if((isPressedOnce(2) || isPressedOnce(5) || isPressedOnce(8) || DjGameScreen.getPendingCommand() == 8) && mode == 0 || mode == 1 && animated[1])
    {
      if(!kicked[1])
      {
        if(DjGameScreen.getPendingCommand() != 8)
        {
          super.multiplierLevel = 1;
          super.streak = 0;
        }
        DjGameScreen.resetPending(true);
      }
    }
    if((isPressedOnce(3) || isPressedOnce(6) || isPressedOnce(9) || DjGameScreen.getPendingCommand() == 9) && mode == 0 || mode == 1 && animated[2])
    {
      if(!kicked[2])
      {
        if(DjGameScreen.getPendingCommand() != 9)
        {
          super.multiplierLevel = 1;
          super.streak = 0;
        }
        DjGameScreen.resetPending(true);
      }
    }
    if(((KeyController) this).getMenuPosition() != 1)
    {
      updateAngle();
    }
    boolean flag = false;
    for(int j = 0; j < 3; j++)
    {
      if(ProfileTimer.getElapsed(6 + j) < 160L)
      {
        flag = true;
      }
    }

    if(flag)
    {
      phase = 0;
    }
    else
    if(phase == 0)
    {
      phase = 1;
    }
    else
    if(phase == 1)
    {
      phase = 2;
    }
    updateParts(i);
  }

  private final void updateParts(int i)
  {
    for(int j = 0; j < 7; j++)
    {
      if(parts[j] != null)
      {
        parts[j].update(i);
      }
    }

  }

  private final void updateAngle()
  {
    if(isAnimated())
    {
      // The arm rises over 200 ms and falls over the next 200 ms; at 250 ms the odd half gives
      // horizontalAngle + 90 - 22 = horizontalAngle + 68.
      int i = (int) ProfileTimer.getElapsed(1);
      boolean flag = i / 200 % 2 == 1;
      angle = horizontalAngle;
      if(flag)
      {
        angle += 90 - 90 * (i % 200) / 200;
      } else
      {
        angle += 90 * (i % 200) / 200;
      }
    } else
    {
      // Otherwise the arm turns 2 degrees per update; % keeps the angle above -360, and sin and
      // cos fold negative angles by adding 360.
      angle -= 2;
      angle %= 360;
    }
  }

  public final void drawBase(Graphics g, int i)
  {
    parts[0].draw(g, i + getCenterX(), getCenterY());
  }

  public final void draw(Graphics g, int i, boolean flag)
  {
    if(isVisible())
    {
      drawBase(g, i);
    }
    g.setColor(0xff00);
    int x = i + getCenterX();
    int y = getCenterY();
    int j = 0;
    for(int k = 0; k < 3; k++)
    {
      if(shakeTargets[k] != 0)
      {
        j = 1;
      }
    }

    // While any pad shakes, the base is redrawn clipped to a strip around all three pads, 7 pixels
    // beyond a pad's height above and below, before the clip returns to the full screen.
    if(j != 0)
    {
      int width = getSpriteSheet().getFrameWidth(9);
      int height = getSpriteSheet().getFrameHeight(9);
      g.setClip(x + getPartX(0) - width / 2, y - height - 7, (getPartX(2) - getPartX(0)) + width, 2 * (height + 7));
      drawBase(g, i);
      g.setClip(0, 0, screenWidth, screenHeight);
    }
    for(int i1 = 0; i1 < 3; i1++)
    {
      int x2 = getPartX(i1);
      int sprite = 9;
      int spriteHit = 12;
      if(flag)
      {
        sprite = 3;
        spriteHit = 6;
      }
      // Pads shake only while the timer chosen by mode equals 4; otherwise every offset snaps back
      // to 0.
      if(mode == 1 && getTimer(1) == 4 || mode == 0 && getTimer(0) == 4)
      {
        if(shakeTargets[i1] == 0)
        {
          // The offset moves 3 pixels a frame toward a random target near zero; a target of 5
          // gives offsets 3 then 6, after which the target clears and a new one is drawn.
          shakeTargets[i1] = Math.abs(((GameRound) this).getRandom().nextInt()) % 14 - 7;
        } else if(shakeTargets[i1] > 0 && shakeOffsets[i1] < shakeTargets[i1])
        {
          shakeOffsets[i1] += 3;
        } else if(shakeTargets[i1] < 0 && shakeOffsets[i1] > shakeTargets[i1])
        {
          shakeOffsets[i1] -= 3;
        } else
        {
          shakeTargets[i1] = 0;
        }
        phase = 0;
      } else
      {
        shakeTargets[i1] = 0;
        shakeOffsets[i1] = 0;
      }
      // Pads are hidden only when phase is 2 and isVisible() is false; a hit within 160 ms shows
      // frames 12-14 (or 6-8) instead of 9-11 (or 3-5).
      if(phase == 0 || phase == 1 || isVisible())
      {
        if(ProfileTimer.getElapsed(6 + i1) < 160L)
        {
          getSpriteSheet().drawFrame(g, spriteHit + i1, -1, x + x2, y + shakeOffsets[i1]);
        } else
        {
          getSpriteSheet().drawFrame(g, sprite + i1, -1, x + x2, y + shakeOffsets[i1]);
        }
      }
    }

    drawArm(g, i, flag);
  }

  /**
   * Layers the arm: part 1 (or 4 when flag is set) goes beneath it, and parts 3 and 2 (or 6 and 5)
   * go over it.
   */
  private final void drawArm(Graphics g, int i, boolean flag)
  {
    int x = i + getCenterX();
    int y = getCenterY();
    // Arm length is half of frame 8's width plus one; products with the 24-bit table values are
    // shifted right by 24, and y is subtracted because screen y grows downward.
    int hand = (spriteSheet.getFrameWidth(8) >> 1) + 1;
    int ax = x + (hand * cos(angle) >> 24);
    int ay = y - (hand * sin(angle) >> 24);
    int sprite = 1;
    if(flag)
    {
      sprite = 4;
    }
    parts[sprite].draw(g, i + getCenterX(), getCenterY());
    g.setColor(0xf6daad);
    g.drawLine(x, y, ax, ay);
    g.setColor(0xf7ddb0);
    g.drawLine(x - 1, y, ax - 1, ay);
    g.drawLine(x - 1, y + 1, ax - 1, ay + 1);
    g.drawLine(x - 1, y - 1, ax - 1, ay - 1);
    g.setColor(0xf9e5bf);
    g.drawLine(x + 1, y, ax + 1, ay);
    g.drawLine(x + 1, y - 1, ax + 1, ay - 1);
    g.drawLine(x + 1, y + 1, ax + 1, ay + 1);
    sprite = 3;
    if(flag)
    {
      sprite = 6;
    }
    parts[sprite].draw(g, i + getCenterX(), getCenterY());
    sprite = 2;
    if(flag)
    {
      sprite = 5;
    }
    parts[sprite].draw(g, i + getCenterX(), getCenterY());
  }

  /**
   * Each of the seven parts animates the sprite-sheet entry with its own index.
   */
  public final void loadSprites()
  {
    spriteSheet = SpriteSheet.load("/catcher.uspac", "/catcher.png,/center.png,/centerMR180.png,/centerM.png,/centerR180.png,/catcherM.png", null, 0, null);
    parts = new MenuRenderer[7];
    parts[0] = new MenuRenderer(spriteSheet, 0, true);
    parts[3] = new MenuRenderer(spriteSheet, 3, true);
    parts[1] = new MenuRenderer(spriteSheet, 1, true);
    parts[2] = new MenuRenderer(spriteSheet, 2, true);
    parts[6] = new MenuRenderer(spriteSheet, 6, true);
    parts[4] = new MenuRenderer(spriteSheet, 4, true);
    parts[5] = new MenuRenderer(spriteSheet, 5, true);
  }

  /**
   * Reads 91 values for 0-90 degrees, three bytes each, most significant first; an IOException
   * stops reading and leaves the later entries at 0.
   */
  public final void loadSineTable()
  {
    try
    {
      DataInputStream dis = new DataInputStream(CatcherActor.class.getResourceAsStream("/trigo"));
      sineTable = new int[91];
      for(int i = 0; i < 91; i++)
      {
        sineTable[i] = dis.read() << 16 | dis.read() << 8 | dis.read();
      }

      dis.close();
    } catch(IOException e)
    {
      return;
    }
  }

  /**
   * Folds any angle into 0-90 by symmetry: sin(200) = -sineTable[20], and sin(-30) = sin(330) =
   * -sineTable[30].
   */
  public final int sin(int i)
  {
    if(i < 0)
    {
      return sin(360 + i);
    }
    if(i < 90)
    {
      return sineTable[i];
    }
    if(i < 180)
    {
      return sineTable[180 - i];
    }
    if(i < 270)
    {
      return -sineTable[i - 180];
    }
    if(i < 360)
    {
      return -sineTable[360 - i];
    }
    return sin(i - 360);
  }

  public final int cos(int i)
  {
    if(i < 0)
    {
      return cos(360 + i);
    }
    if(i < 90)
    {
      return sineTable[90 - i];
    }
    if(i < 180)
    {
      return -sineTable[i - 90];
    }
    if(i < 270)
    {
      return -sineTable[270 - i];
    }
    if(i < 360)
    {
      return sineTable[i - 270];
    }
    return cos(i - 360);
  }

  public final int getCenterX()
  {
    return (screenWidth >> 1) - 2;
  }

  public final int getCenterY()
  {
    return screenHeight - 104 - 23;
  }

  public final void reset2()
  {
    resetParts();
    clearFlags();
    shakeOffsets = new int[3];
    shakeTargets = new int[3];
  }

  private final void resetParts()
  {
    parts[0].start(0, 1, 0, true);
    parts[3].start(3, 1, 0, true);
    parts[1].start(1, 1, 0, true);
    parts[2].start(2, 1, 0, true);
    parts[6].start(6, 1, 0, true);
    parts[4].start(4, 1, 0, true);
    parts[5].start(5, 1, 0, true);
  }

  public final int getPartX(int i)
  {
    return spriteSheet.getFrameX(12 + i);
  }

  public final void setFlag(int i, boolean flag)
  {
    kicked[i] = flag;
  }

  public final boolean isFlag(int i)
  {
    return kicked[i];
  }

  public final void clearFlags()
  {
    for(int i = 0; i < 3; i++)
    {
      setFlag(i, false);
    }

  }

  public final int getSelected()
  {
    return mode;
  }

  /**
   * The previous mode is recorded only when it is not 2, so after the sequence 0, 2, 1,
   * getSubSelected returns 0.
   */
  public final void setState(int i)
  {
    if(mode != 2)
    {
      lastSelected = mode;
    }
    mode = i;
  }

  public final int getSubSelected()
  {
    return lastSelected;
  }

  public final void release()
  {
    spriteSheet = null;
    parts = null;
  }

  public final int getPhase()
  {
    return phase;
  }
}
