package hari.app.apex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each students_info_list as its label and a check box that reads and sets its selection.
 */
public class students_info_array_adapter extends ArrayAdapter<students_info_list>
{
    int resource;
    // The caller's own list, not a copy.
    List<students_info_list> list;

    /**
     * ArrayAdapter takes its row count from objects, while getView reads rows from list, so both
     * must hold the same rows in the same order.
     */
    public students_info_array_adapter(Context context, int resource, List objects, List<students_info_list> list)
    {
        super(context, resource, objects);
        this.resource = resource;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is. Every field is set again below, so nothing from the
        // row's old position stays.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final students_info_list students_list = list.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(students_list.getName());
        CheckBox check = convertView.findViewById(R.id.check);
        // A recycled row must not pass its new state on to the row it showed before.
        check.setOnCheckedChangeListener(null);
        check.setChecked(students_list.isSelected());
        // The listener captures this position's item, so ticking writes straight into the caller's
        // list.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                students_list.setSelected(isChecked);
            }
        });
        return convertView;
    }
}
