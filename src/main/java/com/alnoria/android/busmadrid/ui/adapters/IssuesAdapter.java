package com.alnoria.android.busmadrid.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.model.Issue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * List adapter for service issues. A null list shows as empty rather than failing.
 */
public class IssuesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Issue> issues;
    private DateFormat dateFormat;

    public IssuesAdapter(Context context, List<Issue> issues) {
        this.context = context;
        this.issues = issues;
        inflater = LayoutInflater.from(this.context);
        // Dates render like "05/03/2015 14:30" in the default locale. The same pattern is used for
        // both ends of the interval.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    }

    @Override
    public int getCount() {
        return issues != null ? issues.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return issues != null ? issues.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they do not follow an issue when the list is replaced.
        return issues != null ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IssueViewHolder holder;

        if (convertView == null) {
            // Inflamos la vista usando el layout correspondiente para un Issue (item del ListView)
            convertView = inflater.inflate(R.layout.item_list_issue, parent, false);

            // Creamos un objeto IssueViewHolder y lo asignamos
            holder = new IssueViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title_issue);
            holder.linesAffected = (TextView) convertView.findViewById(R.id.lines_affected);
            holder.interval = (TextView) convertView.findViewById(R.id.interval_issue);

            // Antes de salir del if guardamos los holders en convertView
            convertView.setTag(holder);

        } else {
            // En caso de no ser la vista nula recuperamos el holder
            holder = (IssueViewHolder) convertView.getTag();
        }

        // ListView only asks for positions below getCount, so issues is non-null here.
        Issue issue = issues.get(position);

        // Establecemos el titulo eliminando los espacios en blanco posibles del string previamente
        holder.title.setText(issue.getTitle().trim());

        String linesAffectedStr = "";

        // Joins the affected lines with " | ", so [1, 27, N2] gives "1 | 27 | N2". No separator
        // goes after the last one, and an empty list leaves the field blank.
        for (int i = 0; i < issue.getAffectedLines().size(); i++) {
            linesAffectedStr += issue.getAffectedLines().get(i);

            if (i < issue.getAffectedLines().size() - 1)
                linesAffectedStr += " | ";
        }
        holder.linesAffected.setText(linesAffectedStr);

        // Establecemos el intervalo completo formateando las fechas para poder establecerlas en el control. El trim
        // es para eliminar espacios en blanco posibles.
        holder.interval.setText(dateFormat.format(issue.getStartDate()).trim() + " - " + dateFormat.format(issue.getEndDate()).trim());

        return convertView;
    }

    /**
     * Replace the list only through here, so the view redraws. Passing null empties the list.
     */
    public void setIssues(List<Issue> issues) {
        this.issues = issues;
        notifyDataSetChanged();
    }

    private class IssueViewHolder {
        TextView title;
        TextView linesAffected;
        TextView interval;
    }

}
