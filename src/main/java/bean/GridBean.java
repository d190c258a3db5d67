package bean;

/**
 * One grid cell: an image resource and a string resource for its label, -1 for none.
 */
public class GridBean {
    private int imageResource;
    private int textMain;

    public GridBean(int imageResource, int textMain) {
        this.imageResource = imageResource;
        this.textMain = textMain;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getTextMain() {
        return textMain;
    }
}
