/*
 * Lists three aspect-ratio options, each with a string label and an int value, and looks one up
 * from either with a linear search over values(). Both lookups return null when nothing matches.
 * The setters change the shared constant for the whole process, and later lookups see the new
 * values.
 */
package app.model2;

public enum AspectRatio {
    DEFAULT("default",0), SQUARE("square", 1),TO1v1("To1v1",2);

    public String label;
    public int value;

    private AspectRatio(String label,int value) {
        this.label = label;
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public static AspectRatio fromLabel(String label) {
        for (AspectRatio item : AspectRatio.values()) {
            if (item.getLabel().equals(label)) {
                return item;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public static AspectRatio fromValue(int value) {
        for (AspectRatio item : AspectRatio.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return null;
    }
}
