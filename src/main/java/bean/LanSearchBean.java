package bean;

/**
 * A device found on the local network, read by Gson from its answer {"id", "name", "type"}. add is
 * not in the answer; it marks a device already in the camera list.
 */
public class LanSearchBean {
    private String id;
    private String name;
    private int type;
    private boolean add;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
