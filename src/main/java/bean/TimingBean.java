/*
 * Holds one weekday row of a recording schedule: a fixed label plus start and end times, each
 * stored as separate hour and minute values that the setters change one at a time.
 */
package bean;

/**
 * One day of the weekly schedule: the day's label and its start and end time.
 */
public class TimingBean {
    private String week;
    /**
     * Hours and minutes are stored as given; nothing here checks their range or that the end comes
     * after the start.
     */
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    public TimingBean(String week, int startHour, int startMin, int endHour, int endMin) {
        this.week = week;
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
    }

    public String getWeek() {
        return week;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }
}
