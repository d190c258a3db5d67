package bean;

/**
 * A country the cloud account can be registered in, as the cloud lists it.
 */
public class CountryBean {
    public String chName;
    public String enName;
    public String code;
    public boolean selectable;
    public String zone;

    public CountryBean(String chName, String enName, String code, boolean selectable, String zone) {
        this.chName = chName;
        this.enName = enName;
        this.code = code;
        this.selectable = selectable;
        this.zone = zone;
    }
}
