/*
 * Shows the chooser list using the platform's select_dialog_item text row, with each app's icon
 * added to the left of its label at 32dp.
 */
package app.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Chooser rows: the app's icon, then its label. The second pair of arguments is what the rows
 * are drawn from (MediaUtils passes the same context and array twice).
 */
public final class AppListAdapter extends ArrayAdapter<AppInfo> {
    public final Context context;
    public final AppInfo[] apps;

    public AppListAdapter(Context listContext, AppInfo[] items, Context context, AppInfo[] apps) {
        super(listContext, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.context = context;
        this.apps = apps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Rows are drawn from apps, not from the items given to super, so both arrays must match
        // in length and order.
        AppInfo app = apps[position];
        row.setText(app.label);
        // 32dp in pixels: density 2.0 gives 64 px, and the padding is half that, 32 px.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        if (app.icon != null) {
            // setCompoundDrawables needs the bounds set first or the icon has no size; a null icon
            // leaves the row as text only.
            app.icon.setBounds(0, 0, size, size);
        }
        row.setCompoundDrawables(app.icon, null, null, null);
        row.setCompoundDrawablePadding(size / 2);
        return row;
    }
}
