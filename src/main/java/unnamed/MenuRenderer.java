package unnamed;

import javax.microedition.lcdui.Graphics;

// Plays one animation of a SpriteSheet.
public final class MenuRenderer {
    public boolean active;
    public boolean finished;
    public int frame;           // the current sheet frame, -1 when there is none
    public SpriteSheet sheet;
    private int anim;
    private int step;
    private int time;           // milliseconds spent in the current step

    public MenuRenderer(SpriteSheet sheet, int anim, boolean active) {
        this.sheet = sheet;
        // -1 first, so the constructor's start() never matches a playing animation and always sets
        // up.
        this.anim = -1;
        start(anim, 0, 0, active);
    }

    // starts animation anim at step (modulo its length) with time ms already spent in that step;
    // the animation already playing goes on
    public void start(int anim, int step, int time, boolean active) {
        this.active = active;
        // Restarting the animation already playing is ignored unless it finished or has no frame.
        if (anim == this.anim && !finished && frame >= 0) {
            return;
        }
        this.anim = anim;
        int len = length();
        // Negative steps wrap too: step -1 of a 4-step animation starts at step 3.
        this.step = len > 0 ? ((step % len) + len) % len : 0;
        this.time = time;
        this.finished = false;
        frame = len > 0 ? sheet.animFrames[anim][this.step] : -1;
    }

    private int length() {
        return (sheet != null && sheet.animFrames != null && anim >= 0 && anim < sheet.animFrames.length)
                ? sheet.animFrames[anim].length : 0;
    }

    // advances by dtMillis; a non-looping animation stops on its last step and sets finished
    public void update(int dtMillis) {
        int len = length();
        if (len == 0 || finished) {
            return;
        }
        int[] times = sheet.animTimes[anim];
        boolean loops = sheet.animLoops[anim];
        int total = 0;
        for (int k = 0; k < len; k++) {
            total += Math.max(times[k], 0);
        }
        time += dtMillis;
        // Whole cycles are skipped at once: total 300 ms and time 700 give 100.
        if (loops && total > 0 && time > total) {
            time %= total;
        }
        // A step longer than the time left waits; time is carried into the next step.
        while (time >= times[step]) {
            if (step + 1 < len) {
                time -= times[step];
                step++;
            } else if (!loops) {
                // time stays past the last step; update does nothing more until start() picks a
                // new animation.
                finished = true;
                break;
            } else if (total <= 0) {
                // A looping animation whose times sum to 0 stops here instead of spinning forever.
                break;
            } else {
                time -= times[step];
                step = 0;
            }
        }
        frame = sheet.animFrames[anim][step];
    }

    public void draw(Graphics g, int x, int y) {
        if (sheet != null && frame >= 0) {
            sheet.drawFrame(g, frame, -1, x, y);
        }
    }
}
