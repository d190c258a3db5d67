/*
 * Mutable holder of two strings, two boolean flags and an int, each exposed through a plain getter
 * and setter that does no validation.
 */
package bean;

public class NormalBean {
    private String textMain;
    private String textSub;
    private boolean hasPress = false;
    /**
     * Starts at -1 until setImageResource is called; both flags start false and the two strings
     * start null.
     */
    private int imageResource = -1;
    private boolean showArrow = false;

    public String getTextMain() {
        return textMain;
    }

    public void setTextMain(String textMain) {
        this.textMain = textMain;
    }

    public String getTextSub() {
        return textSub;
    }

    public void setTextSub(String textSub) {
        this.textSub = textSub;
    }

    public boolean isHasPress() {
        return hasPress;
    }

    public void setHasPress(boolean hasPress) {
        this.hasPress = hasPress;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }


}
