package unnamed;

// Plain stand-in for the phone model info: a generic keypad phone.
public class Device {

    /**
     * Always 0, so callers get the generic keypad layout and model.
     */
    public int getKeypadLayout() {
        return 0;
    }

    public int getModelId() {
        return 0;
    }
}
