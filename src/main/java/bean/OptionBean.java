package bean;

/**
 * A choice of an option list: the value sent to the device and the label shown for it.
 */
public class OptionBean {
    private int opInt;
    private String opStr;

    public OptionBean(int opInt, String opStr) {
        this.opInt = opInt;
        this.opStr = opStr;
    }

    public int getOpInt() {
        return opInt;
    }

    public String getOpStr() {
        return opStr;
    }
}
