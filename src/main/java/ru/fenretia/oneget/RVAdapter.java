/*
 * Adapts a list of JobItem to RecyclerView, one inflated card_job_item card per element. The
 * holder looks up the card's four views once when the card is inflated, and onBindViewHolder
 * refills them for any position, so a recycled card shows the new item. getList returns the stored
 * list reference itself.
 */
package ru.fenretia.oneget;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One card a parsed listing: its photo, title, price and the date it was added.
 */
public class RVAdapter extends RecyclerView.Adapter<RVAdapter.JobViewHolder> {

    private final List<JobItem> jobitems;

    public RVAdapter(List<JobItem> jobitems) {
        this.jobitems = jobitems;
    }

    public List<JobItem> getList() {
        return jobitems;
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // gives the card correct layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_job_item, parent, false);
        return new JobViewHolder(v);
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {
        JobItem item = jobitems.get(position);
        holder.title.setText(item.title);
        holder.price.setText(item.price);
        // insdt carries an HTML bold label.
        holder.insdt.setText(Html.fromHtml(item.insdt));
        // Picasso loads the photo asynchronously. The placeholder also covers a recycled card's
        // previous image until the new one arrives.
        Picasso.with(holder.itemView.getContext()).load(item.photo).placeholder(R.mipmap.ic_launcher).into(holder.photo);
    }

    @Override
    public int getItemCount() {
        return jobitems.size();
    }

    public static class JobViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView price;
        TextView insdt;
        ImageView photo;

        JobViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_title);
            price = (TextView) itemView.findViewById(R.id.item_price);
            insdt = (TextView) itemView.findViewById(R.id.item_insdt);
            photo = (ImageView) itemView.findViewById(R.id.item_photo);
        }
    }
}
