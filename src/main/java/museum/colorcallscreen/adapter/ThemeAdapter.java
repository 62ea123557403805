/*
 * Binds a list of Theme objects to thumbnail items, loading each image with Glide and marking one
 * selected position with an overlay icon. Taps are only reported to the listener with position and
 * theme; the adapter never changes the selection itself, so the caller must call setSelected to
 * move the mark.
 */
package museum.colorcallscreen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import museum.colorcallscreen.R;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Theme> themes;
    private OnThemeAdapterListener listener;
    /**
     * Index of the marked item; it defaults to 0, so the first theme is marked until setSelected
     * is called, and an index outside the list marks nothing.
     */
    private int selected = 0;

    public ThemeAdapter(Context context, ArrayList<Theme> themes, OnThemeAdapterListener listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every item.
     */
    public void setThemes(ArrayList<Theme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    /**
     * Redraws all items, since both the old and the new marked rows must update.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final Theme theme = themes.get(position);

        Glide.with(context)
                .load(theme.getThumb())
                .into(holder.imgThumb);

        // Both branches are needed because a recycled holder keeps the overlay visibility from its
        // previous position.
        if (selected == position) {
            holder.imgSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelected.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemThemeClick(position, theme);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgThumb;
        ImageView imgSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgThumb = itemView.findViewById(R.id.imgThumb);
            imgSelected = itemView.findViewById(R.id.imgSelected);
        }
    }

    public interface OnThemeAdapterListener {
        void onItemThemeClick(int position, Theme theme);
    }
}
