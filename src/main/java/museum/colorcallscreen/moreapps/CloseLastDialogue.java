/*
 * Shows MoreHolder entries as icon-and-name tiles in both the close screen grid and the exit
 * dialog grid of CloseActivity. It requires a CloseActivity, which serves both as the context for
 * Picasso and as the click listener. Tapping an icon sends that entry's URL back through
 * onSCItemClick. The list is kept by reference, not copied.
 */
package museum.colorcallscreen.moreapps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import museum.colorcallscreen.Extra.CloseActivity;
import museum.colorcallscreen.R;

public class CloseLastDialogue extends RecyclerView.Adapter<CloseLastDialogue.MyViewHolder> {
    Context context;
    private ArrayList<MoreHolder> list;
    SCItemClickListener scItemClickListener;

    public CloseLastDialogue(CloseActivity closeActivity, ArrayList<MoreHolder> items) {
        this.context = closeActivity;
        this.scItemClickListener = closeActivity;
        this.list = items;
    }

    @NonNull
    @Override
    public CloseLastDialogue.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.close_dialouge_applist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CloseLastDialogue.MyViewHolder holder, final int position) {
        // Selecting the TextView lets a long name scroll as a marquee if the layout enables one;
        // the logo shows the launcher icon until Picasso finishes loading.
        holder.tvname.setText(list.get(position).getTitle());
        holder.tvname.setSelected(true);
        Picasso.with(context).load(list.get(position).getLogo_img()).placeholder(R.mipmap.ic_launcher).into
                (holder.ivimg);

        holder.ivimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the icon is clickable, not the whole tile.
                scItemClickListener.onSCItemClick(list.get(position).getUrl());
            }
        });

        // Runs on every bind, so tiles slide in again whenever they are recycled onto the screen.
        holder.llmain.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_left));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivimg;
        TextView tvname;
        LinearLayout llmain;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivimg = itemView.findViewById(R.id.ivimg);
            tvname = itemView.findViewById(R.id.tvname);
            llmain = itemView.findViewById(R.id.llmain);
        }
    }
}
