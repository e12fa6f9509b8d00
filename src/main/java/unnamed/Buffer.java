/*
 * Implements multi-tap keypad text entry and a separate digits-only entry, both driven by polling
 * isPressedOnce on each tick. clearBuffer must run before either tick method, because it builds
 * the key tables and the empty buffers. tick appends or cycles a pending character and commits it
 * after a timeout, while tickDigits appends digits directly. Each change to text, digits or cursor
 * visibility calls onTextChanged so the subclass can redraw.
 */
package unnamed;

public abstract class Buffer extends TextInputBase
{
    public char[] digits;
    public int maxDigitCount;

    // Multi-tap character sets for each key index; index 10 has none
    public char[][] keyChars;
    public char[] digitChars;
    public char[] text;
    public int maxTextLength;

    private int charIndex;
    /**
     * Starts false, so letters are entered in upper case until key 10 toggles it; clearBuffer does
     * not reset it.
     */
    private boolean lowerCaseMode;
    /**
     * Milliseconds left before the pending character is committed.
     */
    private int repeatTimer;
    private int lastKeyIndex;

    /**
     * True while the last character can still be cycled by pressing the same key again.
     */
    private boolean composing;

    private int blinkTimer;
    public boolean cursorVisible;

    public final void clearBuffer()
    {
        digitChars = "0123456789".toCharArray();
        keyChars = new char[][]
        {
            "0".toCharArray(),
            "1".toCharArray(),
            "abc2".toCharArray(),
            "def3".toCharArray(),
            "ghi4".toCharArray(),
            "jkl5".toCharArray(),
            "mno6".toCharArray(),
            "pqrs7".toCharArray(),
            "tuv8".toCharArray(),
            "wxyz9".toCharArray(),
            null,
            "_".toCharArray()
        };
        text = new char[0];
        digits = new char[0];
        lastKeyIndex = -1;
        maxDigitCount = 10;
        maxTextLength = 15;
    }

    public final boolean canAddChar()
    {
        // Returns false while a character is still pending, even when there is room.
        return !composing && text.length < maxTextLength;
    }

    public final boolean canAddDigit()
    {
        return digits.length < maxDigitCount;
    }

    /**
     * Removing a character also ends any composing, so the next key press starts a new character.
     */
    public final boolean deleteChar()
    {
        boolean hasText = text.length != 0;
        if (hasText)
        {
            char[] shorter = new char[text.length - 1];
            System.arraycopy(text, 0, shorter, 0, text.length - 1);
            text = shorter;
            onTextChanged();
            charIndex = 0;
            lastKeyIndex = -1;
            composing = false;
        }
        return hasText;
    }

    public final boolean deleteDigit()
    {
        boolean hasDigits = digits.length != 0;
        if (hasDigits)
        {
            char[] shorter = new char[digits.length - 1];
            System.arraycopy(digits, 0, shorter, 0, digits.length - 1);
            digits = shorter;
            onTextChanged();
        }
        return hasDigits;
    }

    public final void tick(int elapsed)
    {
        if (!composing)
        {
            blinkTimer -= elapsed;
            if (blinkTimer < 0)
            {
                blinkTimer = 500;
                cursorVisible = !cursorVisible;
                onTextChanged();
            }
        }

        if (isPressedOnce(10))
        {
            lowerCaseMode = !lowerCaseMode;
            if (composing)
            {
                // Re-applies the case to the pending character, so a pending 'A' becomes 'a' when
                // lower-case mode is switched on.
                replaceLastChar(keyChars[lastKeyIndex][charIndex]);
            }
            repeatTimer = 1000;
            return;
        }
        else if (isPressedOnce(15))
        {
            // Keys 15 and 16 are consumed with no effect, and this tick's commit countdown is
            // skipped.
            return;
        }
        else if (isPressedOnce(16))
        {
            return;
        }
        else if (isPressedOnce(17))
        {
            deleteChar();
            return;
        }
        else
        {
            for (int i = 0; i < keyChars.length; i++)
            {
                if (isPressedOnce(0 + i))
                {
                    // Pressing the same key again cycles through its set. In upper-case mode, key
                    // index 2 pressed repeatedly gives A, B, C, then 2, then A again.
                    if (lastKeyIndex == i && keyChars[i].length > 1)
                    {
                        charIndex = (charIndex + 1) % keyChars[i].length;
                        replaceLastChar(keyChars[i][charIndex]);
                    }
                    else if (text.length < maxTextLength)
                    {
                        lastKeyIndex = i;
                        charIndex = 0;
                        composing = true;
                        appendChar(keyChars[i][charIndex]);
                        onTextChanged();
                    }
                    // Single-character keys get 1 ms, so they are committed on the next tick.
                    // Multi-character keys wait 1000 ms for another press.
                    repeatTimer = keyChars[i].length > 1 ? 1000 : 1;
                }
            }
        }

        if (repeatTimer > 0)
        {
            repeatTimer -= elapsed;
            // On timeout the pending character is committed, the cursor is shown at once and
            // blinking restarts from 500 ms.
            if (repeatTimer <= 0)
            {
                repeatTimer = 0;
                lastKeyIndex = -1;
                blinkTimer = 500;
                cursorVisible = true;
                charIndex = 0;
                composing = false;
                onTextChanged();
            }
        }
    }

    public final void tickDigits(int elapsed)
    {
        if (!composing)
        {
            blinkTimer -= elapsed;
            if (blinkTimer < 0)
            {
                blinkTimer = 500;
                cursorVisible = !cursorVisible;
                onTextChanged();
            }
        }

        // Keys 0 to 9 are read only below maxDigitCount, which clearBuffer sets to 10, while
        // delete still works when the buffer is full.
        if (isPressedOnce(15))
        {
        }
        else if (isPressedOnce(16))
        {
        }
        else if (isPressedOnce(17))
        {
            deleteDigit();
        }
        else if (digits.length < maxDigitCount)
        {
            for (int i = 0; i < digitChars.length; i++)
            {
                if (isPressedOnce(0 + i))
                {
                    appendDigit(digitChars[i]);
                    onTextChanged();
                }
            }
        }
    }

    public abstract void onTextChanged();

    private void replaceLastChar(char ch)
    {
        // The case is applied when the character is stored, so text holds characters that are
        // already cased.
        text[text.length - 1] = lowerCaseMode ? ch : Character.toUpperCase(ch);
        onTextChanged();
    }

    private void appendChar(char ch)
    {
        char[] grown = new char[text.length + 1];
        System.arraycopy(text, 0, grown, 0, text.length);
        grown[text.length] = lowerCaseMode ? ch : Character.toUpperCase(ch);
        text = grown;
    }

    private void appendDigit(char ch)
    {
        char[] grown = new char[digits.length + 1];
        System.arraycopy(digits, 0, grown, 0, digits.length);
        grown[digits.length] = ch;
        digits = grown;
    }
}
