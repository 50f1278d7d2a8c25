package hari.app.apex;

/**
 * One row of group_sms_multi: a section's label, its ID (kept as the phone number of the row) and
 * whether it is ticked.
 */
public class students_info_list
{
    String name;
    String phno;
    int position;
    /**
     * Starts false, so a new row is unticked until setSelected is called.
     */
    boolean selected;

    public students_info_list(String name, String phno, int position)
    {
        this.name = name;
        this.phno = phno;
        this.position = position;
    }

    public String getName()
    {
        return name;
    }

    public String getPhno()
    {
        return phno;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
