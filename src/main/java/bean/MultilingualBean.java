package bean;

/**
 * One row of the language list: the language's display name and whether it is chosen.
 */
public class MultilingualBean {
    private String lan;
    private boolean selected;

    public MultilingualBean(String lan, boolean selected) {
        this.lan = lan;
        this.selected = selected;
    }

    public String getLan() {
        return lan;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
